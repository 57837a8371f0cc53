/*
 * Shows one product's details. It reads a GoodsModel from the launching Intent under "data" and
 * renders it at once. When that model's id is positive, it also requests the full detail and
 * renders again when the result arrives on the event bus. The header views show the name, brand,
 * classification, spec, price, score and up to four labels. A three-column grid below lists a
 * title row, an intro row and any server-supplied items. Follow clicks on experience rows send a
 * request whose success flips that row's flag, and the title's right button opens a share panel
 * built from the current model.
 */
package com.calrizo.maquillage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.GoodsDetailAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetGoodsDetailEngine;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as the Intent extra and is replaced in bindData by the server copy; sharing and brand
     * navigation read whichever value is current.
     */
    private GoodsModel model;
    /**
     * Assigned in onCreate before init runs; the span lookup and bindData both dereference it, so
     * neither may run earlier.
     */
    private GoodsDetailAdapter adapter;

    private ImageView ivLogo;
    private RatingBar ratingBar;
    private TextView tvTitle, tvBrand, tvClassify, tvSpec, tvPrice;
    private TextView tvLabel1, tvLabel2, tvLabel3, tvLabel4;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvBrand = (TextView) findViewById(R.id.tvBrand);
        tvClassify = (TextView) findViewById(R.id.tvClassify);
        tvSpec = (TextView) findViewById(R.id.tvSpec);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvLabel1 = (TextView) findViewById(R.id.tvLabel1);
        tvLabel2 = (TextView) findViewById(R.id.tvLabel2);
        tvLabel3 = (TextView) findViewById(R.id.tvLabel3);
        tvLabel4 = (TextView) findViewById(R.id.tvLabel4);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three columns: the lookup below gives span 3 to header-like rows so they fill a row, and
        // span 1 to other items so three share a row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 这些类型占满整行
                switch (adapter.getItemViewType(position)) {
                    case ItemModel.ITEM_TITLE:
                    case ItemModel.ITEM_EXPERIENCE:
                    case ItemModel.ITEM_MORE:
                    case ItemModel.ITEM_DIVIDER:
                    case ItemModel.ITEM_TEXT:
                        return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // Callers must put a GoodsModel under "data"; with no extras getExtras() returns null, and
        // with a different type the cast throws.
        model = (GoodsModel) getIntent().getExtras().getSerializable("data");
        // The inline assignment sets the field that the span lookup above reads once layout
        // starts.
        recyclerView.setAdapter(adapter = new GoodsDetailAdapter(model));
        // Only tvBrand is wired here, which is why onClick handles just that id.
        tvBrand.setOnClickListener(this);
        // Must follow the adapter setup, because init calls bindData, which calls
        // adapter.replaceAll.
        init();
    }

    private void init() {
        // Placeholder title; bindData swaps in the product name when it is non-empty.
        initTitle(R.drawable.ic_back, "产品详情", R.drawable.ic_share);
        //设置Logo宽高比
        ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        // A 4:3 logo at full screen width, using integer division: a 1080 px screen gives 1080*3/4
        // = 810 px, and 1081 gives 3243/4 = 810 as well.
        params.height = (params.width * 3) / 4;
        ivLogo.setLayoutParams(params);
        if (model != null) {
            // Renders the passed model right away, with no extra items, so the page has content
            // while the full detail loads.
            bindData(model, null);
            // Only a positive id triggers a request; otherwise the page keeps just the passed data
            // and shows no loading dialog.
            if (model.getId() > 0) {
                GetGoodsDetailEngine engine = new GetGoodsDetailEngine(getRequestTag());
                // A logged-out user is sent as user id 0.
                engine.setParams(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0, model.getId());
                engine.sendRequest();
                // Dismissed in onEventMainThread(DataEvent) by any event carrying this request
                // tag.
                showLoading("正在加载...");
            }
        }
    }

    /**
     * Called twice in the usual flow: from init with null items, then with the server's model and
     * item list. A null goods changes nothing. Otherwise it replaces model, rewrites the header
     * and rebuilds the list.
     */
    private void bindData(GoodsModel goods, ArrayList<ItemModel> itemModels) {
        if (goods != null) {
            model = goods;
            // getName() must be non-null; an empty name falls back to the default title.
            initTitle(R.drawable.ic_back, goods.getName().length() > 0 ? goods.getName() : "产品详情", R.drawable.ic_share);
            // The default image shows both while loading and if the load fails.
            Glide.with(this).load(goods.getUrlLogo()).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_img).into(ivLogo);
            tvTitle.setText(goods.getName());
            String brand = "品牌：" + goods.getBrandName();
            tvBrand.setText(brand);
            String classify = "分类：" + goods.getClassify();
            tvClassify.setText(classify);
            String spec = "规格：" + goods.getSpec();
            tvSpec.setText(spec);
            String price = "参考价：" + goods.getPrice();
            tvPrice.setText(price);
            ratingBar.setRating(goods.getScore());
            // All four labels are hidden first, so a second bind with fewer labels leaves none of
            // the earlier ones showing.
            tvLabel1.setVisibility(View.GONE);
            tvLabel2.setVisibility(View.GONE);
            tvLabel3.setVisibility(View.GONE);
            tvLabel4.setVisibility(View.GONE);
            if (goods.getLabels() != null) {
                int length = goods.getLabels().size();
                // There are only four label views, so extra labels are dropped.
                if (length > 4)
                    length = 4;
                // Cases fall through on purpose: the match starts at the label count and runs down
                // to case 1. For example, 3 labels show tvLabel3, tvLabel2 and tvLabel1. A count
                // of 0 matches no case, so all stay hidden.
                switch (length) {
                    case 4:
                        tvLabel4.setVisibility(View.VISIBLE);
                        tvLabel4.setText(goods.getLabels().get(3));
                    case 3:
                        tvLabel3.setVisibility(View.VISIBLE);
                        tvLabel3.setText(goods.getLabels().get(2));
                    case 2:
                        tvLabel2.setVisibility(View.VISIBLE);
                        tvLabel2.setText(goods.getLabels().get(1));
                    case 1:
                        tvLabel1.setVisibility(View.VISIBLE);
                        tvLabel1.setText(goods.getLabels().get(0));
                        break;
                }
            }
            ArrayList<ItemModel> items = new ArrayList<>();
            // The full-width header row (ITEM_TITLE) and the intro row (ITEM_TEXT) always come
            // first. Any items from the server are appended after them.
            items.add(new ItemModel(ItemModel.ITEM_TITLE, new Object[]{"品牌介绍",true}));
            items.add(new ItemModel(ItemModel.ITEM_TEXT, goods.getIntro()));
            // replaceAll drops the rows from an earlier bind, so the second bind does not
            // duplicate the title and intro.
            adapter.replaceAll(items);
            if (itemModels != null)
                adapter.addAll(itemModels);
        }
    }

    /**
     * Events with another tag belong to other screens and are ignored. Every matching event,
     * including follow results, closes the loading dialog.
     */
    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_GOODS_DETAIL_SUCCESS:
                    if (event.data != null) {
                        Object[] objects = (Object[]) event.data;
                        // The success payload must be a two-element array holding the GoodsModel
                        // and then the item list. Anything else is only logged, and the page keeps
                        // the data from the first bind.
                        if (objects.length == 2)
                            bindData((GoodsModel) objects[0], (ArrayList<ItemModel>) objects[1]);
                        else
                            log.e("数据错误");
                    } else {
                        log.e("数据错误");
                    }
                    break;
                case GET_GOODS_DETAIL_FAILURE:
                    // The failure payload's toString() is used as the message shown.
                    showToast(event.data.toString());
                    break;
                // The FOLLOW_SUCCESS branch treats event.data as the row position. The bounds
                // check skips positions that are not in the current list.
                case FOLLOW_SUCCESS:
                    if (adapter != null && event.data instanceof Integer) {
                        int position = (int) event.data;
                        if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                            Object obj = adapter.getDatas().get(position).data;
                            if (obj instanceof ExperienceModel) {
                                ExperienceModel _model = (ExperienceModel) obj;
                                // The local flag is inverted instead of being refetched, and only
                                // that row is redrawn.
                                _model.setIsFollow(_model.isFollow() ? false : true);
                                adapter.notifyItemChanged(position);
                            }
                        }
                    }
                    // Shown for every matching success, even when no row was updated.
                    showToast("操作成功");
                    break;
                case FOLLOW_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    /**
     * Unlike the data handler, this one does not filter by request tag.
     */
    @Override
    public void onEventMainThread(ClickEvent event) {
        switch (event.type) {
            case FOLLOW_GOODS:
                // A logged-out user goes to the login screen, and no request is sent.
                if (!UserManager.getInstance().isLogin()) {
                    RouteManager.getInstance().toLogin(this);
                    return;
                }
                if (event.data instanceof Integer && adapter != null) {
                    int position = (int) event.data;
                    if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                        // followUserId stays 0 when the row's data is not an ExperienceModel.
                        int userId = UserManager.getInstance().getUserModel().getId(), followUserId = 0;
                        boolean isFollow = false;
                        Object obj = adapter.getDatas().get(position).data;
                        if (obj instanceof ExperienceModel) {
                            ExperienceModel _model = (ExperienceModel) obj;
                            followUserId = _model.getCreateId();
                            isFollow = _model.isFollow();
                        }
                        // Following oneself is refused locally, before any request.
                        if (userId == followUserId) {
                            showToast("不能关注自己~");
                            return;
                        }
                        // The position goes with the request; the FOLLOW_SUCCESS branch above
                        // reads event.data as this row index.
                        FollowEngine engine = new FollowEngine(getRequestTag(), position);
                        // Asks for the opposite of the current state, so an author already
                        // followed is unfollowed.
                        engine.setParams(userId, followUserId, !isFollow);
                        engine.sendRequest();
                        showLoading(isFollow ? "正在取消..." : "正在关注...");
                    }
                }
                break;
        }
    }

    /**
     * Null until the first share click, then reused for later shares and for SSO callbacks.
     */
    private UMSocialService mController;

    @Override
    protected void onClickTitleRight(View v) {
        if (model != null) {
            // Share contents are built only on the first click, so they keep the name, URL and
            // logo that model had at that moment.
            if (mController == null) {
                mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                // 设置分享平台
                mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);

                // qzone
                QZoneShareContent qzone = new QZoneShareContent();
                qzone.setTargetUrl(model.getShareUrl());
                qzone.setShareContent(model.getName());
                qzone.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(qzone);

                //腾讯微博
                TencentWbShareContent tencent = new TencentWbShareContent();
                tencent.setTargetUrl(model.getShareUrl());
                tencent.setShareContent(model.getName());
                tencent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(tencent);

                //新浪微博
                SinaShareContent sina = new SinaShareContent();
                sina.setTargetUrl(model.getShareUrl());
                sina.setShareContent(model.getName());
                sina.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(sina);

                // qq
                QQShareContent qq = new QQShareContent();
                qq.setTargetUrl(model.getShareUrl());
                qq.setShareContent(model.getName());
                qq.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(qq);

                //微信圈
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setTargetUrl(model.getShareUrl());
                circleMedia.setShareContent(model.getName());
                circleMedia.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(circleMedia);

                //微信
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setTargetUrl(model.getShareUrl());
                weixinContent.setShareContent(model.getName());
                weixinContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(weixinContent);
            }
            mController.openShare(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBrand:
                // Needs a positive brand id. It builds a BrandModel holding only the id and name
                // to open the brand screen.
                if (model != null && model.getBrandId() > 0) {
                    BrandModel _model = new BrandModel();
                    _model.setId(model.getBrandId());
                    _model.setName(model.getBrandName());
                    RouteManager.getInstance().toBrandDetail(this, _model);
                }
                break;
        }
    }
}
