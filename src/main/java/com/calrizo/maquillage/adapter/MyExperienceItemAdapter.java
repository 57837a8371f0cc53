/*
 * Shows a user's experience posts in a RecyclerView as cards with a cover image, title, share
 * count and comment count. replaceAll swaps the whole list and addAll appends a page at the end.
 * Each holder sizes its cover once, on its first draw, to a 16:9 box, and a row tap opens the
 * post's detail screen through RouteManager with the model stored by the latest bind.
 */
package com.calrizo.maquillage.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.ExperienceModel;

import java.util.ArrayList;

public class MyExperienceItemAdapter extends RecyclerView.Adapter<MyExperienceItemAdapter.MyExperienceViewHolder> {

    private ArrayList<ExperienceModel> dataList = new ArrayList<>();

    /**
     * A null or empty list clears every row but still redraws.
     */
    public void replaceAll(ArrayList<ExperienceModel> list) {
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<ExperienceModel> list) {
        if (dataList == null || list == null || list.size() <= 0) return;
        // The old size is the first new index. With 10 rows and 5 added, rows 10 to 14 are
        // reported as inserted.
        int size = dataList.size();
        dataList.addAll(list);
        notifyItemRangeInserted(size, list.size());
    }

    @Override
    public MyExperienceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyExperienceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_experience, parent, false));
    }

    @Override
    public void onBindViewHolder(MyExperienceViewHolder holder, int position) {
        holder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class MyExperienceViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLogo;
        TextView tvTitle;
        TextView tvShareCount;
        TextView tvCommentCount;
        ExperienceModel model;

        MyExperienceViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvShareCount = (TextView) itemView.findViewById(R.id.tvShareCount);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tvCommentCount);

            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            // The listener runs once per holder: it removes itself before doing anything, so later
            // layout passes don't resize the image again.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw()
                {
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = width;
                    // The height is 9/16 of the measured width with integer division. For example,
                    // a width of 1080 gives 9720 / 16 = 607, since the .5 is dropped.
                    params.height = 9 * width / 16;
                    ivLogo.setLayoutParams(params);
                    // Returning true lets the pending draw go ahead with the new size.
                    return true;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is set in setData. A tap on a holder that was never bound passes
                    // null.
                    RouteManager.getInstance().toExperienceDetaill((Activity) v.getContext(), model);
                }
            });
        }

        void setData(ExperienceModel data) {
            if (data == null) return;
            model = data;
            // The default image shows while loading and also replaces a failed load.
            Glide.with(itemView.getContext())
                    .load(model.getUrlLogo())
                    .placeholder(R.drawable.ic_default_img)
                    .error(R.drawable.ic_default_img)
                    .into(ivLogo);

            tvTitle.setText(model.getTitle());
            tvShareCount.setText(String.valueOf(model.getShareCount()));
            tvCommentCount.setText(String.valueOf(model.getCommentCount()));
        }
    }
}
