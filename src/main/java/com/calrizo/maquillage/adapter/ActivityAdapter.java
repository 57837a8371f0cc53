/*
 * Shows a list of activity banners. replaceAll swaps in a new list and redraws every row,
 * onCreateViewHolder inflates one image row per item, and onBindViewHolder hands each
 * ActivityModel to its holder. The holder loads the model's image with Glide and sizes that image
 * to a 16:9 box on its first draw. A tap on the row opens the model's URL through RouteManager's
 * web view route.
 */
package com.calrizo.maquillage.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.ActivityModel;

import java.util.ArrayList;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {

    /**
     * replaceAll refills this same list in place rather than keeping the caller's list.
     */
    private ArrayList<ActivityModel> dataList = new ArrayList<>();

    /**
     * 替换所有
     * @param newData 新的数据
     */
    public void replaceAll(ArrayList<ActivityModel> newData) {
        dataList.clear();
        // A null argument leaves the list empty, so the view shows no rows.
        if (newData != null) {
            dataList.addAll(newData);
        }
        notifyDataSetChanged();
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ActivityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity, parent, false));
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {
        holder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    static class ActivityViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLogo;

        ActivityModel model;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivItem);
            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            // Runs just before the first draw, once the measured width is known; e.g. width 720
            // gives height 720 * 9 / 16 = 405, and integer division drops any fraction.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the resize runs only once per holder, not on every draw
                    // pass.
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = width;
                    params.height = width * 9 / 16;
                    ivLogo.setLayoutParams(params);
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // model is the ActivityModel from the last setData call, so a recycled holder
                    // opens the URL of the item it now shows.
                    RouteManager.getInstance().toWebView((Activity)v.getContext(), null, model.getUrl());
                }
            });
        }

        void setData(ActivityModel data) {
            if (data != null) {
                model = data;
                Glide.with(itemView.getContext()).load(data.getImage()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
            }
        }
    }
}
