/*
 * Shows the member ranking as a single list that is reloaded in full, not paged. loadData starts a
 * LoadTask. The task turns on the pull view's indicator, fetches a TPatriarch through AppContext
 * in the background, and on a 200 code replaces the contents of dataList, which RankingAdapter
 * displays. onCreate, onResume and pull-down all call loadData, so a first start issues two
 * requests.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.landenia.parent.adapter.RankingAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.vo.TPatriarch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会员排行榜Activity
 */
public class RankingActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {
	
	private Context context;
    private Activity activity;  
    
    private ImageView backBtn;

    private RankingAdapter adapter;    
    private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
    
    /**
     * This class never changes the flag, so each loadData call starts a new LoadTask. The else
     * branch runs only when the flag is false.
     */
    private boolean isLoad = true;

	private ListView listView;
    private PullRefreshView pullView; 
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        this.context = this;
        this.activity = this;
        
        initViews();
		bindEvents();
		loadData();
    }
 
	@Override
    protected void onResume() {
		loadData();
        super.onResume();
    }
 
	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.ranking_list_view);
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		
		pullView = (PullRefreshView) findViewById(R.id.pull_view_ranking);
		adapter = new RankingAdapter(this, dataList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.system_btn_back:
				this.finish();
			break;
		}
	}
	
	// 下拉
	@Override
	public void onRefresh(PullRefreshView view) {
		loadData();
	}
    
	//查询会员排行榜列表
    private void loadData() {
		if(isLoad){
			new LoadTask(context).execute();			
		}
		else{
			pullView.finishRefresh();
		}
	}
	
    class LoadTask extends AsyncTask<Void, Void, TPatriarch> {  
    	private Context context; 	
        public LoadTask(Context context){ 
        	this.context = context; 
        } 
        @Override  
        protected TPatriarch doInBackground(Void... params) {
        	// The constructor receives this activity as its context, so the cast to Activity
        	// holds.
        	return AppContext.getInstance().queryPatriarchRanking((Activity)context);
        }
 
        @Override  
        protected void onPreExecute() {
        	// Runs on the UI thread before doInBackground, so a load started by onCreate or
        	// onResume also shows the pull indicator.
        	pullView.startRefresh();
        }
        
        @Override
        protected void onPostExecute(TPatriarch patriarch) {

        	Integer code = ParamUtil.parseInteger(patriarch.getCode() + "", 0);
    		if(code.equals(200)){
    			List<Map<String,Object>> data = patriarch.getData();
	    		  
	    		// The list is cleared only on success, so a failed request keeps the previous
	    		// ranking on screen.
	    		dataList.clear();
	    		for(Map<String,Object> dmap : data){
	    			  dataList.add(dmap);
	    		}  
    		}
        	
        	// Both paths reach this point, so the indicator stops after a failure as well.
        	adapter.notifyDataSetChanged();				
			pullView.finishRefresh();
        }
    }
}
