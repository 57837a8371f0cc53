/*
 * Builds a new article and posts it to user/addArticle, either as an experience or as a trial
 * report depending on Type. The constructor fixes typeid. setParams flattens the tag labels into a
 * comma list and turns the image/text pairs into an HTML body. sendRequest posts everything, and
 * parseResult reads the new article's id from the reply.
 */
package com.calrizo.maquillage.net;

import android.text.TextUtils;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.LabelModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加体验
 */
public class AddExperienceEngine extends BaseEngine {
    /**
     * 类型
     */
    public enum Type implements Serializable {
        EXPERIENCE,
        TRIAL
    }

    /**
     * 构造函数
     */
    public AddExperienceEngine(String tag, Type type) {
        super(tag, "user", "addArticle");
        // EXPERIENCE sends typeid "11" and TRIAL sends "13".
        switch (type) {
            case EXPERIENCE:
                putParams("typeid", "11");
                break;

            case TRIAL:
                putParams("typeid", "13");
                break;
        }
    }

    public void setParams(int uid, String userName, String title, int pid
            , float average, ArrayList<LabelModel> tags, ArrayList<String[]> experiences) {
        putParams("uid", String.valueOf(uid));
        putParams("username", userName);
        putParams("title", title);
        putParams("pid", String.valueOf(pid));
        putParams("average", String.valueOf(average));

        // 标签
        String tag = "";
        if (tags != null) {
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                if (tag.length() > 0) {
                    tag += "," + tags.get(i).getName();
                } else {
                    tag = tags.get(i).getName();
                }
            }
        }
        putParams("tags", tag);

        // 详情
        String info = "";
        if (experiences != null) {
            int size = experiences.size();
            for (int i = 0; i < size; i++) {
                String[] experience = experiences.get(i);
                // Each entry must be a pair of {image URL, text}; entries of any other length are
                // skipped. Either half may be null or empty, and is then left out of the HTML.
                if (experience.length == 2) {
                    if (experience[0] != null && experience[0].length() > 0) {
                        // htmlEncode escapes quotes and angle brackets so they stay inside the
                        // attribute. For example, {"a.jpg", "Nice"} adds <p><img
                        // src="a.jpg"/></p><p>Nice</p>.
                        info += "<p><img src=\"" + TextUtils.htmlEncode(experience[0]) + "\"/></p>";
                    }
                    if (experience[1] != null && experience[1].length() > 0) {
                        info += "<p>" + TextUtils.htmlEncode(experience[1]) + "</p>";
                    }
                }
            }
        }
        putParams("content", info);
    }

    @Override
    public void sendRequest() {
        super.sendRequest(BaseEngine.Method.POST);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.ADD_EXPERIENCE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.ADD_EXPERIENCE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing or JSON-null id yields 0. A body that is not a JSON object prints the
            // stack trace and falls through to null.
            return jsonObject.isNull("id") ? 0 : jsonObject.optInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
