/*
 * Requests one page of comments for an experience id and parses the reply, a JSON array, into
 * ItemModel rows of type ITEM_COMMENT, each wrapping a CommentModel; the two type methods choose
 * the success or failure DataEvent.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.CommentModel;
import com.calrizo.maquillage.model.ItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsEngine extends BaseEngine {

	public GetCommentsEngine(String tag) {
		super(tag, "user", "getCommentByAid");
	}

	public void setParams(int experienceId, int pageIndex) {
		putParams("aid", String.valueOf(experienceId));
		putParams("p", String.valueOf(pageIndex));
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.GET_COMMENTS_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.GET_COMMENTS_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		// The list is null, not empty, both when the array has no entries and when the reply is
		// not a JSON array, so the result alone does not tell those two cases apart.
		ArrayList<ItemModel> list = null;
		
		try {
			JSONArray jsonArray = new JSONArray(result);
			
			int count = jsonArray.length();
			if (count > 0) {
				list = new ArrayList<ItemModel>();
				
				JSONObject jsonObject;
				CommentModel model;
				for (int i = 0; i < count; i++) {
					jsonObject = jsonArray.optJSONObject(i);
					
					// comment model
					model = new CommentModel();
					model.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
					model.setCreateId(jsonObject.isNull("uid") ? 0 : jsonObject.optInt("uid"));
					model.setCreateName(jsonObject.isNull("username") ? "" : jsonObject.optString("username"));
					model.setContent(jsonObject.isNull("message") ? "" : jsonObject.optString("message"));
					model.setCreateUrlHead(jsonObject.isNull("head_img") ? "" : jsonObject.optString("head_img"));
					// comment_date is read as a long and defaults to 0 when absent; it is stored
					// as received, with no unit conversion.
					model.setCreateTime(jsonObject.isNull("comment_date") ? 0L : jsonObject.optLong("comment_date"));
					
					list.add(new ItemModel(ItemModel.ITEM_COMMENT, model));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
}
