/*
 * Shows one article in detail: an author header with a follow button, a 16:9 card with the article
 * logo, a linked product with up to four labels, a banner ad, and a six-column grid whose first
 * row is the article body, followed by extra items and paged comments. The summary passed in the
 * intent is bound at once, and a detail request then refreshes it. The first comments page loads
 * only after that request succeeds, and later pages load as the list reaches its end. Network
 * answers arrive as DataEvents filtered by this screen's request tag, and every click, share and
 * follow action reads the experienceModel field that bindData sets.
 */
package com.calrizo.maquillage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsame.main.AdListener;
import com.adsame.main.AdsameBannerAd;
import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.ExperienceDetailAdapter;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.CommentModel;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.AddCommentEngine;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetCommentsEngine;
import com.calrizo.maquillage.net.GetExperienceDetialEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;
import com.calrizo.maquillage.widget.CircleImageView;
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

public class ExperienceDetailActivity extends BaseActivity implements View.OnClickListener, AdListener {
    private AutoRecyclerView recyclerView;
    private ImageView ivLogo;
    private ImageView ivGoods;
    private CircleImageView ivHead;
    private TextView tvName, tvTitle1, tvTitle2, tvLevel, tvFollow;
    private EditText etComment;
    private ExperienceDetailAdapter adapter;
    /**
     * Next comment page to request; getComments sends it and then increments, and a failed
     * comments load steps it back so the same page is asked for again.
     */
    private int pageIndex = 1;
    private FrameLayout layContent;
    private TextView tvLabel11, tvLabel12, tvLabel13, tvLabel14, tvLabel21, tvLabel22, tvLabel23, tvLabel24;
    /**
     * Latest article bound by bindData; it stays null until an article has been bound, which is
     * why the click and share handlers check it.
     */
    private ExperienceModel experienceModel;
    /**
     * Share service, built on the first share tap and reused after that.
     */
    private UMSocialService mController;
    private AdsameBannerAd adsameBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_detail);

        CardView cardView = (CardView) findViewById(R.id.cardView);
        final ViewGroup.LayoutParams params = cardView.getLayoutParams();
        // Card width is the screen width less the space_32 margin, and height keeps 16:9; e.g. a
        // 1080 px screen with a 64 px margin gives 1016 by 571 (9144 / 16 = 571.5, truncated).
        params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimension(R.dimen.space_32));
        params.height = params.width * 9 / 16;
        cardView.setLayoutParams(params);

        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivGoods = (ImageView) findViewById(R.id.ivGoods);
        ivHead = (CircleImageView) findViewById(R.id.ivHead);

        tvName = (TextView) findViewById(R.id.tvName);
        tvTitle1 = (TextView) findViewById(R.id.tvTitle1);
        tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
        tvLevel = (TextView) findViewById(R.id.tvLevel);
        tvFollow = (TextView) findViewById(R.id.tvFollow);

        etComment = (EditText) findViewById(R.id.etComment);

        tvLabel11 = (TextView) findViewById(R.id.tvLabel11);
        tvLabel12 = (TextView) findViewById(R.id.tvLabel12);
        tvLabel13 = (TextView) findViewById(R.id.tvLabel13);
        tvLabel14 = (TextView) findViewById(R.id.tvLabel14);
        tvLabel21 = (TextView) findViewById(R.id.tvLabel21);
        tvLabel22 = (TextView) findViewById(R.id.tvLabel22);
        tvLabel23 = (TextView) findViewById(R.id.tvLabel23);
        tvLabel24 = (TextView) findViewById(R.id.tvLabel24);

        layContent = (FrameLayout) findViewById(R.id.layContent);

        tvFollow.setOnClickListener(this);
        findViewById(R.id.tvSend).setOnClickListener(this);
        ivHead.setOnClickListener(this);
        ivGoods.setOnClickListener(this);

        recyclerView = (AutoRecyclerView) findViewById(R.id.recyclerView);
        // Six spans per row; types not listed below take one span, so six of them sit side by side
        // in a row.
        GridLayoutManager manager = new GridLayoutManager(this, 6);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // these item view types span the full row
                switch (adapter.getItemViewType(position)) {
                    case ItemModel.ITEM_TITLE:
                    case ItemModel.ITEM_WEBVIEW:
                    case ItemModel.ITEM_VIEWPAGER:
                    case ItemModel.ITEM_LINE:
                    case ItemModel.ITEM_COMMENT:
                        return 6;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new ExperienceDetailAdapter());
        // Reaching the end of the list requests the next comments page, using the bound article's
        // id.
        recyclerView.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getComments();
            }
        });

        // The banner is as wide as the card, with a 5:32 height; a 1016 px width gives 5080 / 32 =
        // 158 px after truncation.
        adsameBannerAd = new AdsameBannerAd(this, "510", params.width, params.width * 5 / 32);

        init();
    }

    /**
     * Must run after the views and the adapter exist, because bindData writes into them.
     */
    private void init() {
        initTitle(R.drawable.ic_back, "文章详情", R.drawable.ic_share);

        adsameBannerAd.setAdListener(this);
        layContent.addView(adsameBannerAd);

        // This local variable hides the field; the field is set only when bindData runs.
        ExperienceModel experienceModel = (ExperienceModel) getIntent().getExtras().getSerializable("data");
        if (experienceModel != null) {
            // Shows the summary from the intent right away, with no extra items yet.
            bindData(experienceModel, null);
            // An id of zero or less skips the detail request, so comments are never requested for
            // that article.
            if (experienceModel.getId() > 0) {
                GetExperienceDetialEngine engine = new GetExperienceDetialEngine(getRequestTag());
                // A logged-out viewer is sent as user id 0.
                engine.setParams(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0, experienceModel.getId());
                engine.sendRequest();
                showLoading("正在加载...");
            }
        }
    }

    /**
     * Post-increment means the first call sends page 1 and leaves pageIndex at 2.
     */
    private void getComments() {
        GetCommentsEngine engine = new GetCommentsEngine(getRequestTag());
        engine.setParams(experienceModel.getId(), pageIndex++);
        engine.sendRequest();
    }

    /**
     * Called first with the intent summary and null items, then again with the detail response;
     * each call hands the adapter, through replaceAll, a new list holding only the body item, then
     * appends itemModels if given.
     */
    private void bindData(ExperienceModel experienceModel, ArrayList<ItemModel> itemModels) {
        if (experienceModel != null) {
            this.experienceModel = experienceModel;

            // An empty title falls back to the generic page title.
            initTitle(R.drawable.ic_back, experienceModel.getTitle().length() > 0 ? experienceModel.getTitle() : "文章详情", R.drawable.ic_share);

            Glide.with(this)
                    .load(experienceModel.getCreateUrlHead())
                    .error(R.drawable.ic_default_head)
                    .crossFade()
                    .into(ivHead);

            Glide.with(this)
                    .load(experienceModel.getUrlLogo())
                    .placeholder(R.drawable.ic_default_img)
                    .error(R.drawable.ic_default_img)
                    .crossFade()
                    .into(ivLogo);

            tvName.setText(experienceModel.getCreateName());
            tvTitle1.setText(experienceModel.getTitle());
            // The level text is fixed and is not read from the model.
            tvLevel.setText("美妆达人LV1");
            // Label and selected state both come from isFollow, so the button style matches its
            // text.
            tvFollow.setText(experienceModel.isFollow() ? "已关注" : "关注TA");
            tvFollow.setSelected(experienceModel.isFollow());

            // All eight labels are hidden first, so a second bind with fewer labels leaves none of
            // the earlier ones showing.
            tvLabel11.setVisibility(View.GONE);
            tvLabel12.setVisibility(View.GONE);
            tvLabel13.setVisibility(View.GONE);
            tvLabel14.setVisibility(View.GONE);
            tvLabel21.setVisibility(View.GONE);
            tvLabel22.setVisibility(View.GONE);
            tvLabel23.setVisibility(View.GONE);
            tvLabel24.setVisibility(View.GONE);

            if (experienceModel.getLabels() != null) {
                int size = experienceModel.getLabels().size();
                // At most four labels fit; extra entries are ignored.
                size = size > 4 ? 4 : size;
                // The cases fall through on purpose: three labels enter at case 3 and fill
                // tvLabel13, tvLabel12 and tvLabel11 in that order; zero labels match no case and
                // all four stay hidden.
                switch (size) {
                    case 4:
                        tvLabel14.setVisibility(View.VISIBLE);
                        tvLabel14.setText(experienceModel.getLabels().get(3));
                    case 3:
                        tvLabel13.setVisibility(View.VISIBLE);
                        tvLabel13.setText(experienceModel.getLabels().get(2));
                    case 2:
                        tvLabel12.setVisibility(View.VISIBLE);
                        tvLabel12.setText(experienceModel.getLabels().get(1));
                    case 1:
                        tvLabel11.setVisibility(View.VISIBLE);
                        tvLabel11.setText(experienceModel.getLabels().get(0));
                        break;
                }
            }

            GoodsModel goodsModel = experienceModel.getGoodsModel();
            // Without a product, the product title and image keep what they held before, while its
            // labels stay hidden.
            if (goodsModel != null) {
                tvTitle2.setText(goodsModel.getName());

                Glide.with(this)
                        .load(goodsModel.getUrlLogo())
                        .placeholder(R.drawable.ic_default_img)
                        .error(R.drawable.ic_default_img)
                        .crossFade()
                        .into(ivGoods);

                if (goodsModel.getLabels() != null) {
                    int size = goodsModel.getLabels().size();
                    size = size > 4 ? 4 : size;
                    // Same fall-through as the article labels, filling the second row.
                    switch (size) {
                        case 4:
                            tvLabel24.setVisibility(View.VISIBLE);
                            tvLabel24.setText(goodsModel.getLabels().get(3));
                        case 3:
                            tvLabel23.setVisibility(View.VISIBLE);
                            tvLabel23.setText(goodsModel.getLabels().get(2));
                        case 2:
                            tvLabel22.setVisibility(View.VISIBLE);
                            tvLabel22.setText(goodsModel.getLabels().get(1));
                        case 1:
                            tvLabel21.setVisibility(View.VISIBLE);
                            tvLabel21.setText(goodsModel.getLabels().get(0));
                            break;
                    }
                }
            }

            // The article body is always the first item, a single full-row web item.
            ArrayList<ItemModel> items = new ArrayList<>();
            items.add(new ItemModel(ItemModel.ITEM_WEBVIEW, experienceModel.getContent()));

            adapter.replaceAll(items);
            if (itemModels != null) {
                adapter.addAll(itemModels);
            }
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Events tagged for other screens are ignored; every matching event clears the loading
        // dialog before its type is handled.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_EXPERIENCE_DETAIL_SUCCESS:
                    // The payload must be an Object[] of exactly {article, items}; any other shape
                    // drops to the log line and nothing is bound.
                    if (event.data != null && event.data instanceof Object[]) {
                        Object[] objects = (Object[]) event.data;
                        if (objects.length == 2) {
                            bindData((ExperienceModel) objects[0], (ArrayList<ItemModel>) objects[1]);
                            // The first comments page is requested only here, once the article id
                            // is known.
                            getComments();
                            break;
                        }
                    }
                    log.e("数据错误");
                    break;
                case FOLLOW_SUCCESS:
                    // -1 matches the second argument given to FollowEngine in onClick; on a match
                    // the stored state flips locally instead of being fetched again.
                    if (event.data instanceof Integer && (int) event.data == -1 && experienceModel != null) {
                        experienceModel.setIsFollow(!experienceModel.isFollow());
                        tvFollow.setText(experienceModel.isFollow() ? "已关注" : "关注TA");
                        tvFollow.setSelected(experienceModel.isFollow());
                    }
                    // The toast shows even when the value does not match.
                    showToast("操作成功");
                    break;
                case FOLLOW_FAILURE:
                    showToast(event.data.toString());
                    break;
                case GET_COMMENTS_SUCCESS:
                    // Appends the page and signals the list that loading is done; a null or
                    // non-list payload leaves both untouched.
                    if (adapter != null && event.data != null && event.data instanceof ArrayList) {
                        adapter.addComments((ArrayList) event.data);
                        recyclerView.onComplete();
                    }
                    break;
                case ADD_COMMENT_SUCCESS:
                    // The new comment is built locally from the logged-in user and the input text
                    // rather than taken from the response, and it is stamped with the device
                    // clock.
                    CommentModel commentModel = new CommentModel();
                    if (UserManager.getInstance().isLogin()) {
                        commentModel.setCreateId(UserManager.getInstance().getUserModel().getId());
                        commentModel.setCreateName(UserManager.getInstance().getUserModel().getName());
                        commentModel.setCreateUrlHead(UserManager.getInstance().getUserModel().getUrlHead());
                    }
                    // Reads the input before it is cleared below; clearing first would add an
                    // empty comment.
                    commentModel.setContent(etComment.getText().toString().trim());
                    commentModel.setCreateTime(System.currentTimeMillis());
                    if (adapter != null) {
                        adapter.addComment(new ItemModel(ItemModel.ITEM_COMMENT, commentModel));
                    }
                    etComment.setText("");
                    showToast("评论成功");
                    break;
                // Steps the page back so the next load retries it, then falls through to the
                // shared failure handling.
                case GET_COMMENTS_FAILURE:
                    pageIndex--;
                case ADD_COMMENT_FAILURE:
                case GET_EXPERIENCE_DETAIL_FAILURE:
                    // Ends the list's loading state and shows the message carried by the event.
                    recyclerView.onComplete();
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHead:
                // Opens the author's profile with a model built only from the id, head image and
                // name that the article carries.
                if (experienceModel != null && experienceModel.getCreateId() > 0) {
                    UserModel userModel = new UserModel();
                    userModel.setId(experienceModel.getCreateId());
                    userModel.setUrlHead(experienceModel.getCreateUrlHead());
                    userModel.setName(experienceModel.getCreateName());
                    RouteManager.getInstance().toUserDetail(this, userModel);
                }
                break;
            case R.id.tvFollow:
                if (experienceModel != null) {
                    if (UserManager.getInstance().isLogin()) {
                        int userId = UserManager.getInstance().getUserModel().getId();
                        int followUserId = experienceModel.getCreateId();
                        // Following oneself is refused before any request is sent.
                        if (userId == followUserId) {
                            showToast("不能关注自己~");
                            return;
                        }
                        FollowEngine engine = new FollowEngine(getRequestTag(), -1);
                        // Asks for the opposite of the current state; the -1 passed to the engine
                        // comes back in FOLLOW_SUCCESS.
                        engine.setParams(userId, followUserId, !experienceModel.isFollow());
                        engine.sendRequest();
                        // The message reflects the state before the request: an already followed
                        // author shows the cancelling text.
                        showLoading(experienceModel.isFollow() ? "正在取消..." : "正在关注...");
                    } else {
                        RouteManager.getInstance().toLogin(this);
                    }
                }
                break;
            case R.id.ivGoods:
                // A product with an id of zero or less is not opened.
                if (experienceModel != null && experienceModel.getGoodsModel() != null && experienceModel.getGoodsModel().getId() > 0) {
                    RouteManager.getInstance().toGoodsDetail(this, experienceModel.getGoodsModel());
                }
                break;
            case R.id.tvSend:
                if (UserManager.getInstance().isLogin()) {
                    String content = etComment.getText().toString().trim();
                    // Input made only of whitespace trims to empty and is rejected.
                    if (content.length() < 1) {
                        showToast("请输入内容");
                        return;
                    }
                    AddCommentEngine engine = new AddCommentEngine(getRequestTag());
                    engine.setParams(UserManager.getInstance().getUserModel().getId(), experienceModel.getId(), content, UserManager.getInstance().getUserModel().getName());
                    engine.sendRequest();
                    showLoading("正在发送...");
                } else {
                    RouteManager.getInstance().toLogin(this);
                }
                break;

        }
    }

    @Override
    protected void onClickTitleRight(View v) {
        if (experienceModel != null) {
            // The service and its six platform contents are set up once, from the article bound at
            // the first tap; later taps reuse them.
            if (mController == null) {
                mController = UMServiceFactory.getUMSocialService("com.umeng.share");

                mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);

                // Each platform gets the same target link, the title as text and the logo as
                // image.
                QZoneShareContent qZoneShareContent = new QZoneShareContent();
                qZoneShareContent.setTargetUrl(experienceModel.getShareUrl());
                qZoneShareContent.setShareContent(experienceModel.getTitle());
                qZoneShareContent.setShareImage(new UMImage(this, experienceModel.getUrlLogo()));
                mController.setShareMedia(qZoneShareContent);

                TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
                tencentWbShareContent.setTargetUrl(experienceModel.getShareUrl());
                tencentWbShareContent.setShareContent(experienceModel.getTitle());
                tencentWbShareContent.setShareImage(new UMImage(this, experienceModel.getUrlLogo()));
                mController.setShareMedia(tencentWbShareContent);

                SinaShareContent sinaShareContent = new SinaShareContent();
                sinaShareContent.setTargetUrl(experienceModel.getShareUrl());
                sinaShareContent.setShareContent(experienceModel.getTitle());
                sinaShareContent.setShareImage(new UMImage(this, experienceModel.getUrlLogo()));
                mController.setShareMedia(sinaShareContent);

                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setTargetUrl(experienceModel.getShareUrl());
                qqShareContent.setShareContent(experienceModel.getTitle());
                qqShareContent.setShareImage(new UMImage(this, experienceModel.getUrlLogo()));
                mController.setShareMedia(qqShareContent);

                CircleShareContent circleShareContent = new CircleShareContent();
                circleShareContent.setTargetUrl(experienceModel.getShareUrl());
                circleShareContent.setShareContent(experienceModel.getTitle());
                circleShareContent.setShareImage(new UMImage(this, experienceModel.getUrlLogo()));
                mController.setShareMedia(circleShareContent);

                WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
                weiXinShareContent.setTargetUrl(experienceModel.getShareUrl());
                weiXinShareContent.setShareContent(experienceModel.getTitle());
                weiXinShareContent.setShareImage(new UMImage(this, experienceModel.getUrlLogo()));
                mController.setShareMedia(weiXinShareContent);
            }
            mController.openShare(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the share SDK's single sign-on handler for this request code, so the
        // SDK receives the platform's authorization result, before the normal handling.
        if (mController != null) {
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSwitchAd() {

    }

    @Override
    public void onReceiveFailed(AdsameBannerAd ad, int errorCode) {
        // A failed ad hides its whole container, so no empty space remains.
        layContent.setVisibility(View.GONE);
    }

    @Override
    public void onReceiveAd(AdsameBannerAd ad, int bannerId) {
        // The container is shown only once an ad arrives.
        layContent.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onClickAd(String url) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The ad is released and the field cleared before the base class tears the screen down.
        adsameBannerAd.release();
        adsameBannerAd = null;
        super.onDestroy();
    }
}
