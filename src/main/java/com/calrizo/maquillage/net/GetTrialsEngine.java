/*
 * Fetches one page of trials with the "try"/"newList" request and parses the JSON array reply into
 * GoodsModel objects. Each model carries the trial id and name, remaining count, image, start and
 * end times, and whether the user has applied. setParams supplies the user and the page, clamped
 * to at least 1. The type hooks name the GET_TRIALS events.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.GoodsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTrialsEngine extends BaseEngine {

    public GetTrialsEngine(String tag) {
        super(tag, "try", "newList");
    }

    public void setParams(int userId, int page) {
        putParams("uid", String.valueOf(userId));
        // Pages below 1 are raised to 1, e.g. 0 or -3 sends p="1", while 4 sends p="4".
        putParams("p", String.valueOf(page < 1 ? 1 : page));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_TRIALS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_TRIALS_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            int jsonLen = jsonArray.length();
            // An empty array returns null instead of an empty list, as does a reply that is not a
            // JSON array; consumers of the result must treat null as no trials.
            if (jsonLen > 0) {
                ArrayList<GoodsModel> goodsModels = new ArrayList<>();
                for (int i = 0; i < jsonLen; i ++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    GoodsModel goodsModel = new GoodsModel();
                    // The id here is the trial's id, stored as the trial id, and the general name
                    // is copied from the trial name after it is set.
                    goodsModel.setTrialId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
                    goodsModel.setTrialName(jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
                    goodsModel.setName(goodsModel.getTrialName());
                    // surplus_num is stored as the count and defaults to 0 when absent or null.
                    goodsModel.setCount(jsonObject.isNull("surplus_num") ? 0 : jsonObject.optInt("surplus_num"));
                    goodsModel.setUrlLogo(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
                    goodsModel.setStartTime(jsonObject.isNull("starttime") ? 0 : jsonObject.optLong("starttime"));
                    goodsModel.setEndTime(jsonObject.isNull("endtime") ? 0 : jsonObject.optLong("endtime"));
                    // true only when isApply is present, non-null and equal to 1.
                    goodsModel.setApply(!jsonObject.isNull("isApply") && jsonObject.optInt("isApply") == 1);
                    goodsModels.add(goodsModel);
                }
                return goodsModels;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
