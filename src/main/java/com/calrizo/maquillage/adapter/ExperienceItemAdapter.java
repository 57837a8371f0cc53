/*
 * Shows a list of experience cards in one of two layouts: the standard card, or the trial card,
 * which adds a goods name. The Type passed to the constructor decides which ClickEvent type a
 * Follow tap posts on the default EventBus. That event carries the tapped view and the row's bound
 * position, so a subscriber can update the matching item in getDatas. A tap on the card, the
 * avatar or the author name goes through RouteManager to the experience detail or the author's
 * user detail. Each holder keeps the model and position from its latest bind, and its click
 * listeners read from those.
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
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ExperienceItemAdapter extends RecyclerView.Adapter<ExperienceItemAdapter.BaseViewHolder> {

    private ArrayList<ItemModel> dataList = new ArrayList<>();
    /**
     * Fixed at construction. Both holders' follow handlers switch on it to pick the event type.
     */
    private Type type;

    public ExperienceItemAdapter(Type type) {
        this.type = type;
    }

    public void replaceAll(ArrayList<ItemModel> list) {
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows. For example, with 10 rows, adding 5 notifies positions 10 to
     * 14.
     */
    public void addAll(ArrayList<ItemModel> list) {
        if (dataList != null && list != null && list.size() > 0) {
            int size = dataList.size();
            dataList.addAll(list);
            notifyItemRangeInserted(size, list.size());
        }
    }

    /**
     * Returns the backing list itself, not a copy. Changes made through it are not reported to the
     * RecyclerView unless the caller does so.
     */
    public ArrayList<ItemModel> getDatas() {
        return dataList;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Only ITEM_EXPERIENCE and ITEM_EXPERIENCE_TRIAL get a holder. Any other type returns null,
        // and RecyclerView rejects a null holder.
        switch (viewType) {
            case ItemModel.ITEM_EXPERIENCE:
                holder = new ExperienceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_experience, parent, false));
                break;
            case ItemModel.ITEM_EXPERIENCE_TRIAL:
                holder = new TrialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_experience_trial, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the stored ItemModel.type.
        return dataList.get(position).type;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The position is passed along so the holder can report it in follow events.
        holder.setData(dataList.get(position).data, position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Subclasses override this. The base version ignores both arguments.
         */
        void setData(Object data, int position) {
        }
    }

    class ExperienceViewHolder extends BaseViewHolder {
        ImageView ivLogo;
        CircleImageView ivHead;
        TextView tvTitle;
        TextView tvName;
        TextView tvFollow;
        TextView tvLabel1;
        TextView tvLabel2;
        TextView tvLabel3;
        TextView tvLabel4;
        /**
         * The experience from the latest bind. The card, avatar and name click handlers all read
         * it.
         */
        ExperienceModel model;
        /**
         * The adapter position from the latest bind. Follow events carry this value.
         */
        int position;

        ExperienceViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
            tvLabel1 = (TextView) itemView.findViewById(R.id.tvLabel1);
            tvLabel2 = (TextView) itemView.findViewById(R.id.tvLabel2);
            tvLabel3 = (TextView) itemView.findViewById(R.id.tvLabel3);
            tvLabel4 = (TextView) itemView.findViewById(R.id.tvLabel4);

            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            // Sizes the logo once, on first pre-draw, to 16:9 of its measured width. For example,
            // 720 gives a height of 720 * 9 / 16 = 405.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed before changing the layout params so the layout that follows does
                    // not trigger it again.
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = width;
                    params.height = width * 9 / 16;
                    ivLogo.setLayoutParams(params);
                    return true;
                }
            });

            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tags the tapped view with 1 before posting. TrialViewHolder uses 2, so the
                    // view in the event tells which card layout was tapped.
                    v.setTag(1);
                    // The adapter's Type maps to FOLLOW_EXPERIENCE, FOLLOW_EXPERIENCE_BRAND or
                    // FOLLOW_EXPERIENCE_GOODS.
                    switch (type) {
                        case EXPERIENCE:
                            EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_EXPERIENCE, v, position));
                            break;
                        case BRAND:
                            EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_EXPERIENCE_BRAND, v, position));
                            break;
                        case GOODS:
                            EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_EXPERIENCE_GOODS, v, position));
                            break;
                    }
                }
            });

            // Shared by the avatar and the name. It builds a UserModel from the bound experience's
            // creator id, name and head URL, and opens that user's detail.
            View.OnClickListener userOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserModel user = new UserModel();
                    user.setId(model.getCreateId());
                    user.setName(model.getCreateName());
                    user.setUrlHead(model.getCreateUrlHead());
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), user);
                }
            };
            ivHead.setOnClickListener(userOnClick);
            tvName.setOnClickListener(userOnClick);

            // Tapping anywhere else on the card opens the bound experience's detail.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toExperienceDetaill((Activity) v.getContext(), model);
                }
            });
        }

        void setData(Object data, int position) {
            // The position is updated before the null check, so even a row with null data reports
            // its current position.
            this.position = position;
            if (data != null) {
                // A non-null payload is cast to ExperienceModel. Any other class would throw at
                // this line.
                model = (ExperienceModel) data;
                Glide.with(itemView.getContext())
                        .load(model.getUrlLogo())
                        .placeholder(R.drawable.ic_default_img)
                        .error(R.drawable.ic_default_img)
                        .into(ivLogo);
                Glide.with(itemView.getContext()).load(model.getCreateUrlHead()).error(R.drawable.ic_default_head)
                        .into(ivHead);

                tvTitle.setText(model.getTitle());
                tvName.setText(model.getCreateName());
                // The follow button's text and selected state both follow isFollow, so the
                // selector drawable and the label stay in sync.
                tvFollow.setText(model.isFollow() ? "已关注" : "关注TA");
                tvFollow.setSelected(model.isFollow());

                // All four labels are hidden first because holders are recycled. Otherwise a row
                // with fewer labels would keep the previous row's extras.
                tvLabel1.setVisibility(View.GONE);
                tvLabel2.setVisibility(View.GONE);
                tvLabel3.setVisibility(View.GONE);
                tvLabel4.setVisibility(View.GONE);

                // The label count is capped at 4. For example, 6 labels show the first four, and 2
                // labels enter at case 2 and fill tvLabel2 and tvLabel1 from indexes 1 and 0.
                if (model.getLabels() != null) {
                    int size = model.getLabels().size();
                    size = size > 4 ? 4 : size;
                    // Falls through so that every label up to the count is shown
                    switch (size) {
                        case 4:
                            tvLabel4.setVisibility(View.VISIBLE);
                            tvLabel4.setText(model.getLabels().get(3));
                        case 3:
                            tvLabel3.setVisibility(View.VISIBLE);
                            tvLabel3.setText(model.getLabels().get(2));
                        case 2:
                            tvLabel2.setVisibility(View.VISIBLE);
                            tvLabel2.setText(model.getLabels().get(1));
                        case 1:
                            tvLabel1.setVisibility(View.VISIBLE);
                            tvLabel1.setText(model.getLabels().get(0));
                    }
                }
            }
        }
    }

    /**
     * The trial card layout. It has the same follow, avatar, name and card clicks as
     * ExperienceViewHolder, but shows two title lines and no labels.
     */
    class TrialViewHolder extends BaseViewHolder {

        ImageView ivLogo;
        CircleImageView ivHead;
        TextView tvTitle1;
        TextView tvTitle2;
        TextView tvName;
        TextView tvFollow;
        ExperienceModel model;
        int position;

        TrialViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvTitle1 = (TextView) itemView.findViewById(R.id.tvTitle1);
            tvTitle2 = (TextView) itemView.findViewById(R.id.tvTitle2);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);

            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // A one-time 16:9 sizing of the logo, the same as in ExperienceViewHolder.
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = width;
                    params.height = width * 9 / 16;
                    ivLogo.setLayoutParams(params);
                    return true;
                }
            });

            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag 2 marks a follow tap from the trial layout, against 1 for the standard
                    // card.
                    v.setTag(2);
                    switch (type) {
                        case EXPERIENCE:
                            EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_EXPERIENCE, v, position));
                            break;
                        case BRAND:
                            EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_EXPERIENCE_BRAND, v, position));
                            break;
                        case GOODS:
                            EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_EXPERIENCE_GOODS, v, position));
                            break;
                    }
                }
            });

            // Builds the author's UserModel from the bound experience at tap time, so it always
            // uses the latest bind.
            View.OnClickListener userOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserModel user = new UserModel();
                    user.setId(model.getCreateId());
                    user.setName(model.getCreateName());
                    user.setUrlHead(model.getCreateUrlHead());
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), user);
                }
            };
            ivHead.setOnClickListener(userOnClick);
            tvName.setOnClickListener(userOnClick);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toExperienceDetaill((Activity) v.getContext(), model);
                }
            });
        }

        /**
         * Stores the position even when data is null, so follow events carry the current row
         * index.
         */
        void setData(Object data, int position) {
            this.position = position;
            if (data != null) {
                model = (ExperienceModel) data;
                Glide.with(itemView.getContext())
                        .load(model.getUrlLogo())
                        .placeholder(R.drawable.ic_default_img)
                        .error(R.drawable.ic_default_img)
                        .crossFade()
                        .into(ivLogo);
                Glide.with(itemView.getContext()).load(model.getCreateUrlHead()).error(R.drawable.ic_default_head)
                        .crossFade()
                        .into(ivHead);

                tvTitle1.setText(model.getTitle());
                // The second line shows the goods name when there is a goods model. Otherwise it
                // is set to an empty string, so a recycled view does not show an old name.
                if (model.getGoodsModel() != null) {
                    tvTitle2.setText(model.getGoodsModel().getName());
                } else {
                    tvTitle2.setText("");
                }
                tvName.setText(model.getCreateName());
                tvFollow.setText(model.isFollow() ? "已关注" : "关注TA");
                tvFollow.setSelected(model.isFollow());
            }
        }
    }

    /**
     * The list context chosen by the caller. Each value maps to one follow event type in both
     * holders.
     */
    public enum Type {
        EXPERIENCE, BRAND, GOODS
    }

}
