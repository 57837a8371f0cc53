/*
 * Lists goods for a single choice. selectIndex holds the chosen position, with -1 meaning none,
 * and each holder remembers its bound position so that a tap can move the selection there. A tap
 * rebinds the old and new rows so that only one selection mark shows, and getSelects returns the
 * chosen goods or null.
 */
package com.calrizo.maquillage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.model.GoodsModel;

import java.util.ArrayList;

public class GoodsSelectAdapter extends RecyclerView.Adapter<GoodsSelectAdapter.GoodsSelectViewHolder> {

    private ArrayList<GoodsModel> dataList = new ArrayList<>();
    /**
     * -1 means nothing is selected.
     */
    private int selectIndex = -1;

    public void replaceAll(ArrayList<GoodsModel> list) {
        // a new list starts with nothing selected
        selectIndex = -1;
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<GoodsModel> list) {
        if (dataList != null && list != null && list.size() > 0) {
            // New rows go after all the existing ones, so the current selection index still points
            // at the same goods.
            int size = dataList.size();
            dataList.addAll(list);
            notifyItemRangeInserted(size, list.size());
        }
    }

    public GoodsModel getSelects() {
        // Returns null when the list is empty or nothing is selected, so callers must check the
        // result before using it.
        return dataList != null && dataList.size() > 0 & selectIndex > -1 && selectIndex < dataList.size() ? dataList.get(selectIndex) : null;
    }

    @Override
    public GoodsSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsSelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_select, parent, false));
    }

    @Override
    public void onBindViewHolder(GoodsSelectViewHolder holder, int position) {
        holder.setData(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class GoodsSelectViewHolder extends RecyclerView.ViewHolder {

        int position;

        ImageView ivLogo, ivSelect;
        TextView tvTitle;

        GoodsSelectViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            ivSelect = (ImageView) itemView.findViewById(R.id.ivSelect);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row again does nothing, so taps can move a selection
                    // but never clear it. Moving from row 2 to row 5 sets selectIndex to 5 and
                    // rebinds rows 2 and 5, which hides the mark on row 2 and shows it on row 5.
                    if (position != selectIndex) {
                        int oldSelectIndex = selectIndex;
                        selectIndex = position;
                        notifyItemChanged(oldSelectIndex);
                        notifyItemChanged(selectIndex);
                    }
                }
            });
        }

        void setData(GoodsModel model, int position) {
            this.position = position;
            if (model != null) {
                Glide.with(itemView.getContext()).load(model.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
                tvTitle.setText(model.getName());
                if (position == selectIndex) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the mark's space, so rows do not shift when
                    // the selection moves.
                    ivSelect.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
