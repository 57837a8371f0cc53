/*
 * Fetches hot search words with 'search'/'hotWords' and returns one ITEM_HOT_WORD row per array
 * element, carrying that element's 'title' string. A reply that cannot be parsed yields an empty
 * list.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.ItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取热门搜索词
 */

public class GetHotWordsEngine extends BaseEngine {

    public GetHotWordsEngine(String tag) {
        super(tag, "search", "hotWords");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_HOT_WORDS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_HOT_WORDS_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        ArrayList<ItemModel> models = new ArrayList<ItemModel>();
        try {
            JSONArray json = new JSONArray(result);
            int len = json.length();
            for (int i = 0; i < len; i++) {
                // optString gives an empty string for a missing title, so such an element still
                // produces a row, with empty text.
                models.add(new ItemModel(ItemModel.ITEM_HOT_WORD, json.optJSONObject(i).optString("title")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

}
