/*
 * Loads one of three kinds of message lists, chosen by the Type given at construction, and parses
 * the JSON reply into models. The constructor picks the request names for that Type. Callers then
 * add parameters with setParamsFriendList or setParamsFriendDetail, and parseResult sends the text
 * to one of two parsers by the same Type. Friend-list replies become MessageModel lists.
 * Friend-detail and system replies become ItemModel lists whose view type marks each message as
 * sent by the current user or by someone else.
 */
package com.calrizo.maquillage.net;

import android.support.annotation.NonNull;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.MessageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessagesEngine extends BaseEngine {

    /**
     * The Type selects both the request path and the parser; SYSTEM shares the detail parser with
     * FRIEND_DETAIL.
     */
    public enum Type {
        FRIEND_LIST, FRIEND_DETAIL, SYSTEM
    }

    private Type type;
    /**
     * Field initializers run while the engine is being constructed, so this id reflects the login
     * state at that moment. When not logged in it is 0, which is sent as uid "0" and makes every
     * parsed detail message count as from another user.
     */
    private int userId = UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0;

    public GetMessagesEngine(@NonNull String tag, @NonNull Type type) {
        super(tag);

        this.type = type;

        // The request names depend on type, so they are set through setRequestInfo after
        // super(tag) rather than passed to the three-argument constructor used by the other
        // engines.
        switch (type) {
            case FRIEND_LIST:
                setRequestInfo("user", "getFriendMessageList");
                break;
            case FRIEND_DETAIL:
                setRequestInfo("user", "getFriendMessageDetail");
                break;
            case SYSTEM:
                setRequestInfo("user", "getSysMessage");
                break;
            default:
                break;
        }
    }

    /**
     * Sends the captured user id and the page as decimal strings, e.g. page 2 gives p="2"; the
     * page is passed through unchanged, with no lower bound.
     */
    public void setParamsFriendList(int page) {
        putParams("uid", String.valueOf(userId));
        putParams("p", String.valueOf(page));
    }

    /**
     * Same uid and page parameters as the list request, plus fid.
     */
    public void setParamsFriendDetail(int fid, int page) {
        putParams("uid", String.valueOf(userId));
        putParams("fid", String.valueOf(fid));
        putParams("p", String.valueOf(page));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_MESSAGES_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_MESSAGES_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // The routing must match the Type used in the constructor, because each parser expects the
        // field set of its own request.
        switch (type) {
            case FRIEND_LIST:
                return parseFriendList(result);
            case FRIEND_DETAIL:
            case SYSTEM:
                return parseFriendDetail(result);
            default:
                return null;
        }
    }

    /**
     * Unlike most engines here, this returns null rather than an empty list when the array has no
     * entries or the text is not a JSON array, so consumers of the result must handle null.
     */
    private Object parseFriendList(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            int jsonLen = jsonArray.length();
            if (jsonLen > 0) {
                ArrayList<MessageModel> messageModels = new ArrayList<>();
                for (int i = 0; i < jsonLen; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    MessageModel messageModel = new MessageModel();
                    messageModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
                    messageModel.setToUserId(jsonObject.isNull("to_uid") ? 0 : jsonObject.optInt("to_uid"));
                    messageModel.setContent(jsonObject.isNull("content") ? "" : jsonObject.optString("content"));
                    messageModel.setTime(jsonObject.isNull("time") ? 0 : jsonObject.optLong("time"));
                    messageModel.setName(jsonObject.isNull("username") ? "" : jsonObject.optString("username"));
                    messageModel.setUrlHead(jsonObject.isNull("avatar_middle") ? "" : jsonObject.optString("avatar_middle"));
                    messageModels.add(messageModel);
                }
                return messageModels;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the same MessageModel fields as parseFriendList but wraps each one in an ItemModel, so
     * one list can hold messages of both directions.
     */
    private Object parseFriendDetail(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            int jsonLen = jsonArray.length();
            if (jsonLen > 0) {
                ArrayList<ItemModel> itemModels = new ArrayList<>();
                for (int i = 0; i < jsonLen; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    MessageModel messageModel = new MessageModel();
                    messageModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
                    messageModel.setToUserId(jsonObject.isNull("to_uid") ? 0 : jsonObject.optInt("to_uid"));
                    messageModel.setContent(jsonObject.isNull("content") ? "" : jsonObject.optString("content"));
                    messageModel.setTime(jsonObject.isNull("time") ? 0 : jsonObject.optLong("time"));
                    messageModel.setName(jsonObject.isNull("username") ? "" : jsonObject.optString("username"));
                    messageModel.setUrlHead(jsonObject.isNull("avatar_middle") ? "" : jsonObject.optString("avatar_middle"));
                    // Sent by the current user only when logged in (userId above 0), from_uid is
                    // present and non-null, and it equals userId. For example, userId 7 with
                    // from_uid 7 gives ITEM_MESSAGE_MY; from_uid 9, a missing from_uid, or userId
                    // 0 gives ITEM_MESSAGE_OTHER.
                    boolean isSend = userId > 0 && !jsonObject.isNull("from_uid") && jsonObject.optInt("from_uid") == userId;
                    itemModels.add(new ItemModel(isSend ? ItemModel.ITEM_MESSAGE_MY : ItemModel.ITEM_MESSAGE_OTHER, messageModel));
                }
                return itemModels;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
