/*
 * Searches goods by keyword through the "mind"/"searchProduct" endpoint. It parses the reply into
 * a plain list of GoodsModel, not the ItemModel wrappers that SearchEngine produces. The caller
 * sets keyword and page with setParams before sending.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.GoodsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商品
 * @see com.calrizo.maquillage.event.DataEvent.Type.SEARCH_GOODS_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.SEARCH_GOODS_FAILURE
 */
public class SearchGoodsEngine extends BaseEngine {

	public SearchGoodsEngine(String tag) {
		super(tag, "mind", "searchProduct");
	}
	
	public void setParams(String key, int page) {
		// Unlike SearchEngine, this setter does not URL-encode the keyword; it passes the keyword
		// with the true flag and sends the page number as given.
		super.putParams("wd", key, true);
		super.putParams("p", String.valueOf(page));
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.SEARCH_GOODS_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.SEARCH_GOODS_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		// The result stays null for an empty array or for a reply that is not an array, so
		// listeners must treat null as no results.
		ArrayList<GoodsModel> list = null;
		
		try {
			JSONArray array = new JSONArray(result);
			int size = array.length();
			
			if (size > 0) {
				list = new ArrayList<GoodsModel>();
				
				for (int i = 0; i < size; i++) {
					// getJSONObject throws on an element that is not an object, which ends the
					// loop; the items added so far are still returned.
					JSONObject object = array.getJSONObject(i);
					GoodsModel goods = new GoodsModel();
					
					goods.setId(object.isNull("id") ? 0 : object.optInt("id"));
					// This endpoint names goods by "title" and "image", where SearchEngine reads
					// "name" and "img_url".
					goods.setName(object.isNull("title") ? "" : object.optString("title"));
					goods.setUrlLogo(object.isNull("image") ? "" : object.optString("image"));
					
					list.add(goods);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

}
