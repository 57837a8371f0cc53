/*
 * Requests hot products with 'home'/'getHotProducts' and turns the JSON array reply into ItemModel
 * rows. It adds a title row when the array is non-empty, then one ITEM_HOME_GOODS row per product
 * carrying its id, title and image. Unlike the hot brand list, no divider is appended. Parse
 * errors are logged and the rows built so far are returned.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取热门商品
 */

public class GetHotGoodsEngine extends BaseEngine {

    public GetHotGoodsEngine(String tag) {
        super(tag, "home", "getHotProducts");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_HOT_GOODS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_HOT_GOODS_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        ArrayList<ItemModel> models = new ArrayList<ItemModel>();
        try {
            JSONArray json = new JSONArray(result);
            JSONObject goodsJson;
            GoodsModel goodsModel;
            int len = json.length();
            if (len > 0) {
                models.add(new ItemModel(ItemModel.ITEM_TITLE, "热门产品"));
            }
            for (int i = 0; i < len; i++) {
                // getJSONObject throws for an element that is not an object, and the catch ends
                // the loop. Rows added before that element are kept, so a bad third element leaves
                // the title plus two products.
                goodsJson = json.getJSONObject(i);
                goodsModel = new GoodsModel();
                goodsModel.setId(goodsJson.isNull("id") ? 0 : goodsJson.optInt("id"));
                goodsModel.setName(goodsJson.isNull("title") ? "" : goodsJson.optString("title"));
                goodsModel.setUrlLogo(goodsJson.isNull("img") ? "" : goodsJson.optString("img"));
                models.add(new ItemModel(ItemModel.ITEM_HOME_GOODS, goodsModel));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

}
