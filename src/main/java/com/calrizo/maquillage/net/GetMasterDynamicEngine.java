/*
 * Fetches the masters' dynamic feed with 'master'/'dynamic' and maps each element of the JSON
 * array reply to a UserModel. Each model holds the id, name, avatar, content, time and follow
 * state. Like the hot masters request, it sends the logged-in user's id as 'uid', or 0 when logged
 * out, fixed at construction. Unlike that list, it reads a time value and no level. A
 * JSONException ends the loop, and the users added before it are returned.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美妆大师动态
 */
public class GetMasterDynamicEngine extends BaseEngine {

    public GetMasterDynamicEngine(String tag) {
        super(tag, "master", "dynamic");
        putParams("uid", String.valueOf(UserManager.getInstance().isLogin()
                ? UserManager.getInstance().getUserModel().getId()
                : 0));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_MASTER_DYNAMIC_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_MASTER_DYNAMIC_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        ArrayList<UserModel> models = new ArrayList<UserModel>();
        JSONObject masterJson;
        UserModel userModel;
        try {
            JSONArray json = new JSONArray(result);
            int len = json.length();
            for (int i = 0; i < len; i++) {
                masterJson = json.optJSONObject(i);
                userModel = new UserModel();
                userModel.setId(masterJson.isNull("id") ? 0 : masterJson.optInt("id"));
                userModel.setName(masterJson.isNull("name") ? "" : masterJson.optString("name"));
                userModel.setUrlHead(masterJson.isNull("image") ? "" : masterJson.optString("image"));
                userModel.setDynamic(masterJson.isNull("content") ? "" : masterJson.optString("content"));
                // time has no null check: optLong returns 0 for a missing key, JSON null or a
                // non-numeric value, so all those cases store 0.
                userModel.setTime(masterJson.optLong("time"));
                // Followed only when is_follow is present and equals 1.
                userModel.setIsFollow(!masterJson.isNull("is_follow") && masterJson.optInt("is_follow") == 1);
                models.add(userModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }
}
