/*
 * Shows one message thread, either a friend conversation or the system messages, and lets the user
 * post into it. The MessageModel and Type arrive as intent extras "data" and "type". init reads
 * them and starts the first load, and pull-to-refresh starts later loads. Loads go through
 * GetMessagesEngine and sends through AddMessageEngine, both tagged with getRequestTag(), and
 * results come back as DataEvents that onEventMainThread filters on that tag. The text being sent
 * is kept in the EditText's tag so the success handler can append it locally without refetching.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.MessageDetailAdapter;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.MessageModel;
import com.calrizo.maquillage.net.AddMessageEngine;
import com.calrizo.maquillage.net.GetMessagesEngine;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Thread partner read from the "data" extra; its getToUserId() addresses both friend loads and
     * friend sends, and null disables both loading and sending.
     */
    private MessageModel model;

    /**
     * Selects FRIEND or SYSTEM handling, both for which request is built and for how results are
     * merged into the adapter.
     */
    private Type type;
    /**
     * Next friend page to request. It starts at 1 and advances only on GET_MESSAGES_SUCCESS, so a
     * failed load asks for the same page again.
     */
    private int pageIndex = 1;

    private MessageDetailAdapter adapter;
    private EditText etContent;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout layRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        etContent = (EditText) findViewById(R.id.etContent);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(MessageDetailActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new MessageDetailAdapter());

        layRefresh = (SwipeRefreshLayout) findViewById(R.id.layRefresh);
        // Refresh reuses the current pageIndex, so in FRIEND mode it asks for the page after the
        // last one loaded, and the success handler appends it.
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDatas();
            }
        });

        findViewById(R.id.tvSend).setOnClickListener(this);

        init();
    }

    private void init() {

        // getExtras() must be non-null, so the starting intent has to carry extras; a missing key
        // only leaves the field null.
        model = (MessageModel) getIntent().getExtras().getSerializable("data");
        type = (Type) getIntent().getExtras().getSerializable("type");

        // Title falls back to empty text when there is no model or its name is empty.
        initTitle(R.drawable.ic_back, model != null && model.getName().length() > 0 ? model.getName() : "");

        if (type != null && model != null) {
            getDatas();
            // setRefreshing(true) from code only shows the spinner and does not fire onRefresh, so
            // no second request is sent.
            layRefresh.setRefreshing(true);
        }
    }

    /**
     * Sends one request per call. FRIEND passes the partner id and pageIndex; SYSTEM sends no
     * paging parameters, so pageIndex never affects what it fetches.
     */
    private void getDatas() {
        if (type != null && model != null) {
            switch (type) {
                case FRIEND:
                    GetMessagesEngine friendEngine = new GetMessagesEngine(getRequestTag(), GetMessagesEngine.Type.FRIEND_DETAIL);
                    friendEngine.setParamsFriendDetail(model.getToUserId(), pageIndex);
                    friendEngine.sendRequest();
                    break;
                case SYSTEM:
                    GetMessagesEngine systemEngine = new GetMessagesEngine(getRequestTag(), GetMessagesEngine.Type.SYSTEM);
                    systemEngine.sendRequest();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSend:
                if (model != null) {
                    String content = etContent.getText().toString().trim();
                    // Content is trimmed first, so input made only of spaces is refused with a
                    // toast.
                    if (content.length() < 1) {
                        showToast("总要说点什么吧~");
                        break;
                    }
                    // Stored so ADD_MESSAGE_SUCCESS echoes exactly the text that was sent, even if
                    // the field is edited while the request runs.
                    etContent.setTag(content);

                    // Friend messages go to model's getToUserId(); system messages carry only the
                    // content.
                    switch (type) {
                        case FRIEND:
                            AddMessageEngine engine = new AddMessageEngine(getRequestTag(), AddMessageEngine.Type.FRIEND);
                            engine.setParamsFriend(model.getToUserId(), content);
                            engine.sendRequest();
                            showLoading("正在发送...");
                            break;
                        case SYSTEM:

                            AddMessageEngine addMessageEngine = new AddMessageEngine(getRequestTag(), AddMessageEngine.Type.SYSTEM);
                            addMessageEngine.setParamsSystem(content);
                            addMessageEngine.sendRequest();
                            showLoading("正在发送...");
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(DataEvent e) {
        // Only events with this activity's request tag are handled, and both indicators are
        // cleared for every such event, whether it reports success or failure.
        if (e.tag.equals(getRequestTag())) {
            layRefresh.setRefreshing(false);
            cancelLoading();

            switch (e.type) {
                case GET_MESSAGES_SUCCESS:
                    // Each successful list advances pageIndex. FRIEND appends the page to what is
                    // shown, while SYSTEM replaces the whole list every time.
                    if (adapter != null && e.data != null && e.data instanceof ArrayList) {
                        ++pageIndex;
                        switch (type) {
                            case FRIEND:
                                adapter.addAll((ArrayList<ItemModel>) e.data);
                                break;
                            case SYSTEM:
                                adapter.replaceAll((ArrayList<ItemModel>) e.data);
                                break;
                        }

                        // Scrolls to the newest item only after the first successful load, when
                        // pageIndex has just become 2; for example, 20 items scroll to position
                        // 19. Later pages keep the current position.
                        if (pageIndex <= 2)
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }

                    break;
                case GET_MESSAGES_FAILURE:
                    // Failure events carry a printable message in data.
                    showToast(e.data.toString());
                    break;

                case ADD_MESSAGE_SUCCESS:
                    showToast("发送成功");

                    // Local echo: builds a MessageModel from the stored tag, the current time and,
                    // when logged in, the user's name and avatar, so the thread updates without
                    // another fetch.
                    if (adapter != null && etContent.getTag() != null && etContent.getTag() instanceof String) {
                        MessageModel newMessage = new MessageModel();

                        if (UserManager.getInstance().isLogin()) {
                            newMessage.setName(UserManager.getInstance().getUserModel().getName());
                            newMessage.setUrlHead(UserManager.getInstance().getUserModel().getUrlHead());

                            if (model != null)
                                newMessage.setToUserId(model.getToUserId());

                        }

                        newMessage.setContent(etContent.getTag().toString());
                        newMessage.setTime(System.currentTimeMillis());

                        adapter.addMessage(newMessage);
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }

                    // Text and tag are cleared even when no echo was added, so the next send
                    // starts from an empty field.
                    etContent.setText("");
                    etContent.setTag(null);

                    break;
                case ADD_MESSAGE_FAILURE:
                    showToast(e.data.toString());
                    break;
            }
        }
    }

    /**
     * Passed as the "type" intent extra that init reads back.
     */
    public enum Type implements Serializable {
        FRIEND,
        SYSTEM
    }
}
