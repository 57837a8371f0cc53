/*
 * Guides the user through a step-by-step wizard that publishes an experience article. The steps
 * are entering a title, picking local pictures, editing text for each image, optionally searching
 * for and picking a product, and scoring categories and picking labels. The `step` field decides
 * which panel is visible, what the title bar's right button and `finish()` do, and which adapter
 * the single shared RecyclerView shows. Network engines send requests tagged with
 * `getRequestTag()`, and `onEventMainThread` handles only results carrying that tag. Publishing is
 * a chain: `uploadImg` writes upright PNG copies on a background thread, then `sendExperience`
 * uploads one image per round trip, each upload event starts the next, and the article request
 * goes out after the last image.
 */
package com.calrizo.maquillage.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.GoodsSelectAdapter;
import com.calrizo.maquillage.adapter.ImageEditAdapter;
import com.calrizo.maquillage.adapter.PictureAdapter;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.LabelModel;
import com.calrizo.maquillage.net.AddExperienceEngine;
import com.calrizo.maquillage.net.GetLabelsEngine;
import com.calrizo.maquillage.net.GetScoreLabelsEngine;
import com.calrizo.maquillage.net.SearchGoodsEngine;
import com.calrizo.maquillage.net.UploadFileEngine;
import com.calrizo.maquillage.utils.ImageDispose;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布文章
 */
