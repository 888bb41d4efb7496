/*
 * Shows the contacts list fetched by AppContext.queryTalkList, grouped by a sort letter and
 * filtered by the search box. lazyLoad starts LoadTask, whose onPostExecute rebuilds
 * SourceDateList from the reply, sorts it with PinyinComparator, marks group heads and refreshes
 * the adapter. The side bar jumps to the first row of a touched letter, and typing in the search
 * box replaces the adapter's list with the matching entries.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseFragment;
import android.frame.util.ParamUtil;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.R;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.PinYinUtil;
import com.landenia.parent.vo.TTalk;
import com.landenia.parent.widget.ClearEditText;
import com.landenia.parent.widget.CustomProgressDialog;
import com.landenia.parent.widget.PinyinComparator;
import com.landenia.parent.widget.SideBar;
import com.landenia.parent.widget.SortAdapter;
import com.landenia.parent.widget.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * app的底部导航栏 --> 第二栏 --> 联系人界面
 * 
 */
public class FriendsFragment extends BaseFragment {
	/*****************************************************************************
	 * 系统变量
	 *****************************************************************************/
	private Context context;
	private Activity activity;
	private View currentView;
	LayoutInflater inflater;

	/*****************************************************************************
	 * 控件参数
	 *****************************************************************************/
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private CustomProgressDialog progressDialog;
	
	/*****************************************************************************
	 * 业务参数
	 *****************************************************************************/
	/** 按拼音排序的比较器 */
	private PinyinComparator pinyinComparator;
	/**
	 * Source list for both the adapter built in initViews and filterData. LoadTask clears and
	 * refills it in place rather than replacing it.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	
	public FriendsFragment() {
		super(R.layout.fragment_friends);
	}

	@Override
	protected void initFragment(View view) {
		currentView = view;
		context = currentView.getContext();
		activity = getActivity();
		
		initViews();
	}
	
	@Override
	protected void lazyLoad() {
		// Each lazy load starts a fresh fetch; the task shows and dismisses the progress dialog
		// itself.
		new LoadTask(context).execute();
	}

	/**
	 * 初始化页面控件
	 */
	protected void initViews() {
		//实例化拼音排序比较器
		pinyinComparator = new PinyinComparator();
		
		sideBar = (SideBar) currentView.findViewById(R.id.sidrbar);
		dialog = (TextView) currentView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
				
			}
		});
		
		sortListView = (ListView) currentView.findViewById(R.id.country_lvcountry);
		
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(activity, SourceDateList);
		sortListView.setAdapter(adapter);
		
		mClearEditText = (ClearEditText) currentView.findViewById(R.id.filter_edit);
		
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		
		// An empty query shows the whole source list, which the sort below then reorders in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// An entry matches when its name contains the query anywhere or its pinyin starts
				// with it. Both checks compare the text as typed, without changing case.
				if (name.indexOf(filterStr.toString()) != -1
				        || PinYinUtil.getPinYin(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * 事件绑定
	 */
	protected void bindEvents() {
	}
	
	class LoadTask extends AsyncTask<Void, Void, TTalk> {
		private Context context;
		public LoadTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected TTalk doInBackground(Void... params) {
			AppContext app = AppContext.getInstance();
			TTalk tTalk = app.queryTalkList((Activity) context);
			return tTalk;
		}
		@Override
		protected void onPreExecute() {
			// The dialog is built on the UI thread before the request and is dismissed at the end
			// of onPostExecute, whatever the code.
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
		}
		@Override
		protected void onPostExecute(TTalk tTalk) {
			Integer code = ParamUtil.parseInteger(tTalk.getCode()+"", 0);
			// Only code 200 rebuilds the list and calls setOnceLoadComplete. Otherwise the earlier
			// entries stay and are only re-sorted and re-marked below.
			if (code.equals(200)) {
				List<Map<String, Object>> mapList = tTalk.getData();
				SourceDateList.clear();
				for (Map<String, Object> map : mapList) {
					SortModel sm = new SortModel();
					
					String joinerType = ParamUtil.parseString((String) map.get("joinerType"));
					String name = ParamUtil.parseString((String) map.get("trueName"));
					
					sm.setId(ParamUtil.parseString((String) map.get("joinerId")));
					sm.setType(joinerType);
					sm.setName(name);
					sm.setUnread(ParamUtil.parseString((String) map.get("unread")));
					sm.setImage(ParamUtil.parseString((String) map.get("pic")));
					sm.setPhone(ParamUtil.parseString((String) map.get("phone")));
					
					// Teachers share the single group 教师. Others take the upper-cased first pinyin
					// letter when it is A to Z, so a name whose pinyin starts with a digit or
					// symbol, or an empty name, falls in #.
					if (joinerType.equals("teacher")) {
						sm.setSortLetters("教师");
					} else if (!name.equals("")) {
						String pinyin = PinYinUtil.getPinYin(name);
						String sortString = pinyin.substring(0, 1).toUpperCase();
						
						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							sm.setSortLetters(sortString.toUpperCase());
						} else {
							sm.setSortLetters("#");
						}
					} else {
						sm.setSortLetters("#");
					}
					
					SourceDateList.add(sm);
				}
				setOnceLoadComplete();
			}
			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			
			// Marks the first non-teacher entry at the start of the list and after each teacher,
			// so in a sorted list where teachers come first only the first parent row gets module
			// true. Example: sorted letters 教师, 教师, A, B give module false, false, true, false.
			boolean flag = true;
			for (int j = 0; j < SourceDateList.size(); j++) {
				SortModel sm = SourceDateList.get(j);
				sm.setModule(false);
				if (sm.getSortLetters().equals("教师")) {
					flag = true;
				} else if (flag) {
					sm.setModule(true);
					flag = false;
				}
				
				SourceDateList.set(j, sm);
			}
			
			// Redraws the adapter after the in-place changes to SourceDateList.
			adapter.notifyDataSetChanged();
			progressDialog.dismiss();
		}
	}

}
