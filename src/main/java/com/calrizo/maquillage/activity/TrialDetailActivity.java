/*
 * Shows the details of one product trial and lets the user apply for it or share it. The
 * GoodsModel passed in the intent is shown at once. If it has a positive trial id, a detail
 * request follows, and the returned model replaces the first one through bindData. The apply
 * button sends the user to login, to address entry or to address confirmation, depending on the
 * user's state. A ClickEvent of type ADD_TRIAL_BACK updates the applied flag and redraws the
 * screen. The title's right button opens a share panel built from the current model.
 */
package com.calrizo.maquillage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.net.GetTrialDetailEngine;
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
import com.up72.library.utils.DateUtil;

public class TrialDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivLogo;
    private TextView tvTitle;
    private TextView tvTrialCount;
    private TextView tvApplyCount;
    private TextView tvDeductCount;
    private TextView tvLevel;
    private TextView tvEndTime;
    private TextView tvCapacity;
    private WebView wvIntro;
    private TextView tvApply;

    /**
     * The model currently shown. bindData replaces it, and apply and share both use it.
     */
    private GoodsModel model;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_detail);

        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTrialCount = (TextView) findViewById(R.id.tvTrialCount);
        tvApplyCount = (TextView) findViewById(R.id.tvApplyCount);
        tvDeductCount = (TextView) findViewById(R.id.tvDeductCount);
        tvLevel = (TextView) findViewById(R.id.tvLevel);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvCapacity = (TextView) findViewById(R.id.tvCapacity);
        tvApply = (TextView) findViewById(R.id.tvApply);
        wvIntro = (WebView) findViewById(R.id.wvIntro);
        // Fits the intro HTML into a single column no wider than the screen.
        wvIntro.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvIntro.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                RouteManager.getInstance().toWebView(TrialDetailActivity.this, "时尚小站", url);
                return true;
            }
        });
        tvApply.setOnClickListener(this);
        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "试用详情", R.drawable.ic_share);

        ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
        // The logo fills the screen width at a 4:3 ratio. For example, a width of 1080 gives a
        // height of 810.
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        params.height = params.width * 3 / 4;
        ivLogo.setLayoutParams(params);

        // Expects intent extras holding the model under "data". The "noShowApply" flag hides the
        // apply button and defaults to showing it.
        model = (GoodsModel) getIntent().getExtras().getSerializable("data");
        tvApply.setVisibility(getIntent().getExtras().getBoolean("noShowApply", false) ? View.GONE : View.VISIBLE);
        if (model != null) {
            bindData(model);
            if (model.getTrialId() > 0) {
                GetTrialDetailEngine engine = new GetTrialDetailEngine(getRequestTag());
                // A logged-out user is sent as id 0. Server-side per-user fields such as the
                // applied flag are then filled in for that id.
                engine.setParams(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0, model.getTrialId());
                engine.sendRequest();
                showLoading("正在加载...");
            }
        }
    }

    private void bindData(GoodsModel model) {
        if (model != null) {
            // Storing the new model lets later apply and share taps use the refreshed data.
            this.model = model;
            // The trial's name is the title, with the generic title used when the name is empty.
            initTitle(R.drawable.ic_back, model.getName().length() > 0 ? model.getName() : "试用详情", R.drawable.ic_share);

            Glide.with(this)
                    .load(model.getUrlLogo())
                    .placeholder(R.drawable.ic_default_img)
                    .error(R.drawable.ic_default_img)
                    .crossFade()
                    .into(ivLogo);

            tvTitle.setText(model.getTrialName());
            String trialCount = "试用数量：" + model.getTrialCount();
            tvTrialCount.setText(trialCount);
            String applyCount = "申请人数：" + model.getApplyCount();
            tvApplyCount.setText(applyCount);
            String deductCount = "扣除金币：" + model.getDeductCount();
            tvDeductCount.setText(deductCount);
            // Level 0 shows the ordinary-user label. Any other level shows the expert label with
            // the number, for example LV3.
            String level = "达人等级：" + (model.getLevel() == 0 ? "普通用户" : "美妆达人LV" + model.getLevel());
            tvLevel.setText(level);
            // The end time is in milliseconds and is shown as a date only.
            String endTime = "申请截止：" + DateUtil.msToString(model.getEndTime(), "yyyy-MM-dd");
            tvEndTime.setText(endTime);
            String spec = "产品容量：" + model.getSpec();
            tvCapacity.setText(spec);
            // Loads the intro as an HTML string with no base URL.
            wvIntro.loadDataWithBaseURL(null, model.getIntro(), "text/html", "utf-8", null);
            // Once the trial has been applied for, the button shows that state and is disabled, so
            // the user cannot apply twice.
            tvApply.setText(model.isApply() ? "已申请" : "申请试用");
            tvApply.setEnabled(!model.isApply());
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_TRIAL_DETAIL_SUCCESS:
                    if (event.data != null && event.data instanceof GoodsModel) {
                        bindData((GoodsModel) event.data);
                    }
                    break;
                case GET_TRIAL_DETAIL_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvApply:
                if (model != null) {
                    if (UserManager.getInstance().isLogin()) {
                        // A complete saved address leads to the confirmation screen. A missing or
                        // incomplete address leads to address entry. Both screens receive the
                        // model.
                        if (UserManager.getInstance().getUserModel().getAddressModel() != null &&
                                UserManager.getInstance().getUserModel().getAddressModel().isComplete()) {
                            RouteManager.getInstance().toAddressInfo((Activity) v.getContext(), model);
                        } else {
                            RouteManager.getInstance().toAddAddress((Activity) v.getContext(), model);
                        }
                    } else {
                        RouteManager.getInstance().toLogin((Activity) v.getContext());
                    }
                }
                break;
        }
    }

    /**
     * Share service created on the first share tap and reused after that.
     */
    private UMSocialService mController;

    @Override
    protected void onClickTitleRight(View v) {
        if (model != null) {
            // Platforms and content are set up only once, from the model shown at the first tap.
            // Later rebinds do not change what is shared.
            if (mController == null) {
                mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                mController.getConfig().setPlatforms(
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.TENCENT
                );

                // Each platform gets the same link, text and logo image through its own content
                // type.
                QZoneShareContent qzone = new QZoneShareContent();
                qzone.setTargetUrl(model.getShareUrl());
                qzone.setShareContent(model.getName());
                qzone.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(qzone);

                TencentWbShareContent tencent = new TencentWbShareContent();
                tencent.setTargetUrl(model.getShareUrl());
                tencent.setShareContent(model.getName());
                tencent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(tencent);

                SinaShareContent sinaContent = new SinaShareContent();
                sinaContent.setTargetUrl(model.getShareUrl());
                sinaContent.setShareContent(model.getName());
                sinaContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(sinaContent);

                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setTargetUrl(model.getShareUrl());
                qqShareContent.setShareContent(model.getName());
                qqShareContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(qqShareContent);

                CircleShareContent circleMediaContent = new CircleShareContent();
                circleMediaContent.setTargetUrl(model.getShareUrl());
                circleMediaContent.setShareContent(model.getName());
                circleMediaContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(circleMediaContent);

                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setTargetUrl(model.getShareUrl());
                weixinContent.setShareContent(model.getName());
                weixinContent.setShareImage(new UMImage(this, model.getUrlLogo()));
                mController.setShareMedia(weixinContent);
            }

            // Opens the share panel with the platforms configured above.
            mController.openShare(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result of a platform's single sign-on screen back to that platform's handler.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onEventMainThread(ClickEvent event) {
        switch (event.type) {
            case ADD_TRIAL_BACK:
                // Copies only the applied flag from the event onto the current model, then redraws
                // so the button reflects it.
                if (event.data != null && event.data instanceof GoodsModel && model != null) {
                    model.setApply(((GoodsModel) event.data).isApply());
                    bindData(model);
                }
                break;

        }
    }

}
