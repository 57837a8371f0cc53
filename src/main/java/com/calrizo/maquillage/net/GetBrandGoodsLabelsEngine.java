/*
 * Requests the filter labels for brand product searches and returns them in a HashMap. Key 1 maps
 * to the category labels, each of which may hold its own sub-labels, and key 2 maps to the effect
 * labels. Every list, including each child list, begins with one shared LabelModel with id 0 ahead
 * of the parsed entries. A key is left out when its JSON array is missing or empty, so the map can
 * come back with one key or none.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.LabelModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBrandGoodsLabelsEngine extends BaseEngine {

	public GetBrandGoodsLabelsEngine(String tag) {
		super(tag, "brand", "getAllType");
	}
	
	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.GET_BRAND_GOODS_LABELS_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.GET_BRAND_GOODS_LABELS_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		HashMap<Integer, ArrayList<LabelModel>> hashMap = new HashMap<Integer, ArrayList<LabelModel>>();
		
		// One instance is placed at the head of every list built below, so a change made to it
		// through one list shows up in all of them.
		LabelModel labelModelAll = new LabelModel();
		labelModelAll.setId(0);
		labelModelAll.setName("全部");
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			// parse big label list
			JSONArray jsonArrayLabelBig = jsonResult.isNull("category") ? null : jsonResult.optJSONArray("category");
			// The map entry is put only after the loop. If getJSONObject throws on a malformed
			// category, the catch skips both that put and the effect section, and the map comes
			// back without either key.
			if (jsonArrayLabelBig != null && jsonArrayLabelBig.length() > 0) {
				ArrayList<LabelModel> listBigLabel = new ArrayList<LabelModel>();
				listBigLabel.add(labelModelAll);
				
				int count = jsonArrayLabelBig.length();
				JSONObject jsonObjectLabelBig;
				LabelModel labelModelBig;
				ArrayList<LabelModel> listSmallLabel;
				for (int i = 0; i < count; i++) {
					jsonObjectLabelBig = jsonArrayLabelBig.getJSONObject(i);
					// parse big label model
					labelModelBig = new LabelModel();
					labelModelBig.setId(jsonObjectLabelBig.isNull("id") ? 0 : jsonObjectLabelBig.optInt("id"));
					labelModelBig.setName(jsonObjectLabelBig.isNull("name") ? "" : jsonObjectLabelBig.optString("name"));
					// parse small label model list
					JSONArray jsonArrayLabelSmall = jsonObjectLabelBig.isNull("children") ? null : jsonObjectLabelBig.optJSONArray("children");
					// A category without children gets a null child list rather than a list
					// holding only the id 0 entry.
					if (jsonArrayLabelSmall != null && jsonArrayLabelSmall.length() > 0) {
						listSmallLabel = new ArrayList<LabelModel>();
						listSmallLabel.add(labelModelAll);
						
						JSONObject jsonObjectLabelSmall;
						LabelModel labelModelSmall;
						
						int size = jsonArrayLabelSmall.length();
						for (int j = 0; j < size; j++) {
							jsonObjectLabelSmall = jsonArrayLabelSmall.getJSONObject(j);
							labelModelSmall = new LabelModel();
							labelModelSmall.setId(jsonObjectLabelSmall.isNull("id") ? 0: jsonObjectLabelSmall.optInt("id"));
							labelModelSmall.setName(jsonObjectLabelSmall.isNull("name") ? "" : jsonObjectLabelSmall.optString("name"));
							listSmallLabel.add(labelModelSmall);
						}
						labelModelBig.setChild(listSmallLabel);
					} else {
						labelModelBig.setChild(null);
					}
					
					listBigLabel.add(labelModelBig);
				}
				// Two categories, for example, give a list of three: the id 0 entry followed by
				// both parsed categories.
				hashMap.put(1, listBigLabel);
			}
			
			// parse effect label list
			JSONArray jsonArrayLabelEffect = jsonResult.isNull("effect") ? null : jsonResult.optJSONArray("effect");
			if (jsonArrayLabelEffect != null && jsonArrayLabelEffect.length() > 0) {
				ArrayList<LabelModel> listEffectLabel = new ArrayList<LabelModel>();
				listEffectLabel.add(labelModelAll);
				
				LabelModel efficeModelLabel;
				JSONObject jsonObjectEffect;
				int size = jsonArrayLabelEffect.length();
				for (int j = 0; j < size; j++) {
					jsonObjectEffect = jsonArrayLabelEffect.getJSONObject(j);
					efficeModelLabel = new LabelModel();
					efficeModelLabel.setId(jsonObjectEffect.isNull("id") ? 0: jsonObjectEffect.optInt("id"));
					efficeModelLabel.setName(jsonObjectEffect.isNull("name") ? "" : jsonObjectEffect.optString("name"));
					listEffectLabel.add(efficeModelLabel);
				}
				// Effects are filled like the categories but flat, so an effect array of four
				// entries gives five labels under key 2.
				hashMap.put(2, listEffectLabel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return hashMap;
	}

}
