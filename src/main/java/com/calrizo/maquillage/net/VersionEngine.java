/*
 * Sends a version-check request to the "user"/"checkVersion" endpoint with type "android", and
 * turns the JSON reply into a VersionModel. It also gives BaseEngine the event types for success
 * and failure.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.VersionModel;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionEngine extends BaseEngine{

    public VersionEngine(String tag) {
        super(tag, "user", "checkVersion");
        putParams("type", "android");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.VERSION_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.VERSION_FAILURE;
    }

    @Override
    protected Object parseResult(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            VersionModel model = new VersionModel();
            // A missing key or JSON null falls back to a default: 0, an empty string, or false for
            // "mode".
            model.setVersionCode(jsonObject.isNull("version") ? 0 : jsonObject.optInt("version"));
            model.setVersionName(jsonObject.isNull("versionName") ? "" : jsonObject.optString("versionName"));
            model.setContent(jsonObject.isNull("content") ? "" : jsonObject.optString("content"));
            model.setAppUrl(jsonObject.isNull("appurl") ? "" : jsonObject.optString("appurl"));
            // The update is mandatory only when "mode" is present and equals 1; mode 0, 2 or
            // missing gives false.
            model.setMust(!jsonObject.isNull("mode") && jsonObject.optInt("mode") == 1);
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not a JSON object gives null instead of a model.
            return null;
        }
    }
}
