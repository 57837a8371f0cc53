/*
 * Fetches one recommended image entry with the "home"/"tjImg" request and parses the reply, a
 * single JSON object, into one BannerModel. The events it reports are the GET_RECOMM_IMAGE success
 * and failure types.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.BannerModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommImageEngine extends BaseEngine {

    public GetRecommImageEngine(String tag) {
        super(tag, "home", "tjImg");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_RECOMM_IMAGE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_RECOMM_IMAGE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        try {
            // The reply must be one JSON object rather than an array; if it cannot be parsed, null
            // is returned instead of a BannerModel.
            JSONObject jsonObject = new JSONObject(result);
            BannerModel bannerModel = new BannerModel();
            bannerModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
            bannerModel.setTitle(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
            bannerModel.setImgUrl(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
            bannerModel.setLinkUrl(jsonObject.isNull("url") ? "" : jsonObject.optString("url"));
            // type defaults to 0 when absent or null; optInt also gives 0 for a value that is not
            // numeric.
            bannerModel.setType(jsonObject.isNull("type") ? 0 : jsonObject.optInt("type"));
            return bannerModel;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
