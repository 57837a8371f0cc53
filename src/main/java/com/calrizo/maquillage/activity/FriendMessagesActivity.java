/*
 * Lists friend messages page by page: the first page loads on open, a pull to refresh restarts at
 * page 1, and reaching the end of the list asks for the next page. Both paths share pageIndex, and
 * a response replaces the list only when pageIndex is at most 2 afterward; later pages are
 * appended.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.FriendMessagesAdapter;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.net.GetMessagesEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.util.ArrayList;

public class FriendMessagesActivity extends BaseActivity {
    private SwipeRefreshLayout layRefresh;
    private AutoRecyclerView recyclerView;
    /**
     * Next page to request; getDatas sends it and then increments.
     */
    private int pageIndex = 1;
    private FriendMessagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_messages);

        recyclerView = (AutoRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new FriendMessagesAdapter());
        recyclerView.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // no pull-to-refresh until this page is back, so its answer is never taken for page 1
                layRefresh.setEnabled(false);
                getDatas();
            }
        });

        layRefresh = (SwipeRefreshLayout) findViewById(R.id.layRefresh);
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so that page 1 is sent and its answer replaces the
                // list.
                pageIndex = 1;
                getDatas();
            }
        });

        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "好友消息");
        getDatas();
        // The spinner is started here for the first load, since no pull started it.
        layRefresh.setRefreshing(true);
    }

    private void getDatas() {
        GetMessagesEngine engine = new GetMessagesEngine(getRequestTag(), GetMessagesEngine.Type.FRIEND_LIST);
        engine.setParamsFriendList(pageIndex++);
        engine.sendRequest();
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            // Any response for this screen stops the refresh indicator and allows a pull again.
            layRefresh.setRefreshing(false);
            layRefresh.setEnabled(true);
            switch (event.type) {
                case GET_MESSAGES_SUCCESS:
                    if (adapter != null && event.data != null && event.data instanceof ArrayList) {
                        // After page 1 is sent, pageIndex is 2, so a value of 2 or less means this
                        // answer is the first page.
                        if (pageIndex <= 2) {
                            adapter.replaceAll((ArrayList) event.data);
                        } else {
                            adapter.addAll((ArrayList) event.data);
                        }
                        recyclerView.onComplete();
                    }
                    break;
                case GET_MESSAGES_FAILURE:
                    // Undoes the increment so the same page is requested again next time.
                    pageIndex--;
                    recyclerView.onComplete();
                    break;
            }
        }
    }
}
