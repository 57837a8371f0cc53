/*
 * Shows one user's profile, first from the UserModel passed in the launching intent and then from
 * a fresh detail request. Below it sits a paged list that switches between four sources:
 * experiences, trials, followed users and fans. Every request goes out under this screen's single
 * request tag, so onEventMainThread tells the answers apart only by event type. The type field
 * remembers which list is showing, so refresh and load-more ask that same source again, while
 * pageIndex is shared by all four sources and holds the next page to request. The follow button
 * sends the opposite of the model's current follow flag and flips that flag locally when the call
 * succeeds.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.UserDetailAdapter;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetExperiencesEngine;
import com.calrizo.maquillage.net.GetFansEngine;
import com.calrizo.maquillage.net.GetFollowEngine;
import com.calrizo.maquillage.net.GetUserDetailEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;
import com.calrizo.maquillage.widget.CircleImageView;

import java.util.ArrayList;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
    private enum Type {
        EXPERIENCE, TRIAL, FOLLOW, FANS
    }

    private CircleImageView ivHead;
    private TextView tvName, tvLevel, tvIntro, tvExperienceCount, tvTrialCount,
            tvFollowCount, tvFansCount;
    private TextView tvFollow;
    private UserDetailAdapter adapter;
    private SwipeRefreshLayout layRefresh;
    private AutoRecyclerView recyclerView;
    private UserModel model;
    /**
     * Next page number to send, not the last one received: getDatas sends pageIndex and then
     * increments it, so after the first request it reads 2.
     */
    private int pageIndex = 1;
    /**
     * Source of the list now shown; stays null when the passed user has no positive id, so refresh
     * and load-more then send nothing.
     */
    private Type type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        ivHead = (CircleImageView) findViewById(R.id.ivHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvLevel = (TextView) findViewById(R.id.tvLevel);
        tvIntro = (TextView) findViewById(R.id.tvIntro);
        tvExperienceCount = (TextView) findViewById(R.id.tvExperienceCount);
        tvTrialCount = (TextView) findViewById(R.id.tvTrialCount);
        tvFollowCount = (TextView) findViewById(R.id.tvFollowCount);
        tvFansCount = (TextView) findViewById(R.id.tvFansCount);

        tvFollow = (TextView) findViewById(R.id.tvFollow);
        tvFollow.setOnClickListener(this);
        findViewById(R.id.layExperience).setOnClickListener(this);
        findViewById(R.id.layTrial).setOnClickListener(this);
        findViewById(R.id.layFollow).setOnClickListener(this);
        findViewById(R.id.layFans).setOnClickListener(this);

        recyclerView = (AutoRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new UserDetailAdapter());
        // Load-more asks the current source for the page held in pageIndex, and the response
        // handler appends it to the list.
        recyclerView.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (type != null) {
                    // no pull-to-refresh until this page is back, so its answer is never taken for page 1
                    layRefresh.setEnabled(false);
                    getDatas(type);
                }
            }
        });

        layRefresh = (SwipeRefreshLayout) findViewById(R.id.layRefresh);
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (type != null) {
                    // Refresh restarts at page 1, which the response handler then treats as a
                    // replacement of the whole list.
                    pageIndex = 1;
                    getDatas(type);
                }
            }
        });
        init();
    }


    private void init() {
        initTitle(R.drawable.ic_back, "用户信息");
        // The caller must put a serializable UserModel under the "data" extra; its fields are
        // shown at once while the fresh copy loads.
        model = (UserModel) getIntent().getExtras().getSerializable("data");
        if (model != null) {
            bindData(model);
            // Ids of zero or less send no request, so only the passed fields are shown and type
            // stays null.
            if (model.getId() > 0) {
                GetUserDetailEngine userDetailEngine = new GetUserDetailEngine(getRequestTag());
                userDetailEngine.setParams(model.getId());
                userDetailEngine.sendRequest();

                // The detail request and the first experiences page are in flight together;
                // whichever answers first closes the loading dialog.
                getDatas(Type.EXPERIENCE);
                showLoading("正在加载...");
            }
        }
    }


    /**
     * Records the chosen source, then sends the request for pageIndex and advances it; each source
     * has its own engine, but all share getRequestTag(), so every answer comes back through
     * onEventMainThread.
     */
    private void getDatas(Type _type) {
        type = _type;
        switch (_type) {
            case EXPERIENCE:
                GetExperiencesEngine getExperiencesEngine = new GetExperiencesEngine(getRequestTag(), GetExperiencesEngine.Type.OTHER_EXPERIENCES);
                getExperiencesEngine.setParamsUser(model.getId(), pageIndex++);
                getExperiencesEngine.sendRequest();
                break;

            case TRIAL:
                // Experiences and trials use the same engine, told apart only by its type
                // argument.
                GetExperiencesEngine getTrialEngine = new GetExperiencesEngine(getRequestTag(), GetExperiencesEngine.Type.OTHER_TRIAL);
                getTrialEngine.setParamsUser(model.getId(), pageIndex++);
                getTrialEngine.sendRequest();
                break;

            case FOLLOW:
                GetFollowEngine getFollowEngine = new GetFollowEngine(getRequestTag(), GetFollowEngine.Type.OTHER);
                getFollowEngine.setParams(model.getId(), pageIndex++);
                getFollowEngine.sendRequest();
                break;

            case FANS:
                GetFansEngine getFansEngine = new GetFansEngine(getRequestTag(), GetFansEngine.Type.OTHER);
                getFansEngine.setParams(model.getId(), pageIndex++);
                getFansEngine.sendRequest();
                break;

            default:
                layRefresh.setRefreshing(false);
                break;
        }
    }


    private void bindData(UserModel user) {
        if (user != null) {
            // The fetched user replaces the model, so later follow and list requests use its id
            // and follow flag.
            model = user;

            Glide.with(this)
                    .load(user.getUrlHead())
                    .error(R.drawable.ic_default_head)
                    .crossFade()
                    .into(ivHead);

            tvName.setText(user.getName());

            final String level = "美妆达人LV" + user.getLevel();
            tvLevel.setText(level);

            tvIntro.setText(user.getIntro());

            tvExperienceCount.setText(String.valueOf(user.getExperienceCount()));
            tvTrialCount.setText(String.valueOf(user.getTrialCount()));
            tvFollowCount.setText(String.valueOf(user.getFollowCount()));
            tvFansCount.setText(String.valueOf(user.getFansCount()));

            // Button text and selected state both come from the follow flag; FOLLOW_SUCCESS
            // repeats these two lines after toggling it.
            tvFollow.setText(model.isFollow() ? "已关注" : "关注TA");
            tvFollow.setSelected(model.isFollow());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFollow:
                if (model != null) {
                    // A user who is not logged in is sent to the login screen instead of
                    // following.
                    if (UserManager.getInstance().isLogin()) {
                        int userId = UserManager.getInstance().getUserModel().getId();
                        int followUserId = model.getId();
                        // Following oneself is refused locally, before any request is sent.
                        if (userId == followUserId) {
                            showToast("不能关注自己~");
                        } else {
                            // The -1 passed here matches the value FOLLOW_SUCCESS checks for in
                            // event.data before it flips the local flag.
                            FollowEngine engine = new FollowEngine(getRequestTag(), -1);
                            // The third argument is the inverse of the current flag: a followed
                            // user is sent false to unfollow, an unfollowed one true.
                            engine.setParams(userId, followUserId, model.isFollow() ? false : true);
                            engine.sendRequest();
                            showLoading(model.isFollow() ? "正在取消..." : "正在关注...");
                        }
                    } else {
                        RouteManager.getInstance().toLogin(this);
                    }
                }
                break;

            case R.id.layExperience:
                // Each tab resets to page 1 even before the id check, so the next list answer
                // replaces the list rather than appending to it.
                pageIndex = 1;
                if (model != null && model.getId() > 0) {
                    getDatas(Type.EXPERIENCE);
                    showLoading("正在加载...");
                }
                break;

            case R.id.layTrial:
                pageIndex = 1;
                if (model != null && model.getId() > 0) {
                    getDatas(Type.TRIAL);
                    showLoading("正在加载...");
                }
                break;

            case R.id.layFollow:
                pageIndex = 1;
                if (model != null && model.getId() > 0) {
                    getDatas(Type.FOLLOW);
                    showLoading("正在加载...");
                }
                break;

            case R.id.layFans:
                pageIndex = 1;
                if (model != null && model.getId() > 0) {
                    getDatas(Type.FANS);
                    showLoading("正在加载...");
                }
                break;
        }
    }


    @Override
    public void onEventMainThread(DataEvent event) {
        // Responses carrying another screen's tag are ignored.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            // Every response for this tag stops both the loading dialog and the refresh spinner,
            // whichever one started the request, and allows a pull again.
            layRefresh.setRefreshing(false);
            layRefresh.setEnabled(true);
            switch (event.type) {
                case GET_USER_SUCCESS:
                    if (event.data != null && event.data instanceof UserModel) {
                        bindData((UserModel) event.data);
                    }
                    break;
                case GET_EXPERIENCES_SUCCESS:
                case GET_FOLLOW_SUCCESS:
                case GET_FANS_SUCCESS:
                    if (adapter != null && event.data != null && event.data instanceof ArrayList) {
                        // A tab click or refresh sends page 1 and leaves pageIndex at 2, so 2 or
                        // less means a first page and replaces the list; a load-more sends page 2,
                        // leaves 3, and appends.
                        if (pageIndex <= 2) {
                            adapter.replaceAll((ArrayList) event.data);
                        } else {
                            adapter.addAll((ArrayList) event.data);
                        }
                        recyclerView.onComplete();
                    }
                    break;

                case GET_USER_FAILURE:
                case GET_EXPERIENCES_FAILURE:
                case GET_FOLLOW_FAILURE:
                case GET_FANS_FAILURE:
                    // a failed list page is asked for again by the next load-more
                    if (event.type != DataEvent.Type.GET_USER_FAILURE) pageIndex--;
                    recyclerView.onComplete();
                    showToast(event.data.toString());
                    break;

                case FOLLOW_SUCCESS:
                    // The local flag toggles only when the reply carries the Integer -1; the
                    // success toast shows either way.
                    if (event.data instanceof Integer && (int) event.data == -1) {
                        if (model != null) {
                            model.setIsFollow(!model.isFollow());
                            tvFollow.setText(model.isFollow() ? "已关注" : "关注TA");
                            tvFollow.setSelected(model.isFollow());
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
}
