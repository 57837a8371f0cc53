/*
 * Submits a trial application to try/tryApply by POST. setParams sends uid, tryout_id, title and
 * reason, plus the label names joined by commas. The result is reported as ADD_TRIAL_SUCCESS or
 * ADD_TRIAL_FAILURE, and no data is parsed from the response.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.LabelModel;

import java.util.ArrayList;

/**
 * 添加试用
 */
public class AddTrialEngine extends BaseEngine {
    /**
     * 构造函数
     */
    public AddTrialEngine(String tag) {
        super(tag, "try", "tryApply");
    }

    public void setParams(int uid, int tryout_id, String title, String reason, ArrayList<LabelModel> labels) {
        putParams("uid", String.valueOf(uid));
        putParams("tryout_id", String.valueOf(tryout_id));
        putParams("title", title);
        putParams("reason", reason);

        String sTags = "";
        if (labels != null) {
            int size = labels.size();
            for (int i = 0; i < size; i++) {
                // The first name starts the string and each later one gets a leading comma, so
                // labels X and Y give "X,Y". Null labels send an empty tags value.
                if (sTags.length() < 1) {
                    sTags = labels.get(i).getName();
                } else {
                    sTags += "," + labels.get(i).getName();
                }
            }
        }
        putParams("tags", sTags);
    }

    @Override
    public void sendRequest() {
        super.sendRequest(BaseEngine.Method.POST);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.ADD_TRIAL_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.ADD_TRIAL_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        return null;
    }
}
