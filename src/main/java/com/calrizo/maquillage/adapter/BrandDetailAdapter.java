/*
 * Shows a brand's detail page as one mixed list of ItemModel entries, each carrying a type and a
 * data payload. getItemViewType returns the entry's type, onCreateViewHolder picks a layout and
 * holder subclass for it, and onBindViewHolder passes the payload to that holder's setData, which
 * casts or checks it for itself. replaceAll resets the list, while both addAll forms insert a
 * block and announce only the inserted range. Holders route taps through RouteManager or, for the
 * follow button, post a ClickEvent on the default EventBus. The more row reuses the BrandModel
 * given to the constructor.
 */
package com.calrizo.maquillage.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BrandDetailAdapter extends RecyclerView.Adapter<BrandDetailAdapter.BaseViewHolder> {

    /**
     * Item order here is the on-screen order; positions posted in ClickEvent are indexes into this
     * list.
     */
    private ArrayList<ItemModel> dataList = new ArrayList<>();

    /**
     * Only read by MoreViewHolder, which opens this brand's experience list.
     */
    private BrandModel brandModel; //用于更多

    public BrandDetailAdapter(BrandModel model) {
        brandModel = model;
    }

    /**
     * 替换数据源
     * @param newData 新的数据
     */
    public void replaceAll(ArrayList<ItemModel> newData) {
        dataList.clear();
        // Null or empty input clears the page.
        if (newData != null && newData.size() > 0) {
            dataList.addAll(newData);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据
     * @param newData 新的数据
     */
    public void addAll(ArrayList<ItemModel> newData) {
        // -1 makes the two-argument form append at the end.
        addAll(-1, newData);
    }

    /**
     * 追加数据
     * @param start 开始位置
     * @param newData 新的数据
     */
    public void addAll(int start, ArrayList<ItemModel> newData) {
        // Null or empty input does nothing and fires no notification.
        if (newData != null && newData.size() > 0) {
            int index = dataList.size();
            // A negative start means append, and a non-negative start inserts before that index.
            // For example, with 6 items, addAll(2, three items) puts them at 2 to 4, shifts old
            // items 2 to 5 to 5 to 8, and notifies range (2, 3). A start above the current size
            // makes ArrayList.addAll throw IndexOutOfBoundsException.
            if (start >= 0) {
                index = start;
            }
            dataList.addAll(index, newData);
            // Only the inserted range is announced, so rows already on screen keep their holders
            // and are not rebound.
            notifyItemRangeInserted(index, newData.size());
        }
    }

    /**
     * 获取所有数据
     */
    public ArrayList<ItemModel> getDatas() {
        // Returns the adapter's own list, not a copy; changes made through it reach the
        // RecyclerView only after the caller notifies.
        return dataList;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Each view type constant maps to one layout and holder class. ITEM_DIVIDER uses the bare
        // BaseViewHolder because a divider has nothing to bind.
        switch (viewType) {
            case ItemModel.ITEM_TITLE: {
                holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false));
                break;
            }
            case ItemModel.ITEM_TEXT: {
                holder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
                break;
            }
            case ItemModel.ITEM_DIVIDER: {
                holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_divider, parent, false));
                break;
            }
            case ItemModel.ITEM_EXPERIENCE: {
                holder = new ExperienceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_experience, parent, false));
                break;
            }
            case ItemModel.ITEM_EXPERIENCE_TRIAL: {
                holder = new TrialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_experience_trial, parent, false));
                break;
            }
            case ItemModel.ITEM_HOME_GOODS: {
                holder = new GoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_goods, parent, false));
                break;
            }
            case ItemModel.ITEM_MORE: {
                holder = new MoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more, parent, false));
                break;
            }

        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored in the item decides which holder onCreateViewHolder builds for this
        // position.
        return dataList.get(position).type;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Only the item's payload and position are passed; each holder decides how to read the
        // payload.
        holder.setData(dataList.get(position).data, position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * An inner, non-static class so its subclasses can reach the adapter's brandModel; its setData
     * does nothing, which suits rows with nothing to bind.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);

        }

        void setData(Object data, int position) {

        }
    }

    class TitleViewHolder extends BaseViewHolder {

        TitleViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Expects an Object[] of exactly two entries: a String title and a Boolean
         * white-background flag. Anything else hides the row. For example, {"Goods", true} shows a
         * white title row, {"Goods", false} shows a transparent one, and {42, true} shows nothing.
         */
        void setData(Object data, int position) {
            boolean isSuccess = false;
            if (data != null && data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 2) {
                    // Made visible again first because a recycled holder may still be GONE from an
                    // earlier failed bind.
                    itemView.setVisibility(View.VISIBLE);
                    // Transparent clears a white background left over from a recycled holder.
                    itemView.setBackgroundColor((objects[1] instanceof Boolean && (Boolean)objects[1]) ? ContextCompat.getColor(itemView.getContext(), R.color.white) : Color.TRANSPARENT);
                    if (objects[0] instanceof String) {
                        isSuccess = true;
                        ((TextView)itemView).setText(objects[0].toString());
                    }
                }
            }

            if (!isSuccess) { //异常时不显示
                itemView.setVisibility(View.GONE);
            }
        }
    }

    class TextViewHolder extends BaseViewHolder {

        TextViewHolder(View itemView) {
            super(itemView);
            // Set once here because every text row has the same white background.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
        }

        void setData(Object data, int position) {
            if (data != null) {
                ((TextView) itemView).setText(data.toString());
            }
        }
    }

    class MoreViewHolder extends BaseViewHolder {

        MoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // brandModel is adapter-wide, so every more row opens the same brand's
                    // experiences whatever its text says.
                    RouteManager.getInstance().toBrandExperience((Activity)v.getContext(), brandModel);
                }
            });
        }

        void setData(Object data, int position) {
            if (data != null) {
                ((TextView) itemView).setText(data.toString());
            }
        }
    }

    /**
     * Binds an ExperienceModel as a card: logo, creator avatar and name, title, a follow button
     * and up to four labels.
     */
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

        ExperienceModel model;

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
            // One-shot 16:9 sizing. The listener removes itself, then sets height to width * 9 /
            // 16; e.g. 640 wide gives 360 high.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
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
                    // Posts the row's current position (an insertion above does not rebind it)
                    // without updating the model; subscribers of ClickEvent handle the follow and
                    // refresh the row.
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_BRAND, v, getAdapterPosition()));
                }
            });

            ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only creators with a positive id open a profile. The UserModel passed on is
                    // built from the creator fields of the experience.
                    if (model != null && model.getCreateId() > 0) {
                        UserModel userModel = new UserModel();
                        userModel.setId(model.getCreateId());
                        userModel.setName(model.getCreateName());
                        userModel.setUrlHead(model.getCreateUrlHead());
                        RouteManager.getInstance().toUserDetail((Activity) v.getContext(), userModel);
                    }
                }
            });

        }

        void setData(Object data, int position) {
            if (data != null) {
                // The cast throws ClassCastException if an ITEM_EXPERIENCE item holds anything
                // other than an ExperienceModel.
                model = (ExperienceModel) data;
                Glide.with(itemView.getContext()).load(model.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
                Glide.with(itemView.getContext()).load(model.getCreateUrlHead()).error(R.drawable.ic_default_head).crossFade().into(ivHead);
                tvTitle.setText(model.getTitle());
                tvName.setText(model.getCreateName());
                // The button's text and selected state both come from isFollow, so a rebind after
                // the follow changes updates both together.
                tvFollow.setText(model.isFollow() ? "已关注" : "关注TA");
                tvFollow.setSelected(model.isFollow());

                // All four labels are hidden first, so a recycled card that showed four labels
                // drops the stale ones when rebound with fewer.
                tvLabel1.setVisibility(View.GONE);
                tvLabel2.setVisibility(View.GONE);
                tvLabel3.setVisibility(View.GONE);
                tvLabel4.setVisibility(View.GONE);
                if (model.getLabels() != null) {
                    int count = model.getLabels().size();
                    // Labels past the fourth are not shown.
                    if (count > 4) {
                        count = 4;
                    }
                    // The cases fall through on purpose: entry starts at the count, and each case
                    // shows one label before dropping into the next. For example, 3 labels enter
                    // at case 3 and show labels 3, 2 and 1 from list indexes 2, 1 and 0. Zero
                    // labels match no case, so all stay hidden.
                    switch (count) {
                        case 4: {
                            tvLabel4.setVisibility(View.VISIBLE);
                            tvLabel4.setText(model.getLabels().get(3));
                        }
                        case 3: {
                            tvLabel3.setVisibility(View.VISIBLE);
                            tvLabel3.setText(model.getLabels().get(2));
                        }
                        case 2: {
                            tvLabel2.setVisibility(View.VISIBLE);
                            tvLabel2.setText(model.getLabels().get(1));
                        }
                        case 1: {
                            tvLabel1.setVisibility(View.VISIBLE);
                            tvLabel1.setText(model.getLabels().get(0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds an ExperienceModel in the trial layout: like the experience card, but with a second
     * title line from the linked goods and no labels.
     */
    class TrialViewHolder extends BaseViewHolder {


        ImageView ivLogo;
        CircleImageView ivHead;
        TextView tvTitle1;
        TextView tvTitle2;
        TextView tvName;
        TextView tvFollow;

        ExperienceModel model;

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
                    // Same FOLLOW_BRAND event and position rule as the experience card, and the
                    // model is not changed here either.
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_BRAND, v, getAdapterPosition()));
                }
            });

            ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model != null && model.getCreateId() > 0) {
                        UserModel userModel = new UserModel();
                        userModel.setId(model.getCreateId());
                        userModel.setName(model.getCreateName());
                        userModel.setUrlHead(model.getCreateUrlHead());
                        RouteManager.getInstance().toUserDetail((Activity) v.getContext(), userModel);
                    }
                }
            });
        }

        void setData(Object data, int position) {
            if (data != null) {
                // Throws ClassCastException if an ITEM_EXPERIENCE_TRIAL item holds anything other
                // than an ExperienceModel.
                model = (ExperienceModel) data;
                Glide.with(itemView.getContext()).load(model.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
                Glide.with(itemView.getContext()).load(model.getCreateUrlHead()).error(R.drawable.ic_default_head).crossFade().into(ivHead);
                tvTitle1.setText(model.getTitle());
                // Set to an empty string when there are no goods, so a recycled holder does not
                // keep the previous item's goods name.
                if (model.getGoodsModel() != null) {
                    tvTitle2.setText(model.getGoodsModel().getName());
                }
                else {
                    tvTitle2.setText("");
                }
                tvName.setText(model.getCreateName());
                tvFollow.setText(model.isFollow() ? "已关注" : "关注TA");
                tvFollow.setSelected(model.isFollow());
            }

        }
    }

    /**
     * Binds a GoodsModel as an image-and-name tile that opens the goods detail when tapped.
     */
    class GoodsViewHolder extends BaseViewHolder {

        ImageView ivLogo;
        TextView tvTitle;

        GoodsModel model;

        GoodsViewHolder(View itemView) {
            super(itemView);

            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);

            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = width;
                    // Unlike the experience cards, the goods image is made square: its height
                    // equals the measured width.
                    params.height = width;
                    ivLogo.setLayoutParams(params);
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toGoodsDetail((Activity)v.getContext(), model);
                }
            });
        }

        void setData(Object data, int position) {
            if (data != null) {
                // Throws ClassCastException if an ITEM_HOME_GOODS item holds anything but a
                // GoodsModel.
                model = (GoodsModel) data;
                Glide.with(itemView.getContext()).load(model.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
                tvTitle.setText(model.getName());
            }
        }
    }
}
