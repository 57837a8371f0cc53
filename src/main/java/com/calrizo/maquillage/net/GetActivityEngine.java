/*
 * Fetches the hot activity list from home/hotActivity. It turns the JSON array response into
 * ActivityModel objects holding id, title, url and image. The outcome is reported as
 * GET_ACTIVITY_SUCCESS or GET_ACTIVITY_FAILURE.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.ActivityModel;
import com.up72.library.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActivityEngine extends BaseEngine {
    /**
     * 构造函数
     *
     * @param tag 标签
     */
    public GetActivityEngine(String tag) {
        super(tag, "home", "hotActivity");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_ACTIVITY_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_ACTIVITY_FAILURE;
    }

    @Override
    protected Object parseResult(String response) {
        ArrayList<ActivityModel> list = null;
        try {
            // When StringUtil.isEmpty reports the response empty, list stays null, so callers get
            // null rather than an empty list.
            if (!StringUtil.isEmpty(response)) {
                list = new ArrayList<ActivityModel>();
                JSONArray array = new JSONArray(response);
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    ActivityModel activityModel = new ActivityModel();
                    // Missing or JSON-null fields fall back to 0 or "", so the models do not hold
                    // null strings from this parser.
                    activityModel.setId(jsonObject.isNull("id") ? 0 :
                            jsonObject.optInt("id"));
                    activityModel.setTitle(jsonObject.isNull("title") ? "" :
                            jsonObject.optString("title"));
                    activityModel.setUrl(jsonObject.isNull("url") ? "" :
                            jsonObject.optString("url"));
                    activityModel.setImage(jsonObject.isNull("image") ? "" :
                            jsonObject.optString("image"));
                    list.add(activityModel);
                }
            }
        } catch (JSONException e) {
            // For malformed JSON the list is returned as far as it was filled, possibly empty,
            // rather than null.
            e.printStackTrace();
        }
        return list;
    }
}
