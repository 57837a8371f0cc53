/*
 * Runs a two-mode search screen backed by one SearchAdapter in a five-column grid. With no
 * committed query (etSearch's tag null, tab bar hidden) it lists hot words from GetHotWordsEngine.
 * Submitting text or tapping a hot word stores the query in etSearch's tag, shows the
 * goods/experience/user tabs and sends SearchEngine requests. Each tab TextView's tag holds that
 * tab's page counter. getSearchData reads and advances it, and onEventMainThread checks it to
 * choose between replacing and appending results. Follow toggles go through FollowEngine keyed by
 * adapter position, and the matching success event flips the item's follow flag locally.
 */
package com.calrizo.maquillage.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.SearchAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetHotWordsEngine;
import com.calrizo.maquillage.net.SearchEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.util.ArrayList;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Its tag is the committed query; null means hot-word mode, in which paging is blocked.
     */
    private EditText etSearch;
    private TextView tvGoods,tvExperience,tvUser;
    private LinearLayout layTab;
    private AutoRecyclerView recyclerView;
    private SearchAdapter adapter;
    private SwipeRefreshLayout layRefresh;
    /**
     * Currently selected tab, set only through switchTab and passed to every getSearchData call.
     */
    private SearchEngine.Type type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        etSearch = (EditText) findViewById(R.id.etTitleContent);
        layTab = (LinearLayout) findViewById(R.id.layTab);
        tvGoods = (TextView) findViewById(R.id.tvGoods);
        tvExperience = (TextView) findViewById(R.id.tvExperience);
        tvUser = (TextView) findViewById(R.id.tvUser);
        recyclerView = (AutoRecyclerView) findViewById(R.id.recyclerView);
        // Five spans per row. Goods, experience and user rows take all five, and any other view
        // type takes one, so those items sit five to a row.
        GridLayoutManager manager = new GridLayoutManager(this,5);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // full-width rows for these item view types
                switch(adapter.getItemViewType(position)){
                    case ItemModel.ITEM_GOODS:
                    case ItemModel.ITEM_EXPERIENCE:
                    case ItemModel.ITEM_SEARCH_USER:
                        return 5;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The hot-word list (no query committed yet) has no next page.
                if(etSearch.getTag()!=null){
                    // Requests the next page of the current tab; the tab's tag has already moved
                    // past the page last fetched.
                    getSearchData(type);
                }
            }
        });
        recyclerView.setAdapter(adapter = new SearchAdapter());
        layRefresh = (SwipeRefreshLayout) findViewById(R.id.layRefresh);
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeating a search needs both non-empty text and a committed query in the tag;
                // otherwise the hot-word list is reloaded instead, without a query or tabs.
                if(etSearch.getText().toString().trim().length()>0&&etSearch.getTag()!=null){
                    // All three counters restart at 1, so every tab starts over. The response
                    // replaces the list because the counter reads 2 once the request is sent.
                    tvGoods.setTag(1);
                    tvExperience.setTag(1);
                    tvUser.setTag(1);
                    getSearchData(type);
                }else{
                    etSearch.setTag(null);
                    layTab.setVisibility(View.GONE);
                    init();
                }
            }
        });
        tvGoods.setOnClickListener(this);
        tvExperience.setOnClickListener(this);
        tvUser.setOnClickListener(this);
        findViewById(R.id.ivTitleLeft).setOnClickListener(this);
        findViewById(R.id.ivTitleRight).setOnClickListener(this);
        init();
    }

    /**
     * Used on start and on pull-to-refresh in hot-word mode; the result arrives as
     * GET_HOT_WORDS_SUCCESS and replaces the adapter contents.
     */
    private void init(){
        GetHotWordsEngine engine = new GetHotWordsEngine(getRequestTag());
        engine.sendRequest();
        showLoading("正在加载...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvGoods:
                // Tapping the already selected tab does nothing. A new tab restarts at page 1 and
                // is searched only when a query is committed; otherwise it is just marked
                // selected.
                if(!tvGoods.isSelected()){
                    switchTab(SearchEngine.Type.GOODS);
                    if(etSearch.getTag()!=null){
                        tvGoods.setTag(1);
                        getSearchData(type);
                        showLoading("正在搜索...");
                    }
                }
                break;
            case R.id.tvExperience:
                if(!tvExperience.isSelected()){
                    switchTab(SearchEngine.Type.EXPERIENCE);
                    if(etSearch.getTag()!=null){
                        tvExperience.setTag(1);
                        getSearchData(type);
                        showLoading("正在搜索...");
                    }
                }
                break;
            case R.id.tvUser:
                if(!tvUser.isSelected()){
                    switchTab(SearchEngine.Type.USER);
                    if(etSearch.getTag()!=null){
                        tvUser.setTag(1);
                        getSearchData(type);
                        showLoading("正在搜索...");
                    }
                }
                break;
            case R.id.ivTitleLeft:
                finish();
                break;
            case R.id.ivTitleRight:
                // The text is not trimmed, so any non-empty text, even spaces, becomes the
                // committed query.
                String content = etSearch.getText().toString();
                if(content.length()>=1){
                    etSearch.setTag(content);
                    // A hidden tab bar means hot words are showing. The first search switches to
                    // goods, clears the list and reveals the tabs. Otherwise every tab's counter
                    // restarts at 1 and the current tab is searched again.
                    if(layTab.getVisibility()==View.GONE){
                        recyclerView.setBackgroundColor(Color.TRANSPARENT);
                        switchTab(SearchEngine.Type.GOODS);
                        if(adapter!=null){
                            adapter.replaceAll(null);
                        }
                        layTab.setVisibility(View.VISIBLE);
                        tvGoods.setTag(1);
                        getSearchData(type);
                        showLoading("正在搜索...");
                    }else{
                        tvGoods.setTag(1);
                        tvExperience.setTag(1);
                        tvUser.setTag(1);
                        getSearchData(type);
                        showLoading("正在搜索...");
                    }
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Only events with this screen's request tag are handled; each of them ends both the
        // refresh spinner and the loading dialog.
        if (event.tag.equals(getRequestTag())) {
            layRefresh.setRefreshing(false);
            cancelLoading();
            switch (event.type) {
                case GET_HOT_WORDS_SUCCESS:
                    if(adapter!=null){
                        adapter.replaceAll((ArrayList<ItemModel>) event.data);
                    }
                    break;
                case SEARCH_GOODS_SUCCESS:
                    if(adapter!=null){
                        // getSearchData stores the page after the one it sent, so a tag of 2 or
                        // less means page 1 was requested. Tag set to 1: page 1 is sent and the
                        // tag becomes 2, so the list is replaced. The next load-more sends page 2
                        // and leaves 3, so results are appended.
                        if(tvGoods.getTag() instanceof Integer&&(int)tvGoods.getTag()<=2){
                            adapter.replaceAll((ArrayList<ItemModel>) event.data);
                        }else{
                            adapter.addAll((ArrayList<ItemModel>) event.data);
                        }
                    }
                // The success case above has no break and falls into this one, so onComplete runs
                // after success and failure alike.
                case SEARCH_GOODS_FAILURE:
                    recyclerView.onComplete();
                    break;
                case SEARCH_EXPERIENCE_SUCCESS:
                    if(adapter!=null){
                        if(tvExperience.getTag() instanceof Integer&&(int)tvExperience.getTag()<=2){
                            adapter.replaceAll((ArrayList<ItemModel>) event.data);
                        }else{
                            adapter.addAll((ArrayList<ItemModel>) event.data);
                        }
                    }
                case SEARCH_EXPERIENCE_FAILURE:
                    recyclerView.onComplete();
                    break;
                case SEARCH_USER_SUCCESS:
                    if(adapter!=null){
                        if(tvUser.getTag() instanceof Integer&&(int)tvUser.getTag()<=2){
                            adapter.replaceAll((ArrayList<ItemModel>) event.data);
                            // This branch calls onComplete itself and returns, which ends the same
                            // way as falling through.
                            recyclerView.onComplete();
                            return;
                        }else{
                            adapter.addAll((ArrayList<ItemModel>) event.data);
                        }
                    }
                case SEARCH_USER_FAILURE:
                    recyclerView.onComplete();
                    break;
                case FOLLOW_SUCCESS:
                    // event.data is read as the adapter position. The bounds check drops positions
                    // that no longer exist in the current list.
                    if(adapter!=null&&event.data instanceof Integer){
                        int position = (Integer) event.data;
                        if(position>-1&&adapter.getDatas()!=null&&adapter.getDatas().size()>position){
                            Object itemData = adapter.getDatas().get(position).data;
                            if(itemData instanceof ExperienceModel){
                                ExperienceModel model = (ExperienceModel) itemData;
                                // The local flag is flipped instead of reloading, so only this row
                                // is redrawn.
                                model.setIsFollow(!model.isFollow());
                                adapter.notifyItemChanged(position);
                            }else if(itemData instanceof UserModel){
                                UserModel model = (UserModel) itemData;
                                model.setIsFollow(model.isFollow()?false:true);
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
        switch (event.type){
            case HOT_WORD:
                // Hot-word taps act only while the tab bar is hidden, that is, while the hot-word
                // list is showing.
                if(event.data!=null&&layTab.getVisibility()==View.GONE){
                    recyclerView.setBackgroundColor(Color.TRANSPARENT);
                    switchTab(SearchEngine.Type.GOODS);
                    if(adapter!=null){
                        adapter.replaceAll(null);
                    }
                    layTab.setVisibility(View.VISIBLE);
                    etSearch.setText(event.data.toString());
                    etSearch.setTag(event.data);
                    if(etSearch.getTag()!=null){
                        tvGoods.setTag(1);
                        getSearchData(type);
                        showLoading("正在搜索...");
                    }
                }
                break;
            case FOLLOW_SEARCH:
                // Following needs a logged-in user; otherwise the login screen opens and nothing
                // is sent.
                if(!UserManager.getInstance().isLogin()){
                    RouteManager.getInstance().toLogin(this);
                    return;
                }
                if(event.data instanceof Integer){
                    if(adapter!=null){
                        int position = (Integer) event.data;
                        if(position>-1&&adapter.getDatas()!=null&&adapter.getDatas().size()>position){
                            int userId = UserManager.getInstance().getUserModel().getId();
                            int followUserId = 0;
                            boolean isFollow = false;
                            Object itemData = adapter.getDatas().get(position).data;
                            // An experience item follows its creator; a user item follows that
                            // user.
                            if(itemData instanceof ExperienceModel){
                                ExperienceModel model = (ExperienceModel) itemData;
                                followUserId = model.getCreateId();
                                isFollow = model.isFollow();
                            }else if(itemData instanceof UserModel) {
                                UserModel model = (UserModel) itemData;
                                followUserId = model.getId();
                                isFollow = model.isFollow();
                            }
                            // Following oneself is refused before any request is made.
                            if(userId==followUserId){
                                showToast("不能关注自己~");
                                return;
                            }
                            FollowEngine engine = new FollowEngine(getRequestTag(), position);
                            // Sends the opposite of the current state, so the same call both
                            // follows and unfollows.
                            engine.setParams(UserManager.getInstance().getUserModel().getId(),followUserId,!isFollow);
                            engine.sendRequest();
                            showLoading(isFollow?"正在取消...":"正在关注...");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Records the tab in type and marks exactly one tab selected; onClick checks that selection to
     * ignore taps on the active tab.
     */
    private void switchTab(SearchEngine.Type _type){
        type = _type;
        switch(_type){
            case GOODS:
                tvGoods.setSelected(true);
                tvExperience.setSelected(false);
                tvUser.setSelected(false);
                break;
            case EXPERIENCE:
                tvGoods.setSelected(false);
                tvExperience.setSelected(true);
                tvUser.setSelected(false);
                break;
            case USER:
                tvGoods.setSelected(false);
                tvExperience.setSelected(false);
                tvUser.setSelected(true);
                break;
        }
    }

    /**
     * The page defaults to 1 when the tab's tag is not an Integer, and the user id is 0 when
     * logged out. etSearch's tag must be non-null here, since its toString is the query that is
     * sent.
     */
    private void getSearchData(SearchEngine.Type _type){
        int _indexPage = 1;
        // the tab's tag holds the next page to request
        switch(_type){
            case GOODS:
                if(tvGoods.getTag() instanceof Integer){
                    _indexPage = (int) tvGoods.getTag();
                    tvGoods.setTag(_indexPage+1);
                }
                break;
            case EXPERIENCE:
                if(tvExperience.getTag() instanceof Integer){
                    _indexPage = (int) tvExperience.getTag();
                    tvExperience.setTag(_indexPage+1);
                }
                break;
            case USER:
                if(tvUser.getTag() instanceof Integer){
                    _indexPage = (int) tvUser.getTag();
                    tvUser.setTag(_indexPage+1);
                }
                break;
        }
        int _userId = 0;
        if(UserManager.getInstance().isLogin()){
            _userId = UserManager.getInstance().getUserModel().getId();
        }
        SearchEngine engine = new SearchEngine(getRequestTag(),_type);
        engine.setParams(etSearch.getTag().toString(),_userId,_indexPage);
        engine.sendRequest();
    }
}
