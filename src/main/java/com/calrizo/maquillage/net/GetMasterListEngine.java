/*
 * Fetches a list of users with the "master"/"list" request and turns the response text into
 * UserModel objects. The constructor passes the tag and both request names to BaseEngine. The two
 * type hooks name the GET_MASTER_LIST success and failure events. parseResult turns a JSON array
 * into an ArrayList of UserModel, one per array entry.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMasterListEngine extends BaseEngine {

    public GetMasterListEngine(String tag) {
        super(tag, "master", "list");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_MASTER_LIST_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_MASTER_LIST_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // The list is created before parsing, so the method never returns null; it returns an
        // empty list when the text is not a JSON array.
        ArrayList<UserModel> userModels = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            int jsonLen = jsonArray.length();
            for (int i = 0; i < jsonLen; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                UserModel userModel = new UserModel();
                // Every field uses the same pattern: a key that is absent or JSON null gives 0 or
                // an empty string, and otherwise the opt getter converts the value, with optInt
                // falling back to 0 for a non-numeric value.
                userModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
                userModel.setExperienceCount(jsonObject.isNull("mindNum") ? 0 : jsonObject.optInt("mindNum"));
                userModel.setTrialCount(jsonObject.isNull("reportNum") ? 0 : jsonObject.optInt("reportNum"));
                userModel.setName(jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
                userModel.setUrlHead(jsonObject.isNull("image") ? "" : jsonObject.optString("image"));
                // level is read as a string and then parsed, so a JSON 3 or "3" both give 3; an
                // absent or null level is replaced by "0" and so becomes 0.
                userModel.setLevel(Integer.parseInt(jsonObject.isNull("level") ? "0" : jsonObject.optString("level")));
                userModel.setDynamic(jsonObject.isNull("content") ? "" : jsonObject.optString("content"));
                userModel.setRanking(jsonObject.isNull("ranking") ? 0: jsonObject.optInt("ranking"));
                userModel.setUpNum(jsonObject.isNull("upNum") ? 0 : jsonObject.optInt("upNum"));
                userModel.setDownNum(jsonObject.isNull("downNum") ? 0: jsonObject.optInt("downNum"));
                userModels.add(userModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userModels;
    }
}
