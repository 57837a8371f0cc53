/*
 * Fetches the hot masters list with 'master'/'hot' and maps each element of the JSON array reply
 * to a UserModel. Each model gets the id, name, avatar, level, latest content and follow state.
 * The constructor sends the current user's id as 'uid', or 0 when nobody is logged in. A
 * JSONException ends the loop, and the list returned holds the users added before it.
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
 * 热门美妆大师
 */

public class GetHotMasterEngine extends BaseEngine {

    public GetHotMasterEngine(String tag) {
        super(tag, "master", "hot");
        // uid is read once, when the engine is constructed, so a login after construction does not
        // change this request.
        putParams("uid", String.valueOf(UserManager.getInstance().isLogin()
                ? UserManager.getInstance().getUserModel().getId()
                : 0));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_HOT_MASTER_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_HOT_MASTER_FAILURE;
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
                // level is read as a string and then parsed, so a numeric 3 and the string "3"
                // both give 3, and null or a missing key gives 0.
                userModel.setLevel(Integer
                        .parseInt(masterJson.isNull("level") ? "0" : masterJson.optString("level")));
                userModel.setDynamic(masterJson.isNull("content") ? "" : masterJson.optString("content"));
                userModel.setIsFollow(!masterJson.isNull("is_follow") && masterJson.optInt("is_follow") == 1);
                models.add(userModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

}
