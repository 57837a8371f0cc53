/*
 * Ties a logistics lookup to the LOGISTICS_SUCCESS and LOGISTICS_FAILURE event types. The
 * constructor hands only the tag to the base class, so no request names or parameters are set in
 * this file. parseResult checks the reply with StringUtil.isEmpty before any JSON parsing and
 * returns null for an empty reply.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.GoodsModel;
import com.up72.library.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取物流信息
 */

public class GetLogisticsEngine extends BaseEngine {

    public GetLogisticsEngine(String tag) {
        super(tag);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.LOGISTICS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.LOGISTICS_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // This check runs before any parsing, so an empty reply never reaches the JSONArray
        // constructor.
        if (StringUtil.isEmpty(result))
            return null;
        ArrayList<GoodsModel> models = new ArrayList<GoodsModel>();
        try {
            JSONArray json = new JSONArray(result);
            JSONObject goodJson;
            GoodsModel goodModel;
            int len = json.length();
            for (int i = 0; i < len; i++) {
                goodModel = new GoodsModel();
                goodJson = json.optJSONObject(i);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
