/*
 * Shows a brand's trial reports as a paged list and lets a logged-in user follow or unfollow each
 * report's author from the list. init checks the brand and starts the first load. Pull-to-refresh
 * and load-more call getDatas, which shares pageIndex with the success and failure branches of
 * onEventMainThread. A follow click becomes a FollowEngine request carrying the row position. The
 * success event brings that position back so only that row's follow state is flipped and redrawn.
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
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetExperiencesEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.util.ArrayList;

//品牌试用报告
public class BrandTrialActivity extends BaseActivity {

    private AutoRecyclerView recyclerView;                      //列表
    private SwipeRefreshLayout layRefresh;                      //下拉刷新
    private ExperienceItemAdapter adapter;                      //适配器
    private BrandModel model;                                   //品牌实体

    /**
     * This is the next page to request: getDatas sends it and then increments it.
     */
    private int pageIndex = 1;                                  //当前页数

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
                // Resetting to 1 makes the answer replace the list rather than append to it.
                pageIndex = 1;
                getDatas();
            }
        });

        init();
    }

    //初始化
    private void init() {
        initTitle(R.drawable.ic_back, "试用报告");

        // Loading starts only for a brand with a positive id; otherwise the list stays empty and
        // no loading indicator shows.
        model = (BrandModel) getIntent().getExtras().getSerializable("data");
        if (model != null && model.getId() > 0) {
            getDatas();
            showLoading("正在加载...");
        }
    }

    //获取试用报告
    private void getDatas() {
        if (model == null || model.getId() <= 0) return;

        GetExperiencesEngine engine = new GetExperiencesEngine(getRequestTag(), GetExperiencesEngine.Type.BRAND_TRIAL);
        // Sends the viewer's id, or 0 when logged out, together with the brand id and the current
        // page, and then advances pageIndex.
        engine.setParamsBrand(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0,
                model.getId(), 2, pageIndex++);
        engine.sendRequest();
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Events raised for other screens are skipped.
        if (!event.tag.equals(getRequestTag()))
            return;
        cancelLoading();
        layRefresh.setRefreshing(false);

        switch (event.type) {
            case GET_EXPERIENCES_SUCCESS:
                if (adapter != null && event.data != null && event.data instanceof ArrayList) {
                    recyclerView.onComplete();
                    // pageIndex was incremented on sending, so 2 means page 1 answered and the
                    // list is replaced; higher values append.
                    if (pageIndex <= 2) {
                        adapter.replaceAll((ArrayList) event.data);
                    } else {
                        adapter.addAll((ArrayList) event.data);
                    }
                }
                break;

            case GET_EXPERIENCES_FAILURE:
                // Undoes the send-time increment so the next load-more asks for the same page
                // again.
                pageIndex--;
                showToast(event.data.toString());
                recyclerView.onComplete();
                break;

            case FOLLOW_SUCCESS:
                // event.data carries the row position. The local isFollow is flipped and only that
                // row is redrawn, so the list is not reloaded. The toast shows even when the row
                // cannot be found.
                if (adapter != null && event.data instanceof Integer) {
                    int position = (int) event.data;
                    if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                        Object obj = adapter.getDatas().get(position).data;
                        if (obj instanceof ExperienceModel) {
                            ExperienceModel _model = (ExperienceModel) obj;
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

    @Override
    public void onEventMainThread(ClickEvent event) {
        switch (event.type) {
            case FOLLOW_EXPERIENCE_BRAND:
                // Only clicks whose view tag is 2 are handled here; a missing or non-Integer tag
                // reads as 0 and is ignored.
                int typePosition = (event.view.getTag() instanceof Integer) ? (int) event.view.getTag() : 0;
                if (typePosition != 2) return;
                if (!UserManager.getInstance().isLogin()) {
                    RouteManager.getInstance().toLogin(this);
                    return;
                }
                if (!(event.data instanceof Integer) || adapter == null) return;
                int position = (int) event.data;
                // The position must index an existing row, or nothing is sent.
                if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                    int userId = UserManager.getInstance().getUserModel().getId();
                    int followUserId = 0;
                    boolean isFollow = false;
                    // The target user and the current follow state come from the row's
                    // ExperienceModel; any other row type leaves 0 and false.
                    Object obj = adapter.getDatas().get(position).data;
                    if (obj instanceof ExperienceModel) {
                        ExperienceModel _model = (ExperienceModel) obj;
                        followUserId = _model.getCreateId();
                        isFollow = _model.isFollow();
                    }

                    if (userId == followUserId) {
                        showToast("不能关注自己~");
                        return;
                    }

                    FollowEngine engine = new FollowEngine(getRequestTag(), position);
                    // Asks for the opposite of the current state, so one button both follows and
                    // unfollows.
                    engine.setParams(userId, followUserId, !isFollow);
                    engine.sendRequest();
                    // The message matches the action requested: cancelling when already followed,
                    // following otherwise.
                    showLoading(isFollow ? "正在取消..." : "正在关注...");
                }
                break;
        }
    }
}
