/*
 * Shows one conversation with a single contact, identified by the id and type passed in the launch
 * intent, and sends new messages typed into a CommentDialog. onCreate stores the contact fields
 * and resets the static list, map and counter, then loads the first page and binds and starts
 * UnreadChatDetailService. Each LoadTask appends a page to the shared dataList, marks each row as
 * from the contact or to the user, sorts the rows with TimeUtil and refreshes the adapter. A
 * successful AddMessageTask clears the list and reloads it, scrolling to the newest row. The
 * static MessageChatDetailChangeReceiver reads the same static fields, so it relies on onCreate
 * having set them; it merges broadcast messages into the list and posts a notification when the
 * count changes.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.adapter.ChatDetailAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.receiver.UnreadChatDetailService;
import com.landenia.parent.tool.CommentDialog;
import com.landenia.parent.vo.TTalk;
import com.landenia.parent.widget.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatDetailActivity extends BaseActivity implements PullRefreshView.RefreshListener,
        View.OnClickListener, CommentDialog.SaveListener {

    private Context context;
    /**
     * Set in onCreate and used by the tasks and the static receiver as the Activity passed to
     * AppContext and as the source of the notification service.
     */
    private static Activity activity;
    private boolean hasMore = true;
    /**
     * The adapter is built on this exact list instance, so after initViews it is only cleared and
     * refilled in place, never reassigned.
     */
    private static List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Scratch map used only by the receiver to merge rows; its key is joinerId#joinerType#addTime,
     * so a broadcast row with the same key replaces the row already shown.
     */
    private static Map<String, Map<String, Object>> messageMap = new HashMap<String, Map<String, Object>>();
    private static ListView listView;
    private static ChatDetailAdapter adapter;
    private PullRefreshView pullView;
    /**
     * Static so the static receiver can check whether a broadcast belongs to the open
     * conversation.
     */
    private static String currentId;
    private static String currentName;
    private static String currentType;
    private static String currentImage;
    private CommentDialog commentDialog;
    /**
     * The dialog's input field from the last send, kept so its text is cleared only after the
     * server accepts the message.
     */
    private EditText currentEditTextView = null;
    private ImageView backBtn;
    private ImageView addBtn;
    private TextView titleView;
    /**
     * List size at the last notification. onCreate resets it to 0, so the first broadcast that
     * yields any rows notifies; if a later broadcast still yields the same number, for example 12
     * then 12 again, nothing is posted.
     */
    private static int currentTotal = 0;
    private UnreadChatDetailService serviceBinder;
    /**
     * Holds the bound service so onDestroy can stop it; it stays null until the connection
     * completes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            System.out.println("in onServiceDisconnected");
            serviceBinder = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            System.out.println("in onServiceConnected");
            // Assumes the service returns its MyBinder from onBind; any other binder type makes
            // this cast throw.
            serviceBinder =  ((UnreadChatDetailService.MyBinder)service).getService();

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);

        this.context = this;
        activity = this;
        Intent intent = getIntent();

        currentId = ParamUtil.parseString(intent.getStringExtra("id"));
        currentName = ParamUtil.parseString(intent.getStringExtra("name"));
        currentType = ParamUtil.parseString(intent.getStringExtra("type"));
        currentImage = ParamUtil.parseString(intent.getStringExtra("pic"));
        // Records the open conversation in AppContext alongside the static fields kept here.
        AppContext.getInstance().setChatDetailId(currentId);
        AppContext.getInstance().setChatDetailType(currentType);
        // Fresh collections are created before initViews so the new adapter wraps this list rather
        // than one left over from an earlier instance.
        dataList = new ArrayList<Map<String, Object>>();
        messageMap = new HashMap<String, Map<String, Object>>();
        currentTotal = 0;
        initViews();
        bindEvents();
        loadData(false);

        // setPackage limits the implicit intent to this app; the service is both bound and
        // started, and onDestroy stops it explicitly before unbinding.
        Intent intentChat = new Intent("com.landenia.parent.receiver.UnreadChatDetailService");
        intentChat.setPackage(getPackageName());
        bindService(intentChat, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(intentChat);
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
        listView = (ListView) findViewById(R.id.chat_list_view);
        backBtn = (ImageView) findViewById(R.id.system_btn_back);
        addBtn = (ImageView) findViewById(R.id.chat_add_chat_btn);
        titleView = (TextView) findViewById(R.id.system_text_title);
        titleView.setText("与" + currentName + "对话");

        pullView = (PullRefreshView) findViewById(R.id.pull_view_chat);
        commentDialog = new com.landenia.parent.tool.CommentDialog(context);
        commentDialog.hide();
        // Registers this activity as the dialog's SaveListener, so the dialog's save goes to
        // saveMethod.
        commentDialog.setListener(this, activity);
        adapter = new ChatDetailAdapter(context, commentDialog, dataList);
        listView.setAdapter(adapter);
    }

    /**
     * 绑定事件
     */
    protected void bindEvents() {
        addBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // Pull-down gestures on pullView call onRefresh.
        pullView.setRefreshListener(ChatDetailActivity.this, Config.animationDrawableArray(context));

    }

    @Override
    public void onRefresh(PullRefreshView view) {
        // hasMore comes from the last page result; once it is false, a pull only stops the spinner
        // and loads nothing.
        if (hasMore) {
            loadData(false);
        } else {
            pullView.finishRefresh();
        }
    }

    @Override
    public void saveMethod(EditText view) {
        // The dialog is hidden right away; the field is remembered so AddMessageTask can clear it
        // on success.
        String commentContent = ParamUtil.parseString(view.getText().toString());
        commentDialog.hide();
        currentEditTextView = view;
        new AddMessageTask(context).execute(commentContent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.system_btn_back: {
                finish();
                break;
            }
            //增加聊天
            case R.id.chat_add_chat_btn: {
                commentDialog.show();
                break;
            }
            default: {
                break;
            }
        }
    }



    /**
     * Posts one message on a background thread; on success it empties the list and reloads from
     * the first page with scrolling, and on failure it shows the server message and stops the
     * spinner.
     */
    class AddMessageTask extends AsyncTask<String, Void, TTalk> {
        private Context context;

        public AddMessageTask(Context context) {
            this.context = context;
        }

        @Override
        protected TTalk doInBackground(String... params) {
            // 具体的操作
            return AppContext.getInstance().addTalk(activity, currentId, currentType, params[0]);
        }

        @Override
        protected void onPreExecute() {
            // 相当于手动触发下拉刷新
            pullView.startRefresh();
        }

        @Override
        protected void onPostExecute(TTalk result) {
            // The code is parsed as a string with a default of 0, so a missing or non-numeric code
            // counts as failure.
            if (ParamUtil.parseInteger(result.getCode() + "", 0).equals(200)) {
                // Emptying the list first makes LoadTask compute page 1, because the page number
                // depends on the current list size.
                dataList.clear();
                if (currentEditTextView != null) {
                    currentEditTextView.setText("");
                }
                loadData(true);
            } else {
                UIHelper.getInstance().showToast(context, result.getMsg());
                pullView.finishRefresh();
            }
        }
    }

    /**
     * 异步请求数据
     */
    class LoadTask extends AsyncTask<Void, Void, TTalk> {
        private Context context;
        /**
         * True only for reloads after a send, which should end on the newest row.
         */
        private boolean scrollFlag = false;//标记是否滚动到底部

        public LoadTask(Context context, boolean scrollFlag) {
            this.context = context;
            this.scrollFlag = scrollFlag;
        }

        @Override
        protected TTalk doInBackground(Void... params) {
            // Assumes 20 rows per page: 0 rows gives page 1, 20 rows gives ceil(1.0)+1 = 2, and 25
            // rows gives ceil(1.25)+1 = 3.
            int currentPage = (int) Math.ceil(dataList.size() / 20.0) + 1;

            // 具体的操作
            return AppContext.getInstance().queryTalkDetailList(activity, currentId, currentType, currentPage);
        }

        @Override
        protected void onPreExecute() {
            // 相当于手动触发下拉刷新
            pullView.startRefresh();
        }

        @Override
        protected void onPostExecute(TTalk result) {
            // 下拉刷新所做的工作
            // 在此方法中更新UI,第二阶段执行
            if (ParamUtil.parseInteger(result.getCode() + "", 0).equals(200)) {
                List<Map<String, Object>> mapList = result.getData();
                // Controls whether the next pull in onRefresh fetches another page.
                hasMore = result.isHasMore();
                for (Map<String, Object> map : mapList) {
                    String joinerId = ParamUtil.parseString((String) map.get("joinerId"));
                    String joinerType = ParamUtil.parseString((String) map.get("joinerType"));
                    String message = ParamUtil.parseString((String) map.get("message"));
                    // The raw message text is copied under "content", next to the "type" and "pic"
                    // keys set below.
                    map.put("content", message);
                    // A row whose joiner matches the contact is marked "from" and gets the
                    // contact's picture; every other row is marked "to" and gets the picture from
                    // AppContext.queryPic.
                    if (joinerId.equals(currentId) && joinerType.equals(currentType)) {
                        map.put("type", "from");
                        map.put("pic", currentImage);
                    } else {
                        map.put("type", "to");
                        map.put("pic", AppContext.getInstance().queryPic());
                    }
                    dataList.add(map);
                }
            }

            //数据排序
            TimeUtil sort = new TimeUtil();
            // Sorting covers the whole list, so newly appended pages are merged into time order
            // with earlier ones. It also runs when the request failed, and the spinner is stopped
            // in both cases.
            Collections.sort(dataList, sort);

            adapter.notifyDataSetChanged();
            pullView.finishRefresh();
            //跳转到最新的一条
            if (scrollFlag) {
                int len = dataList.size();
                if (len > 20) {

                } else {
                    if (len > 0) {
                        listView.setSelection(len - 1);
                    }
                }
            }

        }
    }

    /**
     * 加载数据
     *
     * @param scrollFlag :是否滚动到底部
     */
    private void loadData(boolean scrollFlag) {
        // A new AsyncTask is created on each call, because a task instance can only be executed
        // once.
        new LoadTask(context, scrollFlag).execute();
    }

    @Override
    protected void onDestroy() {
        // serviceBinder is null if the connection never completed or was lost; the activity
        // unbinds in every case.
        if (serviceBinder != null) {
            serviceBinder.stopSelf();
        }
        context.unbindService(serviceConnection);
        super.onDestroy();

    }

    /**
     * 消息广播
     */
    public static class MessageChatDetailChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The TTalk's map carries the currentId and currentType of the conversation the data
            // belongs to.
            TTalk tTalk = (TTalk) intent.getSerializableExtra("mapData");
            Map<String, Object> userMap = tTalk.getMap();
            String cId = ParamUtil.parseString((String) userMap.get("currentId"));
            String cType = ParamUtil.parseString((String) userMap.get("currentType"));
            System.out.println("============================" + cId + " " + cType);

            //判断id和类型是否一致
            if (currentId.equals(cId) && currentType.equals(cType)) {
            } else {
                // Broadcasts for any other conversation are ignored.
                return;
            }

            List<Map<String, Object>> mapList = tTalk.getData();
            //先删除全部
            messageMap.clear();
            // A null or empty broadcast list leaves dataList and the screen unchanged, although
            // messageMap is still cleared.
            if (mapList != null && mapList.size() > 0) {

                // Existing rows go into the map first, so a broadcast row with the same key, for
                // example joiner "7", type "1" and the same addTime giving "7#1#" plus that time,
                // replaces the old row instead of adding a duplicate.
                for (Map<String, Object> mapItem : dataList) {
                    String addTime = ParamUtil.parseString((String) mapItem.get("addTime"));
                    String joinerId = ParamUtil.parseString((String) mapItem.get("joinerId"));
                    String joinerType = ParamUtil.parseString((String) mapItem.get("joinerType"));
                    String key = joinerId + "#" + joinerType + "#" + addTime;
                    messageMap.put(key, mapItem);
                }

                for (Map<String, Object> mapItem : mapList) {
                    String addTime = ParamUtil.parseString((String) mapItem.get("addTime"));
                    String joinerId = ParamUtil.parseString((String) mapItem.get("joinerId"));
                    String joinerType = ParamUtil.parseString((String) mapItem.get("joinerType"));
                    String key = joinerId + "#" + joinerType + "#" + addTime;
                    String message = ParamUtil.parseString((String) mapItem.get("message"));
                    // Broadcast rows get the same content, type and pic keys that LoadTask adds to
                    // rows fetched from the server.
                    mapItem.put("content", message);
                    if (joinerId.equals(currentId) && joinerType.equals(currentType)) {
                        mapItem.put("type", "from");
                        mapItem.put("pic", currentImage);
                    } else {
                        mapItem.put("type", "to");
                        mapItem.put("pic", AppContext.getInstance().queryPic());
                    }
                    messageMap.put(key, mapItem);
                }

                // HashMap iteration order is arbitrary, which is why the rebuilt list is sorted
                // straight afterwards.
                dataList.clear();
                for (Map.Entry<String, Map<String, Object>> entry : messageMap.entrySet()) {
                    Map<String, Object> value = entry.getValue();
                    dataList.add(value);
                }
                //数据排序
                TimeUtil sort = new TimeUtil();
                Collections.sort(dataList, sort);

                adapter.notifyDataSetChanged();

                //跳转到最新的一条
                int len = dataList.size();
                // Unlike LoadTask, a merge always scrolls to the newest row, whatever the list
                // size.
                if (len > 0) {
                    listView.setSelection(len - 1);
                }


                // Compares the merged size with the size at the last notification and notifies
                // only when it has changed.
                if (currentTotal != len) {//消息数量不一致
                    //进行通知
                    String tip = currentName + "正在与您对话";
                    NotificationManager mNotificationManager = (NotificationManager) activity
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                    //设置标题和内容
                    mBuilder.setContentTitle("新消息").setContentText(tip).setTicker(tip).setAutoCancel(true).setOngoing(true).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ic_launcher);
                    // Tapping the notification reopens this conversation with the same extras
                    // onCreate reads. With request code 0 and FLAG_UPDATE_CURRENT, the existing
                    // pending intent is reused and its extras are replaced, and the fixed
                    // notification id 1 means each new notification replaces the previous one.
                    Intent noticeIntent = new Intent(context, ChatDetailActivity.class);
                    noticeIntent.putExtra("id", currentId);
                    noticeIntent.putExtra("name", currentName);
                    noticeIntent.putExtra("type", currentType);
                    noticeIntent.putExtra("pic", currentImage);

                    //点击通知返回
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(
                                    context,
                                    0,
                                    noticeIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    //加入一个点击事件
                    mBuilder.setContentIntent(pendingIntent);
                    // mId allows you to update the notification later on.
                    mNotificationManager.notify(1, mBuilder.build());
                    // Recorded so the same count does not notify again.
                    currentTotal = len;
                }

            }
        }
    }
}
