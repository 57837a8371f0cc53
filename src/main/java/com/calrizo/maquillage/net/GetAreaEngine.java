/*
 * Loads the area tree from user/area. The response is a JSON array of provinces, each with an id,
 * a name and a children array of areas. parseResult maps this into ProvinceModel objects that hold
 * AreaModel lists, with ids kept as strings. Success and failure map to the GET_AREA_LIST events.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.AreaModel;
import com.calrizo.maquillage.model.ProvinceModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAreaEngine extends BaseEngine {
    /**
     * 构造函数
     *
     * @param tag 标签
     */
    public GetAreaEngine(String tag) {
        super(tag, "user", "area");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_AREA_LIST_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_AREA_LIST_FAILURE;
    }

    @Override
    protected Object parseResult(String data) {
        // Created before parsing, so a parse failure returns an empty or partly filled list rather
        // than null.
        ArrayList<ProvinceModel> provinceModelArrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                ProvinceModel provinceModel = new ProvinceModel();
                // Ids are read as strings. Missing or JSON-null fields become "".
                provinceModel.setId(jsonObject.isNull("id") ? "" : jsonObject.optString("id"));
                provinceModel.setName(jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
                JSONArray childJsonArray = jsonObject.optJSONArray("children");
                ArrayList<AreaModel> areaModelArrayList = new ArrayList<>();
                // Children are mapped the same way as provinces and keep the server's order.
                for (int j = 0; j < childJsonArray.length(); j++) {
                    JSONObject childJsonObject = childJsonArray.optJSONObject(j);
                    AreaModel childModel = new AreaModel();
                    childModel.setId(childJsonObject.isNull("id") ? "" : childJsonObject.optString("id"));
                    childModel.setName(childJsonObject.isNull("name") ? "" : childJsonObject.optString("name"));
                    areaModelArrayList.add(childModel);
                }
                // A province whose children array is empty still gets an empty, non-null list.
                provinceModel.setChildren(areaModelArrayList);
                provinceModelArrayList.add(provinceModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return provinceModelArrayList;
    }
}
