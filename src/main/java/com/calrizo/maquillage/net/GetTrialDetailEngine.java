/*
 * Fetches one trial's details for a user with the "try"/"show" request and parses the reply object
 * into a single GoodsModel. The model carries product, brand and trial ids, counts, text, end
 * time, share link, and whether the user has applied. The result is null if the reply cannot be
 * parsed as a JSON object.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.GoodsModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrialDetailEngine extends BaseEngine {

    public GetTrialDetailEngine(String tag) {
        super(tag, "try", "show");
    }

    /**
     * Sends the user id as uid and the trial id as id, both as decimal strings.
     */
    public void setParams(int userId, int trialId) {
        putParams("uid", String.valueOf(userId));
        putParams("id", String.valueOf(trialId));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_TRIAL_DETAIL_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_TRIAL_DETAIL_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            GoodsModel goodsModel = new GoodsModel();
            // The product id comes from pid and the trial id from tryid; in the trial list reply,
            // the trial id comes from id instead.
            goodsModel.setId(jsonObject.isNull("pid") ? 0 : jsonObject.optInt("pid"));
            goodsModel.setBrandId(jsonObject.isNull("bid") ? 0 : jsonObject.optInt("bid"));
            goodsModel.setTrialId(jsonObject.isNull("tryid") ? 0 : jsonObject.optInt("tryid"));
            goodsModel.setTrialName(jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
            // Copies the trial name into the general name, so code reading getName sees the same
            // text as getTrialName; it must follow setTrialName.
            goodsModel.setName(goodsModel.getTrialName());
            goodsModel.setUrlLogo(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
            goodsModel.setTrialCount(jsonObject.isNull("tryCounts") ? 0 : jsonObject.optInt("tryCounts"));
            goodsModel.setApplyCount(jsonObject.isNull("applyCount") ? 0 : jsonObject.optInt("applyCount"));
            // The applygold value is stored as the deduct count, and defaults to 0 when absent or
            // null.
            goodsModel.setDeductCount(jsonObject.isNull("applygold") ? 0 : jsonObject.optInt("applygold"));
            goodsModel.setIntro(jsonObject.isNull("introduction") ? "" : jsonObject.optString("introduction"));
            goodsModel.setSpec(jsonObject.isNull("specs") ? "" : jsonObject.optString("specs"));
            goodsModel.setEndTime(jsonObject.isNull("endtime") ? 0 : jsonObject.optLong("endtime"));
            // Applied only when isApply is present, non-null and exactly 1; 0, 2 or a missing key
            // all give false.
            goodsModel.setApply(!jsonObject.isNull("isApply") && jsonObject.optInt("isApply") == 1);
            goodsModel.setShareUrl(jsonObject.isNull("shareUrl") ? "" : jsonObject.optString("shareUrl"));
            return goodsModel;
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not a JSON object yields null rather than an empty model.
            return null;
        }
    }
}
