/*
 * Shows the home screen: a banner carousel with page dots and a three-column grid of recommended
 * modules, labels, brands and goods. Cached JSON from PrefsUtil is shown first, then one network
 * request chain refreshes each section, and each success is written back to the cache. Data events
 * start with the banner request in init and pass on to the next request when each one succeeds or
 * fails, ending with hot brands and hot goods sent together. A Timer advances the banner every
 * PERIOD milliseconds; touch, visibility and lifecycle callbacks stop and restart it, and the
 * timer and timerTask fields are null whenever it is not running.
 */
package com.calrizo.maquillage.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.BannerAdapter;
import com.calrizo.maquillage.adapter.HomeAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.BannerModel;
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.LabelModel;
import com.calrizo.maquillage.net.GetBannersEngine;
import com.calrizo.maquillage.net.GetHotBrandsEngine;
import com.calrizo.maquillage.net.GetHotGoodsEngine;
import com.calrizo.maquillage.net.GetLabelsEngine;
import com.calrizo.maquillage.net.GetRecommImageEngine;
import com.calrizo.maquillage.net.GetRecommModulesEngine;
import com.calrizo.maquillage.net.GetRecommendsEngine;
import com.up72.library.utils.PrefsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Holds the banner pager and its dot row; init sizes it to the screen width with a 4:3 aspect
     * ratio.
     */
    private FrameLayout layBanner;
    private ViewPager vpBanner;
    private LinearLayout layDot;
    /**
     * The dot shown as selected; onPageSelected clears it before selecting the next one, so only
     * one dot is lit at a time.
     */
    private View currentDot;
    private HomeAdapter adapter;
    private BannerAdapter bannerAdapter;

    /**
     * Auto-scroll delay and interval in milliseconds, because Timer.schedule takes milliseconds.
     */
    private static final long PERIOD = 3000;
    /**
     * Preference keys under which each section's last successful response is kept as JSON; init
     * reads them back and onEventMainThread writes them.
     */
    private static final String KEY_HOME_BANNER = "KEY_HOME_BANNER";
    private static final String KEY_HOME_RECOMM_MODULES = "KEY_HOME_RECOMM_MODULES";
    private static final String KEY_HOME_RECOMM_IMAGE = "KEY_HOME_RECOMM_IMAGE";
    private static final String KEY_HOME_RECOMMENDS = "KEY_HOME_RECOMMENDS";
    private static final String KEY_HOME_LABELS = "KEY_HOME_LABELS";
    private static final String KEY_HOME_BRAND = "KEY_HOME_BRAND";
    private static final String KEY_HOME_GOODS = "KEY_HOME_GOODS";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layBanner = (FrameLayout) view.findViewById(R.id.layBanner);
        vpBanner = (ViewPager) view.findViewById(R.id.vpBanner);
        layDot = (LinearLayout) view.findViewById(R.id.layDot);
        vpBanner.setOnTouchListener(this);
        vpBanner.addOnPageChangeListener(this);
        view.findViewById(R.id.layTrial2).setOnClickListener(this);
        view.findViewById(R.id.layExperience2).setOnClickListener(this);
        view.findViewById(R.id.layMaster2).setOnClickListener(this);
        view.findViewById(R.id.layActivity).setOnClickListener(this);
        view.findViewById(R.id.layMy).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Three spans per row, so ordinary items sit three to a row and full-width types use all
        // three spans.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // these view types take the full row
                switch (viewType) {
                    case HomeAdapter.HEAD_VIEW:
                    case ItemModel.ITEM_RECOMMEND:
                    case ItemModel.ITEM_TITLE:
                    case ItemModel.ITEM_DIVIDER:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // The adapter is assigned inside this call, so the span lookup and init both see a
        // non-null adapter.
        recyclerView.setAdapter(adapter = new HomeAdapter());
        // init runs only after every view field is set, because it sizes layBanner and gives
        // vpBanner its adapter.
        init();
    }

    private void init() {
        initTitle(R.drawable.ic_menu, "首页", R.drawable.ic_search_white);
        ViewGroup.LayoutParams params = layBanner.getLayoutParams();
        // Example: a 1080-pixel-wide display gives a 1080 by 810 banner, since 1080 * 3 / 4 = 810.
        params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        params.height = params.width * 3 / 4;
        layBanner.setLayoutParams(params);
        vpBanner.setAdapter(bannerAdapter = new BannerAdapter());
        // Starts the request chain; the replies arrive as DataEvents in onEventMainThread, which
        // sends the following requests.
        new GetBannersEngine(getRequestTag()).sendRequest();
        // show cached content until the requests answer
        bindBanner(BannerModel.fromJsons(PrefsUtil.read(getContext(), KEY_HOME_BANNER, null)));
        // Each read passes null as the default, so a section with no cached entry is handed
        // whatever fromJsons or fromJson returns for null.
        if (adapter != null) {
            adapter.replaceRecommModules(BannerModel.fromJsons(PrefsUtil.read(getContext(), KEY_HOME_RECOMM_MODULES, null)));
            adapter.replaceRecommImage(BannerModel.fromJson(PrefsUtil.read(getContext(), KEY_HOME_RECOMM_IMAGE, null)));
            adapter.replaceLabels(LabelModel.fromJsons(PrefsUtil.read(getContext(), KEY_HOME_LABELS, null)));
            adapter.replaceRecommends(ItemModel.fromJsons(PrefsUtil.read(getContext(), KEY_HOME_RECOMMENDS, null)));
            adapter.replaceBrands(ItemModel.fromJsons(PrefsUtil.read(getContext(), KEY_HOME_BRAND, null)));
            adapter.replaceGoods(ItemModel.fromJsons(PrefsUtil.read(getContext(), KEY_HOME_GOODS, null)));
        }
    }

    /**
     * Gives the banner adapter its models and rebuilds one dot per banner. A null or empty list
     * still reaches the adapter, but the old dots and timer are left as they were.
     */
    private void bindBanner(ArrayList<BannerModel> models) {
        bannerAdapter.replaceAll(models);
        if (models != null && models.size() > 0) {
            // Clears old dots first so a refresh from the network does not add dots after the
            // cached ones.
            layDot.removeAllViews();
            int size = models.size();
            int marginss = (int) getResources().getDimension(R.dimen.space_2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // All dots share one LayoutParams object with a space_2 margin on each side.
            layoutParams.setMargins(marginss, marginss, marginss, marginss);
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.bg_dot_circle);
                layDot.addView(imageView);
            }
            currentDot = layDot.getChildAt(0);
            currentDot.setSelected(true);
            // Starts auto-scroll only if it is not already running and there are at least two
            // dots; a later refresh leaves a running timer untouched.
            startTimer();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void onEventMainThread(DataEvent event) {
        // Events carry the request tag, so replies meant for other screens using the same bus are
        // ignored.
        if (event.tag.equals(getRequestTag())) {
            // Any reply for this tag closes the loading indicator, including a failure.
            cancelLoading();
            switch (event.type) {
                case GET_BANNERS_SUCCESS:
                    ArrayList<BannerModel> bannerModels = (ArrayList<BannerModel>) event.data;
                    // The cache is written before the views are bound, so the next init shows this
                    // response even if the screen is never refreshed again.
                    PrefsUtil.write(getContext(), KEY_HOME_BANNER, BannerModel.toJsons(bannerModels));
                    bindBanner(bannerModels);
                case GET_BANNERS_FAILURE:
                    new GetRecommModulesEngine(getRequestTag()).sendRequest();
                    break;
                case GET_RECOMM_MODULES_SUCCESS:
                    // The instanceof check keeps a non-list payload out of both the cache and the
                    // adapter; the chain still goes on through the fall-through.
                    if (adapter != null && event.data instanceof ArrayList) {
                        ArrayList<BannerModel> recommModules = (ArrayList<BannerModel>) event.data;
                        PrefsUtil.write(getContext(), KEY_HOME_RECOMM_MODULES, BannerModel.toJsons(recommModules));
                        adapter.replaceRecommModules(recommModules);
                    }
                case GET_RECOMM_MODULES_FAILURE:
                    new GetRecommImageEngine(getRequestTag()).sendRequest();
                    break;
                case GET_RECOMM_IMAGE_SUCCESS:
                    if (adapter != null && event.data instanceof BannerModel) {
                        BannerModel recommImage = (BannerModel) event.data;
                        PrefsUtil.write(getContext(), KEY_HOME_RECOMM_IMAGE, BannerModel.toJson(recommImage));
                        adapter.replaceRecommImage(recommImage);
                    }
                case GET_RECOMM_IMAGE_FAILURE:
                    // Labels are requested with the HOME type so the reply holds the home screen's
                    // label set.
                    new GetLabelsEngine(getRequestTag(), GetLabelsEngine.Type.HOME).sendRequest();
                    break;
                case GET_LABELS_SUCCESS:
                    if (adapter != null) {
                        ArrayList<LabelModel> labelModels = (ArrayList<LabelModel>) event.data;
                        PrefsUtil.write(getContext(), KEY_HOME_LABELS, LabelModel.toJsons(labelModels));
                        adapter.replaceLabels(labelModels);
                    }
                case GET_LABELS_FAILURE:
                    new GetHotBrandsEngine(getRequestTag()).sendRequest();
                    // These two requests are sent together and end the chain; their replies are
                    // handled separately and do not send further requests.
                    new GetHotGoodsEngine(getRequestTag()).sendRequest();
                    break;
                // Not part of the chain: this request is sent from the HOME_LABEL click handler,
                // and its result replaces the recommended items under the labels.
                case GET_RECOMMENDS_SUCCESS:
                    if (adapter != null) {
                        ArrayList<ItemModel> itemModels = (ArrayList<ItemModel>) event.data;
                        PrefsUtil.write(getContext(), KEY_HOME_RECOMMENDS, ItemModel.toJsons(itemModels));
                        adapter.replaceRecommends(itemModels);
                    }
                    break;
                case GET_HOT_BRAND_SUCCESS:
                    if (adapter != null) {
                        ArrayList<ItemModel> itemModels = (ArrayList<ItemModel>) event.data;
                        PrefsUtil.write(getContext(), KEY_HOME_BRAND, ItemModel.toJsons(itemModels));
                        adapter.replaceBrands(itemModels);
                    }
                    break;
                case GET_HOT_GOODS_SUCCESS:
                    if (adapter != null) {
                        ArrayList<ItemModel> itemModels = (ArrayList<ItemModel>) event.data;
                        PrefsUtil.write(getContext(), KEY_HOME_GOODS, ItemModel.toJsons(itemModels));
                        adapter.replaceGoods(itemModels);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onClickTitleLeft(View v) {
        // Posts a MENU click with the title view and true as data; whatever subscribes to
        // ClickEvent decides how the menu opens.
        EventBus.getDefault().post(
                new ClickEvent(ClickEvent.Type.MENU, v, true));
    }

    @Override
    protected void onClickTitleRight(View v) {
        // The right title icon is the search icon set in init, so it opens the search screen.
        RouteManager.getInstance().toSearch(getActivity());
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        switch (event.type) {
            case HOME_LABEL:
                if (event.data != null && event.data instanceof LabelModel) {
                    LabelModel _label = (LabelModel) event.data;
                    GetRecommendsEngine engine = new GetRecommendsEngine(getRequestTag());
                    engine.setParams(_label.getId());
                    engine.sendRequest();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each shortcut posts a ClickEvent with its own type and null data, leaving navigation to
        // the bus subscribers.
        switch (v.getId()) {
            case R.id.layTrial2:
                EventBus.getDefault().post(
                        new ClickEvent(ClickEvent.Type.TRIAL, v, null));
                break;
            case R.id.layExperience2:
                EventBus.getDefault().post(
                        new ClickEvent(ClickEvent.Type.EXPERIENCE, v, null));
                break;
            case R.id.layMaster2:
                EventBus.getDefault().post(
                        new ClickEvent(ClickEvent.Type.MASTER, v, null));
                break;
            case R.id.layActivity:
                EventBus.getDefault().post(
                        new ClickEvent(ClickEvent.Type.ACTIVITY, v, null));
                break;
            case R.id.layMy:
                EventBus.getDefault().post(
                        new ClickEvent(ClickEvent.Type.MY, v, null));
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position is wrapped by the dot count. Example: with 4 dots, page position 6 selects
        // dot 2.
        int i = position % layDot.getChildCount();
        if (currentDot != null) {
            currentDot.setSelected(false);
        }
        currentDot = layDot.getChildAt(i);
        currentDot.setSelected(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Where the last press on the banner went down; ACTION_UP compares against it to tell a tap
     * from a swipe.
     */
    float x, y;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.vpBanner) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getX();
                    y = event.getY();
                    // Auto-scroll stops while a finger is down, so the page does not move under
                    // the user.
                    stopTimer();
                    break;
                case MotionEvent.ACTION_UP:
                    // A move under 10 pixels on both axes counts as a tap. Example: down at (100,
                    // 50) and up at (105, 56) opens the banner, while up at (120, 50) is treated
                    // as a swipe and only restarts the timer.
                    if (Math.abs(event.getX() - x) < 10 && Math.abs(event.getY() - y) < 10) {
                        // With no dots (no banner shown yet) this asks for index 0, which finds no banner.
                        BannerModel model = bannerAdapter.getCurrentBanner(vpBanner
                                .getCurrentItem() % Math.max(1, layDot.getChildCount()));
                        if (model != null) {
                            // The banner type picks the destination. 1 opens goods, 2 a brand, 3
                            // and 4 an experience, 5 a trial, and any other value opens a web view
                            // of the banner's link URL.
                            switch (model.getType()) {
                                case 1: {
                                    GoodsModel goodsModel = new GoodsModel();
                                    goodsModel.setId(model.getId());
                                    goodsModel.setName(model.getTitle());
                                    goodsModel.setUrlLogo(model.getImgUrl());
                                    RouteManager.getInstance().toGoodsDetail(getActivity(), goodsModel);
                                    break;
                                }
                                case 2: {
                                    BrandModel brandModel = new BrandModel();
                                    brandModel.setId(model.getId());
                                    brandModel.setName(model.getTitle());
                                    brandModel.setUrlLogo(model.getImgUrl());
                                    RouteManager.getInstance().toBrandDetail(getActivity(), brandModel);
                                    break;
                                }
                                case 3: {
                                    ExperienceModel experienceModel = new ExperienceModel();
                                    experienceModel.setId(model.getId());
                                    experienceModel.setTitle(model.getTitle());
                                    experienceModel.setUrlLogo(model.getImgUrl());
                                    RouteManager.getInstance().toExperienceDetaill(getActivity(), experienceModel);
                                    break;
                                }
                                case 4: {
                                    ExperienceModel trial = new ExperienceModel();
                                    trial.setId(model.getId());
                                    trial.setTitle(model.getTitle());
                                    trial.setUrlLogo(model.getImgUrl());
                                    RouteManager.getInstance().toExperienceDetaill(getActivity(), trial);
                                    break;
                                }
                                case 5: {
                                    GoodsModel trial = new GoodsModel();
                                    // Type 5 fills the trial id and trial name of a GoodsModel
                                    // instead of its plain id and name, which is what the trial
                                    // detail screen is given.
                                    trial.setTrialId(model.getId());
                                    trial.setTrialName(model.getTitle());
                                    trial.setUrlLogo(model.getImgUrl());
                                    RouteManager.getInstance().toTrialDetail(getActivity(), trial);
                                    break;
                                }
                                default: {
                                    RouteManager.getInstance().toWebView(getActivity(), model.getTitle(), model.getLinkUrl());
                                    break;
                                }
                            }
                            // This break leaves the action switch, so an opened banner skips the
                            // startTimer below. Auto-scroll stays stopped until onStart or
                            // onHiddenChanged starts it again.
                            break;
                        }
                    }
                    // Reached after a swipe, or after a tap with no banner at that index, so
                    // auto-scroll picks up again.
                    startTimer();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // a press taken over by a parent's scroll ends here, not in ACTION_UP
                    startTimer();
                    break;
            }
        }
        return false;
    }

    /**
     * Both stay null while auto-scroll is stopped; startTimer uses that to avoid scheduling a
     * second timer.
     */
    private Timer timer;
    private TimerTask timerTask;

    private void startTimer() {
        // Requires more than one dot, so a single banner never auto-scrolls; the null checks stop
        // a second timer from running alongside the first.
        if (vpBanner != null && layDot != null && layDot.getChildCount() > 1 && timerTask == null && timer == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the page change is posted to
                    // the UI thread before it touches the ViewPager.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Moves one page forward; onPageSelected then moves the selected dot.
                            vpBanner.setCurrentItem(vpBanner.getCurrentItem() + 1);
                        }
                    });
                }
            };
            timer = new Timer();
            // The first advance comes one PERIOD after start, not at once, and later ones follow
            // every PERIOD.
            timer.schedule(timerTask, PERIOD, PERIOD);
        }
    }

    /**
     * Cancels and clears both so that startTimer can build new ones. A cancelled Timer cannot
     * schedule more tasks, so it has to be replaced rather than reused.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopTimer();
        } else {
            startTimer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startTimer();
    }

    @Override
    public void onStop() {
        // The timer is stopped before the superclass runs so that no tick is posted while the
        // fragment is stopping.
        stopTimer();
        super.onStop();
    }

}
