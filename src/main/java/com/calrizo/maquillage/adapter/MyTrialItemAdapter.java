/*
 * Shows a list of trial goods, one row per GoodsModel, with logo, name, a date range and either an
 * action button or a status label. replaceAll swaps the whole list and redraws it. Each bind
 * stores the model in the holder, so the row and button click handlers act on the item currently
 * shown. The model's button type decides the button's text and target, and when no button applies,
 * the stat type decides the status text.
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
import com.up72.library.utils.DateUtil;

import java.util.ArrayList;

public class MyTrialItemAdapter extends RecyclerView.Adapter<MyTrialItemAdapter.TrialitemViewHolder> {

    /**
     * Never null, because it is created here and replaceAll only clears and refills it; a null
     * argument to replaceAll leaves the list empty.
     */
    private ArrayList<GoodsModel> dataList = new ArrayList<>();
    public void replaceAll(ArrayList<GoodsModel> datas){
        dataList.clear();
        if(datas!=null){
            dataList.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public TrialitemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrialitemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mytrial_trials, parent, false));
    }

    @Override
    public void onBindViewHolder(TrialitemViewHolder holder, int position) {
        holder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList==null?0:dataList.size();
    }


    static class TrialitemViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        TextView btnApply,tvTitle,tvType,tvTime;
        GoodsModel model;

        TrialitemViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            tvTime = (TextView) itemView.findViewById(R.id.tv_trial_time);
            tvType = (TextView) itemView.findViewById(R.id.tvCount);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            btnApply = (TextView) itemView.findViewById(R.id.btnApply);

            // This listener applies only until setData runs, since setData installs its own button
            // listener for button types 1 and 2 and hides the button for every other type.
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(model.getBtnType()==1){
                        RouteManager.getInstance().toAddExperience((Activity) itemView.getContext(), AddExperienceEngine.Type.TRIAL);
                    }
                    else if(model.getBtnType()==2){
                        RouteManager.getInstance().addLogistics((Activity) itemView.getContext());
                    }

                }
            });
            // Reads the model field at click time, so it opens the trial detail for whichever item
            // was bound last to this reused holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toTrialDetail((Activity) v.getContext(), model, true);
                }
            });

        }

        /**
         * A null data leaves every view and the stored model as the previous bind left them.
         */
        void setData(GoodsModel data) {
            if (data != null) {
                model = data;
                Glide.with(itemView.getContext()).load(data.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.mipmap.ic_launcher).into(ivImage);
                tvTitle.setText(data.getName());
                if(data.getBtnType()==1){//填体验报告
                    tvType.setVisibility(View.GONE);
                    btnApply.setVisibility(View.VISIBLE);
                    btnApply.setText("写报告");
                    btnApply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RouteManager.getInstance().toAddExperience((Activity) v.getContext(), model, AddExperienceEngine.Type.TRIAL);
                        }
                    });
                }
                else if(data.getBtnType()==2){
                    // Button type 2 turns the button into a logistics link that opens a web view
                    // titled with a fixed string and loaded from the model's logistics address.
                    tvType.setVisibility(View.GONE);
                    btnApply.setVisibility(View.VISIBLE);
                    btnApply.setText("查看物流");
                    btnApply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RouteManager.getInstance().toWebView((Activity) v.getContext(), "物流信息", model.getViewLogistics());
                        }
                    });
                }
                else{
                    // For any other button type the status label takes the button's place; stat
                    // types 1 to 4 each map to a fixed text, and any other value hides the label
                    // too, so the row shows neither button nor status.
                    btnApply.setVisibility(View.GONE);
                    tvType.setVisibility(View.VISIBLE);
                    if (data.getStatType() == 1) {
                        tvType.setText("已提交申请");
                    } else if (data.getStatType() ==2) {
                        tvType.setText("已中奖");
                    } else if (data.getStatType() == 3) {
                        tvType.setText("回收报告");
                    } else if (data.getStatType() ==4) {
                        tvType.setText("已结束");
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                }

                // Both times are read as milliseconds and formatted with the same pattern, then
                // joined by a hyphen, giving text shaped like yyyy.MM.dd-yyyy.MM.dd.
                String startTime = DateUtil.msToString(model.getStartTime(), "yyyy.MM.dd");
                String endTime = DateUtil.msToString(model.getEndTime(), "yyyy.MM.dd");
                String timeStr=startTime+"-"+endTime;
                tvTime.setText(timeStr);

            }
        }
    }
}
