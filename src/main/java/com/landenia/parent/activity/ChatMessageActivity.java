/*
 * Activity that lists the conversations that have unread messages. loadData fetches the full talk
 * list on a plain thread through AppContext.queryTalkList, and dataHandler passes a successful
 * result to handleMap on the main thread. handleMap keeps only conversations with at least one
 * unread message, turns them into row maps for MessageAdapter, and switches between the list and a
 * tip view when nothing is unread. onResume, pull-to-refresh and a click on the tip all set isLoad
 * before calling loadData, so each of them always starts a fetch.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.http.ActivityManager;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.adapter.MessageAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CommentDialog;
import com.landenia.parent.vo.TTalk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表activity
 *
 */
public class ChatMessageActivity extends BaseActivity implements
        View.OnClickListener, PullRefreshView.RefreshListener, CommentDialog.SaveListener {
    private Context context;
    private Activity activity;
    /**
     * True when a fetch may start. loadData clears it and the handler sets it again before looking
     * at the result.
     */
    private boolean isLoad = true;// 是否初始化加载
    private ImageView backBtn;
    private ListView listView;
    /**
     * The adapter is created on this instance, and handleMap clears and refills it in place.
     */
    private static List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private MessageAdapter adapter;
    private PullRefreshView pullView;
    private TextView messageTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getInstance().popOneActivity(ChatMessageActivity.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);

        this.context = this;
        activity = this;

        // 初始化控件
        initViews();

        // 绑定事件
        bindEvents();

        loadData();

    }

    @Override
    public void onResume() {

        // Setting the flag first means this fetch starts even right after the one from onCreate.
        isLoad = true;
        loadData();
        super.onResume();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        backBtn = (ImageView) findViewById(R.id.system_btn_back);
        listView = (ListView) findViewById(R.id.message_list_view);
        messageTipView = (TextView) findViewById(R.id.message_tip);
        pullView = (PullRefreshView) findViewById(R.id.pull_view_message);
        CommentDialog commentDialog = new com.landenia.parent.tool.CommentDialog(
                context);
        commentDialog.hide();
        commentDialog.setListener(this, activity);
        adapter = new MessageAdapter(context, commentDialog, dataList);
        listView.setAdapter(adapter);
    }

    /**
     * 绑定事件
     */
    @Override
    protected void bindEvents() {
        backBtn.setOnClickListener(this);
        messageTipView.setOnClickListener(this);
        pullView.setRefreshListener(ChatMessageActivity.this,
                Config.animationDrawableArray(context));
    }

    @Override
    public void onRefresh(PullRefreshView view) {
        isLoad = true;
        loadData();
    }

    /**
     * 加载会话列表
     */
    public void loadData() {

        // A call made while a fetch is pending only stops the spinner.
        if (isLoad) {

            // The list is shown again before fetching, so the spinner is visible even if the tip
            // was showing.
            pullView.setVisibility(View.VISIBLE);
            messageTipView.setVisibility(View.GONE);
            pullView.startRefresh();
            isLoad = false;
            // 启动线程加載(耗时操作)
            new Thread() {
                @Override
                // 重写此方法启动线程
                public void run() {
                    AppContext appContext = AppContext.getInstance();
                    TTalk result = appContext.queryTalkList(activity);
                    // 发送消息告诉主線程加載完成
                    dataHandler.sendMessage(dataHandler.obtainMessage(
                            0, result));
                }
            }.start();

        } else {
            pullView.finishRefresh();
        }
    }

    private Handler dataHandler = new Handler() {
        @Override
        // 当有消息发送出来的时候就执行Handler的这个方法（主线程里）
        public void handleMessage(Message msg) {

            // 在这里可以进行UI操作
            if (msg.what == 0) {
                TTalk result = (TTalk) msg.obj;
                // Reset before the code check, so a failed request still allows the next refresh.
                isLoad = true;
                if (ParamUtil.parseInteger(result.getCode() + "", 0)
                        .equals(200)) {
                    List<Map<String, Object>> mapList = result.getData();
                    handleMap(mapList);
                } else {
                    // On failure the rows from the last successful load stay on screen.
                    pullView.finishRefresh();
                }
            }

        }
    };

    /**
     * 处理数据
     */
    public void handleMap(List<Map<String, Object>> mapList) {
        // 缓存数据
        dataList.clear();

        for (Map<String, Object> map : mapList) {
            String joinerId = ParamUtil.parseString((String) map.get("joinerId"));
            String joinerType = ParamUtil.parseString((String) map.get("joinerType"));
            // A missing or non-numeric unread value parses as 0, so that conversation is left out;
            // for example "3" is kept and "0" is dropped.
            int total = ParamUtil.parseInteger((String) map.get("unread"), 0);
            if(total > 0){
                // Each row is a new map holding only the keys the list rows use, with type "chat"
                // and an empty info.
                Map<String, Object> mapTmp = new HashMap<String, Object>();
                mapTmp.put("name", map.get("trueName"));
                mapTmp.put("type", "chat");
                mapTmp.put("info", "");
                mapTmp.put("joinerId", joinerId);
                mapTmp.put("joinerType", joinerType);
                mapTmp.put("avatar", map.get("pic"));
                // The raw unread value is stored, not the parsed total.
                mapTmp.put("unreadTotal", map.get("unread"));
                dataList.add(mapTmp);
            }
        }
        //提示信息
        if (dataList.size() > 0) {
            pullView.setVisibility(View.VISIBLE);
            messageTipView.setVisibility(View.GONE);
        } else {
            pullView.setVisibility(View.GONE);
            messageTipView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        pullView.finishRefresh();
    }

    @Override
    public void saveMethod(EditText commentEditText) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.system_btn_back:
                finish();
                break;
            case R.id.message_tip:
                // The flag is set so the reload from the tip always starts a fetch.
                isLoad = true;
                loadData();
            default:
                break;
        }
    }
}
