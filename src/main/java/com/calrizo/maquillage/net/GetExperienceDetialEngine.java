/*
 * Requests one experience article and returns a two-element array. Slot 0 holds its
 * ExperienceModel with an attached GoodsModel for the reviewed product, and slot 1 holds an
 * ArrayList of ItemModel rows for related articles. parseResult reads the article fields from the
 * top level of the reply and passes the HTML body through getNewContent before storing it. It then
 * adds up to two sections, product experiences and the author's other articles, each made of a
 * line row, a title row and one ITEM_VIEWPAGER row holding the whole list; a section is skipped
 * when its array is missing or empty.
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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetExperienceDetialEngine extends BaseEngine {

	public GetExperienceDetialEngine(String tag) {
		super(tag, "mind", "getArticleDetail");
	}

	public void setParams(int userId, int experienceId) {
		putParams("uid", String.valueOf(userId));
		putParams("id", String.valueOf(experienceId));
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.GET_EXPERIENCE_DETAIL_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.GET_EXPERIENCE_DETAIL_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		// If the reply is not a JSON object, both slots stay null, since the catch only logs.
		Object[] results = new Object[2];

		try {
			JSONObject jsonResult = new JSONObject(result);
			// parse experience model
			ExperienceModel model = new ExperienceModel();
			model.setId(jsonResult.isNull("id") ? 0 : jsonResult.optInt("id"));
			model.setCreateId(jsonResult.isNull("userid") ? 0 : jsonResult.optInt("userid"));
			model.setTitle(jsonResult.isNull("title") ? "" : jsonResult.optString("title"));
			String content = jsonResult.isNull("content") ? "" : jsonResult.optString("content");
			// The raw HTML is rewritten before it is stored; if the rewrite throws, the original
			// text is stored unchanged.
			model.setContent(getNewContent(content));
			model.setCreateName(jsonResult.isNull("username") ? "" : jsonResult.optString("username"));
			model.setShareUrl(jsonResult.isNull("shareUrl") ? "" : jsonResult.optString("shareUrl"));
			model.setUrlLogo(jsonResult.isNull("image") ? "" : jsonResult.optString("image"));
			model.setCreateUrlHead(jsonResult.isNull("avatar_middle") ? "" : jsonResult.optString("avatar_middle"));
			model.setIsFollow(jsonResult.isNull("is_follow") ? false : (jsonResult.optInt("is_follow") == 1));

			String strLabels = jsonResult.isNull("tags") ? "" : jsonResult.optString("tags");
			if (strLabels.length() > 0) {
				String[] labels = strLabels.split(",");
				ArrayList<String> items = new ArrayList<String>();
				items.addAll(Arrays.asList(labels));
				model.setLabels(items);
			}
			
			GoodsModel goodsModel = new GoodsModel();
			goodsModel.setId(jsonResult.isNull("product_id") ? 0 : jsonResult.optInt("product_id"));
			goodsModel.setName(jsonResult.isNull("product_name") ? "" : jsonResult.optString("product_name"));
			goodsModel.setUrlLogo(jsonResult.isNull("product_image") ? "" : jsonResult.optString("product_image"));
			
			// Product tags are split on commas like the article tags, so x,y gives two labels; an
			// empty string leaves setLabels uncalled.
			String strGoodsLabels = jsonResult.isNull("product_tags") ? "" : jsonResult.optString("product_tags");
			if (strGoodsLabels.length() > 0) {
				String[] goodsLabels = strGoodsLabels.split(",");
				ArrayList<String> labelList = new ArrayList<String>();
				labelList.addAll(Arrays.asList(goodsLabels));
				goodsModel.setLabels(labelList);
			}
			model.setGoodsModel(goodsModel);
			 
			results[0] = model;

			// parse  another experience list
			ArrayList<ItemModel> itemList = new ArrayList<ItemModel>();
			
			// parse more product mind list
			JSONArray jsonArray = jsonResult.isNull("productMinds") ? null : jsonResult.optJSONArray("productMinds");
			if (jsonArray != null && jsonArray.length() > 0) {
				itemList.add(new ItemModel(ItemModel.ITEM_LINE, null));
				// Here the title row carries a plain String, unlike the Object array with a flag
				// used by the brand detail list.
				itemList.add(new ItemModel(ItemModel.ITEM_TITLE, "更多产品心得："));
				
				int size = jsonArray.length();
				JSONObject jsonObject;
				ExperienceModel experianceModel;
				ArrayList<ExperienceModel> listExperience = new ArrayList<ExperienceModel>();
				
				for (int i = 0; i < size; i++) {
					jsonObject = jsonArray.optJSONObject(i);
					experianceModel = new ExperienceModel();
					experianceModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
					experianceModel.setTitle(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
					experianceModel.setUrlLogo(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
					listExperience.add(experianceModel);
				}
				
				// The whole list goes into a single row, so any non-empty section adds exactly
				// three rows: line, title and pager.
				itemList.add(new ItemModel(ItemModel.ITEM_VIEWPAGER, listExperience));
			}
			
			// parse author more article
			jsonArray = jsonResult.isNull("userMoreArticle") ? null : jsonResult.optJSONArray("userMoreArticle");
			if (jsonArray != null && jsonArray.length() > 0) {
				itemList.add(new ItemModel(ItemModel.ITEM_LINE, null));
				itemList.add(new ItemModel(ItemModel.ITEM_TITLE, "作者更多文章："));
				
				int size = jsonArray.length();
				JSONObject jsonObject;
				ExperienceModel experianceModel;
				ArrayList<ExperienceModel> listExperience = new ArrayList<ExperienceModel>();
				
				for (int i = 0; i < size; i++) {
					jsonObject = jsonArray.optJSONObject(i);
					experianceModel = new ExperienceModel();
					experianceModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
					experianceModel.setTitle(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
					experianceModel.setUrlLogo(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
					listExperience.add(experianceModel);
				}
				
				itemList.add(new ItemModel(ItemModel.ITEM_VIEWPAGER, listExperience));
			}
			
			results[1] = itemList;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}

	// Replaces every width declaration in inline styles with width:96%
	private String getNewContent(String htmltext) {
		// Any exception is swallowed and the input is returned as given. On success, the result is
		// the whole document serialised by Jsoup, so a fragment comes back wrapped in html, head
		// and body tags.
		try {
			String newWidth = "width:96%;";
			
			Document doc = Jsoup.parse(htmltext);
			Elements elements = doc.select("[style]");
			for (Element element : elements) {
				String style = "";
				String rest = element.attr("style");
				// Each pass keeps the text before a width match, appends the new width, then drops
				// everything up to and including the next semicolon; width:100px;height:20px thus
				// becomes width:96%;height:20px.
				int index = rest.indexOf("width");
				while (index >= 0) {
					// The search is plain text, so max-width:50px also matches: the max- prefix is
					// kept and the result is max-width:96%;.
					style = style + rest.substring(0, index) + newWidth;
					rest = rest.substring(index);
					int end = rest.indexOf(";");
					// When no semicolon follows a match, the remainder is cleared and the loop
					// ends, so color:red;width:10px ends as color:red;width:96%;.
					rest = end >= 0 ? rest.substring(end + 1) : "";
					index = rest.indexOf("width");
				}
				style = style + rest;
				element.attr("style", style);
			}
			htmltext = doc.toString();
		} catch (Exception e) {
		}
		return htmltext;
	}
}
