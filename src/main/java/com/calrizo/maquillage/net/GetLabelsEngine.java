/*
 * Loads one of four label lists, chosen by the Type passed to the constructor. That enum value
 * fixes both the request names sent and the parser used for the reply. The constructor calls
 * setRequestInfo with the matching names, and parseResult switches on the same stored type to pick
 * a parser. The two parameter setters add a product id for the trial and experience variants under
 * different keys. Each parser reads a JSON array into LabelModel objects, but each expects
 * different key names.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.LabelModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取标签
 */

public class GetLabelsEngine extends BaseEngine {

    /**
     * Set only in the constructor; it drives both the request names and the choice of parser.
     */
    private Type type;

    public enum Type {
        HOME,         // 首页标签
        ADD_TRIAL,    // 添加试用时选择标签
        ADD_EXPERIENCE, // 添加心得时选择标签
        SKIN          // 肤质标签
    }

    public GetLabelsEngine(String tag, Type type) {
        // Only the tag goes to the base class; the request names are supplied below by
        // setRequestInfo once the type is known.
        super(tag);
        this.type = type;
        // A null type makes this switch throw NullPointerException, because switching on an enum
        // dereferences it.
        switch (type) {
            case HOME:
                setRequestInfo("home", "getHomeBlock");
                break;
            case ADD_TRIAL:
                setRequestInfo("try", "getTryTags");
                break;
            case ADD_EXPERIENCE:
                setRequestInfo("mind", "searchProductTags");
                break;
            case SKIN:
                setRequestInfo("user", "getAllSkin");
                break;
        }
    }

    /**
     * 获取可添加试用的标签时设置参数
     * 
     * @param gid 商品ID
     */
    public void setParamsAddTrial(int gid) {
        // Sent under the key 'tid', while the experience variant below uses 'pid' for its product
        // id.
        putParams("tid", String.valueOf(gid));
    }

    /**
     * 获取可添加心得的标签时设置参数
     * 
     * @param gid 商品ID
     */
    public void setParamsAddExperience(int gid) {
        // Sent under the key 'pid'.
        putParams("pid", String.valueOf(gid));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_LABELS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_LABELS_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Stays null only if no case matches, which cannot happen for the four declared values.
        Object object = null;
        switch (type) {
            case HOME:
                object = getParseHome(result);
                break;
            case ADD_TRIAL:
                object = getParseAddTrial(result);
                break;
            case ADD_EXPERIENCE:
                object = getParseAddExperience(result);
                break;
            case SKIN:
                object = getParseSkin(result);
                break;
        }
        return object;
    }

    private Object getParseHome(String result) {
        ArrayList<LabelModel> models = new ArrayList<LabelModel>();
        try {
            JSONArray json = new JSONArray(result);
            int len = json.length();
            JSONObject labelJson;
            LabelModel labelModel;
            for (int i = 0; i < len; i++) {
                labelJson = json.optJSONObject(i);
                labelModel = new LabelModel();
                // Home labels use the keys 'id' and 'name'.
                labelModel.setId(labelJson.isNull("id") ? 0 : labelJson.optInt("id"));
                labelModel.setName(labelJson.isNull("name") ? "" : labelJson.optString("name"));
                models.add(labelModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

    private Object getParseAddTrial(String result) {
        ArrayList<LabelModel> models = new ArrayList<LabelModel>();
        try {
            JSONArray json = new JSONArray(result);
            int len = json.length();
            JSONObject labelJson;
            LabelModel labelModel;
            for (int i = 0; i < len; i++) {
                labelJson = json.optJSONObject(i);
                labelModel = new LabelModel();
                // Trial labels use 'tagid' and 'tag' in place of 'id' and 'name'.
                labelModel.setId(labelJson.isNull("tagid") ? 0 : labelJson.optInt("tagid"));
                labelModel.setName(labelJson.isNull("tag") ? "" : labelJson.optString("tag"));
                models.add(labelModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

    private Object getParseAddExperience(String result) {
        ArrayList<LabelModel> models = new ArrayList<LabelModel>();
        try {
            JSONArray json = new JSONArray(result);
            int len = json.length();
            JSONObject labelJson;
            LabelModel labelModel;
            for (int i = 0; i < len; i++) {
                labelJson = json.optJSONObject(i);
                labelModel = new LabelModel();
                // Experience labels use 'id' and 'title'.
                labelModel.setId(labelJson.isNull("id") ? 0 : labelJson.optInt("id"));
                labelModel.setName(labelJson.isNull("title") ? "" : labelJson.optString("title"));
                models.add(labelModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }
    
    private Object getParseSkin(String result) {
        ArrayList<LabelModel> models = new ArrayList<LabelModel>();
        try {
            JSONArray json = new JSONArray(result);
            int len = json.length();
            JSONObject labelJson;
            LabelModel labelModel;
            for (int i = 0; i < len; i++) {
                labelJson = json.optJSONObject(i);
                labelModel = new LabelModel();
                // Skin entries store their id as a string in the tag field and leave the numeric
                // id unset, so an id of 12 becomes the tag "12".
                labelModel.setTag(labelJson.isNull("id") ? "" : labelJson.optString("id"));
                labelModel.setName(labelJson.isNull("title") ? "" : labelJson.optString("title"));
                models.add(labelModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

}
