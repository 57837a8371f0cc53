/*
 * Shows a brand's goods as a paged list that three spinners filter: big category, mid/small
 * category and effect. The screen first requests the filter labels. bindData fills the spinners
 * from them and loads page 1. Later, onItemSelected and filter turn each spinner choice into an id
 * kept in a spinner tag. getData reads those tags to build each page request. Responses come back
 * through onEventMainThread, which matches them by request tag and uses pageIndex to decide
 * whether to replace the list or append to it.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.BrandGoodsAdapter;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.LabelModel;
import com.calrizo.maquillage.net.GetBrandGoodsEngine;
import com.calrizo.maquillage.net.GetBrandGoodsLabelsEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

//品牌单品
public class BrandGoodsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private Spinner spClassifyB;                                //大分类spinner
    private Spinner spClassifyM;                                //中/小分类spinner
    private Spinner spEffect;                                   //功效spinner
    private AutoRecyclerView recyclerView;                      //列表
    private SwipeRefreshLayout layRefresh;                      //下拉刷新
    private BrandGoodsAdapter adapter;                          //适配器
    private BrandModel model;                                   //品牌实体

    /**
     * This is the next page to request, not the last one shown: getData sends it and then
     * increments it, so once page 1 is sent it reads 2.
     */
    private int pageIndex = 1;                                  //当前页数

    /**
     * Index-aligned with the big-category spinner's items, so a selected position maps straight to
     * a label; it stays null until the label request succeeds.
     */
    private ArrayList<LabelModel> classifyBigArray;             //品牌分类
    /**
     * Children of the chosen big category, index-aligned with spClassifyM's items.
     */
    private ArrayList<LabelModel> classifySmallArray;           //品牌分类
    private ArrayList<LabelModel> effectArray;                  //品牌功效

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_goods);

        spClassifyB = (Spinner) findViewById(R.id.spClassifyB);
        spClassifyM = (Spinner) findViewById(R.id.spClassifyM);
        spEffect = (Spinner) findViewById(R.id.spEffect);

        recyclerView = (AutoRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new BrandGoodsAdapter());
        recyclerView.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from pageIndex, which already points at the following page.
                getData();
            }
        });

        layRefresh = (SwipeRefreshLayout) findViewById(R.id.layRefresh);
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the answer count as page 1, so it replaces the list.
                pageIndex = 1;
                getData();
            }
        });

        spClassifyB.setOnItemSelectedListener(this);
        spClassifyM.setOnItemSelectedListener(this);
        spEffect.setOnItemSelectedListener(this);

        init();
    }

    //初始化
    private void init() {
        initTitle(R.drawable.ic_back, "品牌单品");

        // Extras must be present; getData does nothing while the brand is null or its id is not
        // positive.
        model = (BrandModel) getIntent().getExtras().getSerializable("data");

        // The placeholder items fire selections before any labels exist, and onItemSelected
        // ignores these because the label lists are still null.
        spClassifyB.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, new String[]{"全部"}));
        spClassifyM.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, new String[]{"全部"}));
        spEffect.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, new String[]{"全部"}));
        // The answer reaches onEventMainThread and then bindData, which starts the first goods
        // load.
        new GetBrandGoodsLabelsEngine(getRequestTag()).sendRequest();
        showLoading("正在加载...");
    }

    //绑定数据
    private void bindData(HashMap<Integer, ArrayList<LabelModel>> hashMap) {
        // Key 1 holds big categories, each of which may have children; key 2 holds effects. A
        // missing key leaves that spinner on its placeholder.
        if (hashMap != null) {
            if (hashMap != null && hashMap.containsKey(1) && hashMap.get(1) != null) {
                classifyBigArray = hashMap.get(1);
                ArrayList<String> classify = new ArrayList<>();
                for (LabelModel model : classifyBigArray) {
                    classify.add(model.getName());
                }
                spClassifyB.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, classify));
                spClassifyM.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, new String[]{"全部"}));
            }

            if (hashMap != null && hashMap.containsKey(2) && hashMap.get(2) != null) {

                effectArray = hashMap.get(2);
                ArrayList<String> effect = new ArrayList<>();
                for (LabelModel model : effectArray) {
                    effect.add(model.getName());
                }
                spEffect.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, effect));
            }

            // Page 1 loads even when neither key is present, with no filters set.
            pageIndex = 1;
            getData();
        }
    }

    //获取品牌单品
    private void getData() {
        if (model == null || model.getId() <= 0) return;

        // Filter ids live in spinner tags, and a missing tag means 0. The mid spinner also writes
        // into spClassifyB's tag, so classifyId is whichever category level was chosen last.
        int classifyId = spClassifyB.getTag() != null && spClassifyB.getTag() instanceof Integer ? (int) spClassifyB.getTag() : 0;
        int effectId = spEffect.getTag() != null && spEffect.getTag() instanceof Integer ? (int) spEffect.getTag() : 0;

        GetBrandGoodsEngine engine = new GetBrandGoodsEngine(getRequestTag());
        engine.setParams(model.getId(), classifyId, effectId, pageIndex++);
        engine.sendRequest();
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (!event.tag.equals(getRequestTag()))
            return;
        // Both are cleared for every event of this screen, whichever request it answers.
        cancelLoading();
        layRefresh.setRefreshing(false);

        switch (event.type) {
            case GET_BRAND_GOODS_LABELS_SUCCESS:
                if (event.data != null && event.data instanceof HashMap) {
                    bindData((HashMap<Integer, ArrayList<LabelModel>>) event.data);
                }
                break;

            case GET_BRAND_GOODS_SUCCESS:
                if (event.data == null || !(event.data instanceof ArrayList) || adapter == null)
                    return;
                // pageIndex was incremented on sending, so 2 means page 1 just answered and the
                // list is replaced. Example: load-more sends page 2, pageIndex becomes 3, and the
                // result is appended.
                if (pageIndex <= 2) {
                    adapter.replaceAll((ArrayList) event.data);
                } else {
                    adapter.addAll((ArrayList) event.data);
                }
                recyclerView.onComplete();
                break;

            case GET_BRAND_GOODS_FAILURE:
                // This undoes the send-time increment so the next load-more retries the same page.
                // Example: after page 3 is sent, pageIndex is 4; on failure it drops back to 3.
                pageIndex--;
                recyclerView.onComplete();
                showToast(event.data.toString());
                break;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spClassifyB:
                // Positions outside the list, such as the placeholder chosen before labels load,
                // are ignored.
                if (classifyBigArray == null || classifyBigArray.size() <= position) return;
                filter(spClassifyB, classifyBigArray.get(position).getId());

                // A new adapter makes the mid spinner select its first item again, which calls
                // back here; filter only requests when the resulting id differs.
                if (classifyBigArray.get(position).getChild() != null) {
                    classifySmallArray = classifyBigArray.get(position).getChild();
                    ArrayList<String> classify = new ArrayList<>();
                    for (LabelModel model : classifySmallArray) {
                        classify.add(model.getName());
                    }
                    spClassifyM.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, classify));
                } else {
                    spClassifyM.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, new String[]{"全部"}));
                }
                break;

            case R.id.spClassifyM:
                if (classifySmallArray == null || classifySmallArray.size() <= position) return;
                //小分类的id同样存在大分类spinner的tag里，作为分类参数提交
                //中分类的"全部"即整个大分类
                int smallId = classifySmallArray.get(position).getId();
                // A smallId that is not positive falls back to the selected big category's id, so
                // the request covers the whole big category.
                filter(spClassifyB, smallId > 0 ? smallId : classifyBigArray.get(spClassifyB.getSelectedItemPosition()).getId());
                break;

            case R.id.spEffect:
                if (effectArray == null || effectArray.size() <= position) return;
                filter(spEffect, effectArray.get(position).getId());
                break;
        }
    }

    //条件变了才记入tag并从第一页重新加载：重设adapter后spinner会再次选中第一项，条件没变就不再请求
    private void filter(Spinner spinner, int id) {
        // An unchanged id returns early. With no tag yet, an id of 0 counts as unchanged, because
        // getData already sends 0 when a tag is missing.
        if (spinner.getTag() instanceof Integer ? (int) spinner.getTag() == id : id == 0) return;
        spinner.setTag(id);
        //先清空旧列表：否则重新布局时列表末尾会在第一页回来前请求第二页，第一页就被追加到旧列表后面
        adapter.replaceAll(null);
        // The reload starts again from the first page under the new filter.
        pageIndex = 1;
        getData();
        showLoading("正在加载...");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
