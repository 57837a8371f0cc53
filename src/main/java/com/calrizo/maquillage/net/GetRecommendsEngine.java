/*
 * Fetches recommendation entries for one label with the "home"/"getTagList" request. Each array
 * entry becomes a BannerModel holding content fields, creator fields and comment and share counts.
 * Each BannerModel is wrapped in an ItemModel of type ITEM_RECOMMEND, so the list can go straight
 * into a mixed-type item list. setParams must supply the label before the request is sent.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.BannerModel;
import com.calrizo.maquillage.model.ItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendsEngine extends BaseEngine {

    public GetRecommendsEngine(String tag) {
        super(tag, "home", "getTagList");
    }

    /**
     * The label is sent under the key id as a decimal string, e.g. 5 becomes id="5".
     */
    public void setParams(int label) {
        putParams("id", String.valueOf(label));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_RECOMMENDS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_RECOMMENDS_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Built up front, so a reply that is not a JSON array returns an empty list instead of
        // null.
        ArrayList<ItemModel> itemModels = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            int jsonLen = jsonArray.length();
            for (int i = 0; i < jsonLen; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                BannerModel bannerModel = new BannerModel();
                bannerModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
                // uid, username and avatar_middle describe the entry's creator and go into the
                // create-prefixed fields, not into the entry's own id, title or image.
                bannerModel.setCreateId(jsonObject.isNull("uid") ? 0 : jsonObject.optInt("uid"));
                bannerModel.setType(jsonObject.isNull("type") ? 0 : jsonObject.optInt("type"));
                bannerModel.setTitle(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
                bannerModel.setCreateName(jsonObject.isNull("username") ? "" : jsonObject.optString("username"));
                bannerModel.setImgUrl(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
                bannerModel.setLinkUrl(jsonObject.isNull("url") ? "" : jsonObject.optString("url"));
                bannerModel.setCreateUrlHead(jsonObject.isNull("avatar_middle") ? "" : jsonObject.optString("avatar_middle"));
                // Counts are read as ints and default to 0 when absent, null or non-numeric.
                bannerModel.setCommentCount(jsonObject.isNull("comment_num") ? 0 : jsonObject.optInt("comment_num"));
                bannerModel.setShareCount(jsonObject.isNull("share_num") ? 0 : jsonObject.optInt("share_num"));
                // Every entry gets the same view type, ITEM_RECOMMEND, so the list holds only
                // recommendation items.
                itemModels.add(new ItemModel(ItemModel.ITEM_RECOMMEND, bannerModel));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemModels;
    }
}
