/*
 * Shows trial goods as a RecyclerView list and turns clicks into navigation. replaceAll and addAll
 * fill the adapter's own list, and onBindViewHolder hands each GoodsModel to its holder's setData.
 * That call stores the model that the holder's click listeners later read. Clicks also record the
 * row's position in index, which callers can read back through getClickPosition until the next
 * replaceAll resets it.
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
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.GoodsModel;
import com.up72.library.utils.DateUtil;

import java.util.ArrayList;

public class TrialAdapter extends RecyclerView.Adapter<TrialAdapter.TrialViewHolder> {

    /**
     * The adapter's own backing list. Callers' lists are copied into it, so later changes to their
     * lists do not reach the adapter.
     */
    private ArrayList<GoodsModel> dataList = new ArrayList<>();

    /**
     * Clears the list, then copies the new entries in and redraws everything. A null list leaves
     * the adapter empty. index is reset because the old positions no longer match the new rows.
     */
    public void replaceAll(ArrayList<GoodsModel> list) {
        index = -1;
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends rows and notifies only the inserted range, starting at the old size. For example, 10
     * rows plus 5 new ones gives an insert at 10 with a count of 5. A null or empty list does
     * nothing and sends no notification.
     */
    public void addAll(ArrayList<GoodsModel> list) {
        if (dataList != null && list != null && list.size() > 0) {
            int size = dataList.size();
            dataList.addAll(list);
            notifyItemRangeInserted(size, list.size());
        }
    }

    /**
     * Adapter position of the last row or apply button clicked, or -1 if none has been clicked
     * since the last replaceAll.
     */
    private int index = -1; //点击的位置

    public int getClickPosition() {
        return index;
    }

    /**
     * Returns the live backing list, not a copy. Changing it directly bypasses the adapter's
     * notifications.
     */
    public ArrayList<GoodsModel> getDatas() {
        return dataList;
    }

    @Override
    public TrialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself. The parent is
        // still passed so the layout params are resolved.
        return new TrialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trial, parent, false));
    }

    @Override
    public void onBindViewHolder(TrialViewHolder holder, int position) {
        holder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class TrialViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        TextView tvCount;
        TextView tvTime;
        TextView tvType;
        TextView tvTitle;
        TextView btnApply;

        /**
         * Set only by setData and read by both click listeners, so clicks always act on the row's
         * most recent bound goods.
         */
        GoodsModel model;

        TrialViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            tvTime = (TextView) itemView.findViewById(R.id.tv_trial_time);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            btnApply = (TextView) itemView.findViewById(R.id.btnApply);

            // The apply flow has three outcomes. A logged-out user goes to login and index is not
            // updated. A logged-in user with a complete address goes to the address info screen. A
            // logged-in user with no address, or an incomplete one, goes to add an address first.
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model != null) {
                        if (UserManager.getInstance().isLogin()) {
                            index = getAdapterPosition();
                            if (UserManager.getInstance().getUserModel().getAddressModel() != null
                                    && UserManager.getInstance().getUserModel().getAddressModel().isComplete()) {
                                RouteManager.getInstance().toAddressInfo(((Activity) v.getContext()), model);
                            } else {
                                RouteManager.getInstance().toAddAddress((Activity) v.getContext(), model);
                            }
                        } else {
                            RouteManager.getInstance().toLogin(((Activity) v.getContext()));
                        }
                    }
                }
            });
            // A row click records the position and opens the trial detail without any login check.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    index = getAdapterPosition();
                    RouteManager.getInstance().toTrialDetail(((Activity) v.getContext()), model);
                }
            });
        }

        void setData(GoodsModel model) {
            // A null model is ignored, so the views and the click target keep the previous
            // binding.
            if (model != null) {
                this.model = model;
                Glide.with(itemView.getContext()).load(model.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).into(ivImage);
                // Builds the trial period as start and end dates, each formatted month.day and
                // joined with " - ".
                String time = DateUtil.msToString(model.getStartTime(), "MM.dd") + " - " + DateUtil.msToString(model.getEndTime(), "MM.dd");
                tvTime.setText(time);
                tvTitle.setText(model.getTrialName());
                tvCount.setText(String.valueOf(model.getCount()));
                // Already-applied goods show "applied" and disable the button. Other goods show
                // "apply for trial" and keep the button clickable.
                btnApply.setText(model.isApply() ? "已申请" : "申请试用");
                btnApply.setEnabled(!model.isApply());
            }
        }
    }
}
