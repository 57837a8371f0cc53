/*
 * Shows a ranked list of users in a RecyclerView, one row per UserModel given to replaceAll. Each
 * bind fills a row from its model: avatar, a rank badge styled by place, name, weekly counts and a
 * rise or fall marker. Tapping a row opens that user's detail screen through RouteManager, using
 * the model stored by the latest bind.
 */
package com.calrizo.maquillage.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.widget.CircleImageView;

import java.util.ArrayList;

public class MasterAdapter extends RecyclerView.Adapter<MasterAdapter.MasterViewHolder> {

    private ArrayList<UserModel> dataList = new ArrayList<>();

    /**
     * Drops every row, copies in the new items and redraws the whole list; a null argument leaves
     * the list empty.
     */
    public void replaceAll(ArrayList<UserModel> models) {
        dataList.clear();
        if (models != null) dataList.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public MasterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MasterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master, parent, false));
    }

    @Override
    public void onBindViewHolder(MasterViewHolder holder, int position) {
        holder.setData(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class MasterViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLevelState;
        CircleImageView ivHead;
        TextView tvRanks;
        TextView tvRanksChange;
        TextView tvName;
        TextView tvContent;
        int position;
        UserModel model;

        MasterViewHolder(View itemView) {
            super(itemView);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            ivLevelState = (ImageView) itemView.findViewById(R.id.ivLevelState);
            tvRanks = (TextView) itemView.findViewById(R.id.tvRanks);
            tvRanksChange = (TextView) itemView.findViewById(R.id.tvRanksChange);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            // The listener is set once per holder and reads the model field at click time, so a
            // recycled holder routes to whichever user it was last bound to. The view's context is
            // cast to Activity, so the list must sit in an Activity context.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), model);
                }
            });
        }

        void setData(UserModel model, int position) {
            this.position = position;
            // A null model returns here, and the views keep whatever the previous bind put in
            // them.
            if (model == null) return;
            this.model = model;
            Glide
                    .with(itemView.getContext())
                    .load(model.getUrlHead())
                    .error(R.drawable.ic_default_head)
                    .into(ivHead);

            tvRanks.setText(String.valueOf(model.getRanking()));
            // The size is reset to 10 on every bind because holders are recycled. A holder bound
            // to rank 5 gets 12 in the else branch and, without this reset, would keep 12 when
            // reused for rank 1.
            tvRanks.setTextSize(10.0F);
            // Ranks 1, 2 and 3 each get their own badge drawable and text colour. Any other rank,
            // including 0, gets a transparent background, grey_900 text and the larger size.
            if (model.getRanking() == 1) {
                tvRanks.setBackgroundResource(R.drawable.ic_level1);
                tvRanks.setTextColor(Color.parseColor("#FAB733"));
            } else if (model.getRanking() == 2) {
                tvRanks.setBackgroundResource(R.drawable.ic_level2);
                tvRanks.setTextColor(Color.parseColor("#979797"));
            } else if (model.getRanking() == 3) {
                tvRanks.setBackgroundResource(R.drawable.ic_level3);
                tvRanks.setTextColor(Color.parseColor("#B6A15D"));
            } else {
                tvRanks.setBackgroundColor(Color.TRANSPARENT);
                tvRanks.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.grey_900));
                tvRanks.setTextSize(12.0F);
            }
            tvName.setText(model.getName());
            tvContent.setText("本周发布报告" + model.getTrialCount() + "篇  心得" + model.getExperienceCount() + "篇");

            // A rise is checked first, so when both counts are positive only the rise shows. For
            // example, upNum 2 and downNum 3 shows the up icon with "2".
            if (model.getUpNum() > 0) {
                ivLevelState.setVisibility(View.VISIBLE);
                ivLevelState.setImageResource(R.drawable.ic_level_up);
                tvRanksChange.setText(String.valueOf(model.getUpNum()));
                tvRanksChange.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.colorPrimary));
            } else if (model.getDownNum() > 0) {
                ivLevelState.setVisibility(View.VISIBLE);
                ivLevelState.setImageResource(R.drawable.ic_level_down);
                tvRanksChange.setText(String.valueOf(model.getDownNum()));
                tvRanksChange.setTextColor(Color.parseColor("#669900"));
            } else {
                ivLevelState.setVisibility(View.GONE);
                tvRanksChange.setText("");
            }
        }
    }
}
