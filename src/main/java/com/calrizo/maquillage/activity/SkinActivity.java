/*
 * Lets the user pick a skin type from a grid of server-supplied labels and saves the choice to
 * their profile. Loading starts in onCreate, and the labels arrive as a DataEvent that builds the
 * grid. Each cell's click listener and the Save handler share the currentView field: the listener
 * marks the clicked cell and attaches its LabelModel as the view's tag, and Save reads that tag
 * back. After a successful update, the local user copy is replaced, a LoginEvent is posted and the
 * screen closes.
 */
package com.calrizo.maquillage.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.event.LoginEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.LabelModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.GetLabelsEngine;
import com.calrizo.maquillage.net.UpdateUserEngine;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SkinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The one label cell shown as selected, or null. It holds a LabelModel tag only after a click,
     * so a cell pre-selected from the saved skin has no tag until it is tapped.
     */
    private TextView currentView;

    /**
     * Number of label cells in each grid row.
     */
    private static final int COLUMN = 3;

    /**
     * Container that gets one horizontal row per COLUMN labels.
     */
    private LinearLayout layLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);

        layLabel = (LinearLayout) findViewById(R.id.layLabel);

        findViewById(R.id.tvSave).setOnClickListener(this);

        // Runs after the layout is set, so layLabel exists when the labels arrive.
        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "选择肤质");

        // The result comes back as a DataEvent carrying this activity's request tag, handled in
        // onEventMainThread.
        new GetLabelsEngine(getRequestTag(), GetLabelsEngine.Type.SKIN).sendRequest();
        showLoading("正在加载...");
    }


    @Override
    public void onEventMainThread(DataEvent event) {
        // Ignores events from requests made by other screens. Every matching event ends the
        // loading dialog, whatever its type.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_LABELS_SUCCESS:
                    if (event.data != null && event.data instanceof ArrayList) {
                        // Builds the grid in rows of COLUMN cells.
                        initLabelView((ArrayList<LabelModel>) event.data, COLUMN);
                    }
                    break;
                case GET_LABELS_FAILURE:
                    showToast(event.data.toString());
                    break;
                case UPDATE_USER_SUCCESS:
                    showToast("保存成功");
                    // The update is applied locally only when the selected cell still carries the
                    // label it was saved with.
                    if (currentView != null && currentView.getTag() instanceof LabelModel) {
                        LabelModel label = (LabelModel) currentView.getTag();
                        // A clone is edited and then set back, so the shared user model is swapped
                        // whole rather than changed in place.
                        UserModel userModel = UserManager.getInstance().getUserModelClone();
                        userModel.setSkin(label.getName());
                        userModel.setSkinTag(label.getTag());
                        UserManager.getInstance().setUserModel(userModel);
                        // Tells LoginEvent subscribers that the user data changed.
                        EventBus.getDefault().post(new LoginEvent(true));
                    }
                    // Closes the screen after a successful save, even if no label could be read.
                    finish();
                    break;
                case UPDATE_USER_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSave:
                // Users who are not logged in are sent to login instead of saving.
                if (UserManager.getInstance().isLogin()) {
                    if (currentView != null && currentView.getTag() instanceof LabelModel) {
                        LabelModel label = (LabelModel) currentView.getTag();
                        UpdateUserEngine engine = new UpdateUserEngine(getRequestTag(), UpdateUserEngine.Type.NICK_AND_SKIN);
                        // Sends the user id, the label's tag and the unchanged user name, because
                        // the NICK_AND_SKIN request carries both the nickname and the skin.
                        engine.setParamsNickAndSkin(UserManager.getInstance().getUserModel().getId(),label.getTag(), UserManager.getInstance().getUserModel().getName());
                        engine.sendRequest();
                        showLoading("正在保存...");
                    } else {
                        showToast("请选择肤质");
                    }
                } else {
                    RouteManager.getInstance().toLogin(this);
                }
                break;
        }
    }

    private void initLabelView(ArrayList<LabelModel> labels, int column) {
        // Stays empty for logged-out users, so no cell starts selected.
        String savedSkin = "";
        if (UserManager.getInstance().isLogin()) {
            savedSkin = UserManager.getInstance().getUserModel().getSkin();
        }
        if (labels != null) {
            // Cell margin is a quarter of the container's left padding. For example, padding 32
            // gives margin 8.
            int margin = layLabel.getPaddingLeft() / 4;
            if (margin < 0) {
                margin = 4;
            }
            // Minimum cell width is the container width split into columns, minus both margins.
            // For example, 1080 / 3 - 16 = 344.
            int w = layLabel.getMeasuredWidth() / column - margin * 2;
            // If the container has not been measured yet, its width reads as 0 and the display
            // width is split in its place.
            if (w <= 0) {
                WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                w = wm.getDefaultDisplay().getWidth() / column - margin * 2;
            }

            final int total = labels.size();
            int count = total;
            int linearTotal = 0;
            // Rounds the row count up and pads count to a full last row. For example, 7 labels and
            // 3 columns give 3 rows and count 9, so cells 7 and 8 are placeholders.
            if (total % column == 0) {
                linearTotal = total / column;
            } else {
                linearTotal = total / column + 1;
                count += (column - total % column);
            }
            for (int i = 0; i < linearTotal; i++) {
                LinearLayout linear = new LinearLayout(this);
                linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linear.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = i * column; j < (i + 1) * column && j < count; j++) {
                    TextView tv = new TextView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Equal weights let the cells share each row's width evenly.
                    params.weight = 1;
                    params.setMargins(margin, margin, margin, margin);
                    tv.setLayoutParams(params);
                    tv.setGravity(Gravity.CENTER);
                    tv.setBackgroundResource(R.drawable.bg_label);
                    tv.setMinWidth(w);
                    tv.setTextSize(14);
                    tv.setSingleLine(true);
                    tv.setPadding(margin, margin, margin, margin);
                    tv.setClickable(true);
                    // Placeholder cells are added invisible, so they keep their space and the real
                    // cells in a short last row stay the same width as the others.
                    if (j >= total) {
                        tv.setVisibility(View.INVISIBLE);
                        linear.addView(tv);
                        continue;
                    }

                    String text = labels.get(j).getName();
                    tv.setText(text);
                    // The saved skin is matched by label name. The matching cell is highlighted
                    // and becomes currentView.
                    if (savedSkin.equals(text)) {
                        tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                        tv.setSelected(true);
                        currentView = tv;
                    } else {
                        tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        tv.setSelected(false);
                    }
                    // Each cell's listener holds its own LabelModel to attach on click.
                    tv.setOnClickListener(new OnClickLabelListener(labels.get(j)));

                    linear.addView(tv);
                }
                layLabel.addView(linear);
            }
        }
    }

    /**
     * Click handler that keeps a single selection among the label cells.
     */
    private class OnClickLabelListener implements View.OnClickListener {

        LabelModel label;

        OnClickLabelListener(LabelModel label) {
            this.label = label;
        }

        @Override
        public void onClick(View v) {
            // Clears the old selection's colour and state before marking the new cell.
            if (currentView != null) {
                currentView.setTextColor(ContextCompat.getColor(SkinActivity.this, R.color.colorPrimary));
                currentView.setSelected(false);
            }
            currentView = (TextView) v;
            // Save and the update-success handler read the chosen label from this tag.
            currentView.setTag(label);
            currentView.setTextColor(ContextCompat.getColor(SkinActivity.this, R.color.white));
            currentView.setSelected(true);
        }
    }

}
