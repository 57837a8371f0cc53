/*
 * Lists the users the signed-in user follows, page by page, and lets the user follow or unfollow
 * each one. Pages are loaded by the initial call in init, by pull-to-refresh (reset to page 1) and
 * by AutoRecyclerView's load-more, all through GetFollowEngine. Row taps arrive as ClickEvents
 * with an adapter position, which is sent through FollowEngine and returned in FOLLOW_SUCCESS. On
 * success the row is removed from the list. pageIndex is shared by every load path and advances as
 * each request is built.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.MyFollowAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetFollowEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.util.ArrayList;

public class MyFollowActivity extends BaseActivity {

    private AutoRecyclerView recyclerView;
    private MyFollowAdapter adapter;
    private SwipeRefreshLayout layRefresh;


    private UserModel model;
    /**
     * Next page to request. It is post-incremented in getDatas and read by the success handler to
     * decide between replacing and appending.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);

        recyclerView = (AutoRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyFollowActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new MyFollowAdapter());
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
                // Back to page 1, so the coming result replaces the list.
                pageIndex = 1;
                getDatas();
            }
        });

        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "我的关注");
        model = UserManager.getInstance().getUserModel();

        // Loading needs a stored user with a positive id.
        if (model != null && model.getId() > 0) {
            getDatas();
            showLoading("正在加载...");
        }
    }

    private void getDatas() {
        if (model != null && model.getId() > 0) {
            GetFollowEngine engine = new GetFollowEngine(getRequestTag(), GetFollowEngine.Type.MY);
            // Requests the current page, then advances the counter.
            engine.setParams(model.getId(), pageIndex++);
            engine.sendRequest();
        }
    }


    @Override
    public void onEventMainThread(DataEvent e) {
        // Ignores events from other screens' requests.
        if (e.tag.equals(getRequestTag())) {
            cancelLoading();
            layRefresh.setRefreshing(false);

            switch (e.type) {
                case GET_FOLLOW_SUCCESS:
                    if (adapter != null && e.data != null && e.data instanceof ArrayList) {
                        // A value of 2 or less means page 1 was just fetched, so the list is
                        // replaced; for example, after page 2 the value is 3, and the result is
                        // appended.
                        if (pageIndex <= 2) {
                            adapter.replaceAll((ArrayList<UserModel>) e.data);
                        } else {
                            adapter.addAll((ArrayList<UserModel>) e.data);
                        }

                    }
                    break;
                case GET_FOLLOW_FAILURE:
                    // Rolls the counter back so the same page is retried next time.
                    pageIndex--;
                    break;

                case FOLLOW_SUCCESS:

                    // The position returned with the event is bounds-checked, and that row is
                    // removed from the adapter's list whichever follow state was sent.
                    if (adapter != null && e.data instanceof Integer) {
                        int position = (int) e.data;
                        if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                            adapter.getDatas().remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                    }

                    showToast("取消成功");
                    // Returns before onComplete(), which is kept for list loads.
                    return;
                case FOLLOW_FAILURE:
                    showToast(e.data.toString());
                    return;
                default:
                    return;
            }

            // Reached only by the GET_FOLLOW results.
            recyclerView.onComplete();
        }
    }

    @Override
    public void onEventMainThread(ClickEvent e) {
        switch (e.type) {
            case FOLLOW_MY_FOLLOW:
                // Signed-out users are sent to login instead of sending a request.
                if (!UserManager.getInstance().isLogin()) {
                    RouteManager.getInstance().toLogin(MyFollowActivity.this);
                    break;
                }

                if (e.data instanceof Integer && adapter != null) {
                    int position = (int) e.data;
                    if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                        int userId = UserManager.getInstance().getUserModel().getId();
                        UserModel targetUser = adapter.getDatas().get(position);
                        int followUserId = targetUser.getId();

                        boolean isFollow = targetUser.isFollow();

                        // The user's own entry cannot be followed.
                        if (userId == followUserId) {
                            showToast("不能关注自己~");
                            break;
                        }

                        FollowEngine engine = new FollowEngine(getRequestTag(), position);
                        // Sends the inverse of the row's current follow flag, with the row
                        // position carried in the engine for the reply.
                        engine.setParams(userId, followUserId, !isFollow);
                        engine.sendRequest();
                        showLoading(isFollow ? "正在取消..." : "正在关注...");
                    }
                }
                break;
        }
    }
}
