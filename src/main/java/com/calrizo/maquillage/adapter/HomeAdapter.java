/*
 * Feeds the home screen's RecyclerView with one header row followed by the recommend, brand and
 * goods rows, in that order. Each row is an ItemModel whose type picks a view holder and whose
 * data is bound into it. Callers push content through the replace methods, which copy into the
 * adapter's own lists and trigger a full rebind. The header reads the banner, module and label
 * fields directly, while the row holders first pass cached Gson maps through fromCache to turn
 * them back into models. Clicks either route through RouteManager via gotoPage or post a
 * ClickEvent on the default EventBus.
 */
package com.calrizo.maquillage.adapter;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.BannerModel;
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.LabelModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.AddExperienceEngine;
import com.calrizo.maquillage.widget.CircleImageView;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.BaseViewHolder> {
    /**
     * View type of the header row at position 0. onCreateViewHolder switches on it next to the
     * ItemModel type constants, and Java rejects duplicate case labels, so it cannot equal any of
     * those constants.
     */
    public static final int HEAD_VIEW = 100;
    /**
     * Exact number of banner modules the header needs before it shows any tile; see
     * initRecommModues.
     */
    private static final int MAX_MODUES = 4;
    /**
     * Upper bound on the number of label tabs built in the header, however many labels are
     * supplied.
     */
    private static final int MAX_TAB = 4;

    /**
     * Banner shown at the top of the header; it stays null until replaceRecommImage is called, and
     * the header hides the banner while it is null.
     */
    private BannerModel recommImage;
    /**
     * Module tiles of the header. Tile N opens element N-1 of this list, and the click listeners
     * read it at click time.
     */
    private ArrayList<BannerModel> recommModules = new ArrayList<>();
    /**
     * Labels behind the header tabs. Tab index i posts element i when selected, so the order of
     * this list must match the tab order.
     */
    private ArrayList<LabelModel> labelModels = new ArrayList<>();
    /**
     * Rows placed right after the header. Together with brands and goods, these lists decide the
     * item count and how positions map to data.
     */
    private ArrayList<ItemModel> recommends = new ArrayList<>();
    private ArrayList<ItemModel> brands = new ArrayList<>();
    private ArrayList<ItemModel> goods = new ArrayList<>();

    /**
     * A null model is accepted and hides the banner on the next bind. The item count does not
     * change; the full rebind only redraws the header.
     */
    public void replaceRecommImage(final BannerModel _model) {
        recommImage = _model;
        notifyDataSetChanged();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter until the method is called again. A null or empty argument just clears
     * the modules.
     */
    public void replaceRecommModules(final ArrayList<BannerModel> _models) {
        recommModules.clear();
        if (_models != null && _models.size() > 0) {
            recommModules.addAll(_models);
        }
        notifyDataSetChanged();
    }

    /**
     * Same copy-and-rebind pattern as the module list. A null or empty argument clears the labels,
     * and the header then hides its tab strip.
     */
    public void replaceLabels(final ArrayList<LabelModel> _models) {
        labelModels.clear();
        if (_models != null && _models.size() > 0) {
            labelModels.addAll(_models);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first block of rows after the header. Passing null clears the block, which
     * shifts every brand and goods row up.
     */
    public void replaceRecommends(final ArrayList<ItemModel> _models) {
        recommends.clear();
        if (_models != null && _models.size() > 0) {
            recommends.addAll(_models);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the middle block. Its size is subtracted when positions are mapped to goods rows,
     * so brand and goods rows always stay contiguous.
     */
    public void replaceBrands(final ArrayList<ItemModel> _models) {
        brands.clear();
        if (_models != null && _models.size() > 0) {
            brands.addAll(_models);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the last block of rows; null or empty leaves only the header and the two earlier
     * blocks.
     */
    public void replaceGoods(final ArrayList<ItemModel> _models) {
        goods.clear();
        if (_models != null && _models.size() > 0) {
            goods.addAll(_models);
        }
        notifyDataSetChanged();
    }

    // Position 0 is the header, followed by recommends, brands and goods in that order.
    @Override
    public int getItemViewType(int position) {
        // Stays 0 only if the position falls past all three lists. getItemCount sums the same
        // sizes, so positions the RecyclerView asks for stay in range.
        int type = 0;
        if (position == 0) {
            type = HEAD_VIEW;
        } else {
            // Walks the blocks by subtracting each size. Example with 3 recommends, 2 brands and 5
            // goods: position 5 becomes 4 after the header, then 4 - 3 = 1, which is less than 2,
            // so it is brands[1].
            position -= 1;
            int recommendSize =  recommends == null ? 0 : recommends.size();
            if (position < recommendSize) {
                if (recommends != null) {
                    type = recommends.get(position).type;
                }
            } else {
                position -= recommendSize;
                int brandSize = brands == null ? 0 : brands.size();
                if (position < brandSize) {
                    if (brands != null) {
                        type = brands.get(position).type;
                    }
                } else {
                    position -= brandSize;
                    int goodsSize = goods == null ? 0 : goods.size();
                    if (position < goodsSize) {
                        if (goods != null) {
                            type = goods.get(position).type;
                        }
                    }
                }
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        int recommendCount = recommends == null ? 0 : recommends.size();
        int brandCount = brands == null ? 0 : brands.size();
        int goodsCount = goods == null ? 0 : goods.size();
        return 1 + recommendCount + brandCount + goodsCount;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int _type) {
        BaseViewHolder holder = null;
        switch (_type) {
            case HEAD_VIEW:
                holder = new HomeHeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_head, parent, false));
                break;
            case ItemModel.ITEM_RECOMMEND:
                holder = new RecommendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend, parent, false));
                break;
            case ItemModel.ITEM_TITLE:
                holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false));
                break;
            case ItemModel.ITEM_HOME_BRAND:
                holder = new BrandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_brand, parent, false));
                break;
            case ItemModel.ITEM_HOME_GOODS:
                holder = new GoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_goods, parent, false));
                break;
            case ItemModel.ITEM_DIVIDER:
                holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_divider, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position == 0) {
            // The header takes no row data; its setData reads the adapter's banner, module and
            // label fields instead.
            holder.setData(null);
        } else {
            // Same position walk as getItemViewType. The two must stay in step, otherwise a holder
            // is handed another kind of row's data, and its instanceof check leaves it showing
            // stale content.
            position -= 1;
            int recommendSize =  recommends == null ? 0 : recommends.size();
            if (position < recommendSize) {
                if (recommends != null) {
                    holder.setData(recommends.get(position).data);
                }
            } else {
                position -= recommendSize;
                int brandSize = brands == null ? 0 : brands.size();
                if (position < brandSize) {
                    if (brands != null) {
                        holder.setData(brands.get(position).data);
                    }
                } else {
                    position -= brandSize;
                    int goodsSize = goods == null ? 0 : goods.size();
                    if (position < goodsSize) {
                        if (goods != null) {
                            holder.setData(goods.get(position).data);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the screen for a banner-like model by building a minimal target model from its id,
     * title and image URL. A null model does nothing.
     */
    private void gotoPage(final BannerModel _model, Activity _act) {
        if (_model != null) {
            switch (_model.getType()) {
                case 1:
                    GoodsModel gmodel = new GoodsModel();
                    gmodel.setId(_model.getId());
                    gmodel.setName(_model.getTitle());
                    gmodel.setUrlLogo(_model.getImgUrl());
                    RouteManager.getInstance().toGoodsDetail(_act, gmodel);
                    break;
                case 2:
                    BrandModel bmodel = new BrandModel();
                    bmodel.setId(_model.getId());
                    bmodel.setName(_model.getTitle());
                    bmodel.setUrlLogo(_model.getImgUrl());
                    RouteManager.getInstance().toBrandDetail(_act, bmodel);
                    break;
                // Types 3 and 4 both open the experience detail with the same fields.
                case 3:
                    ExperienceModel emodel = new ExperienceModel();
                    emodel.setId(_model.getId());
                    emodel.setTitle(_model.getTitle());
                    emodel.setUrlLogo(_model.getImgUrl());
                    RouteManager.getInstance().toExperienceDetaill(_act, emodel);
                    break;
                case 4:
                    ExperienceModel memodel = new ExperienceModel();
                    memodel.setId(_model.getId());
                    memodel.setTitle(_model.getTitle());
                    memodel.setUrlLogo(_model.getImgUrl());
                    RouteManager.getInstance().toExperienceDetaill(_act, memodel);
                    break;
                case 5:
                    // Trial targets carry the banner id and title in the trial id and trial name
                    // fields rather than in id and name.
                    GoodsModel tryModel = new GoodsModel();
                    tryModel.setTrialId(_model.getId());
                    tryModel.setTrialName(_model.getTitle());
                    tryModel.setUrlLogo(_model.getImgUrl());
                    RouteManager.getInstance().toTrialDetail(_act, tryModel);
                    break;
                default:
                    // Every other type, 0 included, opens a web view on the banner's link URL,
                    // with the title as the page title.
                    RouteManager.getInstance().toWebView(_act, _model.getTitle(), _model.getLinkUrl());
                    break;
            }
        }
    }

    /**
     * Common holder type, so the adapter can call setData without knowing which row kind it holds.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Default for rows that show no data, such as the divider.
         */
        void setData(Object _model) {}

        /**
         * Rows read back from the cache hold Gson maps instead of models (ItemModel.fromJsons);
         * this turns such a map into the row's model class and leaves anything else as it is.
         */
        Object fromCache(Object _model, Class<?> _class) {
            return _model instanceof Map ? new Gson().fromJson(new Gson().toJsonTree(_model), _class) : _model;
        }
    }

    /**
     * Header row: the banner image, the module tiles, the trial, experience and master entry
     * points, and the label tab strip.
     */
    class HomeHeadViewHolder extends BaseViewHolder {
        TabLayout layTab;
        LinearLayout layModuleParent1;
        LinearLayout layModuleParent2;
        RelativeLayout layModule1;
        RelativeLayout layModule2;
        RelativeLayout layModule3;
        RelativeLayout layModule4;
        ImageView ivLogo;
        ImageView ivLogo1;
        ImageView ivLogo2;
        ImageView ivLogo3;
        ImageView ivLogo4;
        TextView tvTitle1;
        TextView tvTitle2;
        TextView tvTitle3;
        TextView tvTitle4;
        TextView tvSubtitle1;
        TextView tvSubtitle2;
        TextView tvSubtitle3;
        TextView tvSubtitle4;

        HomeHeadViewHolder(View itemView) {
            super(itemView);
            layTab = (TabLayout) itemView.findViewById(R.id.layTab);
            layModuleParent1 = (LinearLayout) itemView.findViewById(R.id.layModuleParent1);
            layModuleParent2 = (LinearLayout) itemView.findViewById(R.id.layModuleParent2);
            layModule1 = (RelativeLayout) itemView.findViewById(R.id.layModule1);
            layModule2 = (RelativeLayout) itemView.findViewById(R.id.layModule2);
            layModule3 = (RelativeLayout) itemView.findViewById(R.id.layModule3);
            layModule4 = (RelativeLayout) itemView.findViewById(R.id.layModule4);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            ivLogo1 = (ImageView) itemView.findViewById(R.id.ivLogo1);
            ivLogo2 = (ImageView) itemView.findViewById(R.id.ivLogo2);
            ivLogo3 = (ImageView) itemView.findViewById(R.id.ivLogo3);
            ivLogo4 = (ImageView) itemView.findViewById(R.id.ivLogo4);
            tvTitle1 = (TextView) itemView.findViewById(R.id.tvTitle1);
            tvTitle2 = (TextView) itemView.findViewById(R.id.tvTitle2);
            tvTitle3 = (TextView) itemView.findViewById(R.id.tvTitle3);
            tvTitle4 = (TextView) itemView.findViewById(R.id.tvTitle4);
            tvSubtitle1 = (TextView) itemView.findViewById(R.id.tvSubtitle1);
            tvSubtitle2 = (TextView) itemView.findViewById(R.id.tvSubtitle2);
            tvSubtitle3 = (TextView) itemView.findViewById(R.id.tvSubtitle3);
            tvSubtitle4 = (TextView) itemView.findViewById(R.id.tvSubtitle4);
            // The view's context must be an Activity, or this cast throws. The banner spans the
            // display width at a 16:9 ratio with integer division, e.g. a width of 1080 gives 9720
            // / 16 = 607.
            int width = ((Activity) ivLogo.getContext()).getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
            params.width = width;
            params.height = 9 * width / 16;
            ivLogo.setLayoutParams(params);

            // The listeners read the adapter fields when clicked, not when bound, so they follow
            // the latest replace call even before a rebind.
            ivLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommImage != null) {
                        gotoPage(recommImage, (Activity) v.getContext());
                    }
                }
            });
            // Each tile checks the list size before reading its index, so tapping a tile whose
            // module is missing does nothing.
            layModule1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommModules != null && recommModules.size() > 0) {
                        gotoPage(recommModules.get(0), (Activity) v.getContext());
                    }
                }
            });
            layModule2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommModules != null && recommModules.size() > 1) {
                        gotoPage(recommModules.get(1), (Activity) v.getContext());
                    }
                }
            });
            layModule3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommModules != null && recommModules.size() > 2) {
                        gotoPage(recommModules.get(2), (Activity) v.getContext());
                    }
                }
            });
            layModule4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommModules != null && recommModules.size() > 3) {
                        gotoPage(recommModules.get(3), (Activity) v.getContext());
                    }
                }
            });
            // The trial and master tiles only post a ClickEvent and leave the action to its
            // subscribers; the experience tile opens its screen directly.
            itemView.findViewById(R.id.layTrial1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.TRIAL, v, null));
                }
            });
            itemView.findViewById(R.id.layExperience1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toAddExperience((Activity) v.getContext(), AddExperienceEngine.Type.EXPERIENCE);
                }
            });
            itemView.findViewById(R.id.layMaster1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.MASTER, v, null));
                }
            });
            // Selecting tab i posts a HOME_LABEL event with labelModels[i] and the tab's custom
            // view. Reselect and unselect are ignored, so tapping the current tab again posts
            // nothing.
            layTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    final int index = tab.getPosition();
                    if (labelModels != null && index < labelModels.size()) {
                        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.HOME_LABEL, tab.getCustomView(), labelModels.get(index)));
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        @Override
        void setData(Object _model) {
            // Shows the banner only when an image URL is present; otherwise it is collapsed with
            // GONE so it takes no space.
            if (recommImage != null && recommImage.getImgUrl().length() > 0) {
                ivLogo.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext()).load(recommImage.getImgUrl()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
            } else {
                ivLogo.setVisibility(View.GONE);
            }

            // Both helpers rebuild from the current adapter fields on every bind, so a full rebind
            // brings the header up to date.
            initRecommModues(recommModules);
            initLabels(labelModels);
        }

        /**
         * Shows at most MAX_TAB labels. Existing tabs are renamed in place, new ones are added only
         * past the current count and tabs past the labels are removed, so rebinding does not
         * duplicate tabs. With no labels, the strip is hidden.
         */
        private void initLabels(final ArrayList<LabelModel> _models) {
            if (_models != null) {
                int size = _models.size();
                if (size > MAX_TAB) {
                    size = MAX_TAB;
                }
                if (size > 0) {
                    layTab.setVisibility(View.VISIBLE);
                    TabLayout.Tab tab;
                    int count = layTab.getTabCount();
                    for (int i = 0; i < size; i++) {
                        LabelModel model = _models.get(i);
                        // Renames a tab that already exists, so rebinding keeps the existing tabs
                        // instead of stacking new ones.
                        if (i < count && (tab = layTab.getTabAt(i)) != null) {
                            tab.setText(model.getName());
                        } else {
                            layTab.addTab(layTab.newTab().setText(model.getName()));
                        }
                    }
                    while (layTab.getTabCount() > size) layTab.removeTabAt(size);
                    return;
                }
            }
            layTab.setVisibility(View.GONE);
        }

        private void initRecommModues(final ArrayList<BannerModel> _models) {
            // Hides every tile first, so a rebind with a different list leaves no tile from an
            // earlier bind visible.
            layModuleParent1.setVisibility(View.GONE);
            layModuleParent2.setVisibility(View.GONE);
            layModule1.setVisibility(View.GONE);
            layModule2.setVisibility(View.GONE);
            layModule3.setVisibility(View.GONE);
            layModule4.setVisibility(View.GONE);
            if (_models != null) {
                int size = _models.size();
                // Tiles appear only when the list has exactly MAX_MODUES entries; any other size,
                // including 1 to 3 or more than 4, leaves the whole module area hidden.
                if (size == MAX_MODUES) {
                    // The cases fall through from 4 down to 1, filling slots 4, 3, 2 and 1 from
                    // list indexes 3 to 0. layModuleParent2 is shown with slot 3 and
                    // layModuleParent1 with slot 1.
                    switch (size) {
                        case 4:
                            layModule4.setVisibility(View.VISIBLE);
                            tvTitle4.setText(_models.get(3).getTitle());
                            tvSubtitle4.setText(_models.get(3).getSubtitle());
                            Glide.with(itemView.getContext()).load(_models.get(3).getImgUrl()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo4);
                        case 3:
                            layModuleParent2.setVisibility(View.VISIBLE);
                            layModule3.setVisibility(View.VISIBLE);
                            tvTitle3.setText(_models.get(2).getTitle());
                            tvSubtitle3.setText(_models.get(2).getSubtitle());
                            Glide.with(itemView.getContext()).load(_models.get(2).getImgUrl()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo3);
                        case 2:
                            layModule2.setVisibility(View.VISIBLE);
                            tvTitle2.setText(_models.get(1).getTitle());
                            tvSubtitle2.setText(_models.get(1).getSubtitle());
                            Glide.with(itemView.getContext()).load(_models.get(1).getImgUrl()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo2);
                        case 1:
                            layModuleParent1.setVisibility(View.VISIBLE);
                            layModule1.setVisibility(View.VISIBLE);
                            tvTitle1.setText(_models.get(0).getTitle());
                            tvSubtitle1.setText(_models.get(0).getSubtitle());
                            Glide.with(itemView.getContext()).load(_models.get(0).getImgUrl()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo1);
                            break;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Row for one recommended banner: a 16:9 image, a type tag, the creator's avatar and name, and
     * comment and share counts.
     */
    class RecommendViewHolder extends BaseViewHolder {
        /**
         * Model from the last bind, used by the click listeners. It stays null until a BannerModel
         * is bound.
         */
        BannerModel model;
        ImageView ivLogo;
        ImageView ivTag;
        CircleImageView ivHead;
        TextView tvTitle;
        TextView tvName;
        TextView tvCommentCount;
        TextView tvShareCount;

        RecommendViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            ivTag = (ImageView) itemView.findViewById(R.id.ivTag);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tvCommentCount);
            tvShareCount = (TextView) itemView.findViewById(R.id.tvShareCount);

            // Runs once, after the first layout has measured the image. The listener removes
            // itself before changing the layout params, so the relayout they cause does not resize
            // the image again. It sets the height to 9/16 of the measured width, e.g. 720 gives
            // 405. A reused holder keeps that size.
            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = width;
                    params.height = 9 * width / 16;
                    ivLogo.setLayoutParams(params);
                    // Returning true lets this frame draw.
                    return true;
                }
            });
            // Shared by the avatar and the name. It builds a UserModel from the banner's creator
            // id, name and head URL.
            View.OnClickListener userOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model != null) {
                        UserModel userModel = new UserModel();
                        userModel.setId(model.getCreateId());
                        userModel.setName(model.getCreateName());
                        userModel.setUrlHead(model.getCreateUrlHead());
                        RouteManager.getInstance().toUserDetail((Activity) v.getContext(), userModel);
                    }
                }
            };
            ivHead.setOnClickListener(userOnClick);
            tvName.setOnClickListener(userOnClick);
            // The whole row opens the banner's target through gotoPage, which ignores a null
            // model.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPage(model, (Activity) v.getContext());
                }
            });
        }

        @Override
        void setData(Object _model) {
            // After conversion, data that is not a BannerModel is skipped, and the holder keeps
            // its previous content.
            _model = fromCache(_model, BannerModel.class);
            if (_model != null && _model instanceof BannerModel) {
                model = (BannerModel) _model;
                Glide.with(itemView.getContext()).load(model.getImgUrl()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
                Glide.with(itemView.getContext()).load(model.getCreateUrlHead()).error(R.drawable.ic_default_head).crossFade().into(ivHead);
                tvTitle.setText(model.getTitle());
                tvName.setText(model.getCreateName());
                tvCommentCount.setText(String.valueOf(model.getCommentCount()));
                tvShareCount.setText(String.valueOf(model.getShareCount()));
                // Types 1 to 5 each get their own tag icon. Any other type hides the tag, so a
                // reused holder does not show the tag of an earlier row.
                switch (model.getType()) {
                    case 1:
                        ivTag.setVisibility(View.VISIBLE);
                        ivTag.setImageResource(R.drawable.ic_advice);
                        break;
                    case 2:
                        ivTag.setVisibility(View.VISIBLE);
                        ivTag.setImageResource(R.drawable.ic_master3);
                        break;
                    case 3:
                        ivTag.setVisibility(View.VISIBLE);
                        ivTag.setImageResource(R.drawable.ic_trial3);
                        break;
                    case 4:
                        ivTag.setVisibility(View.VISIBLE);
                        ivTag.setImageResource(R.drawable.ic_experience3);
                        break;
                    case 5:
                        ivTag.setVisibility(View.VISIBLE);
                        ivTag.setImageResource(R.drawable.ic_activity2);
                        break;
                    default:
                        ivTag.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Section title row. Its root view is cast to TextView, so the item_title layout must have a
     * TextView as its root.
     */
    class TitleViewHolder extends BaseViewHolder {
        TitleViewHolder(View itemView) {
            super(itemView);
            // Sets a white background once per holder, so every title row has it.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
        }

        @Override
        void setData(Object _model) {
            // Only String data sets the text; anything else leaves the previous title in place.
            if (_model != null && _model instanceof String) {
                ((TextView) itemView).setText(_model.toString());
            }
        }
    }

    /**
     * Brand row: a square logo and a name, and a tap opens the brand's detail.
     */
    class BrandViewHolder extends BaseViewHolder {
        BrandModel model;
        ImageView ivLogo;
        TextView tvTitle;

        BrandViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            // Squares the logo from its first measured width, e.g. 300 wide becomes 300 by 300,
            // then removes itself as in the recommend row.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    ivLogo.setLayoutParams(params);
                    return true;
                }
            });
            // Passes the model from the most recent bind to the brand detail screen.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        RouteManager.getInstance().toBrandDetail((Activity) v.getContext(), model);
                }
            });
        }

        @Override
        void setData(Object _model) {
            // Cached maps become BrandModel here. Non-brand data is ignored, so the row keeps its
            // earlier logo and name.
            _model = fromCache(_model, BrandModel.class);
            if (_model != null && _model instanceof BrandModel) {
                model = (BrandModel) _model;
                Glide.with(itemView.getContext()).load(model.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
                tvTitle.setText(model.getName());
            }
        }

    }

    /**
     * Goods row: the same square-logo layout as the brand row, but a tap opens the goods detail.
     */
    class GoodsViewHolder extends BaseViewHolder {
        GoodsModel model;
        ImageView ivLogo;
        TextView tvTitle;

        GoodsViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            ViewTreeObserver vto = ivLogo.getViewTreeObserver();
            // Same one-time squaring as the brand logo: the height is set to the measured width.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ivLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivLogo.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    ivLogo.setLayoutParams(params);
                    return true;
                }
            });
            // Passes the model from the most recent bind to the goods detail screen.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        RouteManager.getInstance().toGoodsDetail((Activity) v.getContext(), model);
                }
            });
        }

        @Override
        void setData(Object _model) {
            // Cached maps become GoodsModel here. Other data is ignored, so the row keeps what it
            // showed before.
            _model = fromCache(_model, GoodsModel.class);
            if (_model != null && _model instanceof GoodsModel) {
                model = (GoodsModel) _model;
                Glide.with(itemView.getContext()).load(model.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).crossFade().into(ivLogo);
                tvTitle.setText(model.getName());
            }
        }

    }

}
