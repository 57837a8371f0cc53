/*
 * Fetches score labels for one product with the "mind"/"searchProductFen" request and parses the
 * JSON array reply into LabelModel objects. Each LabelModel holds only an id and a name. setParams
 * gives the product id, and the type hooks name the GET_SCORE_LABELS events.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.LabelModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetScoreLabelsEngine extends BaseEngine {

    public GetScoreLabelsEngine(String tag) {
        super(tag, "mind", "searchProductFen");
    }

    /**
     * The id is sent under the key pid, e.g. 12 becomes pid="12".
     */
    public void setParams(int id) {
        putParams("pid", String.valueOf(id));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_SCORE_LABELS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_SCORE_LABELS_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Never null: a reply that is not a JSON array gives an empty list.
        ArrayList<LabelModel> labelModels = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            int jsonLen = jsonArray.length();
            for (int i = 0; i < jsonLen; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                LabelModel labelModel = new LabelModel();
                labelModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
                // The label's name comes from the response key title.
                labelModel.setName(jsonObject.isNull("title") ? "" : jsonObject.optString("title"));
                labelModels.add(labelModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return labelModels;
    }
}
