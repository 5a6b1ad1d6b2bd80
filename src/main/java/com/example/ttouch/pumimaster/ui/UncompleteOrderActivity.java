/*
 * Shows a paged list of waiting orders from WaitStatusLists in a pull-to-refresh list and opens
 * OrderDetailActivity when a row is tapped. Page 1 is loaded in onCreate, again in every onResume,
 * and whenever an "isUrge" broadcast arrives, which is routed through handler message 1. A pull
 * either way starts GetDataTask, which waits two seconds off the main thread and then reloads page
 * 1, reports the end of the list, or appends the next page through getMoreOrderList. currentPage
 * is raised before a next-page fetch and lowered again when that page is past totalPage or the
 * request fails.
 */
package com.example.ttouch.pumimaster.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.MD5;
import com.example.ttouch.pumimaster.R;
import com.example.ttouch.pumimaster.adapter.OrderListViewAdapter;
import com.example.ttouch.pumimaster.http.BaseGetDataController;
import com.example.ttouch.pumimaster.http.OnDataGetListener;
import com.example.ttouch.pumimaster.utils.HttpUtil;
import com.example.ttouch.pumimaster.utils.JsonUtil;
import com.example.ttouch.pumimaster.utils.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class UncompleteOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2{

	private Context mContext;
	
	private ImageView iv_back;
	
	private PullToRefreshListView plv;
	private ListView lv;
	private OrderListViewAdapter adapter;
		
	private ImageView iv_wudindan;

	/**
	 * Kept as a string and parsed with Integer.parseInt for each step.
	 */
	private String currentPage = "1";
	/**
	 * Set only from page-1 replies in getOrderInfo; GetDataTask compares currentPage against it.
	 */
	private String totalPage;
	
	/**
	 * Shared with the adapter: getOrderInfo replaces it and getMoreOrderList appends to it.
	 */
	private List<HashMap<String, String>> item = new ArrayList<HashMap<String,String>>();
	private List<HashMap<String, String>>morelists = new ArrayList<HashMap<String,String>>();
	
	private UrgeBroadcastReceiver receiver;
	/**
	 * Built with no looper on the main thread, so message 1 reloads page 1 on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getOrderInfo("1");
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uncomplete_order);
		mContext=this;
		
		initViews();
		getOrderInfo("1");
		
		initReceiver();
	}
	
	private void initViews() {
		iv_wudindan = (ImageView) findViewById(R.id.iv_wudindan);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		// BOTH allows pull-down and pull-up; the labels below apply only to the end (pull-up)
		// loading layout, since the proxy is asked for end but not start.
		plv.setMode(PullToRefreshBase.Mode.BOTH);
		plv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		plv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		plv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		
		lv = plv.getRefreshableView();
		lv.setDivider(null);
		// With the divider drawable removed, the height of 30 leaves a blank gap between rows.
		lv.setDividerHeight(30);
		adapter = new OrderListViewAdapter(this, item);
		lv.setAdapter(adapter);
		plv.setOnRefreshListener(this);
		
		lv.setOnItemClickListener(this);
	}
	
	private void initReceiver() {
		receiver = new UrgeBroadcastReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("isUrge");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,OrderDetailActivity.class);
		// List positions are one ahead of item indices here, so position 1 opens item 0.
		intent.putExtra("order_id", item.get(position-1).get("order_id"));
		intent.putExtra("order_sn", item.get(position-1).get("order_sn"));
		startActivity(intent);
	}


	/**
	 * 获取订单列表
	 */
	private void getOrderInfo(String page) {
		
		//显示loading顶层对话框
		ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
		
		BaseGetDataController controller = new BaseGetDataController(mContext, (new OnDataGetListener() {
			
			@Override
			public void onGetDataSucceed(ResponseEntity status) {
				ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
				String jsonStr = status.getContentAsString();
				
				HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
				if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
					HashMap<String, Object> map = (HashMap<String, Object>) data.get("data");
					HashMap<String, String> map2 = (HashMap<String, String>) map.get("page");
					totalPage=map2.get("totalPage");
					// A fresh page replaces item; an empty result hides the list and shows
					// iv_wudindan.
					item = (List<HashMap<String, String>>) map.get("result");
					if(item.size()==0){
						iv_wudindan.setVisibility(View.VISIBLE);
						plv.setVisibility(View.GONE);
					}else{
						iv_wudindan.setVisibility(View.GONE);
						plv.setVisibility(View.VISIBLE);
						adapter.setItem(item);
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onGetDataFailed(ResponseEntity status) {
				ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
				
			}
		}));
		//获取当前时间戳
		String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("token", MD5.Md5(time+ HttpUtil.KEY));
		params.put("time", time);
		params.put("authToken", sp.getString("authToken", ""));
		
		params.put("page", page);
		controller.getData(HttpUtil.WaitStatusLists, params);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		currentPage = "1";
		new GetDataTask().execute();
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Raised before the fetch, e.g. "2" becomes "3"; GetDataTask decides whether that page is
		// fetched.
		currentPage = String.valueOf(Integer.parseInt(currentPage)+1);
		new GetDataTask().execute();
		
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Only delays the follow-up work by two seconds; an interruption ends the wait
				// early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (currentPage.equals("1")) {
				getOrderInfo("1");			
			}else if (Integer.parseInt(currentPage)>Tools.formatInt(totalPage)) {
				Tools.showToast(mContext, "没有更多的记录了");		
				currentPage=String.valueOf(Integer.parseInt(currentPage)-1);
			} else{
				getMoreOrderList(currentPage);			
			}	
			// The pull indicator is reset at once, before any request started above has answered.
			plv.onRefreshComplete();	
		}
	}
	
	private void getMoreOrderList(String page) {
		
		//显示loading顶层对话框
		ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
		
		BaseGetDataController controller = new BaseGetDataController(mContext, (new OnDataGetListener() {
			
			@Override
			public void onGetDataSucceed(ResponseEntity status) {
				ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
				String jsonStr = status.getContentAsString();
				
				HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
				if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
					HashMap<String, Object> map = (HashMap<String, Object>) data.get("data");
					morelists = (List<HashMap<String, String>>) map.get("result");
					iv_wudindan.setVisibility(View.GONE);
					plv.setVisibility(View.VISIBLE);
					// The new page is appended to item rather than replacing it.
					item.addAll(morelists);				
					adapter.setItem(item);
					adapter.notifyDataSetChanged();		
				} else {
					// Rolling back lets the next pull-up retry the same page.
					currentPage = String.valueOf(Integer.parseInt(page) - 1);
					Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onGetDataFailed(ResponseEntity status) {
				ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
				currentPage = String.valueOf(Integer.parseInt(page) - 1);
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
				
			}
		}));
		//获取当前时间戳
		String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("token", MD5.Md5(time+ HttpUtil.KEY));
		params.put("time", time);
		params.put("authToken", sp.getString("authToken", ""));
		
		params.put("page", page);
		controller.getData(HttpUtil.WaitStatusLists, params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen restarts paging from page 1.
		currentPage = "1";
		getOrderInfo("1");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private class UrgeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Posts message 1 so the reload runs through the handler.
			handler.sendEmptyMessage(1);
		}

	}
}
