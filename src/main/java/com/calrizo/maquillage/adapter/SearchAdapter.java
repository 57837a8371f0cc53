/*
 * Renders mixed search results (hot words, goods, experience posts and users) in one list, where
 * each ItemModel carries a view type and an untyped data object. getItemViewType reads the type,
 * onCreateViewHolder picks the matching holder and layout, and onBindViewHolder passes the data
 * and position to that holder's setData. Clicks either route straight to a detail or edit screen
 * or, for hot words and follow buttons, post a ClickEvent on the default EventBus for a subscriber
 * to handle. replaceAll resets the list, while addAll appends and notifies only the new range.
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
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.AddExperienceEngine;
import com.calrizo.maquillage.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.BaseViewHolder> {

    private ArrayList<ItemModel> dataList = new ArrayList<>();

    /**
     * A null or empty argument leaves the list empty and still triggers a full redraw.
     */
    public void replaceAll(ArrayList<ItemModel> itemModels) {
        dataList.clear();
        if (itemModels != null && itemModels.size() > 0) {
            dataList.addAll(itemModels);
        }
        notifyDataSetChanged();
    }

    /**
     * The insert start is the size before appending; e.g. 10 existing items plus 5 new ones notify
     * an insertion of 5 at position 10. A null or empty argument changes nothing and sends no
     * notification.
     */
    public void addAll(ArrayList<ItemModel> itemModels) {
        if (dataList != null && itemModels != null && itemModels.size() > 0) {
            int position = dataList.size();
            dataList.addAll(itemModels);
            notifyItemRangeInserted(position, itemModels.size());
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it bypass the notify calls above.
     */
    public ArrayList<ItemModel> getDatas() {
        return dataList;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types ITEM_HOT_WORD to ITEM_SEARCH_USER are the only ones handled; any other type
        // returns null, which RecyclerView will not accept.
        BaseViewHolder holder = null;
        switch (viewType) {
            case ItemModel.ITEM_HOT_WORD:// 热词
                holder = new HotWordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_word, parent, false));
                break;
            case ItemModel.ITEM_GOODS:// 商品
                holder = new GoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false));
                break;
            case ItemModel.ITEM_EXPERIENCE:// 体验
                holder = new ExperienceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_experience, parent, false));
                break;
            case ItemModel.ITEM_SEARCH_USER:// 用户
                holder = new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_user, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type field, the same value onCreateViewHolder switches
        // on.
        return dataList.get(position).type;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each holder casts the untyped data to the model its type expects, so an item whose type
        // and data disagree fails at bind time with a class cast.
        holder.setData(dataList.get(position).data, position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Base for all four row holders; its setData does nothing, and each subclass overrides it.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        void setData(Object data, int position) {

        }
    }


    class HotWordViewHolder extends BaseViewHolder {

        /**
         * Keeps the last bound word so the click event carries the text shown.
         */
        String content;

        HotWordViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the word rather than acting on it here, so whichever ClickEvent
                    // subscriber handles HOT_WORD decides what the tap does.
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.HOT_WORD, v, content));
                }
            });
        }

        @Override
        void setData(Object data, int position) {
            if (data != null) {
                // The row root itself is cast to TextView, so the hot-word layout's root must be a
                // TextView for this to hold.
                content = data.toString();
                ((TextView) itemView).setText(content);
            }
        }
    }

    /**
     * Goods row with two actions: tvAdd opens the add-experience screen in experience mode for the
     * bound goods, and tvDetail opens the goods detail.
     */
    class GoodsViewHolder extends BaseViewHolder {
        ImageView ivLogo;
        TextView tvTitle, tvAdd, tvDetail;
        GoodsModel model;

        GoodsViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvAdd = (TextView) itemView.findViewById(R.id.tvAdd);
            tvDetail = (TextView) itemView.findViewById(R.id.tvDetail);

            // Both listeners read the model field at click time, so they use whatever goods was
            // bound last to this reused holder.
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toAddExperience((Activity) v.getContext(), model, AddExperienceEngine.Type.EXPERIENCE);
                }
            });

            tvDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toGoodsDetail((Activity) v.getContext(), model);
                }
            });
        }

        @Override
        void setData(Object data, int position) {
            if (data != null) {
                // A null data keeps the previous model, so both buttons go on acting on the item
                // bound before.
                model = (GoodsModel) data;
                Glide.with(itemView.getContext())
                        .load(model.getUrlLogo())
                        .placeholder(R.drawable.ic_default_img)
                        .error(R.drawable.ic_default_img)
                        .crossFade()
                        .into(ivLogo);
                tvTitle.setText(model.getName());
            }
        }
    }

    class ExperienceViewHolder extends BaseViewHolder {

        ImageView ivLogo;
        CircleImageView ivHead;
        TextView tvTitle, tvName, tvFollow, tvLabel1, tvLabel2, tvLabel3, tvLabel4;
        /**
         * Stored at bind so the follow event names the row tapped.
         */
        int position;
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

            // The logo's width is known only after layout, so a pre-draw listener sets its height
            // to 9/16 of the measured width; e.g. a 720 px wide logo becomes 405 px high.
            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing itself first makes the resize run once for this holder instead of
                    // before every frame; returning true lets the current draw proceed.
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int finalWidth = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = finalWidth;
                    params.height = finalWidth * 9 / 16;
                    ivLogo.setLayoutParams(params);
                    return true;
                }
            });

            // A UserModel is built from the post creator's id, name and head URL and handed to the
            // user detail screen; the avatar and the name share this one listener.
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

            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the row position instead of changing follow state here, leaving the
                    // change to whichever subscriber handles FOLLOW_SEARCH.
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_SEARCH, v, position));
                }
            });

            // A tap anywhere else in the row opens the experience detail for the bound post.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toExperienceDetaill((Activity) v.getContext(), model);
                }
            });
        }

        @Override
        void setData(Object data, int position) {
            this.position = position;
            if (data != null) {
                model = (ExperienceModel) data;
                Glide.with(itemView.getContext()).load(model.getUrlLogo())
                        .placeholder(R.drawable.ic_default_img)
                        .error(R.drawable.ic_default_img)
                        .into(ivLogo);
                Glide.with(itemView.getContext()).load(model.getCreateUrlHead()).error(R.drawable.ic_default_head).into(ivHead);
                tvTitle.setText(model.getTitle());
                tvName.setText(model.getCreateName());
                // The label text and the selected state both come from isFollow, so the button's
                // look and wording agree.
                tvFollow.setText(model.isFollow() ? "已关注" : "关注TA");
                tvFollow.setSelected(model.isFollow());

                // All four labels are hidden first because a reused holder may still show labels
                // from an earlier row.
                tvLabel1.setVisibility(View.GONE);
                tvLabel2.setVisibility(View.GONE);
                tvLabel3.setVisibility(View.GONE);
                tvLabel4.setVisibility(View.GONE);

                if (model.getLabels() != null) {
                    int size = model.getLabels().size();
                    // At most four labels are shown; any beyond the fourth are dropped.
                    size = size > 4 ? 4 : size;
                    // The cases have no breaks, so each case also runs every case below it; e.g.
                    // three labels enter at case 3 and fill labels 3, 2 and 1, while zero labels
                    // match no case and leave all hidden.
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
     * 用户
     */
    class UserViewHolder extends BaseViewHolder {

        /**
         * Stored at bind and sent with the follow event, as in the experience row.
         */
        int position;
        CircleImageView ivHead;
        TextView tvName, tvLevel, tvFollow, tvContent;

        UserModel model;

        UserViewHolder(View itemView) {
            super(itemView);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvLevel = (TextView) itemView.findViewById(R.id.tvLevel);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);

            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_SEARCH, v, position));
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the user detail with the bound UserModel itself, unlike the experience
                    // row, which builds one.
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), model);
                }
            });
        }

        @Override
        void setData(Object data, int position) {
            this.position = position;
            // A null data still updates the position but keeps the prior model for the row click.
            if (data != null) {
                model = (UserModel) data;
                Glide.with(itemView.getContext()).load(model.getUrlHead()).error(R.drawable.ic_default_head).into(ivHead);
                tvName.setText(model.getName());
                // The level number is appended to a fixed prefix; e.g. level 3 gives "美妆达人LV3".
                String levelStr = "美妆达人LV" + model.getLevel();
                tvLevel.setText(levelStr);
                // The follow text and the selected state both follow isFollow, matching the
                // experience row's follow button.
                tvFollow.setText(model.isFollow() ? "已关注" : "关注TA");
                tvFollow.setSelected(model.isFollow());
                tvContent.setText(model.getDynamic());
            }
        }
    }

}
