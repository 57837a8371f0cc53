/*
 * Lists usage experiences for one brand in a paged vertical list, with pull-to-refresh and
 * load-more. The BrandModel comes from the intent's "data" extra. getDatas sends
 * GetExperiencesEngine for the page in pageIndex and then advances it; the matching DataEvent
 * replaces the list for a first page and appends for later ones. Follow taps come in as
 * ClickEvents with a row position, and the follow reply flips that row's follow flag in place.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.ExperienceItemAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetExperiencesEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.util.ArrayList;

/**
 * 品牌使用心得List
 */
public class BrandExperienceActivity extends BaseActivity {
    private BrandModel model;

    private AutoRecyclerView recyclerView;
    private ExperienceItemAdapter adapter;

    private SwipeRefreshLayout layRefresh;

    /**
     * The next page to request, starting at 1. getDatas uses the value and then increments it, so
     * while a request is in flight the value is one past the page being fetched.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_item);

        recyclerView = (AutoRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new ExperienceItemAdapter(ExperienceItemAdapter.Type.BRAND));

        layRefresh = (SwipeRefreshLayout) findViewById(R.id.layRefresh);

        recyclerView.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDatas();
            }
        });

        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, so its reply is treated as a first page and replaces
                // the list.
                pageIndex = 1;
                getDatas();
            }
        });

        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "使用心得");

        model = (BrandModel) getIntent().getExtras().getSerializable("data");
        // No request and no loading dialog when the brand is missing or its id is not positive.
        if (model != null && model.getId() > 0) {
            getDatas();
            showLoading("正在加载...");
        }
    }

    private void getDatas() {
        if (model != null && model.getId() > 0) {
            GetExperiencesEngine engine = new GetExperiencesEngine(getRequestTag(), GetExperiencesEngine.Type.BRAND_EXPERIENCES);
            // Logged-out users are sent as id 0. pageIndex++ passes the current page, for example
            // 1, and leaves 2 behind.
            engine.setParamsBrand(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0, model.getId(), 2, pageIndex++);
            engine.sendRequest();
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            // Every matched reply stops both the loading dialog and the refresh spinner.
            layRefresh.setRefreshing(false);

            switch (event.type) {
                case GET_EXPERIENCES_SUCCESS:
                    if (adapter != null) {
                        if (event.data != null && event.data instanceof ArrayList) {
                            recyclerView.onComplete();
                            // pageIndex has already been advanced, so a value of 2 means page 1
                            // just returned, from the first load or a refresh, and the list is
                            // replaced. A value of 3 or more means a later page, which is
                            // appended.
                            if (pageIndex <= 2) {
                                adapter.replaceAll((ArrayList<ItemModel>) event.data);
                            } else {
                                adapter.addAll((ArrayList<ItemModel>) event.data);
                            }
                        }
                    }
                    break;

                case GET_EXPERIENCES_FAILURE:
                    // Steps pageIndex back so the next load-more asks for the same page again.
                    pageIndex--;
                    showToast(event.data.toString());
                    recyclerView.onComplete();
                    break;

                case FOLLOW_SUCCESS:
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
            case FOLLOW_EXPERIENCE_BRAND:
                int typePosition = 0;
                // The tapped view's tag selects the action, and only tag 1 goes on to the follow
                // flow. A missing or non-integer tag counts as 0 and does nothing.
                if (event.view.getTag() instanceof Integer) {
                    typePosition = (int) event.view.getTag();
                }

                if (typePosition == 1) {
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
                                // The request asks for the opposite of the row's current follow
                                // state, and FollowEngine carries the position so the success
                                // reply can find the row to update.
                                engine.setParams(userId, followUserId, !isFollow);
                                engine.sendRequest();

                                showLoading(isFollow ? "正在取消..." : "正在关注...");
                            }
                        }
                    }
                }
                break;
        }
    }
}
