/*
 * Draws a timeline of ten rows, where the first row's point is pink and every later point is grey.
 * replaceAll stores the goods and refreshes the list, but each row is drawn from its position
 * alone.
 */
package com.calrizo.maquillage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.model.GoodsModel;

import java.util.ArrayList;

public class LogisticsInfoAdapter extends RecyclerView.Adapter<LogisticsInfoAdapter.LogisticsInfoViewHolder> {

    private ArrayList<GoodsModel> dataList = new ArrayList<>();

    public void replaceAll(ArrayList<GoodsModel> list) {
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public LogisticsInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogisticsInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistics_info, parent, false));
    }

    @Override
    public void onBindViewHolder(LogisticsInfoViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at ten whatever dataList holds, so the last row is at position 9.
        return 10;
    }

    class LogisticsInfoViewHolder extends RecyclerView.ViewHolder {

        View line1, line2;
        ImageView ivPoint;


        LogisticsInfoViewHolder(View itemView) {
            super(itemView);
            ivPoint = (ImageView) itemView.findViewById(R.id.iv_point);
            line2 = itemView.findViewById(R.id.line2);
        }

        void setData(int position) {
            // Position 0 gets the pink point and every other position the grey one, and this is
            // reset on each bind so a recycled row never keeps the wrong color.
            if (position == 0) {
                ivPoint.setBackgroundResource(R.drawable.ic_point_pink);
            } else {
                ivPoint.setBackgroundResource(R.drawable.ic_point_grey);
            }
            // The last step hides its lower line so the timeline ends at its point; every other
            // step shows it, also in a recycled view.
            if (position == getItemCount() - 1) {
                line2.setVisibility(View.GONE);
            } else {
                line2.setVisibility(View.VISIBLE);
            }
        }
    }

}
