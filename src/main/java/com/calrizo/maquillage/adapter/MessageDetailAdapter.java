/*
 * Holds a chat thread as ItemModel rows whose type picks one of two bubble layouts. replaceAll and
 * addAll both sort by MessageModel time, oldest first. replaceAll swaps the whole thread, addAll
 * puts a batch in front of the current rows, and addMessage appends one new message at the end.
 * onCreateViewHolder gets the type from getItemViewType, and onBindViewHolder passes only the
 * row's data object to the holder.
 */
package com.calrizo.maquillage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.MessageModel;
import com.calrizo.maquillage.widget.CircleImageView;
import com.up72.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Chat message list; ITEM_MESSAGE_MY uses the sender's own layout and ITEM_MESSAGE_OTHER the other
 * side's.
 */
public class MessageDetailAdapter extends RecyclerView.Adapter<MessageDetailAdapter.MessageViewHolder> {

    private ArrayList<ItemModel> dataList = new ArrayList<>();

    public void replaceAll(ArrayList<ItemModel> models) {
        dataList.clear();
        if (models != null) {
            // Sorts the caller's list in place by ascending time, so times 300, 100, 200 end up as
            // 100, 200, 300 with the oldest at the top. Any pair where either side is not a
            // MessageModel compares as equal.
            Collections.sort(models, new Comparator<ItemModel>() {
                @Override
                public int compare(ItemModel lhs, ItemModel rhs) {
                    int result = 0;
                    if (lhs.data instanceof MessageModel && rhs.data instanceof MessageModel) {
                        MessageModel _model1 = (MessageModel) lhs.data;
                        MessageModel _model2 = (MessageModel) rhs.data;
                        result = Long.compare(_model1.getTime(), _model2.getTime());
                    }
                    return result;
                }
            });
            dataList.addAll(models);
        }
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<ItemModel> list) {
        // A null or empty batch returns without notifying, so nothing is redrawn.
        if (dataList == null || list == null || list.size() <= 0) return;
        Collections.sort(list, new Comparator<ItemModel>() {
            @Override
            public int compare(ItemModel lhs, ItemModel rhs) {
                int result = 0;
                if (lhs.data instanceof MessageModel && rhs.data instanceof MessageModel) {
                    MessageModel _model1 = (MessageModel) lhs.data;
                    MessageModel _model2 = (MessageModel) rhs.data;
                    result = Long.compare(_model1.getTime(), _model2.getTime());
                }
                return result;
            }
        });
        // The sorted batch is inserted at index 0 and only that range is announced. For example,
        // rows at times 500 and 600 plus a batch at 200 and 100 become 100, 200, 500, 600, and the
        // two rows inserted at 0 are reported.
        dataList.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
    }

    public void addMessage(@NonNull MessageModel model) {
        if (dataList == null) return;
        // New messages always get the own-message type ITEM_MESSAGE_MY and go at the end.
        dataList.add(new ItemModel(ItemModel.ITEM_MESSAGE_MY, model));
        // The new row's index is size minus one, which is the slot just appended.
        notifyItemInserted(dataList.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type decides which layout onCreateViewHolder inflates for this row.
        return dataList.get(position).type;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder = null;
        // Any type other than ITEM_MESSAGE_MY or ITEM_MESSAGE_OTHER leaves holder null, which
        // RecyclerView does not accept.
        switch (viewType) {
            case ItemModel.ITEM_MESSAGE_MY:
                holder = new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_my, parent, false));
                break;
            case ItemModel.ITEM_MESSAGE_OTHER:
                holder = new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_other, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.setData(dataList.get(position).data);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ivHead;
        TextView tvContent;
        TextView tvTime;

        MessageViewHolder(View itemView) {
            super(itemView);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }


        void setData(Object data) {
            // Non-MessageModel data hides the whole row. The VISIBLE call in this branch undoes
            // that when the holder is recycled for a real message.
            if (data != null && data instanceof MessageModel) {
                itemView.setVisibility(View.VISIBLE);
                MessageModel model = (MessageModel) data;
                Glide.with(itemView.getContext())
                        .load(model.getUrlHead())
                        .error(R.drawable.ic_default_head)
                        .crossFade()
                        .into(ivHead);
                tvContent.setText(model.getContent());
                // The time is shown as hour:minute followed by month-day, with no year.
                tvTime.setText(DateUtil.msToString(model.getTime(), "HH:mm MM-dd"));
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }
}
