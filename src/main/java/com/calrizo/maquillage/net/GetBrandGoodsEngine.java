/*
 * Requests one page of a brand's products, filtered by category and effect ids, and parses the
 * reply, a JSON array, into an ArrayList of GoodsModel holding id, title and image; the two type
 * methods choose the success or failure DataEvent.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.GoodsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBrandGoodsEngine extends BaseEngine {

	public GetBrandGoodsEngine(String tag) {
		super(tag, "brand", "search");
	}

	/**
	 * All four numbers are sent as decimal strings under pid, category, effect and p.
	 */
	public void setParams(int brandId, int categoryId, int effectId, int pageIndex) {
		putParams("pid", String.valueOf(brandId));
		putParams("category", String.valueOf(categoryId));
		putParams("effect", String.valueOf(effectId));
		putParams("p", String.valueOf(pageIndex));
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.GET_BRAND_GOODS_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.GET_BRAND_GOODS_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		ArrayList<GoodsModel> list = new ArrayList<GoodsModel>();

		try {
			JSONArray jsonArray = new JSONArray(result);
			int count = jsonArray.length();
			JSONObject jsonObject;
			GoodsModel model;
			for (int i = 0; i < count; i++) {
				// getJSONObject throws when an entry is not an object, and the catch then ends the
				// loop. The returned list holds only the goods parsed before that point, or is
				// empty if the reply was not a JSON array.
				jsonObject = jsonArray.getJSONObject(i);
				model = new GoodsModel();
				model.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
				model.setName(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
				model.setUrlLogo(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
				list.add(model);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
}
