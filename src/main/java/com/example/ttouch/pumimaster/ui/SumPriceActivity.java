/*
 * Lets the user pick priced items for an order from a two-level tab menu, then opens
 * ComfirmMoneyActivity with the order's id and sn. initTab loads the category tree, and
 * setTab1Title builds the top row of tabs; each chosen top tab runs initTab2, whose setTab2Title
 * builds the second row and calls getProductInfo to fill the grid from the network or from the
 * per-tid cache in map. Tapping a grid cell toggles that row's "isCheck" flag and adds or removes
 * a Product in the static selProduct map, keyed by project_id.
 */
package com.example.ttouch.pumimaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.MD5;
import com.example.ttouch.pumimaster.R;
import com.example.ttouch.pumimaster.adapter.GridViewPriceListAdapter;
import com.example.ttouch.pumimaster.entity.Product;
import com.example.ttouch.pumimaster.http.BaseGetDataController;
import com.example.ttouch.pumimaster.http.OnDataGetListener;
import com.example.ttouch.pumimaster.utils.HttpUtil;
import com.example.ttouch.pumimaster.utils.JsonUtil;
import com.example.ttouch.pumimaster.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SumPriceActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private Context mContext;
	
	private HorizontalScrollView sv;
	private RadioGroup rg_tab_1;
	private RadioGroup rg_tab_2;
	
	private GridView gv_product;
	private GridViewPriceListAdapter adapter;
	
	private TextView tv_next;
	private String order_id;
	private String order_sn;

	private int sum=0;
	
	/**
	 * Category rows from the ProjectType response; each is read for "tid", "title" and a "child"
	 * list, and its index matches the button's index in rg_tab_1.
	 */
	private List<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
	/**
	 * Second-level rows of the chosen top tab; indices match the buttons in rg_tab_2, which is how
	 * the checked listener finds a row's tid.
	 */
	private List<HashMap<String, String>> child = new ArrayList<HashMap<String, String>>();
	/**
	 * Rows shown in the grid; onItemClick indexes it by grid position, so it must be the same list
	 * the adapter was last given. getProductInfo adds an "isCheck" string to every row.
	 */
	private List<HashMap<String, String>> productItems = new ArrayList<HashMap<String,String>>();
	/**
	 * Never filled here; handing it to the adapter clears the grid.
	 */
	private List<HashMap<String, String>> product_none = new ArrayList<HashMap<String,String>>();
	
	/**
	 * Cache from second-level tid to its product list; going back to a tid reuses the same row
	 * maps, with their isCheck flags, and sends no request.
	 */
	HashMap<String, List<HashMap<String, String>>> map = new HashMap<String, List<HashMap<String,String>>>();
	
	/**
	 * Static, so it outlives this activity and can be read from other classes. Keys are
	 * project_id, so two rows with the same project_id share one entry.
	 */
	public static HashMap<String, Product> selProduct = new HashMap<String, Product>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_sum_price);
		this.setActivityTitle("计算金额");
		
		mContext=this;
		order_id=this.getIntent().getStringExtra("order_id");
		order_sn=this.getIntent().getStringExtra("order_sn");
		selProduct.clear();//每个订单重新选择商品
		
		initViews();
		initTab();
	}
	
	private void initViews() {
		gv_product = (GridView) findViewById(R.id.gv_product);
		adapter = new GridViewPriceListAdapter(this, productItems);
		gv_product.setAdapter(adapter);
		
		tv_next = (TextView) findViewById(R.id.tv_next);
		// The activity is the click listener; onClick below routes tv_next by view id.
		tv_next.setOnClickListener(this);
		
		rg_tab_1 = (RadioGroup) findViewById(R.id.rg_tab_1);
		rg_tab_2 = (RadioGroup) findViewById(R.id.rg_tab_2);
		sv = (HorizontalScrollView) findViewById(R.id.sv);
		gv_product.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows from getProductInfo always carry "isCheck", so this value is "true" or "false".
		String isCheck=productItems.get(position).get("isCheck");
		ImageView iv_sel = (ImageView) view.findViewById(R.id.iv_sel);
		LinearLayout ll_touming=(LinearLayout) view.findViewById(R.id.ll_touming);
		// A checked row is unchecked: tick and overlay hidden, flag reset and its Product removed;
		// otherwise the reverse happens.
		if(isCheck.equals("true")){
			iv_sel.setVisibility(View.INVISIBLE);
			ll_touming.setVisibility(View.INVISIBLE);
			productItems.get(position).put("isCheck", "false");
			selProduct.remove(productItems.get(position).get("project_id"));
		}else{
			iv_sel.setVisibility(View.VISIBLE);	
			ll_touming.setVisibility(View.VISIBLE);
			productItems.get(position).put("isCheck", "true");
			
			// The Product holds the row's name_cn, name_en and price strings as the server sent
			// them.
			Product p=new Product(productItems.get(position).get("name_cn"),productItems.get(position).get("name_en"),productItems.get(position).get("price"));
			selProduct.put(productItems.get(position).get("project_id"), p);
		}
		
	}
	
	public HashMap<String, Product> getSelProduct(){
		return selProduct;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_next:
			// Only the order id and sn go in the intent; the chosen items stay in the static
			// selProduct.
			Intent intent = new Intent(this,ComfirmMoneyActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("order_sn", order_sn);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	private void initTab(){
		//显示loading顶层对话框
		ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
		// Both callbacks close the dialog shown above; a success with a good status stores the
		// tree in lists and builds the top tabs.
		BaseGetDataController controller = new BaseGetDataController(mContext, (new OnDataGetListener() {
			
			@Override
			public void onGetDataSucceed(ResponseEntity status) {
				ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
				String jsonStr = status.getContentAsString();
				HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
				if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
					lists = (List<HashMap<String, Object>>) data.get("data");
					setTab1Title();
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
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// A current millisecond time has 13 digits, so keeping the first 10 gives whole seconds;
		// the token is the MD5 of that string plus HttpUtil.KEY.
		String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		params.put("token", MD5.Md5(time+ HttpUtil.KEY));
		params.put("time", time);
		params.put("authToken", sp.getString("authToken", ""));
		
		controller.getData(HttpUtil.ProjectType, params);
	}
	
	/**
	 * Sends the same ProjectType request as initTab with no tid. Only the reply's status is
	 * checked; the child list is taken from lists already loaded by initTab.
	 */
	private void initTab2(String tid){
		//显示loading顶层对话框
		ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
		
		BaseGetDataController controller = new BaseGetDataController(mContext, (new OnDataGetListener() {
			
			@Override
			public void onGetDataSucceed(ResponseEntity status) {
				ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
				String jsonStr = status.getContentAsString();
				HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
				if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
					// Every entry whose tid matches rebuilds the second row, not just the first
					// match.
					for (int i = 0; i < lists.size(); i++) {
						if(Tools.formatString(lists.get(i).get("tid")).equals(tid)){
							child=(List<HashMap<String, String>>) lists.get(i).get("child");
							setTab2Title();
						}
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
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		params.put("token", MD5.Md5(time+ HttpUtil.KEY));
		params.put("time", time);
		params.put("authToken", sp.getString("authToken", ""));
		
		controller.getData(HttpUtil.ProjectType, params);
	}
	
	private void getProductInfo(String currentChildTid) {
		// Only an uncached tid triggers a request; a cached one goes to the else branch.
		if(map.get(currentChildTid)==null){
			//显示loading顶层对话框
			ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
			BaseGetDataController controller = new BaseGetDataController(mContext, (new OnDataGetListener() {
				
				@Override
				public void onGetDataSucceed(ResponseEntity status) {
					ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
					String jsonStr = status.getContentAsString();
					
					HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
					if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
						// The fresh list replaces productItems and is given to the adapter, so
						// grid positions and onItemClick indices stay aligned.
						productItems = (List<HashMap<String, String>>) data.get("data");
						for (int i = 0; i < productItems.size(); i++) {
							productItems.get(i).put("isCheck", "false");
						}
						
						map.put(currentChildTid, productItems);
						
						adapter.setProductItems(productItems);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
						
						adapter.setProductItems(product_none);
						gv_product.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void onGetDataFailed(ResponseEntity status) {
					ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
					Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
				}
			}));
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
			params.put("token", MD5.Md5(time+ HttpUtil.KEY));
			params.put("time", time);
			params.put("authToken", sp.getString("authToken", ""));
			params.put("tid", currentChildTid);
			controller.getData(HttpUtil.Project, params);
		}else{
			// Cache hit: the stored list, with its earlier isCheck flags, becomes the grid data
			// again.
			productItems = map.get(currentChildTid);
			adapter.setProductItems(productItems);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 第一个tab的标题
	 */
	private void setTab1Title() {
		for (int i = 0; i < lists.size(); i++) {
			final RadioButton tempButton = (RadioButton) View.inflate(mContext, R.layout.layout_radiobutton, null);
			tempButton.setText(Tools.formatString(lists.get(i).get("title")));
			int width;
			// More than four tabs take a quarter of the screen width each and scroll; fewer share
			// it evenly. For a screen width of 1080, three tabs get 360 each and six get 270.
			if(lists.size()>4){
				width=Tools.ScreenSize(mContext)[0]/4;
			}else{
				width=Tools.ScreenSize(mContext)[0]/lists.size();
			}
			tempButton.setWidth(width);
			// setSelected only marks the view; it does not check the radio button, so the listener
			// set below is not fired and initTab2 is called directly instead.
			if (i == 0) {
				tempButton.setSelected(true);
				initTab2(Tools.formatString(lists.get(i).get("tid")));
				
			}
			rg_tab_1.addView(tempButton, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT));
		}
		rg_tab_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Buttons were added in the order of lists, so child index i maps to lists entry
				// i.
				for (int i = 0; i < rg_tab_1.getChildCount(); i++) {
					if (rg_tab_1.getChildAt(i).getId() == checkedId) {
						rg_tab_1.getChildAt(i).setSelected(true);
						initTab2(Tools.formatString(lists.get(i).get("tid")));
					} else {
						rg_tab_1.getChildAt(i).setSelected(false);
					}
				}
			}
		});

	}

	/**
	 * 第二层tab的标题
	 */ 
	private void setTab2Title() {
		// An empty child list hides the second row (INVISIBLE keeps its space) and clears the
		// grid.
		if(child.size()!=0){
			// Old buttons are removed first because each top-tab change rebuilds this row.
			rg_tab_2.removeAllViews();
			sv.setVisibility(View.VISIBLE);
			for (int i = 0; i < child.size(); i++) {
				final RadioButton tempButton = (RadioButton) View.inflate(mContext, R.layout.layout_radiobutton, null);
				tempButton.setText(child.get(i).get("title"));
				int width;
				if(child.size()>4){
					width=Tools.ScreenSize(mContext)[0]/4;
				}else{
					width=Tools.ScreenSize(mContext)[0]/child.size();
				}
				tempButton.setWidth(width);
				if (i == 0) {
					tempButton.setSelected(true);
					getProductInfo(child.get(i).get("tid"));
				}
				rg_tab_2.addView(tempButton, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT));
			}
		}else{
			sv.setVisibility(View.INVISIBLE);
			adapter.setProductItems(product_none);
			gv_product.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		// The listener is set even when the row is empty; it maps the checked button's index to
		// child and loads that tid's products.
		rg_tab_2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < rg_tab_2.getChildCount(); i++) {
					if (rg_tab_2.getChildAt(i).getId() == checkedId) {
						rg_tab_2.getChildAt(i).setSelected(true);
						getProductInfo(child.get(i).get("tid"));
					} else {
						rg_tab_2.getChildAt(i).setSelected(false);
					}
				}
			}
		});
	}
}
