/*
 * Builds paged requests for lists of experience posts and trial reports, and turns the JSON array
 * in each reply into model lists. The Type given to the constructor picks the module and action
 * and decides which parameters a setParams method adds. The same Type later picks the parser in
 * parseResult, so one engine instance serves one kind of list. Callers construct the engine, then
 * call the setParams method that matches its Type. The parsers that parseResult uses return null
 * when the reply is an empty array or cannot be parsed as a JSON array; otherwise they return one
 * entry per array element, in reply order.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExperiencesEngine extends BaseEngine {
	public static enum Type {
		EXPERIENCES, TRIAL, MY_EXPERIENCES, MY_TRIAL, OTHER_EXPERIENCES, OTHER_TRIAL, BRAND_EXPERIENCES, BRAND_TRIAL
	};

	/**
	 * Fixed at construction, and both the request setup and parseResult switch on it, so it must
	 * not be null: a switch on a null enum throws NullPointerException.
	 */
	private Type type;

	public GetExperiencesEngine(String tag, Type type) {
		super(tag);

		this.type = type;

		// EXPERIENCES and TRIAL share one action and are told apart only by the type parameter
		// that setParamsExperience adds. The four user types likewise share one action and rely on
		// setParamsUser, while the two brand types use separate actions instead.
		switch (this.type) {
		case EXPERIENCES:
			setRequestInfo("mind", "getMindList");
			break;
		case TRIAL:
			setRequestInfo("mind", "getMindList");
			break;
		case MY_EXPERIENCES:
			setRequestInfo("user", "getUserArticleByUid");
			break;
		case MY_TRIAL:
			setRequestInfo("user", "getUserArticleByUid");
			break;
		case OTHER_EXPERIENCES:
			setRequestInfo("user", "getUserArticleByUid");
			break;
		case OTHER_TRIAL:
			setRequestInfo("user", "getUserArticleByUid");
			break;
		case BRAND_EXPERIENCES:
			setRequestInfo("brand", "getMindByPid");
			break;
		case BRAND_TRIAL:
			setRequestInfo("brand", "getReportByPid");
			break;
		}
	}

	/**
	 * Adds the user and page for the EXPERIENCES and TRIAL lists, plus type "1" or "2"
	 * respectively; for any other Type only uid and p are added.
	 */
	public void setParamsExperience(int userID, int page) {
		// Both values are sent as decimal strings, so userID 42 and page 3 become uid=42 and p=3.
		putParams("uid", String.valueOf(userID));
		putParams("p", String.valueOf(page));

		switch (this.type) {
		case EXPERIENCES:
			putParams("type", "1");
			break;
		case TRIAL:
			putParams("type", "2");
			break;
		}

	}

	/**
	 * Adds uid and page for the user-article lists. Experience types send type "11" and trial
	 * types send "13", whether MY or OTHER, while EXPERIENCES, TRIAL and the brand types get no
	 * type parameter here.
	 */
	public void setParamsUser(int userID, int page) {
		putParams("uid", String.valueOf(userID));
		putParams("p", String.valueOf(page));

		switch (this.type) {
		case EXPERIENCES:
			break;
		case TRIAL:
			break;
		case MY_EXPERIENCES:
			putParams("type", "11");
			break;
		case MY_TRIAL:
			putParams("type", "13");
			break;
		case OTHER_EXPERIENCES:
			putParams("type", "11");
			break;
		case OTHER_TRIAL:
			putParams("type", "13");
			break;
		}

	}

	/**
	 * Used for the brand types; no type parameter is sent because the action chosen in the
	 * constructor already separates experiences from reports. opt is forwarded unchanged as a
	 * decimal string.
	 */
	public void setParamsBrand(int userID, int brandID, int opt, int page) {
		putParams("uid", String.valueOf(userID));
		putParams("pid", String.valueOf(brandID));
		putParams("opt", String.valueOf(opt));
		putParams("p", String.valueOf(page));
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.GET_EXPERIENCES_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.GET_EXPERIENCES_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		// The result's element class depends on the Type: MY_EXPERIENCES and MY_TRIAL give a list
		// of bare ExperienceModel, and every other Type gives ItemModel entries, so the receiver
		// must know which Type it asked for.
		switch (this.type) {
		case EXPERIENCES:
			return getParseExperience(result);

		case TRIAL:
			return getParseExperienceTrial(result);

		case MY_EXPERIENCES:
			return getParseMyExperience(result);

		case MY_TRIAL:
			return getParseMyExperience(result);

		case OTHER_EXPERIENCES:
			return getParseOtherExperience(result);

		case OTHER_TRIAL:
			return getParseOtherExperience(result);
			
		// Brand replies reuse the general parsers, so brand items carry the same ItemModel view
		// codes as EXPERIENCES (ITEM_EXPERIENCE) and TRIAL (ITEM_EXPERIENCE_TRIAL).
		case BRAND_EXPERIENCES:
			return getParseExperience(result);
			
		case BRAND_TRIAL:
			return getParseExperienceTrial(result);

		default:
			return null;
		}
	}

	private Object getParseExperience(String result) {
		ArrayList<ItemModel> items = null;

		try {
			// A reply that is not a JSON array throws here, before items is created, so the method
			// returns null; an empty array also leaves items null rather than empty.
			JSONArray jsonArrayBase = new JSONArray(result);
			int sizeBase = jsonArrayBase.length();
			if (sizeBase > 0) {
				items = new ArrayList<ItemModel>();

				for (int idx = 0; idx < sizeBase; idx++) {
					JSONObject jsonObject = jsonArrayBase.optJSONObject(idx);

					ExperienceModel expModel = new ExperienceModel();
					// Each isNull guard maps a missing key or JSON null to 0, "" or false instead
					// of reading it.
					expModel.setId(jsonObject.isNull("id") ? 0 : jsonObject
							.optInt("id"));
					expModel.setCreateId(jsonObject.isNull("userid") ? 0
							: jsonObject.optInt("userid"));
					expModel.setTitle(jsonObject.isNull("title") ? ""
							: jsonObject.optString("title"));
					expModel.setCreateName(jsonObject.isNull("username") ? ""
							: jsonObject.optString("username"));
					expModel.setUrlLogo(jsonObject.isNull("image") ? ""
							: jsonObject.optString("image"));
					expModel.setCreateUrlHead(jsonObject
							.isNull("avatar_middle") ? "" : jsonObject
							.optString("avatar_middle"));
					// Only a value that reads as the integer 1 counts as followed; 0, 2 or a
					// missing key all give false.
					expModel.setIsFollow(jsonObject.isNull("is_follow") ? false
							: (jsonObject.optInt("is_follow") == 1));

					String strTag = "";
					if (!jsonObject.isNull("tags")) {
						strTag = jsonObject.optString("tags");

						// Tags arrive as one comma-separated string, so "a,b" becomes [a, b].
						// Parts are not trimmed, so "a, b" keeps " b", and String.split drops
						// trailing empty parts, so "a,b," also yields two labels. An empty string
						// leaves the labels unset.
						if (strTag.length() > 0) {
							String[] tags = strTag.split(",");
							ArrayList<String> strTags = new ArrayList<String>();
							strTags.addAll(Arrays.asList(tags));
							expModel.setLabels(strTags);
						}
					}

					// The product id and title sit flat on the post object and are gathered here
					// into a nested GoodsModel.
					GoodsModel productInfo = new GoodsModel();
					productInfo.setId(jsonObject.isNull("productId") ? 0
							: jsonObject.optInt("productId"));
					productInfo.setName(jsonObject.isNull("productTitle") ? ""
							: jsonObject.optString("productTitle"));
					expModel.setGoodsModel(productInfo);

					// The ITEM_EXPERIENCE passed to ItemModel tags this entry for general experiences. The
					// trial parser uses ITEM_EXPERIENCE_TRIAL instead.
					items.add(new ItemModel(ItemModel.ITEM_EXPERIENCE, expModel));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns the filled list or null; the exception is only printed, so callers see a failed
		// parse as a null result rather than an exception.
		return items;
	}

	/**
	 * Same as getParseExperience, except tags are not read and items are tagged ITEM_EXPERIENCE_TRIAL. Empty or
	 * unparsable input also gives null here.
	 */
	private Object getParseExperienceTrial(String result) {
		ArrayList<ItemModel> items = null;

		try {
			JSONArray jsonArrayBase = new JSONArray(result);
			int sizeBase = jsonArrayBase.length();
			if (sizeBase > 0) {
				items = new ArrayList<ItemModel>();

				for (int idx = 0; idx < sizeBase; idx++) {
					JSONObject jsonObject = jsonArrayBase.optJSONObject(idx);

					ExperienceModel expModel = new ExperienceModel();
					expModel.setId(jsonObject.isNull("id") ? 0 : jsonObject
							.optInt("id"));
					expModel.setCreateId(jsonObject.isNull("userid") ? 0
							: jsonObject.optInt("userid"));
					expModel.setTitle(jsonObject.isNull("title") ? ""
							: jsonObject.optString("title"));
					expModel.setCreateName(jsonObject.isNull("username") ? ""
							: jsonObject.optString("username"));
					expModel.setUrlLogo(jsonObject.isNull("image") ? ""
							: jsonObject.optString("image"));
					expModel.setCreateUrlHead(jsonObject
							.isNull("avatar_middle") ? "" : jsonObject
							.optString("avatar_middle"));
					expModel.setIsFollow(jsonObject.isNull("is_follow") ? false
							: (jsonObject.optInt("is_follow") == 1));

					GoodsModel productInfo = new GoodsModel();
					productInfo.setId(jsonObject.isNull("productId") ? 0
							: jsonObject.optInt("productId"));
					productInfo.setName(jsonObject.isNull("productTitle") ? ""
							: jsonObject.optString("productTitle"));
					expModel.setGoodsModel(productInfo);

					items.add(new ItemModel(ItemModel.ITEM_EXPERIENCE_TRIAL, expModel));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * Reads only id, title, image and commentNum, with no author, follow or product fields, and
	 * returns the models unwrapped. MY_EXPERIENCES and MY_TRIAL both land here, so the list does
	 * not record which kind was requested. Empty or unparsable input gives null.
	 */
	private Object getParseMyExperience(String result) {
		ArrayList<ExperienceModel> listTopic = null;

		try {
			JSONArray jsonArrayBase = new JSONArray(result);
			int sizeBase = jsonArrayBase.length();
			if (sizeBase > 0) {
				listTopic = new ArrayList<ExperienceModel>();

				for (int idx = 0; idx < sizeBase; idx++) {
					JSONObject jsonObject = jsonArrayBase.optJSONObject(idx);

					ExperienceModel expModel = new ExperienceModel();
					expModel.setId(jsonObject.isNull("id") ? 0 : jsonObject
							.optInt("id"));
					expModel.setTitle(jsonObject.isNull("title") ? ""
							: jsonObject.optString("title"));
					expModel.setUrlLogo(jsonObject.isNull("image") ? ""
							: jsonObject.optString("image"));
					expModel.setCommentCount(jsonObject.isNull("commentNum") ? 0
							: jsonObject.optInt("commentNum"));

					listTopic.add(expModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listTopic;
	}

	/**
	 * Reads the same fields as getParseMyExperience but wraps each model in ItemModel with ITEM_USER_EXPERIENCE.
	 */
	private Object getParseOtherExperience(String result) {
		ArrayList<ItemModel> listTopic = null;

		try {
			JSONArray jsonArrayBase = new JSONArray(result);
			int sizeBase = jsonArrayBase.length();
			if (sizeBase > 0) {
				listTopic = new ArrayList<ItemModel>();

				for (int idx = 0; idx < sizeBase; idx++) {
					JSONObject jsonObject = jsonArrayBase.optJSONObject(idx);

					ExperienceModel expModel = new ExperienceModel();
					expModel.setId(jsonObject.isNull("id") ? 0 : jsonObject
							.optInt("id"));
					expModel.setTitle(jsonObject.isNull("title") ? ""
							: jsonObject.optString("title"));
					expModel.setUrlLogo(jsonObject.isNull("image") ? ""
							: jsonObject.optString("image"));
					expModel.setCommentCount(jsonObject.isNull("commentNum") ? 0
							: jsonObject.optInt("commentNum"));

					listTopic.add(new ItemModel(ItemModel.ITEM_USER_EXPERIENCE, expModel));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listTopic;
	}
	
	// 品牌下的我的体验
	private Object getParseBrandExperience(String result) {
		ArrayList<ItemModel> listTopic = null;

		try {
			// The list is created before parsing, so here an empty array or an unparsable reply
			// gives an empty list rather than the null that getParseExperience returns.
			listTopic = new ArrayList<ItemModel>();
			JSONArray jsonArrayBase = new JSONArray(result);
			int sizeBase = jsonArrayBase.length();
			for (int idx = 0; idx < sizeBase; idx++) {
				JSONObject jsonObject = jsonArrayBase.optJSONObject(idx);

				ExperienceModel expModel = new ExperienceModel();
				expModel.setId(jsonObject.isNull("id") ? 0 : jsonObject
						.optInt("id"));
				expModel.setCreateId(jsonObject.isNull("userid") ? 0
						: jsonObject.optInt("userid"));
				expModel.setTitle(jsonObject.isNull("title") ? ""
						: jsonObject.optString("title"));
				expModel.setCreateName(jsonObject.isNull("username") ? ""
						: jsonObject.optString("username"));
				expModel.setUrlLogo(jsonObject.isNull("image") ? ""
						: jsonObject.optString("image"));
				expModel.setCreateUrlHead(jsonObject
						.isNull("avatar_middle") ? "" : jsonObject
						.optString("avatar_middle"));
				expModel.setIsFollow(jsonObject.isNull("is_follow") ? false
						: (jsonObject.optInt("is_follow") == 1));

				GoodsModel productInfo = new GoodsModel();
				productInfo.setId(jsonObject.isNull("productId") ? 0
						: jsonObject.optInt("productId"));
				productInfo.setName(jsonObject.isNull("productTitle") ? ""
						: jsonObject.optString("productTitle"));
				expModel.setGoodsModel(productInfo);

				listTopic.add(new ItemModel(ItemModel.ITEM_EXPERIENCE, expModel));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listTopic;
	}
	
	// 品牌下的模特帖报告
	private Object getParseBrandExperienceTrial(String result) {
		ArrayList<ItemModel> listTopic = null;

		try {
			// Uses the same field mapping as getParseBrandExperience but tags entries
			// ITEM_EXPERIENCE_TRIAL; an empty or unparsable reply gives an empty list.
			listTopic = new ArrayList<ItemModel>();
			JSONArray jsonArrayBase = new JSONArray(result);
			int sizeBase = jsonArrayBase.length();
			for (int idx = 0; idx < sizeBase; idx++) {
				JSONObject jsonObject = jsonArrayBase.optJSONObject(idx);

				ExperienceModel expModel = new ExperienceModel();
				expModel.setId(jsonObject.isNull("id") ? 0 : jsonObject
						.optInt("id"));
				expModel.setCreateId(jsonObject.isNull("userid") ? 0
						: jsonObject.optInt("userid"));
				expModel.setTitle(jsonObject.isNull("title") ? ""
						: jsonObject.optString("title"));
				expModel.setCreateName(jsonObject.isNull("username") ? ""
						: jsonObject.optString("username"));
				expModel.setUrlLogo(jsonObject.isNull("image") ? ""
						: jsonObject.optString("image"));
				expModel.setCreateUrlHead(jsonObject
						.isNull("avatar_middle") ? "" : jsonObject
						.optString("avatar_middle"));
				expModel.setIsFollow(jsonObject.isNull("is_follow") ? false
						: (jsonObject.optInt("is_follow") == 1));

				GoodsModel productInfo = new GoodsModel();
				productInfo.setId(jsonObject.isNull("productId") ? 0
						: jsonObject.optInt("productId"));
				productInfo.setName(jsonObject.isNull("productTitle") ? ""
						: jsonObject.optString("productTitle"));
				expModel.setGoodsModel(productInfo);

				listTopic.add(new ItemModel(ItemModel.ITEM_EXPERIENCE_TRIAL, expModel));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listTopic;
	}
}
