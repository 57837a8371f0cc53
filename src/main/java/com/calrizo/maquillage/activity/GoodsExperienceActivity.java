/*
 * Lists usage experiences for one product, a page at a time. The product is read from the Intent
 * under "data" and page 1 is requested on open. Further pages are requested when the list asks to
 * load more, and pull-to-refresh starts again at page 1. Each request uses pageIndex and then
 * increments it, and a failure decrements it back. A response replaces the list when it was for
 * page 1 and is appended otherwise. Follow clicks on rows send a request whose success flips that
 * row's flag.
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
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetExperiencesEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.util.ArrayList;

public class GoodsExperienceActivity extends BaseActivity {
    private GoodsModel model;
    private ExperienceItemAdapter adapter;
    private AutoRecyclerView recyclerView;
    private SwipeRefreshLayout layRefresh;
    /**
     * The number of the next page to request; it is already advanced by the time that page's
     * response arrives.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_item);
        recyclerView = (AutoRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new ExperienceItemAdapter(ExperienceItemAdapter.Type.GOODS));
        recyclerView.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDatas();
            }
        });
        layRefresh = (SwipeRefreshLayout) findViewById(R.id.layRefresh);
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to 1 means the next response is treated as page 1 and replaces the
                // list.
                pageIndex = 1;
                getDatas();
            }
        });
        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "使用心得");
        // Same precondition as the detail screen: a GoodsModel must be under "data", or this line
        // throws.
        model = (GoodsModel) getIntent().getExtras().getSerializable("data");
        // Without a positive id, no request is sent and the list stays empty.
        if (model != null && model.getId() > 0) {
            getDatas();
            showLoading("正在加载...");
        }
    }

    private void getDatas() {
        // The load-more and refresh listeners call this directly, so the id check is repeated
        // here.
        if (model != null && model.getId() > 0) {
            GetExperiencesEngine engine = new GetExperiencesEngine(getRequestTag(), GetExperiencesEngine.Type.BRAND_EXPERIENCES);
            // The post-increment sends the current page and then advances it: after asking for
            // page 1, pageIndex is 2.
            engine.setParamsBrand(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0, model.getId(), 1, pageIndex++);
            engine.sendRequest();
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            // Every matching event stops both the loading dialog and the refresh spinner.
            layRefresh.setRefreshing(false);
            switch (event.type) {
                case GET_EXPERIENCES_SUCCESS:
                    if (adapter != null && event.data != null && event.data instanceof ArrayList) {
                        recyclerView.onComplete();
                        // pageIndex was already incremented, so a value of 2 or less means this
                        // response is for page 1. After a refresh, for example, page 1 is sent,
                        // pageIndex becomes 2 and the list is replaced. The next page's response
                        // sees 3 and is appended.
                        if (pageIndex <= 2)
                            adapter.replaceAll((ArrayList<ItemModel>) event.data);
                        else
                            adapter.addAll((ArrayList<ItemModel>) event.data);
                    }
                    break;
                case GET_EXPERIENCES_FAILURE:
                    // Rolls back the increment so the same page is requested again next time.
                    pageIndex--;
                    showToast(event.data.toString());
                    recyclerView.onComplete();
                    break;
                case FOLLOW_SUCCESS:
                    // event.data is read as the row position; the row's follow flag is inverted
                    // and only that row is redrawn.
                    if (adapter != null && event.data instanceof Integer) {
                        int position = (int) event.data;
                        if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                            Object obj = adapter.getDatas().get(position).data;
                            if (obj instanceof ExperienceModel) {
                                ExperienceModel _model = (ExperienceModel) obj;
                                _model.setIsFollow(_model.isFollow() ? false : true);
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
            case FOLLOW_EXPERIENCE_GOODS:
                // Only a click whose view tag is the Integer 1 is handled; a missing or
                // non-Integer tag counts as 0 and is ignored.
                int typePosition = event.view.getTag() instanceof Integer ? (int) event.view.getTag() : 0;
                if (typePosition == 1) {
                    if (!UserManager.getInstance().isLogin()) {
                        RouteManager.getInstance().toLogin(this);
                        return;
                    }
                    if (event.data instanceof Integer && adapter != null) {
                        int position = (int) event.data;
                        if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                            // followUserId stays 0 when the row's data is not an ExperienceModel;
                            // a match with the current user is refused before any request.
                            int userId = UserManager.getInstance().getUserModel().getId(), followUserId = 0;
                            boolean isFollow = false;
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
                            // Asks for the opposite of the row's current follow state, and the row
                            // position goes with the request.
                            engine.setParams(userId, followUserId, !isFollow);
                            engine.sendRequest();
                            showLoading(isFollow ? "正在取消..." : "正在关注...");
                        }
                    }
                }
                break;
        }
    }
}
