/*
 * Shows an experience detail screen as one RecyclerView list. It has two parts: the content rows
 * held in dataList, then the comment rows held in comments. Every position below dataList.size()
 * reads from dataList, and every position at or above it reads from comments, shifted down by that
 * size. Each ItemModel carries a type and a data payload. The type picks one of the view holder
 * subclasses, and the payload is handed to that holder's setData. Because comments always come
 * after the content rows, every change notification for a comment adds dataList.size() to its
 * index within comments.
 */
package com.calrizo.maquillage.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.CommentModel;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.widget.CircleImageView;
import com.up72.library.utils.DateUtil;

import java.util.ArrayList;

public class ExperienceDetailAdapter extends RecyclerView.Adapter<ExperienceDetailAdapter.BaseViewHolder> {

    /**
     * Content rows such as the title, user head, web body, divider lines and carousel. They take
     * list positions 0 to dataList.size() - 1.
     */
    private ArrayList<ItemModel> dataList = new ArrayList<>();
    /**
     * Comment rows, placed in the list directly after all the content rows.
     */
    private ArrayList<ItemModel> comments = new ArrayList<>();

    /**
     * Replaces only the content rows and leaves comments as they are. A null or empty list clears
     * the content, and a full refresh is still sent.
     */
    public void replaceAll(ArrayList<ItemModel> list) {
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<ItemModel> list) {
        addAll(-1, list);
    }

