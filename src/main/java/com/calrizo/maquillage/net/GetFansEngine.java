/*
 * Requests one page of a user's fans from the user module's myFans action and parses the JSON
 * array reply into user models. The Type given at construction does not change the request; it
 * only chooses whether parseResult returns bare UserModel entries or ItemModel wrappers. Callers
 * construct the engine and call setParams, and the success and failure hooks report
 * GET_FANS_SUCCESS and GET_FANS_FAILURE.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFansEngine extends BaseEngine {
	
	public static enum Type {
		MY, OTHER
	};
	
	private Type type;

	public GetFansEngine(String tag, Type type) {
		super(tag, "user", "myFans");
		
		this.type = type;
	}

	/**
	 * Sends the user whose fans are listed and the page number, both as decimal strings.
	 */
	public void setParams(int userID, int page) {
		putParams("uid", String.valueOf(userID));
		putParams("p", String.valueOf(page));
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.GET_FANS_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.GET_FANS_FAILURE;
	}

	/**
	 * MY returns ArrayList<UserModel>, and OTHER returns ArrayList<ItemModel> wrapping each user
	 * with ITEM_FANS.
	 */
	@Override
	protected Object parseResult(String result) {
		switch (type) {
		case MY:
			return parseUserModel(result);

		case OTHER:
			return parseItemModel(result);
			
		default:
			return null;
		}
	}

	private ArrayList<UserModel> parseUserModel(String result) {
		// The list exists before parsing, so an empty array or a reply that is not a JSON array
		// gives an empty list, never null.
		ArrayList<UserModel> arrItems = new ArrayList<UserModel>();

		try {
			JSONArray jsonArrayBase = new JSONArray(result);
			int sizeBase = jsonArrayBase.length();
			for (int idxBase = 0; idxBase < sizeBase; idxBase++) {
				JSONObject jsonObject = jsonArrayBase.optJSONObject(idxBase);

				UserModel item = new UserModel();
				// Missing or JSON-null fields default to 0, "" or false, and is_follow counts as
				// followed only when it reads as the integer 1.
				item.setId(jsonObject.isNull("uid") ? 0 : jsonObject
						.optInt("uid"));
				item.setName(jsonObject.isNull("username") ? "" : jsonObject.optString("username"));
				item.setUrlHead(jsonObject.isNull("avatar_middle") ? "" : jsonObject.optString("avatar_middle"));
				item.setIsFollow(jsonObject.isNull("is_follow") ? false : (jsonObject.optInt("is_follow") == 1));

				arrItems.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrItems;
	}

	private ArrayList<ItemModel> parseItemModel(String result) {

		// Maps the same fields as parseUserModel and also returns an empty list on empty or
		// unparsable input.
		ArrayList<ItemModel> arrItems = new ArrayList<ItemModel>();

		try {
			JSONArray jsonArrayBase = new JSONArray(result);
			int sizeBase = jsonArrayBase.length();
			for (int idxBase = 0; idxBase < sizeBase; idxBase++) {
				JSONObject jsonObject = jsonArrayBase.optJSONObject(idxBase);

				UserModel item = new UserModel();
				item.setId(jsonObject.isNull("uid") ? 0 : jsonObject
						.optInt("uid"));
				item.setName(jsonObject.isNull("username") ? "" : jsonObject.optString("username"));
				item.setUrlHead(jsonObject.isNull("avatar_middle") ? "" : jsonObject.optString("avatar_middle"));
				item.setIsFollow(jsonObject.isNull("is_follow") ? false : (jsonObject.optInt("is_follow") == 1));

				// ITEM_FANS tags fan entries, while the follow list uses ITEM_FOLLOW for the same UserModel
				// data.
				arrItems.add(new ItemModel(ItemModel.ITEM_FANS, item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrItems;
	}
}
