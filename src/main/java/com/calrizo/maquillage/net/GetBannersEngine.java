/*
 * Fetches the home page banner list from home/homeJdt. Each element of the JSON array response
 * becomes a BannerModel with id, title, image URL, link URL and type. The outcome is reported as
 * GET_BANNERS_SUCCESS or GET_BANNERS_FAILURE.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.BannerModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Banner列表
 */
public class GetBannersEngine extends BaseEngine {
    /**
     * 构造函数
     */
    public GetBannersEngine(String tag) {
        super(tag, "home", "homeJdt");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_BANNERS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_BANNERS_FAILURE;
    }

    @Override
    protected Object parseResult(String data) {
        // Made before parsing, so bad JSON returns an empty list rather than null.
        ArrayList<BannerModel> listBann = new ArrayList<BannerModel>();
        try {
            JSONArray array = new JSONArray(data);
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                BannerModel banner = new BannerModel();
                // Missing or JSON-null numbers become 0 and missing strings become "".
                banner.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
                banner.setTitle(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
                // The JSON keys differ from the setter names: "image" fills imgUrl and "url" fills
                // linkUrl.
                banner.setImgUrl(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
                banner.setLinkUrl(jsonObject.isNull("url") ? "" : jsonObject.optString("url"));
                banner.setType(jsonObject.isNull("type") ? 0 : jsonObject.optInt("type"));
                listBann.add(banner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listBann;
    }
}
