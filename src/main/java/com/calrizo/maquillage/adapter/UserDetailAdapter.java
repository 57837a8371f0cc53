/*
 * Shows one RecyclerView list that mixes three kinds of rows: experience posts, followed users and
 * fans. Each ItemModel carries a type and an untyped data value. getItemViewType returns the type,
 * and onCreateViewHolder maps it to a matching layout and holder subclass. onBindViewHolder passes
 * only the data to the shared setData method, and each subclass checks the data's class before
 * casting it and storing it as the model its click listener opens.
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
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.widget.CircleImageView;
import com.calrizo.maquillage.widget.SwipeLayout;
import com.up72.library.utils.LogUtil;

import java.util.ArrayList;

public class UserDetailAdapter extends RecyclerView.Adapter<UserDetailAdapter.BaseViewHolder> {

    /**
     * Used to log a view type that has no matching holder.
     */
    private LogUtil log = new LogUtil(this.getClass());

    /**
     * The adapter's own list of rows. Each entry's type chooses the holder and its data is what
     * gets bound.
     */
    private ArrayList<ItemModel> dataList = new ArrayList<>();

    /**
     * Clears the list, copies the new rows in and refreshes everything. A null list leaves the
     * adapter empty.
     */
    public void replaceAll(ArrayList<ItemModel> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends rows and notifies only the new range, which starts at the previous size. For
     * example, 4 existing rows plus 3 new ones notifies positions 4 to 6. A null or empty list is
     * ignored.
     */
    public void addAll(ArrayList<ItemModel> list) {
        if (dataList != null && list != null && list.size() > 0) {
            int size = dataList.size();
            dataList.addAll(list);
            notifyItemRangeInserted(size, list.size());
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The returned value reaches onCreateViewHolder as viewType, so it must match one of the
        // ITEM_ constants handled there.
        return dataList.get(position).type;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Each view type gets its own layout and holder class. Inflation uses attachToRoot false
        // because RecyclerView attaches the item view itself.
        switch (viewType) {
            case ItemModel.ITEM_USER_EXPERIENCE: // 开箱
                holder = new ExperienceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_experience, parent, false));
                break;
            case ItemModel.ITEM_FOLLOW: // 关注
                holder = new FollowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow, parent, false));
                break;
            case ItemModel.ITEM_FANS: // 粉丝
                holder = new FansViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans, parent, false));
                break;
            default:
                log.e("找不到该Item的类型");
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Only the row's data object is passed on. The holder decides by class check whether it
        // can display it.
        holder.setData(dataList.get(position).data);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }


    /**
     * Common base class that lets the adapter bind any row through setData without knowing the
     * concrete holder.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default. Each subclass overrides it to cast and display its own model
         * type.
         */
        void setData(Object data) {

        }
    }

    class ExperienceViewHolder extends BaseViewHolder {

        ImageView ivLogo;
        TextView tvTitle;
        TextView tvShareCount;
        TextView tvCommentCount;
        /**
         * Set by setData and read by the click listener. It stays null until the first successful
         * bind.
         */
        ExperienceModel model;

        ExperienceViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvShareCount = (TextView) itemView.findViewById(R.id.tvShareCount);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tvCommentCount);
            // The measured width is only known after layout, so the resize waits for the first
            // pre-draw. The listener removes itself straight away, so the resize runs once per
            // holder, not once per bind.
            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = width;
                    // Gives the image a 16:9 shape using integer division. For example, a width of
                    // 320 gives 320 * 9 / 16 = 180.
                    params.height = width * 9 / 16;
                    ivLogo.setLayoutParams(params);
                    // Returning true lets the current frame draw instead of cancelling it.
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen for whichever experience this holder last bound.
                    RouteManager.getInstance().toExperienceDetaill(((Activity) v.getContext()), model);
                }
            });
        }

        @Override
        void setData(Object data) {
            // Data of any other class is ignored, and the holder keeps showing its previous
            // content.
            if (data != null && data instanceof ExperienceModel) {
                model = (ExperienceModel) data;
                Glide.with(itemView.getContext()).load(model.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).into(ivLogo);
                tvTitle.setText(model.getTitle());
                tvShareCount.setText(String.valueOf(model.getShareCount()));
                tvCommentCount.setText(String.valueOf(model.getCommentCount()));
            }
        }
    }

    class FollowViewHolder extends BaseViewHolder {

        CircleImageView ivHead;
        TextView tvName;
        TextView tvDynamic;

        SwipeLayout swipeLayout;

        UserModel model;

        FollowViewHolder(View itemView) {
            super(itemView);
            // The root of the item_follow layout must be a SwipeLayout, or this cast throws.
            swipeLayout = (SwipeLayout) itemView;
            //设置不能滑动
            swipeLayout.setSwipeEnabled(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到用户详情
                    RouteManager.getInstance().toUserDetail(((Activity) v.getContext()), model);
                }
            });
            // These look-ups come after the listener is set. The order does not matter, because
            // the listener reads only the model.
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvDynamic = (TextView) itemView.findViewById(R.id.tvDynamic);
        }

        @Override
        void setData(Object data) {
            if (data != null && data instanceof UserModel) {
                model = (UserModel) data;
                // Only an error drawable is set for the head image, so a failed load shows the
                // default head.
                Glide.with(itemView.getContext()).load(model.getUrlHead()).error(R.drawable.ic_default_head).into(ivHead);
                tvName.setText(model.getName());
                tvDynamic.setText(model.getDynamic());
            }

        }
    }


    class FansViewHolder extends BaseViewHolder {

        TextView tvFollow;
        CircleImageView ivHead;
        TextView tvName;
        TextView tvDynamic;

        UserModel model;

        FansViewHolder(View itemView) {
            super(itemView);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvDynamic = (TextView) itemView.findViewById(R.id.tvDynamic);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
            // The follow button is always hidden in this list, whatever the bound user's data is.
            tvFollow.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到用户详情
                    RouteManager.getInstance().toUserDetail(((Activity) v.getContext()), model);
                }
            });
        }

        @Override
        void setData(Object data) {
            // Uses the same class check as the followed-user holder, so non-UserModel data leaves
            // the row unchanged.
            if (data != null && data instanceof UserModel) {
                model = (UserModel) data;
                Glide.with(itemView.getContext()).load(model.getUrlHead()).error(R.drawable.ic_default_head).into(ivHead);
                tvName.setText(model.getName());
                tvDynamic.setText(model.getDynamic());
            }
        }
    }

}
