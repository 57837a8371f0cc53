/*
 * Lists a brand's goods, each row showing a logo and name with two buttons. replaceAll resets the
 * list and redraws every row, while addAll appends and announces only the new range.
 * onBindViewHolder hands each GoodsModel to its holder's setData, which keeps it for the button
 * handlers. The add button opens the add-experience screen with Type.EXPERIENCE, and the detail
 * button opens the goods detail, both through RouteManager.
 */
package com.calrizo.maquillage.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.net.AddExperienceEngine;

import java.util.ArrayList;

public class BrandGoodsAdapter extends RecyclerView.Adapter<BrandGoodsAdapter.GoodsViewHolder> {

    private ArrayList<GoodsModel> dataList = new ArrayList<>();

    /**
     * 替换所有
     * @param newData 新的数据
     */
    public void replaceAll(ArrayList<GoodsModel> newData) {
        dataList.clear();
        // Null or empty input leaves the list empty, which clears the screen.
        if (newData != null && newData.size() > 0) {
            dataList.addAll(newData);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加
     * @param newData 新的数据
     */
    public void addAll(ArrayList<GoodsModel> newData) {
        if (dataList != null && newData != null && newData.size() > 0) {
            // The old size is the first new index; e.g. 10 items plus 5 new ones notifies range
            // (10, 5). Null or empty input notifies nothing.
            int start = dataList.size();
            dataList.addAll(newData);
            notifyItemRangeInserted(start, newData.size());
        }
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        holder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLogo;
        TextView tvTitle;
        TextView tvAdd;
        TextView tvDetail;

        GoodsModel model;

        GoodsViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvAdd = (TextView) itemView.findViewById(R.id.tvAdd);
            tvDetail = (TextView) itemView.findViewById(R.id.tvDetail);

            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads model at click time, so the button acts on the goods this holder was
                    // last bound to.
                    RouteManager.getInstance().toAddExperience((Activity)v.getContext(), model, AddExperienceEngine.Type.EXPERIENCE);
                }
            });

            tvDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail for the same bound model as the add button.
                    RouteManager.getInstance().toGoodsDetail((Activity)v.getContext(), model);
                }
            });
        }

        void setData(GoodsModel data) {
            if (data != null) {
                // Kept for both click handlers; the image and title below come from the same
                // object.
                model = data;
                Glide.with(itemView.getContext()).load(data.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
                tvTitle.setText(data.getName());
            }
        }
    }
}
