/*
 * Shows one circle post with its author, text, pictures, the names of those who praised it and its
 * comments, and lets the parent praise or unpraise it and comment or reply. Each request runs on
 * its own thread and reports to dataHandler: what 0 for the post, 1 for praise and 2 for a
 * comment. A successful praise or comment leads back to loadData, so the screen is always redrawn
 * from a fresh copy. isPraised, set by showData, decides which praise call the next tap makes.
 * currentJoinId and currentJoinType decide whether a comment is a reply.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.view.NoScrollListView;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.adapter.CommunicationDetailAdapter;
import com.landenia.parent.adapter.ImageAdapter;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CommentDialog;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.GalleryDialog;
import com.landenia.parent.vo.TCommunication;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圈子详情 (extra "circleId")
 */
public class CommunicationDetailActivity extends BaseActivity implements View.OnClickListener, CommentDialog.SaveListener {

	private Context context;
	private Activity activity;
	private CustomProgressDialog progressDialog;

	private ImageView backBtn;
	private ImageView picView;
	private TextView nameView;
	private TextView timeView;
	private TextView contentView;
	private NoScrollGridView gridView;
	private TextView praiseView;
	private Button praiseBtn;
	private Button commentBtn;
	private NoScrollListView listView;

	private CommentDialog commentDialog;
	private CommunicationDetailAdapter adapter;
	/**
	 * The comment box last sent from is kept so it is cleared only after the server accepts the
	 * comment; on failure the text stays for another try.
	 */
	private EditText currentEditTextView = null;

	private String circleId;
	/** 当前用户是否已赞 */
	private boolean isPraised = false;
	/** Cleared while a praise request is in flight. */
	private boolean isOperation = true;

