/*
 * Requests one brand's detail and turns the JSON reply into a two-element array. Index 0 holds a
 * BrandModel and index 1 a flat ArrayList of ItemModel rows for a list. The constructor hands a
 * tag and two fixed strings to BaseEngine, setParams adds the user and brand ids, and the two type
 * methods pick the DataEvent reported on success or failure. parseResult builds the rows in a
 * fixed order: products, then experiences, then trials, with each section opened by a divider and
 * a title row only when its array has entries.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBrandDetailEngine extends BaseEngine {

	public GetBrandDetailEngine(String tag) {
		super(tag, "brand", "getBrandInfo");
	}

	/**
	 * Both ids go into BaseEngine's parameters as decimal strings, so a brandId of 42 is sent as
	 * 42 under the key id.
	 */
	public void setParams(int userId, int brandId) {
		putParams("uid", String.valueOf(userId));
		putParams("id", String.valueOf(brandId));
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.GET_BRAND_DETAIL_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.GET_BRAND_DETAIL_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		// If the reply is not a JSON object, the constructor below throws and the catch only logs
		// it, so the caller gets this array with both slots still null.
		Object[] results = new Object[2];

		try {
			JSONObject jsonResult = new JSONObject(result);
			
			// parse Brand Model
			BrandModel brandModel = new BrandModel();
			// isNull is true for a missing key as well as for a JSON null, so each field falls
			// back to 0 or an empty string; when brandinfo itself is absent, the BrandModel keeps
			// its default fields but is still stored in slot 0.
			JSONObject jsonObject = jsonResult.isNull("brandinfo") ? null : jsonResult.optJSONObject("brandinfo");
			if (jsonObject != null) {
				brandModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
				brandModel.setName(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
				brandModel.setUrlLogo(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
				brandModel.setIntro(jsonObject.isNull("introduction") ? "" : jsonObject.optString("introduction"));
				brandModel.setShareUrl(jsonObject.isNull("shareUrl") ? "" : jsonObject.optString("shareUrl"));
				brandModel.setGoodsCount(jsonObject.isNull("single_num") ? 0 : jsonObject.optInt("single_num"));
				brandModel.setExperienceCount(jsonObject.isNull("mind_num") ? 0 : jsonObject.optInt("mind_num"));
				brandModel.setTrialCount(jsonObject.isNull("try_num") ? 0 : jsonObject.optInt("try_num"));
			}
			results[0] = brandModel;
			
			// parse Item list
			ArrayList<ItemModel> itemList = new ArrayList<ItemModel>();
			JSONArray jsonArray;
			// parse latest Goods Model
			jsonArray = jsonResult.isNull("lastesProduct") ? null : jsonResult.optJSONArray("lastesProduct");
			if (jsonArray != null) {
				int count = jsonArray.length();
				if (count > 0) {
					// The divider and title are added only for a non-empty array, so an empty
					// lastesProduct adds no rows at all.
					itemList.add(new ItemModel(ItemModel.ITEM_DIVIDER, null));
					// A title row carries an Object array of the heading text and a flag; this
					// section passes true, while the experience and trial sections pass false.
					itemList.add(new ItemModel(ItemModel.ITEM_TITLE, new Object[]{"明星产品", true}));
				}
				GoodsModel goodsModel;
				for (int i = 0; i < count; i++) {
					jsonObject = jsonArray.optJSONObject(i);
					goodsModel = new GoodsModel();
					goodsModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
					goodsModel.setName(jsonObject.isNull("title") ? "": jsonObject.optString("title"));
					goodsModel.setUrlLogo(jsonObject.isNull("image")? "": jsonObject.optString("image"));
					itemList.add(new ItemModel(ItemModel.ITEM_HOME_GOODS, goodsModel));
				}
			}
			// parse Experience Model
			jsonArray = jsonResult.isNull("mindList") ? null : jsonResult.optJSONArray("mindList");
			if (jsonArray != null) {
				int count = jsonArray.length();
				if (count > 0) {
					itemList.add(new ItemModel(ItemModel.ITEM_DIVIDER, null));
					itemList.add(new ItemModel(ItemModel.ITEM_TITLE, new Object[]{"使用心得", false}));
				}
				ExperienceModel model;
				for (int i = 0; i < count; i++) {
					jsonObject = jsonArray.optJSONObject(i);
					model = new ExperienceModel();
					model.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
					model.setCreateId(jsonObject.isNull("userid") ? 0 : jsonObject.optInt("userid"));
					model.setTitle(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
					model.setCreateName(jsonObject.isNull("username") ? "" : jsonObject.optString("username"));
					model.setUrlLogo(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
					model.setCreateUrlHead(jsonObject.isNull("avatar_middle") ? "" : jsonObject.optString("avatar_middle"));
					// Only an is_follow of exactly 1 counts as followed; 0, any other number or a
					// missing value gives false.
					model.setIsFollow(jsonObject.isNull("is_follow") ? false : (jsonObject.optInt("is_follow") == 1));
					String strLabels = jsonObject.isNull("tags") ? "" : jsonObject.optString("tags");
					// Tags arrive as one comma-separated string, so a,b,c becomes the labels a, b
					// and c; when the string is empty, setLabels is not called and the model keeps
					// whatever labels it starts with.
					if (strLabels.length() > 0) {
						String[] labels = strLabels.split(",");
						ArrayList<String> items = new ArrayList<String>();
						items.addAll(Arrays.asList(labels));
						model.setLabels(items);
					}
					itemList.add(new ItemModel(ItemModel.ITEM_EXPERIENCE, model));
				}
				// This row is added whenever mindList is present, even as an empty array, so it
				// can appear with no heading or experience rows above it.
				itemList.add(new ItemModel(ItemModel.ITEM_MORE, "查看更多心得"));
			}
			// parse Trial Model
			jsonArray = jsonResult.isNull("tryList") ? null : jsonResult.optJSONArray("tryList");
			if (jsonArray != null) {
				int count = jsonArray.length();
				if (count > 0) {
					itemList.add(new ItemModel(ItemModel.ITEM_DIVIDER, null));
					itemList.add(new ItemModel(ItemModel.ITEM_TITLE, new Object[]{"试用报告", false}));
				}
				ExperienceModel model;
				for (int i = 0; i < count; i++) {
					jsonObject = jsonArray.optJSONObject(i);
					model = new ExperienceModel();
					// experience model
					model.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
					model.setCreateId(jsonObject.isNull("userid") ? 0 : jsonObject.optInt("userid"));
					model.setTitle(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
					model.setCreateName(jsonObject.isNull("username") ? "" : jsonObject.optString("username"));
					model.setUrlLogo(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
					model.setCreateUrlHead(jsonObject.isNull("avatar_middle") ? "" : jsonObject.optString("avatar_middle"));
					model.setIsFollow(jsonObject.isNull("is_follow") ? false : (jsonObject.optInt("is_follow") == 1));
					// goods model
					GoodsModel goodsModel = new GoodsModel();
					// A trial row reuses ExperienceModel and attaches a GoodsModel read from
					// productId and productTitle of the same JSON object; no product image is read
					// here.
					goodsModel.setId(jsonObject.isNull("productId") ? 0 : jsonObject.optInt("productId"));
					goodsModel.setName(jsonObject.isNull("productTitle") ? "" : jsonObject.optString("productTitle"));
					model.setGoodsModel(goodsModel);
					
					itemList.add(new ItemModel(ItemModel.ITEM_EXPERIENCE_TRIAL, model));
				}
			}
			results[1] = itemList;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}
}
