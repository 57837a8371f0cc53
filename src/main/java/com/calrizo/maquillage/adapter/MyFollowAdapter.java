/*
 * Lists the users the current user follows. Each row is a SwipeLayout that reveals unfollow and
 * message actions when dragged from the right. Unfollow closes the row and hands a ClickEvent with
 * the bind-time position to subscribers on the default EventBus. Message builds a MessageModel for
 * the followed user and opens the chat screen as a friend conversation, and tapping the avatar
 * opens that user's detail screen.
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
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.MessageModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.widget.CircleImageView;
import com.calrizo.maquillage.widget.SwipeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MyFollowAdapter extends RecyclerView.Adapter<MyFollowAdapter.FollowViewHolder> {

    private ArrayList<UserModel> dataList = new ArrayList<>();

    public void replaceAll(ArrayList<UserModel> models) {
        dataList.clear();
        if (models != null) dataList.addAll(models);
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<UserModel> list){
        if (dataList == null || list == null || list.size() <= 0) return;
        int  size = dataList.size();
        dataList.addAll(list);
        notifyItemRangeInserted(size, list.size());
    }

    public ArrayList<UserModel> getDatas() {
        return dataList;
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow, parent, false));
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, int position) {
        holder.setData(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        CircleImageView ivHead;
        TextView tvName;
        TextView tvDynamic;
        UserModel model;
        int position;

        FollowViewHolder(View itemView) {
            super(itemView);
            // The cast requires the item_follow root view to be a SwipeLayout.
            swipeLayout = (SwipeLayout) itemView;
            // A shown layout is closed so a new holder starts with its actions hidden.
            if (swipeLayout.isShown()) swipeLayout.close();
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Dragging in from the right edge reveals layBottom, which holds the unfollow and
            // message actions; LayDown leaves it fixed under the sliding row.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.layBottom));
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvDynamic = (TextView) itemView.findViewById(R.id.tvDynamic);
            itemView.findViewById(R.id.layDisfollow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is closed before posting so it is no longer open when subscribers
                    // change the list.
                    swipeLayout.close();
                    // The position is the value stored at bind time. If rows are inserted or
                    // removed without a rebind, it can differ from the row's current place.
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_MY_FOLLOW, v, position));
                }
            });
            itemView.findViewById(R.id.layMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.close();
                    // Only the target user's id, name and avatar are copied into the chat model. A
                    // holder that was never bound does nothing.
                    if (model != null) {
                        MessageModel _model = new MessageModel();
                        _model.setToUserId(model.getId());
                        _model.setName(model.getName());
                        _model.setUrlHead(model.getUrlHead());
                        RouteManager.getInstance().toMessageDetail((Activity) v.getContext(), _model, MessageDetailActivity.Type.FRIEND);
                    }
                }
            });
            // Only the avatar opens the detail screen; the whole row is not clickable so the swipe
            // gesture stays free.
            ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), model);
                }
            });
        }

        void setData(UserModel model, int position) {
            // The position is stored before the null check, so a null model still updates the
            // index used by unfollow while the views keep the older user's data.
            this.position = position;
            if (model == null) return;
            this.model = model;
            Glide.with(itemView.getContext())
                    .load(model.getUrlHead())
                    .error(R.drawable.ic_default_head)
                    .into(ivHead);
            tvName.setText(model.getName());
            tvDynamic.setText(model.getDynamic());
        }
    }
}
