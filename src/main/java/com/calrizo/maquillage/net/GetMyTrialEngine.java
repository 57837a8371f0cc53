/*
 * Requests a user's trial items for a given status and parses the reply into GoodsModel objects.
 * setParams adds the uid and opt parameters, and the type hooks name the GET_MY_TRIAL events.
 * parseResult maps each JSON array entry to a GoodsModel holding title, image, delivery fields,
 * button and status types, and start and end times.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.GoodsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyTrialEngine extends BaseEngine {

    public GetMyTrialEngine(String tag) {
        super(tag, "user", "getMyTry");
    }

    /**
     * status is sent under the key opt as its decimal string, e.g. 2 becomes opt="2".
     */
    public void setParams(int userId, int status) {
        putParams("uid", String.valueOf(userId));
        putParams("opt", String.valueOf(status));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_MY_TRIAL_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_MY_TRIAL_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // The list exists before parsing, so a failure returns whatever was added so far: nothing
        // if the text is not a JSON array.
        ArrayList<GoodsModel> goodsModels = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            int jsonLen = jsonArray.length();
            for (int i = 0; i < jsonLen; i++) {
                // getJSONObject throws JSONException for an entry that is not an object, which
                // jumps to the catch; the result then holds only the entries before that one.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                GoodsModel goodsModel = new GoodsModel();
                goodsModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
                goodsModel.setName(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
                goodsModel.setUrlLogo(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
                goodsModel.setDeliverynum(jsonObject.isNull("deliverynum") ? "" : jsonObject.optString("deliverynum"));
                goodsModel.setDelivery(jsonObject.isNull("delivery") ? "" : jsonObject.optString("delivery"));
                goodsModel.setViewLogistics(jsonObject.isNull("viewLogistics") ? "" : jsonObject.optString("viewLogistics"));
                goodsModel.setBtnType(jsonObject.isNull("btnType") ? 0 : jsonObject.optInt("btnType"));
                goodsModel.setStatType(jsonObject.isNull("statType") ? 0 : jsonObject.optInt("statType"));
                // Times are read as long values, and an absent or null time gives 0.
                goodsModel.setStartTime(jsonObject.isNull("startTime") ? 0 : jsonObject.optLong("startTime"));
                goodsModel.setEndTime(jsonObject.isNull("endTime") ? 0 : jsonObject.optLong("endTime"));
                goodsModels.add(goodsModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goodsModels;
    }
}
