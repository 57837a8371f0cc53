/*
 * Lists a user's fans in a RecyclerView with avatar, name, latest activity and a follow toggle. A
 * follow tap is handed to subscribers as a ClickEvent on the default EventBus with the row's
 * current position. A tap elsewhere opens the fan's detail screen using the model from the latest
 * bind. getDatas exposes the backing list so handlers can update the follow state and rebind.
 */
package com.calrizo.maquillage.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MyFansAdapter extends RecyclerView.Adapter<MyFansAdapter.FansViewHolder> {

    private ArrayList<UserModel> dataList = new ArrayList<>();

    public void replaceAll(ArrayList<UserModel> models) {
        dataList.clear();
        if (models != null) dataList.addAll(models);
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<UserModel> list){
        // A null or empty page returns without notifying. Otherwise, the page is appended and only
        // the new range is reported, starting at the old size.
        if (dataList == null || list == null || list.size() <= 0) return;
        int  size = dataList.size();
        dataList.addAll(list);
        notifyItemRangeInserted(size, list.size());
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public ArrayList<UserModel> getDatas() {
        return dataList;
    }

    @Override
    public FansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FansViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans, parent, false));
    }

    @Override
    public void onBindViewHolder(FansViewHolder holder, int position) {
        holder.setData(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class FansViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ivHead;
        TextView tvName;
        TextView tvDynamic;
        TextView tvFollow;
        UserModel userModel;

        FansViewHolder(View itemView) {
            super(itemView);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvDynamic = (TextView) itemView.findViewById(R.id.tvDynamic);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the index stays correct after
                    // inserts above this row. RecyclerView reports NO_POSITION (-1) while the
                    // holder is being removed.
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_MY_FANS, v, getAdapterPosition()));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), userModel);
                }
            });
        }

        /**
         * The position argument is not stored. Click handling relies on getAdapterPosition
         * instead.
         */
        void setData(UserModel model, int position) {
            if (model == null) return;
            userModel = model;
            Glide.with(itemView.getContext())
                    .load(userModel.getUrlHead())
                    .error(R.drawable.ic_default_head)
                    .into(ivHead);
            tvName.setText(userModel.getName());
            tvDynamic.setText(userModel.getDynamic());

            // Both the label and the selected state come from isFollow on every bind, so a
            // recycled holder never keeps the previous user's button state.
            tvFollow.setText(userModel.isFollow() ? "已关注" : "关注TA");
            tvFollow.setSelected(userModel.isFollow());
        }
    }
}
