/*
 * Fetches the list of recommended modules with the "home"/"tjBlock" request and parses the JSON
 * array reply into BannerModel objects. This uses the same fields as the single recommended image,
 * plus a subtitle. The type hooks name the GET_RECOMM_MODULES events. parseResult always returns a
 * list, never null.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.BannerModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommModulesEngine extends BaseEngine {

    public GetRecommModulesEngine(String tag) {
        super(tag, "home", "tjBlock");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_RECOMM_MODULES_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_RECOMM_MODULES_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Created before parsing, so a reply that is not a JSON array yields an empty list rather
        // than null.
        ArrayList<BannerModel> bannerModels = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            int jsonLen = jsonArray.length();
            for (int i = 0; i < jsonLen; i ++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                BannerModel bannerModel = new BannerModel();
                bannerModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
                bannerModel.setTitle(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
                // The response key is camel-cased subTitle; an absent or null value gives an empty
                // subtitle.
                bannerModel.setSubtitle(jsonObject.isNull("subTitle") ? "" : jsonObject.optString("subTitle"));
                bannerModel.setImgUrl(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
                bannerModel.setLinkUrl(jsonObject.isNull("url") ? "" : jsonObject.optString("url"));
                // type defaults to 0 when absent, null or non-numeric.
                bannerModel.setType(jsonObject.isNull("type") ? 0 : jsonObject.optInt("type"));
                bannerModels.add(bannerModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bannerModels;
    }

}
