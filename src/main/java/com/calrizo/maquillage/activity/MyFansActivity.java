/*
 * Lists the signed-in user's fans page by page and lets the user follow or unfollow each one.
 * Pages are loaded by the initial call in init, by pull-to-refresh (which resets to page 1) and by
 * AutoRecyclerView's load-more. Each load goes through GetFansEngine and returns as a DataEvent.
 * Follow taps arrive as ClickEvents carrying an adapter position. That position is handed to
 * FollowEngine and comes back in FOLLOW_SUCCESS, so the same row can be toggled. All three load
 * paths share pageIndex, which is incremented when a request is built.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.MyFansAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetFansEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.util.ArrayList;

public class MyFansActivity extends BaseActivity {

    private AutoRecyclerView recyclerView;
    private MyFansAdapter adapter;
    private SwipeRefreshLayout layRefresh;

    private UserModel model;
    /**
     * Next page to request. getDatas post-increments it, so after page 1 is requested it reads 2;
     * the success handler uses this to tell a first page from later ones.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);

        recyclerView = (AutoRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyFansActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new MyFansAdapter());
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
                // Resetting to 1 makes the next result replace the list instead of being appended.
                pageIndex = 1;
                getDatas();
            }
        });

        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "我的粉丝");
        model = UserManager.getInstance().getUserModel();

        // Nothing loads unless a user model with a positive id exists.
        if (model != null && model.getId() > 0) {
            getDatas();
            showLoading("正在加载...");
        }
    }

    private void getDatas() {
        if (model != null && model.getId() > 0) {
            GetFansEngine engine = new GetFansEngine(getRequestTag(), GetFansEngine.Type.MY);
            // Sends the current page number, then advances it.
            engine.setParams(model.getId(), pageIndex++);
            engine.sendRequest();
        }
    }

    @Override
    public void onEventMainThread(DataEvent e) {
        if (e.tag.equals(getRequestTag())) {
            cancelLoading();
            layRefresh.setRefreshing(false);

            switch (e.type) {
                case GET_FANS_SUCCESS:
                    if (adapter != null && e.data != null && e.data instanceof ArrayList) {
                        // A value of 2 or less means page 1 was just requested (1 becomes 2), so
                        // the list is replaced. A request for page 2 leaves 3, and that result is
                        // appended.
                        if (pageIndex <= 2) {
                            adapter.replaceAll((ArrayList<UserModel>) e.data);
                        } else {
                            adapter.addAll((ArrayList<UserModel>) e.data);
                        }

                    }
                    break;
                case GET_FANS_FAILURE:
                    // Undoes the increment so the failed page is requested again on the next load.
                    pageIndex--;
                    break;

                case FOLLOW_SUCCESS:

                    // data is the row position that was given to FollowEngine. After a bounds
                    // check against the current list, that row's follow flag is flipped locally
                    // instead of reloading.
                    if (adapter != null && e.data instanceof Integer) {
                        int position = (int) e.data;
                        if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                            UserModel user = adapter.getDatas().get(position);
                            user.setIsFollow(!user.isFollow());
                            adapter.notifyItemChanged(position);
                        }
                    }

                    showToast("操作成功");
                    // Returns instead of breaking, so follow results skip
                    // recyclerView.onComplete(); only list loads reach it.
                    return;
                case FOLLOW_FAILURE:
                    showToast(e.data.toString());
                    return;
                default:
                    return;
            }

            // Reached only after GET_FANS_SUCCESS or GET_FANS_FAILURE.
            recyclerView.onComplete();
        }
    }

    @Override
    public void onEventMainThread(ClickEvent e) {
        switch (e.type) {
            case FOLLOW_MY_FANS:
                // When not signed in, the user is sent to login and nothing is requested.
                if (!UserManager.getInstance().isLogin()) {
                    RouteManager.getInstance().toLogin(MyFansActivity.this);
                    break;
                }


                if (e.data instanceof Integer && adapter != null) {
                    int position = (int) e.data;
                    if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                        int userId = UserManager.getInstance().getUserModel().getId();
                        UserModel targetUser = adapter.getDatas().get(position);
                        int followUserId = targetUser.getId();

                        boolean isFollow = targetUser.isFollow();

                        // A tap on the user's own row is refused with a toast.
                        if (userId == followUserId) {
                            showToast("不能关注自己~");
                            break;
                        }

                        FollowEngine engine = new FollowEngine(getRequestTag(), position);
                        // Requests the opposite of the row's current follow state. The position
                        // travels with the request so the response can identify the row.
                        engine.setParams(userId, followUserId, !isFollow);
                        engine.sendRequest();
                        showLoading(isFollow ? "正在取消..." : "正在关注...");
                    }
                }
                break;
        }
    }
}
