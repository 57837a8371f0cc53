/*
 * Shows one brand: a header logo scaled to screen width, three counts that open the brand's goods,
 * experience and trial lists, and a three-column grid whose first rows are a title and the brand
 * intro, followed by items from the server. The BrandModel passed in the intent's "data" extra is
 * drawn at once. GetBrandDetailEngine is then sent, and its DataEvent, matched by this screen's
 * request tag, redraws everything through bindData. Follow taps arrive as ClickEvents carrying a
 * grid position; FollowEngine is sent with that position, and the success event flips the follow
 * flag of the row at it. The title's right button opens a share panel built once from the current
 * model.
 */
package com.calrizo.maquillage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.BrandDetailAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetBrandDetailEngine;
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

public class BrandDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivLogo;
    private TextView tvTitle;
    private TextView tvGoods, tvExperience, tvTrial;

    /**
     * Replaced whenever bindData receives a brand, so after the detail response the routes and the
     * share panel use the server copy instead of the intent copy.
     */
    private BrandModel model;
    private BrandDetailAdapter adapter;

    /**
     * Created on the first share tap and reused afterwards; onActivityResult also reads it.
     */
    private UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_detail);

        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvGoods = (TextView) findViewById(R.id.tvGoods);
        tvExperience = (TextView) findViewById(R.id.tvExperience);
        tvTrial = (TextView) findViewById(R.id.tvTrial);

        tvGoods.setOnClickListener(this);
        tvExperience.setOnClickListener(this);
        tvTrial.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three columns: ordinary cells take one span each, so three sit side by side in a row,
        // while the types listed in the lookup take a whole row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // full-width item types span all three columns
                switch (adapter.getItemViewType(position)) {
                    case ItemModel.ITEM_TITLE:
                    case ItemModel.ITEM_EXPERIENCE:
                    case ItemModel.ITEM_MORE:
                    case ItemModel.ITEM_DIVIDER:
                    case ItemModel.ITEM_TEXT:
                    case ItemModel.ITEM_EXPERIENCE_TRIAL:
                        return 3;

                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        // Must be read before the adapter is built, because BrandDetailAdapter receives the model
        // in its constructor. The span lookup above reads the adapter field only during layout,
        // which runs after this assignment, so setting the lookup first is fine.
        model = (BrandModel) getIntent().getExtras().getSerializable("data");
        adapter = new BrandDetailAdapter(model);
        recyclerView.setAdapter(adapter);

        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "品牌详情", R.drawable.ic_share);

        // The logo fills the display width in a 4:3 box. For example, a 1080-pixel-wide display
        // gives 1080 * 3 / 4 = 810 pixels high, and integer division drops any fraction.
        ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        params.height = params.width * 3 / 4;
        ivLogo.setLayoutParams(params);

        if (model != null) {
            // Draws the intent copy at once with only the title and intro rows, so the page is not
            // blank while the detail request runs.
            bindData(model, null);
            // An id of zero or less sends no request, so the page keeps only the intent data and
            // no loading dialog appears.
            if (model.getId() > 0) {
                GetBrandDetailEngine engine = new GetBrandDetailEngine(getRequestTag());
                // A logged-out user is sent as user id 0.
                engine.setParams(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0, model.getId());
                engine.sendRequest();
                showLoading("正在加载...");
            }
        }
    }

    /**
     * A null brand leaves the screen untouched. Otherwise the brand becomes the current model and
     * the whole list is rebuilt; replaceAll drops the old rows, so a second call does not
     * duplicate the header or the server items.
     */
    private void bindData(BrandModel brand, ArrayList<ItemModel> itemModels) {
        if (brand != null) {
            model = brand;

            // An empty name falls back to the generic page title.
            initTitle(R.drawable.ic_back, brand.getName().length() > 0 ? brand.getName() : "品牌详情", R.drawable.ic_share);

            Glide.with(this).load(brand.getUrlLogo())
                    .placeholder(R.drawable.ic_default_img)
                    .error(R.drawable.ic_default_img)
                    .into(ivLogo);
            tvTitle.setText(brand.getName());

            // Each count and its label share one TextView, split over two lines by the newline.
            String goods = brand.getGoodsCount() + "\n品牌单品";
            tvGoods.setText(goods);

            String experience = brand.getExperienceCount() + "\n使用心得";
            tvExperience.setText(experience);

            String trial = brand.getTrialCount() + "\n试用报告";
            tvTrial.setText(trial);

            ArrayList<ItemModel> items = new ArrayList<ItemModel>();
            // The header and intro rows always come first, so the full-width view types ITEM_TITLE
            // and ITEM_TEXT lead the grid before any server items.
            items.add(new ItemModel(ItemModel.ITEM_TITLE, new Object[]{"品牌介绍", true}));
            items.add(new ItemModel(ItemModel.ITEM_TEXT, brand.getIntro()));

            adapter.replaceAll(items);

            // itemModels is null on the first draw from init, which shows just the two header
            // rows.
            if (itemModels != null) {
                adapter.addAll(itemModels);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each count opens its list for the current model, which is the server copy once the
        // detail response has arrived.
        switch (v.getId()) {
            case R.id.tvGoods:
                RouteManager.getInstance().toBrandGoods(this, model);
                break;

            case R.id.tvExperience:
                RouteManager.getInstance().toBrandExperience(this, model);
                break;

            case R.id.tvTrial:
                RouteManager.getInstance().toBrandTrial(this, model);
                break;
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Only events carrying this screen's tag are handled, and every matched event closes the
        // loading dialog first, whatever its type.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();

            switch (event.type) {
                case GET_BRAND_DETAIL_SUCCESS:
                    // A success payload must be a two-element array holding the brand and then its
                    // item list; anything else falls through to the error log below.
                    if (event.data != null) {
                        Object[] objects = (Object[]) event.data;
                        if (objects.length == 2) {
                            bindData((BrandModel) objects[0], (ArrayList<ItemModel>) objects[1]);
                            // This break leaves the switch, so the error log runs only for a
                            // malformed payload.
                            break;
                        }
                    }

                    log.e("数据错误");
                    break;

                case GET_BRAND_DETAIL_FAILURE:
                    showToast(event.data.toString());
                    break;

                case FOLLOW_SUCCESS:
                    // event.data is read as the grid position that was handed to FollowEngine. The
                    // follow flag of that row is toggled locally and only that row is redrawn,
                    // with no refetch. An out-of-range position changes nothing, but the success
                    // toast still shows.
                    if (adapter != null && event.data instanceof Integer) {
                        int position = (int) event.data;
                        if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                            ItemModel model = adapter.getDatas().get(position);

                            if (model.data instanceof ExperienceModel) {
                                ExperienceModel _model = (ExperienceModel) model.data;
                                _model.setIsFollow(!_model.isFollow());

                                adapter.notifyItemChanged(position);
                            }
                        }
                    }

                    showToast("操作成功");
                    break;

                case FOLLOW_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        switch (event.type) {
            case FOLLOW_BRAND:
                // Logged-out users are sent to login and no request is made.
                if (!UserManager.getInstance().isLogin()) {
                    RouteManager.getInstance().toLogin(this);
                    break;
                }

                if (event.data instanceof Integer) {
                    if (adapter != null) {
                        int position = (int) event.data;
                        if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                            int userId = UserManager.getInstance().getUserModel().getId();
                            int followUserId = 0;
                            boolean isFollow = false;

                            ItemModel model = adapter.getDatas().get(position);
                            if (model.data instanceof ExperienceModel) {
                                ExperienceModel _model = (ExperienceModel) model.data;
                                followUserId = _model.getCreateId();
                                isFollow = _model.isFollow();
                            }

                            // Following oneself is refused with a toast before any request is
                            // sent.
                            if (userId == followUserId) {
                                showToast("不能关注自己~");
                                break;
                            }

                            FollowEngine engine = new FollowEngine(getRequestTag(), position);
                            // The request asks for the opposite of the row's current state, so an
                            // author already followed is unfollowed; the loading text matches that
                            // direction.
                            engine.setParams(userId, followUserId, !isFollow);
                            engine.sendRequest();

                            showLoading(isFollow ? "正在取消..." : "正在关注...");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onClickTitleRight(View v) {
        // Nothing happens until a model exists.
        if (model != null) {
            // The share service and its six platform contents are set up only on the first tap,
            // and later taps reuse them. The link, text and logo therefore come from the model as
            // it was at that first tap.
            if (mController == null) {
                mController = UMServiceFactory.getUMSocialService("com.umeng.share");

                mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);

                // QQ空间
                QZoneShareContent qZoneShareContent = new QZoneShareContent();
                qZoneShareContent.setTargetUrl(model.getShareUrl());
                qZoneShareContent.setShareContent(model.getName());
                qZoneShareContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(qZoneShareContent);

                // 腾讯微博
                TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
                tencentWbShareContent.setTargetUrl(model.getShareUrl());
                tencentWbShareContent.setShareContent(model.getName());
                tencentWbShareContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(tencentWbShareContent);

                // 新浪微博
                SinaShareContent sinaShareContent = new SinaShareContent();
                sinaShareContent.setTargetUrl(model.getShareUrl());
                sinaShareContent.setShareContent(model.getName());
                sinaShareContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(sinaShareContent);

                // QQ分享
                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setTargetUrl(model.getShareUrl());
                qqShareContent.setShareContent(model.getName());
                qqShareContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(qqShareContent);

                // 朋友圈分享
                CircleShareContent circleShareContent = new CircleShareContent();
                circleShareContent.setTargetUrl(model.getShareUrl());
                circleShareContent.setShareContent(model.getName());
                circleShareContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(circleShareContent);

                // 微信分享
                WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
                weiXinShareContent.setTargetUrl(model.getShareUrl());
                weiXinShareContent.setShareContent(model.getName());
                weiXinShareContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(weiXinShareContent);
            }

            mController.openShare(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from platform sign-in screens to the share service's SSO handler for that
        // request code, so a sign-in started from the share panel can finish. Request codes
        // without a handler are ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
