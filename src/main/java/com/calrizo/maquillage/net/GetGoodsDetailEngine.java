/*
 * Fetches one product's details with the 'product'/'getProductInfo' request and turns the JSON
 * reply into a two-slot array. Slot 0 holds a GoodsModel for the product itself. Slot 1 holds a
 * list of ItemModel rows for the product's related content. setParams supplies the user and
 * product ids. The two event-type overrides and parseResult are the hooks this class gives
 * BaseEngine. Almost every field read falls back to 0, an empty string or a fixed score when its
 * key is missing or JSON null.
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

/**
 * 获取商品详情
 */
public class GetGoodsDetailEngine extends BaseEngine {

    public GetGoodsDetailEngine(String tag) {
        super(tag, "product", "getProductInfo");
    }

    /**
     * @param uid 用户ID
     * @param gid 商品ID
     */
    public void setParams(int uid, int gid) {
        // Both ids are sent as decimal strings, and the product id goes under the key 'id'.
        putParams("uid", String.valueOf(uid));
        putParams("id", String.valueOf(gid));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_GOODS_DETAIL_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_GOODS_DETAIL_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Only the JSONObject constructor below throws JSONException, because the opt and isNull
        // calls do not. So a reply that is not a JSON object returns this array with both slots
        // null.
        Object[] ret = new Object[2];
        try {
            JSONObject json = new JSONObject(result);
            JSONObject goodJson;

            // 商品信息
            GoodsModel goodsModel = new GoodsModel();
            // A missing or null 'proinfo' still puts a GoodsModel with default fields in slot 0,
            // not null.
            goodJson = json.isNull("proinfo") ? null : json.optJSONObject("proinfo");
            if (null != goodJson) {
                goodsModel.setId(goodJson.isNull("id") ? 0 : goodJson.optInt("id"));
                goodsModel.setName(goodJson.isNull("title") ? "" : goodJson.optString("title"));
                goodsModel.setUrlLogo(goodJson.isNull("image") ? "" : goodJson.optString("image"));
                goodsModel.setBrandId(goodJson.isNull("bid") ? 0 : goodJson.optInt("bid"));
                goodsModel.setBrandName(goodJson.isNull("brandName") ? "" : goodJson.optString("brandName"));
                goodsModel.setClassify(goodJson.isNull("categoryName") ? "" : goodJson.optString("categoryName"));
                goodsModel.setSpec(goodJson.isNull("specs") ? "" : goodJson.optString("specs"));
                goodsModel.setIntro(goodJson.isNull("introduction") ? "" : goodJson.optString("introduction"));
                goodsModel.setShareUrl(goodJson.isNull("shareUrl") ? "" : goodJson.optString("shareUrl"));
                goodsModel.setPrice(goodJson.isNull("price") ? "" : goodJson.optString("price"));
                // The score is 5.0 when 'credits' is null or absent. Otherwise optInt truncates it
                // to a whole number, so 4.6 becomes 4.0, and a non-numeric string falls back to 5.
                goodsModel.setScore(goodJson.isNull("credits") ? 5.0f : goodJson.optInt("credits", 5));
                    // Tags arrive as one comma-separated string, so "a,b" gives a two-element
                    // list. split drops trailing empty entries, so "a,b," also gives two. An empty
                    // string leaves the labels unset.
                    String tagStr = goodJson.isNull("tags") ? "" : goodJson.optString("tags");
                    if (tagStr.length() > 0) {
                        String[] strs = tagStr.split(",");
                        ArrayList<String> tagStrs = new ArrayList<String>();
                        tagStrs.addAll(Arrays.asList(strs));
                        goodsModel.setLabels(tagStrs);
                    }
            }
            ret[0] = goodsModel;

            // Rows are built in a fixed order (experiences, same-category products, same-brand
            // products), each group opened by a divider row and a title header row, and only when
            // that group has entries.
            ArrayList<ItemModel> models = new ArrayList<ItemModel>();

            // 用户心得

            JSONObject experienceJson;

            // A missing 'mindList' and an empty array both add no rows, so this group gets no
            // divider or title.
            JSONArray experienceArr = json.isNull("mindList") ? null : json.optJSONArray("mindList");
            if (null != experienceArr) {
                int len = experienceArr.length();
                if (len > 0) {
                    models.add(new ItemModel(ItemModel.ITEM_DIVIDER, null));
                    // The title row carries the heading text plus a boolean, which is false here
                    // and true for the two product groups below.
                    models.add(new ItemModel(ItemModel.ITEM_TITLE, new Object[]{"产品心得", false}));
                }
                for (int i = 0; i < len; i++) {
                    experienceJson = experienceArr.optJSONObject(i);
                    ExperienceModel experienceModel = new ExperienceModel();
                    experienceModel.setId(experienceJson.isNull("id") ? 0 : experienceJson.optInt("id"));
                    experienceModel.setCreateId(experienceJson.isNull("userid") ? 0 : experienceJson.optInt("userid"));
                    experienceModel.setTitle(experienceJson.isNull("title") ? "" : experienceJson.optString("title"));
                    experienceModel.setCreateName(experienceJson.isNull("username") ? "" : experienceJson.optString("username"));
                    experienceModel.setUrlLogo(experienceJson.isNull("image") ? "" : experienceJson.optString("image"));
                    experienceModel.setCreateUrlHead(
                            experienceJson.isNull("avatar_middle") ? "" : experienceJson.optString("avatar_middle"));
                    // is_follow counts as followed only when it is present and equal to 1; 0, 2,
                    // null or a missing key all give false.
                    experienceModel.setIsFollow(!experienceJson.isNull("is_follow") && experienceJson.optInt("is_follow") == 1);
                    // Experience tags follow the same comma-splitting rule as the product tags
                    // above.
                    String tagStr = experienceJson.isNull("tags") ? "" : experienceJson.optString("tags");
                    if (tagStr.length() > 0) {
                        String[] strs = tagStr.split(",");
                        ArrayList<String> tagStrs = new ArrayList<String>();
                        tagStrs.addAll(Arrays.asList(strs));
                        experienceModel.setLabels(tagStrs);
                    }
                    models.add(new ItemModel(ItemModel.ITEM_EXPERIENCE, experienceModel));
                }
                // The "view more" row is appended only after at least one experience row.
                if (len > 0) {
                        models.add(new ItemModel(ItemModel.ITEM_MORE, "查看更多心得"));
                }
            }

            // 同类商品

            JSONObject sameJson;

            // Same-category entries keep only id, title and image. They become ITEM_HOME_GOODS
            // rows, the same row type the hot products list uses, and this group gets no "more"
            // row.
            JSONArray sameArr = json.isNull("sameProList") ? null : json.optJSONArray("sameProList");
            if (null != sameArr) {
                int len = sameArr.length();
                if (len > 0) {
                    models.add(new ItemModel(ItemModel.ITEM_DIVIDER, null));
                    models.add(new ItemModel(ItemModel.ITEM_TITLE, new Object[]{"同类产品", true}));
                }
                for (int i = 0; i < len; i++) {
                    sameJson = sameArr.optJSONObject(i);
                    GoodsModel goods = new GoodsModel();
                    goods.setId(sameJson.isNull("id") ? 0 : sameJson.optInt("id"));
                    goods.setName(sameJson.isNull("title") ? "" : sameJson.optString("title"));
                    goods.setUrlLogo(sameJson.isNull("image") ? "" : sameJson.optString("image"));
                    models.add(new ItemModel(ItemModel.ITEM_HOME_GOODS, goods));
                }
            }

            // 同品牌商品

            JSONObject sameBrandJson;

            // The same-brand group mirrors the same-category one. With 2 experiences, 0
            // same-category and 3 same-brand entries, the list holds (divider, title, 2
            // experiences, more) plus (divider, title, 3 products), which is 10 rows.
            JSONArray sameBrandArr = json.isNull("sameBrandList") ? null : json.optJSONArray("sameBrandList");
            if (null != sameBrandArr) {
                int len = sameBrandArr.length();
                if (len > 0) {
                    models.add(new ItemModel(ItemModel.ITEM_DIVIDER, null));
                    models.add(new ItemModel(ItemModel.ITEM_TITLE, new Object[]{"同品牌产品", true}));
                }
                for (int i = 0; i < len; i++) {
                    sameBrandJson = sameBrandArr.optJSONObject(i);
                    GoodsModel goods = new GoodsModel();
                    goods.setId(sameBrandJson.isNull("id") ? 0 : sameBrandJson.optInt("id"));
                    goods.setName(sameBrandJson.isNull("title") ? "" : sameBrandJson.optString("title"));
                    goods.setUrlLogo(sameBrandJson.isNull("image") ? "" : sameBrandJson.optString("image"));
                    models.add(new ItemModel(ItemModel.ITEM_HOME_GOODS, goods));
                }
            }

            // When none of the three arrays has entries, an empty list is stored here, not null.
            ret[1] = models;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