    /**
     * A negative index means append. For example, with 3 content rows, addAll(-1, two items)
     * inserts at position 3 and notifies positions 3 to 4. Any comment rows move down with them,
     * because comment positions are offset by dataList.size().
     */
    public void addAll(int index, ArrayList<ItemModel> list) {
        if (list != null && list.size() > 0) {
            int start = index < 0 ? dataList.size() : index;
            dataList.addAll(start, list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * Puts the new comment first among the comments. That slot's list position is dataList.size(),
     * for example 5 when there are five content rows.
     */
    public void addComment(ItemModel model) {
        if (model != null) {
            comments.add(0, model);
            notifyItemInserted(dataList.size());
        }
    }

    /**
     * Appends to the end of comments, which follow the dataList rows.
     */
    public void addComments(ArrayList<ItemModel> list) {
        // For example, with 4 content rows and 2 comments, adding 3 comments fills comment indexes
        // 2 to 4 and notifies list positions 6 to 8.
        if (list != null && list.size() > 0) {
            int start = comments.size();
            comments.addAll(start, list);
            notifyItemRangeInserted(dataList.size() + start, list.size());
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Each view type gets its own layout. ITEM_LINE uses the plain BaseViewHolder because a
        // divider needs no data. A type not listed here leaves holder as null.
        switch (viewType) {
            case ItemModel.ITEM_TITLE:
                holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title,
                        parent, false));
                break;
            case ItemModel.ITEM_COMMENT:
                holder = new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment,
                        parent, false));
                break;
            case ItemModel.ITEM_LINE:
                holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line,
                        parent, false));
                break;
            case ItemModel.ITEM_USER_HEAD:
                holder = new UserHeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_head,
                        parent, false));
                break;
            case ItemModel.ITEM_WEBVIEW:
                holder = new WebViewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_webview,
                        parent, false));
                break;
            case ItemModel.ITEM_VIEWPAGER:
                holder = new ViewPagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_viewpager,
                        parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int dataListSize = dataList.size();
        // For example, with 5 content rows, position 3 reads dataList.get(3), and position 7 reads
        // comments.get(2).
        return position < dataListSize ? dataList.get(position).type : comments.get(position - dataListSize).type;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int dataListSize = dataList.size();
        // Uses the same split as getItemViewType, so each holder gets the payload of the same
        // model its view type came from.
        if (position < dataListSize) {
            holder.setData(dataList.get(position).data);
        } else {
            holder.setData(comments.get(position - dataListSize).data);
        }
    }

    @Override
    public int getItemCount() {
        // The list shows all content rows followed by all comment rows.
        return dataList.size() + comments.size();
    }

    /**
     * Its setData does nothing, so a row that uses this class directly, such as a divider, ignores
     * its payload.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        void setData(Object data) {
        }
    }

    class ViewPagerViewHolder extends BaseViewHolder {

        TextView tvTitle;
        ViewPager viewPager;
        LinearLayout layDot;
        /**
         * Set in setData. Page index i matches models.get(i), and the page listener and click
         * handler both rely on this.
         */
        ArrayList<ExperienceModel> models;

        /**
         * The indicator dot now marked selected, so the next page change can clear it.
         */
        View currentDot;
        ViewPagerAdapter adapter;

        ViewPagerViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            layDot = (LinearLayout) itemView.findViewById(R.id.layDot);

            ViewTreeObserver vto = viewPager.getViewTreeObserver();
            // Runs once, on the first pre-draw after layout. It sets the pager's height to 16:9 of
            // its measured width.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so that the height change, which causes a new layout, does not
                    // run this listener again.
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = viewPager.getMeasuredWidth();
                    ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                    params.width = width;
                    // Integer math, for example width 1080 gives 1080 * 9 / 16 = 607.
                    params.height = width * 9 / 16;
                    viewPager.setLayoutParams(params);
                    return true;
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Moves the selection highlight from the old dot to the dot at the new page
                    // index.
                    if (currentDot != null) {
                        currentDot.setSelected(false);
                    }
                    currentDot = layDot.getChildAt(position);
                    currentDot.setSelected(true);

                    // The bounds check keeps the title from reading past the models list if the
                    // pages and models lengths differ.
                    if (models != null && position < models.size()) {
                        tvTitle.setText(models.get(position).getTitle());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            viewPager.setAdapter(adapter = new ViewPagerAdapter());
            // A tap on a page opens the detail for the model at the current page index.
            adapter.setOnClickListener(new ViewPagerAdapter.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = viewPager.getCurrentItem();
                    if (models != null && index < models.size()) {
                        RouteManager.getInstance().toExperienceDetaill((Activity) v.getContext(), models.get(index));
                    }
                }
            });
        }

        void setData(Object data) {
            // Only an ArrayList payload is accepted. Its elements are treated as ExperienceModel
            // and turned into logo URLs in the same order, so pages line up with models.
            if (data != null && data instanceof ArrayList) {
                models = (ArrayList<ExperienceModel>) data;
                ArrayList<String> logoUrls = new ArrayList<>();
                int size = models.size();
                for (int i = 0; i < size; i++) {
                    logoUrls.add(models.get(i).getUrlLogo());
                }
                bindViewPagerData(logoUrls);
            }
        }

        //设置banner数据
        void bindViewPagerData(ArrayList<String> list) {
            // The pager adapter is refreshed even for an empty list. The dots and title are
            // rebuilt only when there is at least one URL.
            adapter.replaceAll(list);
            if (list != null && list.size() > 0) {
                layDot.removeAllViews();
                int size = list.size();
                // The space_2 dimension, used as the margin on all four sides of each dot.
                int margin = (int) itemView.getContext().getResources().getDimension(R.dimen.space_2);
                // One LayoutParams instance is shared by every dot, so they all get the same size
                // and margins.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(margin, margin, margin, margin);
                for (int i = 0; i < size; i++) {
                    ImageView imageView = new ImageView(itemView.getContext());
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.bg_dot_circle);
                    layDot.addView(imageView);
                }
                // The first dot and the first model's title are shown to match page 0.
                currentDot = layDot.getChildAt(0);
                currentDot.setSelected(true);

                if (models != null && models.size() > 0) {
                    tvTitle.setText(models.get(0).getTitle());
                }
            }
        }
    }

    class UserHeadViewHolder extends BaseViewHolder {
        UserModel model;
        CircleImageView ivHead;

        UserHeadViewHolder(View itemView) {
            super(itemView);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), model);
                }
            });
        }

        /**
         * The bound user is kept in model so the avatar click can pass it to the user detail
         * route.
         */
        void setData(Object data) {
            if (data != null && data instanceof UserModel) {
                model = (UserModel) data;
                Glide.with(itemView.getContext()).load(model.getUrlHead()).error(R.drawable.ic_default_head)
                        .crossFade().into(ivHead);
            }
        }
    }

    class CommentViewHolder extends BaseViewHolder {

        CircleImageView ivHead;
        TextView tvName;
        TextView tvContent;
        TextView tvTime;
        CommentModel model;

        CommentViewHolder(View itemView) {
            super(itemView);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);

            ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigates only when the comment has a creator id above zero. It builds a
                    // minimal UserModel from the creator's id, name and head URL.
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

        void setData(Object data) {
            if (data != null && data instanceof CommentModel) {
                model = (CommentModel) data;
                Glide.with(itemView.getContext()).load(model.getCreateUrlHead()).error(R.drawable.ic_default_head)
                        .crossFade().into(ivHead);

                tvName.setText(model.getCreateName());
                // createTime is read as milliseconds and shown in the pattern "yyyy-MM-dd
                // HH:mm:ss".
                tvTime.setText(DateUtil.msToString(model.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                tvContent.setText(model.getContent());
            }
        }
    }

    class WebViewViewHolder extends BaseViewHolder {
        WebViewViewHolder(View itemView) {
            super(itemView);
        }

        void setData(Object data) {
            if (data != null && data instanceof String) {
                // The item_webview layout's root view is itself the WebView, so itemView is cast
                // directly.
                WebView webView = (WebView) itemView;
                WebSettings webSettings = webView.getSettings();
                // SINGLE_COLUMN layout fits the HTML content to the view's width.
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // The String payload is loaded as inline HTML in utf-8, with no base URL and no
                // history URL.
                webView.loadDataWithBaseURL(null, data.toString(), "text/html", "utf-8", null);
            }
        }
    }

    class TitleViewHolder extends BaseViewHolder {
        TitleViewHolder(View itemView) {
            super(itemView);
        }

        void setData(Object data) {
            // The root of item_title is a TextView. Any non-null payload is shown through its
            // toString.
            if (data != null) {
                ((TextView) itemView).setText(data.toString());
            }
        }
    }

}