public class AddExperienceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wizard order. `finish()` walks back through it and `onClickTitleRight` walks forward. GOODS
     * is skipped when the intent already supplied a product with an id of 1 or more.
     */
    private enum Step {
        TITLE, PICTURE, EDIT, GOODS, SCORE, COMPLETE
    }

    /**
     * Number of label cells per row that `initLabelView` builds.
     */
    private static final int COLUMN = 4;

    /**
     * Article type passed to `AddExperienceEngine` when publishing; `init` falls back to
     * EXPERIENCE when the extra is absent.
     */
    private AddExperienceEngine.Type type;

    private LinearLayout layTitle;
    private LinearLayout layGoods;
    private NestedScrollView scoreContainer;
    private FrameLayout layComplete;
    private TableLayout layClassify;
    private LinearLayout layLabel;
    private EditText etTitle;
    private EditText etTitleContent;
    private RatingBar rbScore;
    private TextView tvAverage;
    private FrameLayout laySearch;
    private AutoRecyclerView recyclerView;
    private SwipeRefreshLayout layRefresh;

    /**
     * Keyed by score row index, with that row's rating as the value. Each row's listener seeds it
     * with 5 when created, and the total score is the mean of all values.
     */
    private HashMap<Integer, Float> hmScore = new HashMap<>();  // 打分
    /**
     * Keyed by index into `labelModels`; true means selected. A missing key counts as unselected,
     * and the map is cleared whenever the label views are rebuilt.
     */
    private HashMap<Integer, Boolean> hmLabel = new HashMap<>();  // 已经选择的标签
    private ArrayList<LabelModel> labelModels;  // 标签列表
    private PictureAdapter pictureAdapter;
    private ImageEditAdapter imageEditAdapter;
    private ExperienceModel experienceModel = new ExperienceModel();
    private GoodsSelectAdapter goodsSelectAdapter;

    private Step step;
    /**
     * Product the article is linked to, either from the intent or chosen in the GOODS step. Its id
     * is used for the label requests and for publishing.
     */
    private GoodsModel selectGoods;
    /**
     * True when no usable product came in with the intent. It decides whether the GOODS step is
     * part of the flow, both forward and back.
     */
    private boolean isNeedSearch;
    /**
     * One String array per selected picture, taken from the edit adapter. Slot 0 first gets the
     * local PNG path, or null if processing failed, and is then overwritten with whatever the
     * upload event returns in `data[1]`.
     */
    private ArrayList<String[]> imageTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_experience);
        layTitle = (LinearLayout) findViewById(R.id.layTitle);
        layGoods = (LinearLayout) findViewById(R.id.layGoods);
        scoreContainer = (NestedScrollView) findViewById(R.id.scoreContainer);
        layClassify = (TableLayout) findViewById(R.id.layClassify);
        layLabel = (LinearLayout) findViewById(R.id.layLabel);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etTitleContent = (EditText) findViewById(R.id.etTitleContent);
        rbScore = (RatingBar) findViewById(R.id.rbScore);
        tvAverage = (TextView) findViewById(R.id.tvAverage);
        laySearch = (FrameLayout) findViewById(R.id.laySearch);
        layComplete = (FrameLayout) findViewById(R.id.layComplete);
        recyclerView = (AutoRecyclerView) findViewById(R.id.recyclerView);
        // Three-column grid. The span lookup reads `step` at layout time, so pictures sit three to
        // a row while EDIT and GOODS items take the full width.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (step) {
                    case GOODS:
                    case EDIT:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // Paging applies only to the product search. `getGoodsDatas` requests the page number
        // stored in `laySearch`'s tag.
        recyclerView.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (step == Step.GOODS)
                    getGoodsDatas();
            }
        });
        layRefresh = (SwipeRefreshLayout) findViewById(R.id.layRefresh);
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (step == Step.GOODS) {
                    // Resets paging to page 1. Because that response arrives while the tag holds
                    // 2, the event handler replaces the list instead of appending to it.
                    laySearch.setTag(Integer.valueOf(1));
                    getGoodsDatas();
                } else
                    layRefresh.setRefreshing(false);
            }
        });
        laySearch.setOnClickListener(this);
        findViewById(R.id.tvToHome).setOnClickListener(this);
        findViewById(R.id.tvToExperience).setOnClickListener(this);
        init();
    }

    private void init() {
        type = (AddExperienceEngine.Type) getIntent().getExtras().getSerializable("type");
        if (type == null) type = AddExperienceEngine.Type.EXPERIENCE;
        selectGoods = (GoodsModel) getIntent().getExtras().getSerializable("data");
        // A product whose id is below 1 counts as no product. Only then is the goods adapter
        // created; otherwise `goodsSelectAdapter` stays null.
        isNeedSearch = selectGoods == null || selectGoods.getId() < 1;
        if (isNeedSearch) {
            goodsSelectAdapter = new GoodsSelectAdapter();
        }
        // Every launch starts at the title step, which also sets up the panel visibility.
        switchStep(Step.TITLE);
    }

    /**
     * The query is read from `etTitleContent`'s tag, not from its text, so load-more keeps using
     * the last submitted query even if the field was edited since. The page number is read from
     * `laySearch`'s tag (1 if unset) and the tag is advanced before the request is sent. With no
     * query or an empty one, the method only stops the refresh spinner.
     */
    private void getGoodsDatas() {
        if (etTitleContent.getTag() != null) {
            String content = etTitleContent.getTag().toString().trim();
            if (content.length() > 0) {
                int _pageIndex = 1;
                if (laySearch.getTag() instanceof Integer)
                    _pageIndex = (int) laySearch.getTag();
                laySearch.setTag(_pageIndex + 1);
                SearchGoodsEngine engine = new SearchGoodsEngine(getRequestTag());
                engine.setParams(content, _pageIndex);
                engine.sendRequest();
                return;
            }
        }
        layRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.laySearch:
                // Stores a snapshot of the typed text as the query and restarts at page 1.
                etTitleContent.setTag(etTitleContent.getText().toString().trim());
                laySearch.setTag(Integer.valueOf(1));
                getGoodsDatas();
                // The loading dialog is shown only for a non-empty query, because `getGoodsDatas`
                // sends nothing otherwise.
                if (etTitleContent.getTag().toString().length() > 0)
                    showLoading("正在搜索...");
                break;
            case R.id.tvToHome:  // 返回首页
                RouteManager.getInstance().toMain(this, MainActivity.Type.HOME);
                finish();
                break;
            case R.id.tvToExperience:  // 查看文章
                RouteManager.getInstance().toExperienceDetaill(this, experienceModel);
                finish();
                break;
        }
    }

    @Override
    public void onEventMainThread(final DataEvent event) {
        // Events raised for other screens' requests carry a different tag and are ignored. Any
        // matching event stops the refresh spinner.
        if (event.tag.equals(getRequestTag())) {
            layRefresh.setRefreshing(false);
            switch (event.type) {
                case SEARCH_GOODS_SUCCESS:  // 搜索商品
                    cancelLoading();
                    if (event.data != null && event.data instanceof ArrayList) {
                        // The tag already holds the next page. After a page-1 request it is 2, so
                        // results replace the list. After the load-more request for page 2 it is
                        // 3, so results are appended.
                        if (laySearch.getTag() instanceof Integer && (int) laySearch.getTag() > 2) {  // 大于2页追加不替换
                            goodsSelectAdapter.addAll((ArrayList<GoodsModel>) event.data);
                        } else {
                            goodsSelectAdapter.replaceAll((ArrayList<GoodsModel>) event.data);
                        }
                    } else {
                        showToast("没有相关的数据~");
                    }
                    recyclerView.onComplete();
                    break;
                case SEARCH_GOODS_FAILURE:  // 搜索商品
                    recyclerView.onComplete();
                    cancelLoading();
                    showToast(event.data.toString());
                    break;
                case GET_SCORE_LABELS_SUCCESS:  // 获取打分标签
                    cancelLoading();
                    initScoreView((ArrayList<LabelModel>) event.data);
                    break;
                case GET_SCORE_LABELS_FAILURE:  // 获取打分标签
                    cancelLoading();
                    break;
                case GET_LABELS_SUCCESS:  // 获取产品标签
                    cancelLoading();
                    initLabelView((ArrayList<LabelModel>) event.data, COLUMN);
                    break;
                case GET_LABELS_FAILURE:  // 获取产品标签
                    cancelLoading();
                    break;
                case UPLOAD_FILE_SUCCESS:  // 上传图片
                case UPLOAD_FILE_FAILURE:  // 上传图片
                    // `data[0]` is the imageTexts index given to `UploadFileEngine`, and `data[1]`
                    // is stored in that entry's slot 0. Success and failure both advance to the
                    // next index, so a failed upload does not stop the chain.
                    Object[] data = (Object[]) event.data;
                    int _index = (int) data[0];
                    if (_index < imageTexts.size()) {
                        imageTexts.get(_index)[0] = (String) data[1];
                        _index++;
                        sendExperience(_index);
                    }
                    break;
                case ADD_EXPERIENCE_SUCCESS:  // 发布文章
                    // The returned id is stored so the "view article" button can open the new
                    // article.
                    if (event.data != null && event.data instanceof Integer)
                        experienceModel.setId((int) event.data);
                    cancelLoading();
                    switchStep(Step.COMPLETE);
                    break;
                case ADD_EXPERIENCE_FAILURE:  // 发布文章
                    cancelLoading();
                    showToast(event.data.toString());
                    break;
            }
        }
    }


    /**
     * Pull-to-refresh is disabled first and re-enabled only for GOODS. PICTURE reuses an existing
     * picture adapter so earlier selections survive going back, and scans the device only the
     * first time. EDIT builds a new ImageEditAdapter from the current selections each time it is
     * entered.
     */
    private void switchStep(Step step) {
        layRefresh.setEnabled(false);
        this.step = step;
        switch (step) {
            case TITLE:
                initTitle(R.drawable.ic_back, "发布文章", "下一步");
                layTitle.setVisibility(View.VISIBLE);
                layRefresh.setVisibility(View.GONE);
                layGoods.setVisibility(View.GONE);
                scoreContainer.setVisibility(View.GONE);
                layComplete.setVisibility(View.GONE);
                break;
            case PICTURE:
                initTitle("上一步", "选择图片", "下一步");
                layTitle.setVisibility(View.GONE);
                layRefresh.setVisibility(View.VISIBLE);
                layGoods.setVisibility(View.GONE);
                scoreContainer.setVisibility(View.GONE);
                layComplete.setVisibility(View.GONE);
                if (pictureAdapter != null) {
                    recyclerView.setAdapter(pictureAdapter);
                } else
                    getNativePicture();
                break;
            case EDIT:
                initTitle("上一步", "发布文章", "下一步");
                layTitle.setVisibility(View.GONE);
                layRefresh.setVisibility(View.VISIBLE);
                layGoods.setVisibility(View.GONE);
                scoreContainer.setVisibility(View.GONE);
                layComplete.setVisibility(View.GONE);
                // `pictureAdapter` is non-null here because the PICTURE step's next button
                // requires at least one selected picture.
                imageEditAdapter = new ImageEditAdapter(pictureAdapter.getSelects());
                recyclerView.setAdapter(imageEditAdapter);
                break;
            case GOODS:
                layRefresh.setEnabled(true);
                initTitle("上一步", "发布文章", "下一步");
                layTitle.setVisibility(View.GONE);
                layRefresh.setVisibility(View.VISIBLE);
                layGoods.setVisibility(View.VISIBLE);
                scoreContainer.setVisibility(View.GONE);
                layComplete.setVisibility(View.GONE);
                recyclerView.setAdapter(goodsSelectAdapter);
                // The first visit runs a search automatically, using the article title as the
                // query. Later visits keep the earlier query and results.
                if (etTitleContent.getTag() == null) {
                    etTitleContent.setTag(etTitle.getText().toString().trim());
                    laySearch.setTag(Integer.valueOf(1));
                    getGoodsDatas();
                    showLoading("正在搜索...");
                }
                break;
            case SCORE:
                initTitle("上一步", "发布文章", "完成");
                layTitle.setVisibility(View.GONE);
                layRefresh.setVisibility(View.GONE);
                layGoods.setVisibility(View.GONE);
                scoreContainer.setVisibility(View.VISIBLE);
                layComplete.setVisibility(View.GONE);
                break;
            case COMPLETE:
                initTitle("上一步", "发布文章", "完成");
                layTitle.setVisibility(View.GONE);
                layRefresh.setVisibility(View.GONE);
                layGoods.setVisibility(View.GONE);
                scoreContainer.setVisibility(View.GONE);
                layComplete.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Back navigation (the default back press calls `finish()`) moves to the previous step. The
     * activity only closes from TITLE or COMPLETE. That is why the COMPLETE buttons can call
     * `finish()` to leave.
     */
    @Override
    public void finish() {
        switch (step) {
            case TITLE:
                super.finish();
                break;
            case PICTURE:
                switchStep(Step.TITLE);
                break;
            case EDIT:
                switchStep(Step.PICTURE);
                break;
            case GOODS:
                switchStep(Step.EDIT);
                break;
            case SCORE:
                // Goes back to GOODS only when the search step was part of the forward path.
                if (isNeedSearch)
                    switchStep(Step.GOODS);
                else
                    switchStep(Step.EDIT);
                break;
            case COMPLETE:
                super.finish();
                break;
        }
    }

    @Override
    protected void onClickTitleRight(View v) {
        switch (step) {
            case TITLE:
                // An empty title is rejected with a toast. `sendExperience` later reads the title
                // from `etTitle` again rather than from the model.
                String title = etTitle.getText().toString().trim();
                if (title.length() > 0) {
                    experienceModel.setTitle(title);
                    switchStep(Step.PICTURE);
                } else
                    showToast("文章的标题不能为空哦~");
                break;
            case PICTURE:
                // `pictureAdapter` stays null while the background scan is still running, so
                // moving on is blocked until it finishes.
                if (pictureAdapter != null && pictureAdapter.getSelects().size() > 0)
                    switchStep(Step.EDIT);
                else
                    showToast("还没有选择图片~");
                break;
            case EDIT:
                if (isNeedSearch)
                    switchStep(Step.GOODS);
                else {
                    switchStep(Step.SCORE);

                    // Score labels and product labels are requested in parallel with the same tag.
                    // Each result fills its own view and cancels the loading dialog independently.
                    GetScoreLabelsEngine scoreLabelsEngine = new GetScoreLabelsEngine(getRequestTag());
                    scoreLabelsEngine.setParams(selectGoods.getId());
                    scoreLabelsEngine.sendRequest();

                    GetLabelsEngine engine = new GetLabelsEngine(getRequestTag(), GetLabelsEngine.Type.ADD_EXPERIENCE);
                    engine.setParamsAddExperience(selectGoods.getId());
                    engine.sendRequest();

                    showLoading("正在加载");
                }
                break;
            case GOODS:
                if (goodsSelectAdapter != null) {
                    // `getSelects` yields the chosen product or null. With no product, or no
                    // adapter at all, control falls through to the toast.
                    selectGoods = goodsSelectAdapter.getSelects();
                    if (selectGoods != null) {
                        switchStep(Step.SCORE);

                        GetScoreLabelsEngine scoreLabelsEngine = new GetScoreLabelsEngine(getRequestTag());
                        scoreLabelsEngine.setParams(selectGoods.getId());
                        scoreLabelsEngine.sendRequest();

                        GetLabelsEngine engine = new GetLabelsEngine(getRequestTag(), GetLabelsEngine.Type.ADD_EXPERIENCE);
                        engine.setParamsAddExperience(selectGoods.getId());
                        engine.sendRequest();

                        showLoading("正在加载");
                        return;
                    }
                }
                showToast("还没有选择关联的产品~");
                break;
            case SCORE:
                experienceModel.setGoodsModel(selectGoods);
                // Publishing needs at least one selected label and a logged-in user. Otherwise the
                // screen stays on SCORE, so the user can press again after logging in.
                if (getSelectLabel() != null && getSelectLabel().size() > 0) {
                    if (UserManager.getInstance().isLogin()) {
                        uploadImg();
                        showLoading("正在处理图片...");
                    } else
                        RouteManager.getInstance().toLogin(this);
                } else
                    showToast("请选择产品标签");
                break;
            case COMPLETE:
                super.finish();
                break;
        }
    }

    /**
     * Runs on a background thread. It empties the app's image cache directory, queries MediaStore
     * for jpg, jpeg and png images ordered by DATE_MODIFIED (ascending, the SQL default), and
     * collects their file paths. The UI thread then installs a new PictureAdapter only if the user
     * is still on PICTURE. If the user has left, `pictureAdapter` stays null and the next visit
     * scans again.
     */
    private void getNativePicture() {
        showLoading("正在扫描本地图片...");
        new Thread(new Runnable() {
            @Override
            public void run() {

                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/calrizo/image/";
                File fileDir = new File(dirPath);
                // Creates the cache directory if needed and deletes PNG copies left by an earlier
                // publish attempt.
                boolean exists = fileDir.exists() || fileDir.mkdirs();
                if (exists) {
                    File[] childFile = fileDir.listFiles();
                    for (File f : childFile) {
                        f.delete();
                    }
                }


                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // 照片的URi
                ContentResolver mContentResolver = getContentResolver();
                //只查询jpg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpg", "image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED); // 根据最后编辑时间排序
                if (mCursor != null) {
                    final ArrayList<String> paths = new ArrayList<>();
                    while (mCursor.moveToNext()) {
                        // 图片的路径
                        String path = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        // Rows without a file path are skipped.
                        if (path != null && path.length() > 0) {
                            paths.add(path);
                        }
                    }
                    mCursor.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelLoading();
                            if (step == Step.PICTURE) {
                                recyclerView.setAdapter(pictureAdapter = new PictureAdapter());
                                pictureAdapter.replaceAll(paths);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    // 获取已选择的标签
    private ArrayList<LabelModel> getSelectLabel() {
        if (labelModels != null && labelModels.size() > 0) {
            ArrayList<LabelModel> list = new ArrayList<>();
            int size = labelModels.size();
            // hmLabel is keyed by position in labelModels and cleared when the labels are rebuilt.
            // Keys that fall outside the current list are ignored. Because hmLabel is a
            // HashMap, the returned order is not guaranteed to match the on-screen order. Returns
            // null when nothing is selected.
            for (Map.Entry<Integer, Boolean> entry : hmLabel.entrySet()) {
                int index = entry.getKey();
                if (index < size && entry.getValue()) {
                    list.add(labelModels.get(index));
                }
            }
            if (list.size() > 0)
                return list;
        }
        return null;
    }

    // 初始化评分标签视图
    private void initScoreView(ArrayList<LabelModel> list) {
        // Clears earlier rows and scores, then shows a total of 5.0 and stores 5 in the tag, so
        // publishing sends 5 when no rating is changed. With an empty or null list no rows are
        // added and the total text and tag are left untouched.
        layClassify.removeAllViews();
        hmScore.clear();
        if (list != null && list.size() > 0) {

            String str = "总分：" + "5.0" + "分";
            tvAverage.setText(str);
            tvAverage.setTag(Float.valueOf(5));

            int size = list.size();
            for (int i = 0; i < size; i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_score, layClassify, false);

                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                TextView tvScore = (TextView) itemView.findViewById(R.id.tvScore);
                RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);

                // The listener's constructor sets the row's text to 5 points and seeds `hmScore`
                // for index i. It does not set the RatingBar's own value.
                ratingBar.setOnRatingBarChangeListener(new OnScoreChangeListener(i, tvScore));

                tvName.setText(list.get(i).getName());
                layClassify.addView(itemView);
            }
        }
    }

    // 初始化标签
    private void initLabelView(ArrayList<LabelModel> list, int column) {
        // `hmLabel` must be cleared because its keys are positions in the list being replaced.
        labelModels = list;
        hmLabel.clear();
        layLabel.removeAllViews();
        if (list != null) {

            // Margin is a quarter of the container's left padding. Width is one column share minus
            // both margins. If the layout has not been measured yet, the screen width stands in
            // for the container's.
            int margin = layLabel.getPaddingLeft() / 4;
            if (margin < 0) margin = 4;
            int width = layLabel.getMeasuredWidth() / column - margin * 2;
            if (width <= 0) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                width = wm.getDefaultDisplay().getWidth() / column - margin * 2;
            }

            // Rows are padded to full width with invisible cells. For example, 10 labels with
            // column 4 give 3 groups and a count of 10 + 2 = 12, so cells 10 and 11 are invisible
            // placeholders. Under weight 1, the two real labels in the last row then keep the same
            // width as those above.
            int size = list.size();
            int group;
            int count = size;
            if (size % column == 0) {
                group = size / column;
            } else {
                group = size / column + 1;
                count += column - size % column;
            }
            for (int i = 0; i < group; i++) {
                LinearLayout linear = new LinearLayout(this);
                linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linear.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = i * column; j < (i + 1) * column; j++) {
                    if (j < count) {
                        TextView tv = new TextView(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 1.0f;
                        params.setMargins(margin, margin, margin, margin);
                        tv.setLayoutParams(params);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        tv.setBackgroundResource(R.drawable.bg_label);
                        tv.setMinWidth(width);
                        tv.setTextSize(14);
                        tv.setSingleLine();
                        tv.setPadding(margin, margin, margin, margin);
                        tv.setSelected(false);
                        // INVISIBLE, unlike GONE, still takes up space, which keeps the columns
                        // aligned.
                        if (j >= size) {
                            tv.setVisibility(View.INVISIBLE);
                            linear.addView(tv);
                        } else {
                            tv.setText(list.get(j).getName());
                            // The listener gets j, the index into `list`, which matches the keys
                            // that `hmLabel` and `getSelectLabel` use.
                            tv.setOnClickListener(new OnClickLabelListener(j));
                            linear.addView(tv);
                        }
                    }
                }
                layLabel.addView(linear);
            }
        }
    }


    // 评分监听
    private class OnScoreChangeListener implements RatingBar.OnRatingBarChangeListener {

        int position;
        TextView tvScore;

        /**
         * Each row starts at 5 points, so the average counts rows the user never touched as 5.
         */
        OnScoreChangeListener(int position, TextView tvScore) {
            this.position = position;
            this.tvScore = tvScore;
            tvScore.setText("5分");
            hmScore.put(position, 5f);
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Recomputes the mean over every row. For example, 3 rows rated 5, 4 and 3 give 12 / 3
            // = 4.0, shown as "总分：4.0分" and stored as the Float tag that `sendExperience` sends.
            // The map holds at least this row, so the division is never by zero.
            hmScore.put(position, rating);
            String score = rating + "分";
            tvScore.setText(score);

            float total = 0;
            for (Map.Entry<Integer, Float> entry : hmScore.entrySet()) {
                total += entry.getValue();
            }
            float average = total / hmScore.size();
            rbScore.setRating(average);
            String str = "总分：" + String.format("%.1f", average) + "分";
            tvAverage.setText(str);
            tvAverage.setTag(average);
        }
    }

    // 点击标签监听
    private class OnClickLabelListener implements View.OnClickListener {

        int position;

        OnClickLabelListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Toggles the selection. A missing key counts as unselected, and the text color
            // switches between the primary color and white to match.
            if (hmLabel.containsKey(position) && hmLabel.get(position)) {
                v.setSelected(false);
                hmLabel.put(position, false);
                if (v instanceof TextView)
                    ((TextView) v).setTextColor(ContextCompat.getColor(AddExperienceActivity.this, R.color.colorPrimary));
            } else {
                v.setSelected(true);
                hmLabel.put(position, true);
                if (v instanceof TextView)
                    ((TextView) v).setTextColor(ContextCompat.getColor(AddExperienceActivity.this, R.color.white));
            }
        }
    }

    /**
     * Runs on a background thread. It clears the cache directory and takes the text entries from
     * the edit adapter. For each selected picture it reads the EXIF rotation, decodes the image,
     * rotates it upright and writes it as a PNG; PNG is lossless, so the 100 quality value has no
     * effect. It assumes `imageTexts` has one entry per selection in the same order, since the
     * edit adapter was built from `getSelects()`. After the loop it starts the upload chain at
     * index 0.
     */
    private void uploadImg() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/calrizo/image/";
                File fileDir = new File(dirPath);
                boolean exists = fileDir.exists() || fileDir.mkdirs();
                if (exists) {
                    File[] childFile = fileDir.listFiles();
                    for (File f : childFile) {
                        f.delete();
                    }
                }

                if (imageEditAdapter != null) {
                    imageTexts = imageEditAdapter.getDataList();
                }

                if (pictureAdapter != null && pictureAdapter.getSelects().size() > 0) {
                    Bitmap bitmap;
                    int size = pictureAdapter.getSelects().size();
                    for (int i = 0; i < size; i++) {
                        showLoading("正在处理图片(" + (i + 1) + "/" + size + ")");
                        String path;
                        String _path = pictureAdapter.getSelects().get(i);
                        try {
                            int degree = ImageDispose.readPictureDegree(_path);// 读取图片的旋转角度
                            bitmap = ImageDispose.convertToBitmap(_path);// 将图片转成成BitMap格式
                            bitmap = ImageDispose.rotaingImageView(degree, bitmap);// 将图片放正

                            // Adding i to the current milliseconds keeps file names distinct when
                            // two images are written within the same millisecond.
                            path = dirPath + (System.currentTimeMillis() + i) + ".png";
                            File file = new File(path);
                            if (file.exists()) file.delete();
                            FileOutputStream out = new FileOutputStream(file);
                            try {
                                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                                    out.flush();
                                }
                            } finally {
                                out.close();
                            }

                            // The bitmap is recycled before the next decode, so only one full-size
                            // bitmap is held at a time.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                System.gc();
                            }
                        } catch (Exception e) {
                            // A null path makes `sendExperience` skip this image when uploading.
                            path = null;// 处理失败，该图片不上传
                            e.printStackTrace();
                        }
                        imageTexts.get(i)[0] = path;
                    }

                    sendExperience(0);
                }
            }
        }).start();
    }

    /**
     * Scans forward from index for the next entry whose slot 0 is non-empty and uploads that file,
     * passing the index so the event handler knows which slot to update. For example, with 3
     * images where the second failed processing: index 0 uploads; the event calls index 1, which
     * skips to 2 and uploads it; the event calls index 3, which is not below size, so the article
     * is published. A null `imageTexts` does nothing.
     */
    private void sendExperience(int index) {
        if (imageTexts != null) {
            int size = imageTexts.size();
            if (index < size) {
                String _path = null;
                for (int i = index; i < size; i++) {
                    String str = imageTexts.get(i)[0];
                    if (str != null && str.length() > 0) {
                        index = i;
                        _path = str;
                        break;
                    }
                }
                if (_path != null && _path.length() > 0) {
                    UploadFileEngine engine = new UploadFileEngine(getRequestTag(), index, UploadFileEngine.Type.IMAGE);
                    engine.setParams(new File(imageTexts.get(index)[0]));
                    engine.sendRequest();
                    showLoading("正在上传图片(" + (index + 1) + "/" + size + ")");
                    return;
                }
            }
            System.gc();

            AddExperienceEngine engine = new AddExperienceEngine(getRequestTag(), type);
            // Sends the user's id and name, the title from the field, the product id, the average
            // score (5 if the tag holds no Float), the selected labels and the image entries,
            // which now hold the upload results.
            engine.setParams(UserManager.getInstance().getUserModel().getId(),
                    UserManager.getInstance().getUserModel().getName(),
                    etTitle.getText().toString().trim(),
                    selectGoods.getId(),
                    tvAverage.getTag() instanceof Float ? (float) tvAverage.getTag() : 5,
                    getSelectLabel(), imageTexts);
            engine.sendRequest();

            showLoading("正在发布文章...");
        }
    }
}
