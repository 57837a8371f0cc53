/*
 * Runs one of three keyword searches, for goods, experience articles or users, chosen by the Type
 * given to the constructor. The constructor fixes both the endpoint and the pair of event types.
 * parseResult switches on the same stored type to pick the matching parser. Each parser turns a
 * JSON array into ItemModel entries, so one list can hold any of the three kinds. setParams must
 * run before sending, to supply the keyword, user id and page.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 * @see com.calrizo.maquillage.event.DataEvent.Type.SEARCH_GOODS_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.SEARCH_GOODS_FAILURE
 * @see com.calrizo.maquillage.event.DataEvent.Type.SEARCH_EXPERIENCE_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.SEARCH_EXPERIENCE_FAILURE
 * @see com.calrizo.maquillage.event.DataEvent.Type.SEARCH_USER_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.SEARCH_USER_FAILURE
 */
public class SearchEngine extends BaseEngine {
	
	public enum Type {
		GOODS,
		EXPERIENCE,
		USER
	}
	
	/**
	 * Kept so that parseResult uses the parser matching the endpoint chosen in the constructor.
	 */
	private Type type;
	/**
	 * Set once in the constructor; every case of the switch assigns both codes.
	 */
	private DataEvent.Type successCode;
	private DataEvent.Type failureCode;
	
	public SearchEngine(String tag, Type type) {
		super(tag);
		
		this.type = type;
		
		switch (type) {
		case GOODS:
			super.setRequestInfo("search", "searchProducts");
			successCode = DataEvent.Type.SEARCH_GOODS_SUCCESS;
			failureCode = DataEvent.Type.SEARCH_GOODS_FAILURE;
			break;
		case EXPERIENCE:
			super.setRequestInfo("search", "searchArticle");
			successCode = DataEvent.Type.SEARCH_EXPERIENCE_SUCCESS;
			failureCode = DataEvent.Type.SEARCH_EXPERIENCE_FAILURE;
			break;
		case USER:
			super.setRequestInfo("search", "searchUser");
			successCode = DataEvent.Type.SEARCH_USER_SUCCESS;
			failureCode = DataEvent.Type.SEARCH_USER_FAILURE;
			break;
		}
	}
	
	public void setParams(String key, int userId, int pageIndex) {
		// The keyword is URL-encoded here with URLEncoder's one-argument form, which uses the
		// platform default charset; a null key throws.
		super.putParams("wd", URLEncoder.encode(key));
		super.putParams("uid", String.valueOf(userId));
		// Pages start at 1: a pageIndex of 0 or -3 is sent as "1", while 4 stays "4".
		super.putParams("p", String.valueOf(pageIndex < 1 ? 1 : pageIndex));
	}
	
	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return successCode;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return failureCode;
	}

	@Override
	protected Object parseResult(String result) {
		// Each parser returns a list, never null; on malformed JSON the list holds the items
		// parsed before the failure, or none if the reply is not an array.
		ArrayList<ItemModel> list = null;
		
		switch (type) {
		case GOODS:
			list = parseGoods(result);
			break;
		case EXPERIENCE:
			list = parseExperiences(result);
			break;
		case USER:
			list = parseUsers(result);
			break;
		}
		
		return list;
	}
	
	private ArrayList<ItemModel> parseGoods(String result) {
		ArrayList<ItemModel> list = new ArrayList<ItemModel>();
		
		try {
			JSONArray array = new JSONArray(result);
			int size = array.length();
			
			for (int i = 0; i < size; i++) {
				JSONObject object = array.optJSONObject(i);
				GoodsModel goods = new GoodsModel();
				
				goods.setId(object.isNull("id") ? 0 : object.optInt("id"));
				goods.setName(object.isNull("name") ? "" : object.optString("name"));
				goods.setUrlLogo(object.isNull("img_url") ? "" : object.optString("img_url"));
				
				// ITEM_GOODS, ITEM_EXPERIENCE and ITEM_SEARCH_USER tag each item's kind inside ItemModel for the list that
				// shows it.
				list.add(new ItemModel(ItemModel.ITEM_GOODS, goods));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	private ArrayList<ItemModel> parseExperiences(String result) {
		ArrayList<ItemModel> list = new ArrayList<ItemModel>();
		
		try {
			JSONArray array = new JSONArray(result);
			int size = array.length();
			
			for (int i = 0; i < size; i++) {
				JSONObject object = array.optJSONObject(i);
				ExperienceModel experience = new ExperienceModel();
				
				experience.setId(object.isNull("id") ? 0 : object.optInt("id"));
				experience.setCreateId(object.isNull("userid") ? 0 : object.optInt("userid"));
				experience.setTitle(object.isNull("title") ? "" : object.optString("title"));
				experience.setCreateName(object.isNull("username") ? "" : object.optString("username"));
				experience.setUrlLogo(object.isNull("image") ? "" : object.optString("image"));
				experience.setCreateUrlHead(object.isNull("avatar_middle") ? "" : object.optString("avatar_middle"));
				experience.setIsFollow(object.isNull("is_follow") ? false : object.optInt("is_follow") == 1);
				
				// Tags arrive as one comma-separated string, so "matte,lipstick" becomes ["matte",
				// "lipstick"]; an empty or missing value leaves the labels unset rather than
				// setting an empty list.
				String labelText = object.isNull("tags") ? "" : object.optString("tags");
				
				if (labelText.length() > 0) {
					// split keeps inner empty parts, so "a,,b" gives three labels, the middle one
					// "".
					String[] labelArray = labelText.split(",");
					ArrayList<String> labels = new ArrayList<String>();
					
					labels.addAll(Arrays.asList(labelArray));
					experience.setLabels(labels);
				}
				
				list.add(new ItemModel(ItemModel.ITEM_EXPERIENCE, experience));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	private ArrayList<ItemModel> parseUsers(String result) {
		ArrayList<ItemModel> list = new ArrayList<ItemModel>();
		
		try {
			JSONArray array = new JSONArray(result);
			int size = array.length();
			
			for (int i = 0; i < size; i++) {
				JSONObject object = array.optJSONObject(i);
				UserModel user = new UserModel();
				
				user.setId(object.isNull("uid") ? 0 : object.optInt("uid"));
				user.setName(object.isNull("username") ? "" : object.optString("username"));
				// User search results give the avatar under "avatar_middle", where the profile
				// reply uses "photo".
				user.setUrlHead(object.isNull("avatar_middle") ? "" : object.optString("avatar_middle"));
				user.setIsFollow(object.isNull("is_follow") ? false : object.optInt("is_follow") == 1);
				// The level and latest_move fields are read only here, in the user search parser.
				user.setLevel(object.isNull("level") ? 0 : object.optInt("level"));
				user.setDynamic(object.isNull("latest_move") ? "" : object.optString("latest_move"));
				
				list.add(new ItemModel(ItemModel.ITEM_SEARCH_USER, user));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

}
