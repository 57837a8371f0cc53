/*
 * Drives a mixed goods-detail list in which every row is an ItemModel that carries a type constant
 * and a loosely typed data object. getItemViewType returns that type, onCreateViewHolder picks a
 * layout and holder subclass from it, and onBindViewHolder hands the data and position to that
 * holder's setData, which casts the data to what its row type expects. The goods passed to the
 * constructor is used by the "more" row to open the experience list, while goods and experience
 * rows navigate with their own bound models. Follow taps on experience rows are not handled here;
 * they are posted to the EventBus as click events that carry the row position.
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
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GoodsDetailAdapter extends RecyclerView.Adapter<GoodsDetailAdapter.BaseViewHolder> {

    /**
     * The goods this page describes; only the "more" row uses it, and it never comes from a list
     * item.
     */
    private GoodsModel goodsModel;
    private ArrayList<ItemModel> dataList = new ArrayList<>();

    public GoodsDetailAdapter(GoodsModel model) {
        goodsModel = model;
    }

    public void replaceAll(ArrayList<ItemModel> list) {
        dataList.clear();
        // A null or empty list leaves the adapter empty.
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<ItemModel> list) {
        // An index of -1 means append at the end.
        addAll(-1, list);
    }

    public void addAll(int index, ArrayList<ItemModel> list) {
        if (list != null && list.size() > 0) {
            int start = dataList.size();
            // Any negative index appends; any other index must lie between 0 and the current size,
            // or ArrayList.addAll throws. With 5 rows, addAll(2, three items) puts them at
            // positions 2 to 4 and moves the old rows 2 to 4 to positions 5 to 7.
            if (index >= 0) {
                start = index;
            }
            dataList.addAll(start, list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * Returns the backing list itself, so changes made through it reach the screen only after the
     * caller sends a matching notify call.
     */
    public ArrayList<ItemModel> getDatas() {
        return dataList;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Divider rows use the plain BaseViewHolder, whose empty setData leaves the inflated
        // divider as it is.
        switch (viewType) {
            case ItemModel.ITEM_TITLE:
                holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false));
                break;
            case ItemModel.ITEM_HOME_GOODS:
                holder = new GoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_goods, parent, false));
                break;
            case ItemModel.ITEM_TEXT:
                holder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
                break;
            case ItemModel.ITEM_EXPERIENCE:
                holder = new ExperienceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_experience, parent, false));
                break;
            case ItemModel.ITEM_MORE:
                holder = new MoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more, parent, false));
                break;
            case ItemModel.ITEM_DIVIDER:
                holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_divider, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored on each item chooses the holder in onCreateViewHolder, so it must be one
        // of the ItemModel constants handled there.
        return dataList.get(position).type;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The position is passed along so that experience rows can tag their follow clicks with
        // it.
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
         * Does nothing by default, which is all a divider row needs.
         */
        void setData(Object data, int position) {

        }
    }

    class TitleViewHolder extends BaseViewHolder {

        TitleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void setData(Object data, int position) {
            // Title data is a two-element array holding the title string and a Boolean for a white
            // background. {"Reviews", true} shows "Reviews" on white, while {"Reviews", false} or
            // a non-Boolean second element gives a transparent background.
            if (data != null && data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 2) {
                    itemView.setVisibility(View.VISIBLE);
                    itemView.setBackgroundColor((objects[1] instanceof Boolean && ((boolean) objects[1])) ? ContextCompat.getColor(itemView.getContext(), R.color.white) : Color.TRANSPARENT);
                    if (objects[0] instanceof String) {
                        ((TextView) itemView).setText(objects[0].toString());
                        return;
                    }
                }
            }
            // Any other data, including a two-element array whose first element is not a String,
            // hides the row with GONE so that it takes no space.
            itemView.setVisibility(View.GONE);
        }
    }

    class GoodsViewHolder extends BaseViewHolder {

        GoodsModel model;

        ImageView ivLogo;
        TextView tvTitle;

        GoodsViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);

            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself on the first pass, so the resize runs once per
                    // holder; setting the height to the measured width makes the logo square.
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    ivLogo.setLayoutParams(params);
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the goods from the last bind; the view's context must be an Activity
                    // for the cast.
                    RouteManager.getInstance().toGoodsDetail((Activity) v.getContext(), model);
                }
            });
        }

        @Override
        void setData(Object data, int position) {
            if (data != null) {
                // Throws ClassCastException if an ITEM_HOME_GOODS item holds something other than
                // a GoodsModel.
                model = (GoodsModel) data;
                Glide.with(itemView.getContext()).load(model.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
                tvTitle.setText(model.getName());
            }
        }
    }

    class TextViewHolder extends BaseViewHolder {

        TextViewHolder(View itemView) {
            super(itemView);
            // The background is set once here because every text row uses the same white and
            // setData never changes it.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
        }

        @Override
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
                    // Opens the experience list for the page's goods, not for anything in this
                    // row's data.
                    RouteManager.getInstance().toGoodsExperience((Activity) v.getContext(), goodsModel);
                }
            });
        }

        @Override
        void setData(Object data, int position) {
            if (data != null) {
                ((TextView) itemView).setText(data.toString());
            }
        }
    }

    class ExperienceViewHolder extends BaseViewHolder {

        ExperienceModel model;
        /**
         * The adapter position from the last bind, which the follow click event reports.
         */
        int position;

        ImageView ivLogo;
        CircleImageView ivHead;
        TextView tvTitle, tvName, tvFollow;
        TextView tvLabel1, tvLabel2, tvLabel3, tvLabel4;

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
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Same one-time sizing as the goods logo, but at 16:9: a width of 1080 pixels
                    // gets a height of 1080 * 9 / 16 = 607 pixels after integer division.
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
                    // The tap only posts an event carrying this view and the row position; the
                    // follow text and state on screen change only when the row is bound again from
                    // a model whose isFollow has changed.
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_GOODS, v, position));
                }
            });

            ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A creator id of zero or below means there is no user to open, so the tap
                    // does nothing.
                    if (model != null && model.getCreateId() > 0) {
                        // Only the creator's id, name and avatar are at hand, so a UserModel is
                        // built from the experience's creator fields to open that user's page.
                        UserModel userModel = new UserModel();
                        userModel.setId(model.getCreateId());
                        userModel.setName(model.getCreateName());
                        userModel.setUrlHead(model.getCreateUrlHead());
                        RouteManager.getInstance().toUserDetail((Activity) v.getContext(), userModel);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model != null) {
                        RouteManager.getInstance().toExperienceDetaill((Activity) v.getContext(), model);
                    }
                }
            });
        }

        @Override
        void setData(Object data, int position) {
            // Stored before the null check, so the follow event reports the current row even when
            // the data is null.
            this.position = position;
            if (data != null) {
                model = (ExperienceModel) data;
                Glide.with(itemView.getContext()).load(model.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
                Glide.with(itemView.getContext()).load(model.getCreateUrlHead()).error(R.drawable.ic_default_head).crossFade().into(ivHead);
                tvTitle.setText(model.getTitle());
                tvName.setText(model.getCreateName());
                // The follow text and the selected state both follow isFollow, so they change
                // together on each bind.
                tvFollow.setText(model.isFollow() ? "已关注" : "关注TA");
                tvFollow.setSelected(model.isFollow());
                // All four labels are hidden first, so a recycled row never keeps labels from the
                // experience it showed before.
                tvLabel1.setVisibility(View.GONE);
                tvLabel2.setVisibility(View.GONE);
                tvLabel3.setVisibility(View.GONE);
                tvLabel4.setVisibility(View.GONE);
                if (model.getLabels() != null) {
                    int size = model.getLabels().size();
                    // At most four labels are shown, and any extra labels are ignored.
                    if (size > 4) {
                        size = 4;
                    }
                    // The cases have no break, so the switch starts at the label count and each
                    // case shows one label and falls into the next. With three labels, case 3
                    // fills label 3, then label 2, then label 1, and label 4 stays hidden.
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

}
