/*
 * Lists the comments under one circle entry, using the same row layout and "@name" rule as the
 * detail screen. A tap writes the comment's circle id and author into the parent
 * CommunicationAdapter's public fields and then opens the shared comment dialog. A long press by
 * the comment's own author, when that author has type "patriarch", asks for confirmation. After
 * confirmation, removeCommunicationEvalMethod sends the delete on a background thread, and
 * dataHandler applies the reply to the shared list.
 */
package com.landenia.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.frame.util.ParamUtil;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landenia.parent.activity.R;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CommentDialog;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TCommunication;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圈子列表数据项
 * @package com.landenia.parent.adapter
 * @file CommunicationItemAdapter.java
 *
 */
public class CommunicationItemAdapter extends BaseAdapter {
	private CustomProgressDialog progressDialog = null;
	/**
	 * Set by the long-press listener and read by the background thread; it identifies the comment
	 * the server should delete.
	 */
	private String circleEvalId;
	
	/**
	 * The caller's list itself is kept, so deleting a row here also changes the data the parent
	 * adapter passed in.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private Context context = null;
	private CommentDialog commentDialog = null;
	/**
	 * Parent adapter that receives the tapped comment's circle and author ids.
	 */
	public CommunicationAdapter adapter = null;
	/** 当前圈子的Id */
	public String currentCircleId;
	/** 当前评论者ID */
	public String currentJoinId;
	/** 当前评论者类型 */
	public String currentJoinType;
	/** 当前用户Id */
	public String joinerId;
	public String joinerType;
	private AppContext appContext = null;
	/**
	 * Index of the row whose deletion is pending; dataHandler reads it after the reply.
	 */
	private int positionId = 0;
	/**
	 * Acts as a busy flag: while false, further delete confirmations are ignored until dataHandler
	 * sets it back.
	 */
	private boolean isOperation = true;
	
	/**
	 * 构造函数
	 */
	public CommunicationItemAdapter(CommunicationAdapter adapter, Context context, CommentDialog commentDialog
			, List<Map<String, Object>> list, String joinerId, String joinerType) {
		this.context = context;
		this.list = list;
		this.adapter = adapter;
		this.commentDialog = commentDialog;
		this.joinerId = joinerId;
		this.joinerType = joinerType;
		this.appContext = AppContext.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();//返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);//根据位置获得对象 
	}

	@Override
	public long getItemId(int position) {
		return position;//以位置作为ID
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getCount() == 0)
			return null;
		// Final copy of the position for the listeners below; they are replaced on each bind
		// because convertView may come from a different row.
		final int currentPosition = position;
		ViewHolder holder = null;
		// New rows get a holder with their two text views; recycled rows fetch the holder from the
		// tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_communication_comment, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_communication_comment_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.item_communication_comment_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = list.get(position);
		String evalJoinerId = ParamUtil.parseString((String) map.get("evalJoinerId"));
		String evalJoinerType = ParamUtil.parseString((String) map.get("evalJoinerType"));
		String evalToJoinerId = ParamUtil.parseString((String) map.get("evalToJoinerId"));
		String evalToJoinerType = ParamUtil.parseString((String) map.get("evalToJoinerType"));
		String result = ParamUtil.parseString((String) map.get("evalContent"));
		String from = ParamUtil.parseString((String) map.get("from"));
		String to = ParamUtil.parseString((String) map.get("to"));
		boolean flag = false, at = false;
		// True unless the author and the target match in both id and type. For example, id 7
		// "patriarch" answering id 7 "teacher" still counts as a reply to someone else.
		if (!evalJoinerId.equals(evalToJoinerId) || (evalJoinerId.equals(evalToJoinerId) && !evalJoinerType.equals(evalToJoinerType))) {
			flag = true;
		}
		// With the id test already passed, the inner alternative leaves only the type test, so
		// this marks comments addressed exactly to the viewing user.
		if (joinerId.equals(evalToJoinerId) && (!joinerId.equals(evalToJoinerId) || joinerType.equals(evalToJoinerType))) {
			at = true;
		}
		// The prefix appears only on replies to someone else that are not aimed at the viewer. For
		// example, B replying to C reads "@C hello" for viewer A, and plain "hello" for C.
		if (flag && !at) {
			result = "@"+to+" " + result;
		}
		// The comment dialog builds the spannable for the content view from the possibly prefixed
		// text.
		SpannableStringBuilder builder = commentDialog.handler(holder.contentView, result);  
		holder.nameView.setText(from);
		holder.contentView.setText(builder);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = list.get(currentPosition);
				// The ids are copied into the parent adapter before show(), so they are set when
				// the comment dialog opens.
				adapter.currentCircleId = ParamUtil.parseString((String) map.get("circleId"));
				adapter.currentJoinId = ParamUtil.parseString((String) map.get("evalJoinerId"));
				adapter.currentJoinType = ParamUtil.parseString((String) map.get("evalJoinerType"));
				commentDialog.show();
			}
		});
		
		/**
		 * 删除监听
		 */
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Map<String, Object> map = list.get(currentPosition);
				// Stored in fields because the confirm callback later calls
				// removeCommunicationEvalMethod without arguments.
				circleEvalId = ParamUtil.parseString((String) map.get("circleEvalId"));
				String evalJoinerId = ParamUtil.parseString((String) map.get("evalJoinerId"));
				String evalJoinerType = ParamUtil.parseString((String) map.get("evalJoinerType"));
				positionId = currentPosition;
				// Only the logged-in user, with type "patriarch", may delete their own comment;
				// others see a no-permission toast.
				if (evalJoinerId.equals(appContext.queryId()) && evalJoinerType.equals("patriarch")) {
					UIHelper.getInstance().showDialog(context, "确定要删除吗?", new DialogCallBack(){
						@Override
						public void method(View myView) {
							removeCommunicationEvalMethod();
						}
					});
				} else {
					UIHelper.getInstance().showToast(context, "无权限操作其他会员的信息！");
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire on release.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * 子项数据结构
	 * */
	public final class ViewHolder {
		public TextView nameView;
		public TextView contentView;
	}
	
	/**
	 * 删除圈子评论
	 */
	public void removeCommunicationEvalMethod() {
		if (isOperation) {
			isOperation = false;
			// The progress dialog must exist before the thread starts, since dataHandler dismisses
			// it unconditionally.
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			/* 等待数据返回并更新界面 */
			new Thread() {
				@Override
				public void run() {
					// The network call blocks, so it runs on a new thread; its result always comes
					// back to dataHandler as message 1.
					TCommunication data = appContext.removeCommunicationEval((Activity)context, circleEvalId);
					dataHandler.sendMessage(dataHandler.obtainMessage(1, data));
				}
			}.start();
		}
	}
	
	/**
	 * 数据请求处理
	 */
	public Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler belongs to the looper of the thread that constructed the adapter, so UI
			// updates happen there.
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				TCommunication upate = (TCommunication) msg.obj;
				// A code that cannot be parsed becomes 0 and takes the failure branch; only 200
				// counts as success.
				Integer code = ParamUtil.parseInteger("" + upate.getCode(), 0);
				if (code.equals(200)) {
					// Drops the saved row from the shared list and refreshes the views.
					list.remove(list.get(positionId));
					notifyDataSetChanged();
					UIHelper.getInstance().showToast(context, "删除成功");
				} else {
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// Cleared on both branches, so another deletion can start.
				isOperation = true;
				break;
			}
		}
	};
}