	/** 当前圈子的Id */
	public String currentCircleId = "";
	/** 被回复的评论者ID, "" for a comment on the post */
	public String currentJoinId = "";
	/** 被回复的评论者类型 */
	public String currentJoinType = "";

	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> evalList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication_detail);
		context = this;
		activity = this;
		initViews();
		bindEvents();

		circleId = ParamUtil.parseString(getIntent().getStringExtra("circleId"));
		if ("".equals(circleId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
			return;
		}
		// currentCircleId starts as this post's id; it is public, along with the reply fields, so
		// the adapter can set a reply target from a tapped row.
		currentCircleId = circleId;
		loadData();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		picView = (ImageView) findViewById(R.id.communication_detail_pic);
		nameView = (TextView) findViewById(R.id.communication_detail_name);
		timeView = (TextView) findViewById(R.id.communication_detail_time);
		contentView = (TextView) findViewById(R.id.communication_detail_content);
		gridView = (NoScrollGridView) findViewById(R.id.communication_detail_grid_view);
		praiseView = (TextView) findViewById(R.id.communication_detail_praise);
		praiseBtn = (Button) findViewById(R.id.communication_detail_praise_btn);
		commentBtn = (Button) findViewById(R.id.communication_detail_comment_btn);
		listView = (NoScrollListView) findViewById(R.id.communication_detail_list_view);

		commentDialog = new CommentDialog(context);
		// The dialog is created once and hidden at once; show and hide reuse it for every comment
		// and reply.
		commentDialog.hide();
		commentDialog.setListener(this, activity);
		// The signed-in parent: the adapter marks replies to them and lets them delete their own.
		adapter = new CommunicationDetailAdapter(this, context, commentDialog, evalList,
				AppContext.getInstance().queryId(), "patriarch");
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		praiseBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.system_btn_back:
			finish();
			break;
		// 赞 / 取消赞
		case R.id.communication_detail_praise_btn:
			praiseMethod();
			break;
		// 评论圈子
		case R.id.communication_detail_comment_btn:
			// Clearing the reply fields makes the next send a comment on the post itself, even if
			// a reply to a row was started earlier.
			currentCircleId = circleId;
			currentJoinId = "";
			currentJoinType = "";
			commentDialog.show();
			break;
		}
	}

	/** Sends the comment (or the reply the adapter set up by a tapped row). */
	@Override
	public void saveMethod(EditText view) {
		final String content = ParamUtil.parseString(view.getText().toString());
		commentDialog.hide();
		currentEditTextView = view;
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				// currentJoinId and currentJoinType are read inside the thread. Empty values send
				// a comment on the post; values set from a row send a reply to that commenter.
				TCommunication obj = appContext.addCommunicationEval(activity, circleId, content, currentJoinId, currentJoinType);
				dataHandler.sendMessage(dataHandler.obtainMessage(2, obj));
			}
		}.start();
	}

	private void praiseMethod() {
		if (isOperation) {
			isOperation = false;
			// The current state is copied before the thread starts: a praised post leads to
			// cancelPraise, otherwise okPraise. isPraised itself changes only when the reloaded
			// post arrives.
			final boolean cancel = isPraised;
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TCommunication obj;
					if (cancel) {
						obj = appContext.cancelPraise(activity, circleId);
					} else {
						obj = appContext.okPraise(activity, circleId);
					}
					dataHandler.sendMessage(dataHandler.obtainMessage(1, obj));
				}
			}.start();
		}
	}

	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the dialog built by the request that sent it. The code is parsed
			// with a default of 0, so a missing code counts as failure.
			progressDialog.dismiss();
			TCommunication obj = (TCommunication) msg.obj;
			Integer code = ParamUtil.parseInteger("" + obj.getCode(), 0);
			switch (msg.what) {
			// 详情
			case 0:
				// A failed detail load leaves the screen as it was and shows no message.
				if (code.equals(200)) {
					showData(obj.getMap());
				}
				break;
			// 赞 / 取消赞
			case 1:
				// Reopened before the result is checked, so a failed praise can be tried again; on
				// success loadData replaces the praise names and the button text.
				isOperation = true;
				if (code.equals(200)) {
					loadData();
				} else {
					showMessage(obj);
				}
				break;
			// 评论
			case 2:
				if (code.equals(200)) {
					if (currentEditTextView != null) {
						currentEditTextView.setText("");
					}
					loadData();
				} else {
					// The comment box keeps its text on failure, since it is cleared only in the
					// success branch.
					showMessage(obj);
				}
				break;
			}
		}
	};

	private void showMessage(TCommunication obj) {
		// A blank message shows no toast.
		String msg = ParamUtil.parseString(obj.getMsg());
		if (!"".equals(msg)) {
			UIHelper.getInstance().showToast(activity, msg);
		}
	}

	private void showData(Map<String, Object> map) {
		String pic = ParamUtil.parseString((String) map.get("pic"));
		// The avatar path is relative and gets the fixed server prefix; it is shown with the round
		// display options.
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + pic, picView, AppContext.getRoundOptions(40));
		nameView.setText(ParamUtil.parseString((String) map.get("joinerTrueName")));
		timeView.setText(ParamUtil.parseString((String) map.get("addTime")));
		contentView.setText(ParamUtil.parseString((String) map.get("content")));

		// 图片
		imageList = (List<Map<String, Object>>) map.get("imageList");
		// If the post has no "imageList", the grid is left unchanged.
		if (imageList != null) {
			gridView.setAdapter(new ImageAdapter(context, imageList));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					List<String> imageArray = new ArrayList<String>();
					// The URL list is built from every picture in grid order, so the tapped
					// position is the gallery index.
					for (Map<String, Object> imageMap : imageList) {
						String filePath = ParamUtil.parseString((String) imageMap.get("filePath"));
						imageArray.add("http://203.0.113.10/" + filePath);
					}
					GalleryDialog galleryDialog = new GalleryDialog(context, imageArray, position);
					galleryDialog.show();
				}
			});
		}

		// 赞过的人
		StringBuilder names = new StringBuilder();
		List<Map<String, Object>> goodEvalList = (List<Map<String, Object>>) map.get("goodEvalList");
		if (goodEvalList != null) {
			// Example: two praisers named A and B give "A、B 觉得很赞"; with no praisers the line is
			// empty.
			for (Map<String, Object> goodEval : goodEvalList) {
				if (names.length() > 0) {
					names.append("、");
				}
				names.append(ParamUtil.parseString((String) goodEval.get("trueName")));
			}
		}
		praiseView.setText(names.length() > 0 ? names + " 觉得很赞" : "");
		// goodEvalValue: the signed-in parent's praises of this post (0 or 1)
		isPraised = ParamUtil.parseInteger(ParamUtil.parseString((String) map.get("goodEvalValue")), 0) > 0;
		praiseBtn.setText(isPraised ? "取消赞" : "赞");

		// 评论
		evalList.clear();
		// evalList is the adapter's own list, so it is cleared and refilled in place rather than
		// replaced before the redraw.
		List<Map<String, Object>> evals = (List<Map<String, Object>>) map.get("evalList");
		if (evals != null) {
			evalList.addAll(evals);
		}
		adapter.notifyDataSetChanged();
	}

	/** 加载圈子详情 */
	public void loadData() {
		// Called from onCreate and after each successful praise or comment; every call builds a
		// new dialog that the what-0 reply dismisses.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TCommunication obj = appContext.queryCommunication(activity, circleId);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, obj));
			}
		}.start();
	}
}
