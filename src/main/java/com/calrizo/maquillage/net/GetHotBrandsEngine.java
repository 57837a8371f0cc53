/*
 * Requests the hot brand list with 'home'/'hotBrand' and converts the top-level JSON array reply
 * into ItemModel rows: a title, one ITEM_HOME_BRAND row per brand, then a divider. The event-type
 * overrides give BaseEngine the success and failure types for this request. A reply that cannot be
 * parsed is logged and an empty list is returned, never null.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.ItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取热门品牌列表
 */

public class GetHotBrandsEngine extends BaseEngine {

    public GetHotBrandsEngine(String tag) {
        super(tag, "home", "hotBrand");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_HOT_BRAND_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_HOT_BRAND_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        ArrayList<ItemModel> models = new ArrayList<ItemModel>();
        try {
            // The reply must be a bare JSON array; a JSON object at the top level throws here and
            // yields the empty list.
            JSONArray json = new JSONArray(result);
            JSONObject brandJson;
            int len = json.length();
            if (len > 0) {
                // The title header and the trailing divider row are added only when at least one
                // brand exists; for 3 brands the list has 5 rows.
                models.add(new ItemModel(ItemModel.ITEM_TITLE, "热门品牌"));
                for (int i = 0; i < len; i++) {
                    brandJson = json.optJSONObject(i);
                    BrandModel brandModel = new BrandModel();
                    brandModel.setId(brandJson.isNull("id") ? 0 : brandJson.optInt("id"));
                    brandModel.setName(brandJson.isNull("title") ? "" : brandJson.optString("title"));
                    // The logo comes from the 'img' key, whereas the product detail reply uses
                    // 'image'.
                    brandModel.setUrlLogo(brandJson.isNull("img") ? "" : brandJson.optString("img"));
                    models.add(new ItemModel(ItemModel.ITEM_HOME_BRAND, brandModel));
                }
                models.add(new ItemModel(ItemModel.ITEM_DIVIDER, null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

}
