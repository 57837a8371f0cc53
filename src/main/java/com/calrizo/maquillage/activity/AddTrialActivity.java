/*
 * Shows a trial's tag labels as a tappable grid and submits an application with a reason and the
 * chosen labels. init requests the labels by the goods' trial id, and onEventMainThread builds the
 * grid from the reply. Each label view's listener records its selection in hmLabel under the
 * label's index, and on submit getSelectLabel turns hmLabel back into LabelModel objects. A
 * successful application swaps the form for a success panel, and finish always posts the goods
 * back through EventBus.
 */
package com.calrizo.maquillage.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.LabelModel;
import com.calrizo.maquillage.net.AddTrialEngine;
import com.calrizo.maquillage.net.GetLabelsEngine;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请试用
 */
public class AddTrialActivity extends BaseActivity implements View.OnClickListener {
    private EditText etContent;
    private LinearLayout layLabel;
    private LinearLayout layAll;
    private LinearLayout laySuccess;
    private GoodsModel goodsModel;

    /**
     * Labels per grid row; it is also the divisor for the margin taken from the container's left
     * padding.
     */
    private static final int COLUMN = 4;
    /**
     * Maps a label's index in labelModels to whether it is selected; an index that was never
     * tapped has no entry and counts as unselected.
     */
    private HashMap<Integer, Boolean> hmLabel = new HashMap<>();
    /**
     * Labels from the last reply. It stays null until a reply arrives, which makes getSelectLabel
     * return null.
     */
    private ArrayList<LabelModel> labelModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trial);

        etContent = (EditText) findViewById(R.id.etContent);
        layLabel = (LinearLayout) findViewById(R.id.layLabel);
        layAll = (LinearLayout) findViewById(R.id.layAll);
        laySuccess = (LinearLayout) findViewById(R.id.laySuccess);
        findViewById(R.id.tvPersonalInfo).setOnClickListener(this);
        findViewById(R.id.tvMain).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);

        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "申请试用");

        goodsModel = (GoodsModel) getIntent().getExtras().getSerializable("data");
        // Labels are requested only for a positive trial id; otherwise labelModels stays null, so
        // every submit stops at "请选择标签".
        if (goodsModel != null && goodsModel.getTrialId() > 0) {
            GetLabelsEngine engine = new GetLabelsEngine(getRequestTag(), GetLabelsEngine.Type.ADD_TRIAL);
            engine.setParamsAddTrial(goodsModel.getTrialId());
            engine.sendRequest();
            showLoading("正在加载...");
        } else
            showToast("出错了，赶快通知开发小哥吧~");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSave:
                String content = etContent.getText().toString().trim();
                // Null here means no label is chosen.
                ArrayList<LabelModel> selectLabels = getSelectLabel();
                if (content.length() < 1) {
                    showToast("请填写申请理由");
                } else if (selectLabels == null) {
                    showToast("请选择标签");
                } else {
                    AddTrialEngine engine = new AddTrialEngine(getRequestTag());
                    // Sends the user's id, the trial's id and name, the trimmed reason and the
                    // chosen labels; the reply comes back as ADD_TRIAL_SUCCESS or
                    // ADD_TRIAL_FAILURE.
                    engine.setParams(UserManager.getInstance().getUserModel().getId(), goodsModel.getTrialId(), goodsModel.getTrialName(), content, selectLabels);
                    engine.sendRequest();
                    showLoading("正在提交...");
                }
                break;
            case R.id.tvPersonalInfo:
                // Both shortcuts on the success panel open the main screen on a tab and close this
                // one, which also posts the goods back through finish.
                RouteManager.getInstance().toMain(this, MainActivity.Type.MY);
                finish();
                break;
            case R.id.tvMain:
                RouteManager.getInstance().toMain(this, MainActivity.Type.HOME);
                finish();
                break;
        }
    }

    /**
     * Collects the labels whose entry in hmLabel is true, skipping keys at or past the list size.
     * The order follows HashMap iteration, not necessarily the on-screen order. Returns null when
     * there are no labels or none is selected.
     */
    private ArrayList<LabelModel> getSelectLabel() {
        if (labelModels != null && labelModels.size() > 0) {
            ArrayList<LabelModel> list = new ArrayList<>();
            int size = labelModels.size();
            for (Map.Entry<Integer, Boolean> entry : hmLabel.entrySet()) {
                int index = entry.getKey();
                if (index < size) {
                    if (entry.getValue())
                        list.add(labelModels.get(index));
                }
            }
            if (list.size() > 0)
                return list;
            else
                return null;
        } else
            return null;
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_LABELS_SUCCESS:
                    // 成功获取标签列表
                    if (event.data != null && event.data instanceof ArrayList) {
                        initLabelView((ArrayList<LabelModel>) event.data, COLUMN);
                    }
                    break;
                case ADD_TRIAL_SUCCESS:
                    // 试用申请成功
                    showToast("申请成功");
                    // The success panel replaces the form inside the same screen instead of
                    // opening a new one.
                    initTitle(R.drawable.ic_back, "申请完成");
                    layAll.setVisibility(View.GONE);
                    laySuccess.setVisibility(View.VISIBLE);
                    // Flips the goods' applied flag, so the receiver of the event posted in finish
                    // sees the new state.
                    goodsModel.setApply(!goodsModel.isApply());
                    break;
                case ADD_TRIAL_FAILURE:
                    // The failure's data is shown as the toast text.
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    /**
     * Lays the labels out in rows of column cells and pads the last row with invisible cells, so
     * each cell in a row gets the same weight share. Example: 10 labels with 4 columns gives
     * listCount 3 and newLen 12, and cells 10 and 11 are invisible.
     */
    private void initLabelView(ArrayList<LabelModel> list, int column) {
        labelModels = list;
        if (list != null) {
            // The margin on each side is a quarter of the container's left padding, e.g. 16 px of
            // padding gives 4 px; a negative result falls back to 4.
            int padding = layLabel.getPaddingLeft() / COLUMN;
            if (padding < 0) padding = 4;
            // Minimum cell width: the container width split into columns, minus both margins, e.g.
            // 1080 / 4 - 2 * 4 = 262 px. Zero or less means the layout has not been measured yet.
            int textWidth = layLabel.getMeasuredWidth() / column - padding * 2;
            if (textWidth <= 0) {
                WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                // Fallback when the container is not measured yet: the screen width stands in for
                // the container's.
                textWidth = wm.getDefaultDisplay().getWidth() / column - padding * 2;
            }
            int len = list.size();
            int newLen = len;
            int listCount;
            // Number of rows, rounded up; newLen is len rounded up to a multiple of column.
            if (len % column == 0) {
                listCount = len / column;
            } else {
                listCount = len / column + 1;
                newLen += column - len % column;
            }
            for (int i = 0; i < listCount; i++) {
                LinearLayout ll = new LinearLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(params);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                // Cells i*column to (i+1)*column-1 form row i, so j is also the label's index in
                // list.
                for (int j = i * column; j < (i + 1) * column; j++) {
                    if (j < newLen) {
                        TextView tv = new TextView(this);
                        LinearLayout.LayoutParams topicParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        topicParams.weight = 1;
                        topicParams.setMargins(padding, padding, padding, padding);
                        tv.setLayoutParams(topicParams);
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        tv.setBackgroundResource(R.drawable.bg_label);
                        tv.setMinWidth(textWidth);
                        tv.setTextSize(14);
                        tv.setSingleLine();
                        tv.setPadding(padding, padding, padding, padding);
                        tv.setSelected(false);
                        if (j >= len) {
                            // 补位的占位控件，保持每行列数一致
                            tv.setVisibility(View.INVISIBLE);
                            ll.addView(tv);
                        } else {
                            tv.setText(list.get(j).getName());
                            // The listener keeps the label's index, which is the key used in
                            // hmLabel.
                            tv.setOnClickListener(new OnClickLabelListener(j));
                            ll.addView(tv);
                        }
                    }
                }
                layLabel.addView(ll);
            }
        }
    }

    /**
     * Toggles one label by flipping its selected state, its text colour and its entry in hmLabel.
     */
    private class OnClickLabelListener implements View.OnClickListener {
        int position;

        OnClickLabelListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A missing or false entry counts as unselected, so the first tap selects the label.
            if (hmLabel.containsKey(position) && hmLabel.get(position)) {
                v.setSelected(false);
                hmLabel.put(position, false);
                if (v instanceof TextView)
                    ((TextView) v).setTextColor(ContextCompat.getColor(AddTrialActivity.this, R.color.colorPrimary));
            } else {
                v.setSelected(true);
                hmLabel.put(position, true);
                if (v instanceof TextView)
                    ((TextView) v).setTextColor(ContextCompat.getColor(AddTrialActivity.this, R.color.white));
            }
        }
    }

    /**
     * Posts ADD_TRIAL_BACK with the goods on every close, including the main-screen shortcuts and
     * after a successful application.
     */
    @Override
    public void finish() {
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.ADD_TRIAL_BACK, null, goodsModel));
        super.finish();
    }
}
