/*
 * Fragment that lists unread communications in a ListView, with a footer button showing the load
 * status. loadData fetches the list on a plain thread through
 * AppContext.queryUnreadCommunicationList and passes the result to dataHandler on the main thread,
 * which replaces the rows and updates the footer. The isLoad flag blocks a new fetch while one is
 * pending, and the handler clears the flag. The list, adapter, button and footer are static so the
 * static MessageChangeListReceiver can replace the rows from a broadcast; this only works once
 * initViews has run.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseFragment;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landenia.parent.adapter.ChatAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CommentDialog;
import com.landenia.parent.vo.TCommunication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatFragment1 extends BaseFragment implements
        PullRefreshView.RefreshListener, CommentDialog.SaveListener {
    private Context context;
    private Activity activity;
    /**
     * True when no fetch is pending. loadData clears it and the handler sets it again, so
     * overlapping triggers such as lazyLoad and onResume start only one fetch.
     */
    private boolean isLoad = true;// 是否初始化加载
    private ListView listView;
    /**
     * Shared with the static receiver. The adapter wraps this instance, so both the handler and
     * the receiver clear and refill it in place.
     */
    private static List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private static ChatAdapter adapter;
    private PullRefreshView pullView;
    private static Button loadMoreButton;
    private static LinearLayout footerLayout;
    private View currentView;

    public ChatFragment1() {
        // The layout id is passed to BaseFragment.
        super(R.layout.fargment_message);

    }

    protected void initFragment(View view) {
        currentView = view;
        // Context must be set before initViews, which builds the footer views with it; bindEvents
        // must come after, because it uses the button and pullView created there.
        this.context = currentView.getContext();
        this.activity = getActivity();
        initViews();
        bindEvents();
    }

    @Override
    protected void lazyLoad() {
        loadData();
    }

    /**
     * Loads every time the fragment resumes; if a fetch is already pending, the isLoad check drops
     * this call.
     */
    public void onResume() {

        loadData();
        super.onResume();
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
        listView = (ListView) currentView.findViewById(R.id.chat_list_view);

        pullView = (PullRefreshView) currentView
                .findViewById(R.id.pull_view_chat);
        //添加底部加载按钮
        footerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerParams.setMargins(10, 10, 10, 10);
        loadMoreButton = new Button(context);
        loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
        loadMoreButton.setTextSize(12);
        loadMoreButton.setTextColor(Color.GRAY);
        footerLayout.addView(loadMoreButton, footerParams);
        listView.addFooterView(footerLayout);
        CommentDialog commentDialog = new com.landenia.parent.tool.CommentDialog(
                context);
        commentDialog.hide();
        commentDialog.setListener(this, getActivity());
        // The adapter wraps dataList itself, so notifyDataSetChanged is enough to show changes.
        adapter = new ChatAdapter(context, commentDialog, dataList);
        listView.setAdapter(adapter);
    }

    /**
     * 绑定事件
     */
    protected void bindEvents() {
        loadMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the spinner by hand, because a footer click does not go through the pull
                // gesture.
                pullView.startRefresh();
                loadData();
            }
        });

        pullView.setRefreshListener(ChatFragment1.this,
                Config.animationDrawableArray(context));

    }

    @Override
    public void onRefresh(PullRefreshView view) {
        // If a fetch is already pending, this call is dropped and the spinner keeps going until
        // the pending result arrives.
        loadData();
    }

    @Override
    public void saveMethod(EditText commentEditText) {
    }

    private Handler dataHandler = new Handler() {
        @Override
        // 当有消息发送出来的时候就执行Handler的这个方法（主线程里）
        public void handleMessage(Message msg) {

            // 在这里可以进行UI操作
            if (msg.what == 0) {
                // A what value of 0 is the only message type; obj is the TCommunication sent by
                // the loader thread.
                TCommunication result = (TCommunication) msg.obj;
                if (ParamUtil.parseInteger(result.getCode() + "", 0)
                        .equals(200)) {
                    // The whole list is replaced by the fetched rows, not appended to.
                    dataList.clear();
                    List<Map<String, Object>> mapList = result.getData();
                    for (Map<String, Object> mapItem : mapList) {
                        dataList.add(mapItem);
                    }
                    adapter.notifyDataSetChanged();
                    // When there are rows, the footer is hidden; with no rows it is shown with the
                    // no-unread text. A non-200 code shows the same text but keeps the old rows.
                    if (dataList.size() > 0) {
                        loadMoreButton.setText("加载完成,点击刷新");
                        footerLayout.setVisibility(View.GONE);
                    } else {
                        loadMoreButton.setText("没有未读消息");
                        footerLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    loadMoreButton.setText("没有未读消息");
                    footerLayout.setVisibility(View.VISIBLE);
                }
                pullView.finishRefresh();
                // Clearing the pending state here, on every result, lets the next trigger fetch
                // again.
                isLoad = true;
                setOnceLoadComplete();
            }

        }
    };

    /**
     * 加载未读消息
     */
    public void loadData() {
        if (isLoad) {
            isLoad = false;

            // The footer stays hidden while loading; the handler decides whether to show it.
            footerLayout.setVisibility(View.GONE);
            // 启动线程加載(耗时操作)
            new Thread() {
                @Override
                // 重写此方法启动线程
                public void run() {
                    AppContext appContext = AppContext.getInstance();
                    TCommunication result = appContext
                            .queryUnreadCommunicationList(activity);
                    // 发送消息告诉主線程加載完成
                    dataHandler.sendMessage(dataHandler.obtainMessage(
                            0, result));
                }
            }.start();
        }
    }

    public static class MessageChangeListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra must be an ArrayList of row maps; the rows replace the list directly,
            // without going through AppContext.
            ArrayList<Map<String, Object>> mapList = (ArrayList<Map<String, Object>>) intent
                    .getSerializableExtra("mapData");
            dataList.clear();
            for (Map<String, Object> mapItem : mapList) {
                dataList.add(mapItem);
            }
            adapter.notifyDataSetChanged();

            // Updates the footer the same way the handler does after a fetch.
            if (dataList.size() > 0) {
                loadMoreButton.setText("加载完成,点击刷新");
                footerLayout.setVisibility(View.GONE);
            } else {
                loadMoreButton.setText("没有未读消息");
                footerLayout.setVisibility(View.VISIBLE);
            }

        }
    }

}
