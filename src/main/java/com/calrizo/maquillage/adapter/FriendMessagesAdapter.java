/*
 * Shows a list of friend messages in which each row is a swipeable layout, and dragging a row from
 * its right edge reveals a bottom layer with a delete button. replaceAll swaps in a whole new list
 * and addAll appends a page at the end, and each sends the matching RecyclerView notification.
 * Each holder keeps the last model bound to it. A tap on the row opens that message's detail
 * screen as a friend message, while a tap on the delete button only closes the swipe.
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
import com.calrizo.maquillage.activity.MessageDetailActivity;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.MessageModel;
import com.calrizo.maquillage.widget.CircleImageView;
import com.calrizo.maquillage.widget.SwipeLayout;
import com.up72.library.utils.DateUtil;

import java.util.ArrayList;

public class FriendMessagesAdapter extends RecyclerView.Adapter<FriendMessagesAdapter.FriendMessagesViewHolder> {

    private ArrayList<MessageModel> dataList = new ArrayList<>();

    /**
     * The list is cleared first, so a null argument leaves the adapter empty rather than
     * unchanged.
     */
    public void replaceAll(ArrayList<MessageModel> models) {
        dataList.clear();
        if (models != null) {
            dataList.addAll(models);
        }
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<MessageModel> list) {
        if (dataList != null && list != null && list.size() > 0) {
            int start = dataList.size();
            // Inserting at the old size is an append: with 20 rows, a page of 10 goes to positions
            // 20 to 29, and only that range is notified.
            dataList.addAll(start, list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    @Override
    public FriendMessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendMessagesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_message, parent, false));
    }

    @Override
    public void onBindViewHolder(FriendMessagesViewHolder holder, int position) {
        holder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class FriendMessagesViewHolder extends RecyclerView.ViewHolder {

        MessageModel model;

        SwipeLayout swipeLayout;
        CircleImageView ivHead;
        TextView tvName, tvContent, tvTime;

        FriendMessagesViewHolder(View itemView) {
            super(itemView);
            // The root of the inflated layout must itself be a SwipeLayout, or this cast throws.
            swipeLayout = (SwipeLayout) itemView;
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);

            if (swipeLayout.isShown()) {
                swipeLayout.close();
            }
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Dragging from the right edge exposes the layBottom view, which holds the delete
            // button.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.layBottom));
            itemView.findViewById(R.id.layDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.close();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model != null) {
                        // The row's context is cast to Activity, so the list must be inflated from
                        // an Activity context.
                        RouteManager.getInstance().toMessageDetail((Activity) itemView.getContext(), model, MessageDetailActivity.Type.FRIEND);
                    }
                }
            });
        }

        void setData(MessageModel model) {
            // A null model leaves the row showing whatever was bound before, and the click handler
            // keeps the earlier model.
            if (model != null) {
                this.model = model;
                Glide.with(itemView.getContext()).load(model.getUrlHead()).error(R.drawable.ic_default_head).crossFade().into(ivHead);
                tvName.setText(model.getName());
                tvContent.setText(model.getContent());
                // The message time is shown as a full date and time, down to seconds.
                tvTime.setText(DateUtil.msToString(model.getTime(), "yyyy-MM-dd HH:mm:ss"));
            }
        }
    }

}
