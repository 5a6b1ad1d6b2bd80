/*
 * Draws one order per row from string maps. It picks a type icon from tid and progress text and
 * icon from status, and shows price, payment, complaint and urge markers from their own keys. The
 * same adapter serves several screens, and the Context it is built with decides the last steps of
 * getView: the completed screen hides the urge and complaint markers, and the complaint and
 * unfinished screens enable a dial button. setItem swaps the list, so notifyDataSetChanged is
 * still needed to redraw.
 */
package com.example.ttouch.pumimaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ttouch.pumimaster.R;
import com.example.ttouch.pumimaster.ui.ComplainActivity;
import com.example.ttouch.pumimaster.ui.CompleteActivity;
import com.example.ttouch.pumimaster.ui.UncompleteOrderActivity;
import com.example.ttouch.pumimaster.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListViewAdapter extends BaseAdapter {
	/**
	 * Each map must hold tid, status, total_price, is_complain, is_pay and is_urge, since getView
	 * switches on them or calls equals on them.
	 */
	private List<HashMap<String, String>> item = new ArrayList<HashMap<String, String>>();
	private Context context;
	private LayoutInflater mInflater;
	
	public OrderListViewAdapter(Context context, List<HashMap<String, String>> item) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.item = item;
	}

	// 要刷新订单的时候调用此方法
	public void setItem(List<HashMap<String, String>> item) {
		this.item = item;
	}

	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public Object getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_order, null);
			mViewHolder = new ViewHolder();

			mViewHolder.iv_complain = (ImageView) convertView.findViewById(R.id.iv_complain);
			mViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			mViewHolder.iv_order_progress = (ImageView) convertView.findViewById(R.id.iv_order_progress);
			mViewHolder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);

			mViewHolder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
			mViewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);

			mViewHolder.tv_order_progress = (TextView) convertView.findViewById(R.id.tv_order_progress);
			mViewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
			mViewHolder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
			mViewHolder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
			mViewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			mViewHolder.tv_contact_number = (TextView) convertView.findViewById(R.id.tv_contact_number);
			mViewHolder.tv_contact_name = (TextView) convertView.findViewById(R.id.tv_contact_name);
			mViewHolder.tv_urge = (TextView) convertView.findViewById(R.id.tv_urge);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String,String> map = item.get(position);

		// 按订单类型设置图标
		String tid = map.get("tid");
		// A switch on a String needs a non-null tid; unknown values such as "7" fall back to the
		// same icon as "1".
		switch (tid){
			case "1":
				mViewHolder.iv_pic.setImageResource(R.mipmap.dindan_fzqx_1x);
				break;
			case "2":
				mViewHolder.iv_pic.setImageResource(R.mipmap.dindan_xiexue_1x);
				break;
			case "3":
				mViewHolder.iv_pic.setImageResource(R.mipmap.dindan_piju_1x);
				break;
			case "4":
				mViewHolder.iv_pic.setImageResource(R.mipmap.dindan_chuanglian_1x);
				break;
			default:
				mViewHolder.iv_pic.setImageResource(R.mipmap.dindan_fzqx_1x);
				break;
		}

		mViewHolder.tv_type.setText(map.get("title"));
		// Labels are Chinese prefixes with values appended as they are; a missing key is appended
		// as the text "null".
		mViewHolder.tv_order_number.setText("订单号：" + map.get("order_sn"));
		mViewHolder.tv_order_time.setText("上门时间：" + map.get("service_time"));
		mViewHolder.tv_contact_name.setText("联系人：" + map.get("uname"));
		mViewHolder.tv_contact_number.setText("联系方式：" + map.get("mobile"));
		mViewHolder.tv_address.setText("联系地址：" + map.get("address"));

		// 订单状态
		String status = map.get("status");
		// Only "0" to "5" are handled; any other status leaves the progress text, icon and price
		// visibility as a recycled row last set them. "2" and "4" share one icon, as do "3" and
		// "5", and only "5" hides the price.
		switch (status){
			case "0":
				mViewHolder.tv_order_progress.setText("订单已确认");
				mViewHolder.tv_order_price.setVisibility(View.VISIBLE);
				mViewHolder.iv_order_progress.setImageResource(R.mipmap.dindan_zt01_1x);
				break;
			case "1":
				mViewHolder.tv_order_progress.setText("专员上门中");
				mViewHolder.tv_order_price.setVisibility(View.VISIBLE);

				mViewHolder.iv_order_progress.setImageResource(R.mipmap.dindan_zt02_1x);
				break;
			case "2":
				mViewHolder.tv_order_progress.setText("已确认金额");
				mViewHolder.tv_order_price.setVisibility(View.VISIBLE);
				mViewHolder.iv_order_progress.setImageResource(R.mipmap.dindan_zt03_1x);
				break;
			case "3":
				mViewHolder.tv_order_progress.setText("订单已完成");
				mViewHolder.tv_order_price.setVisibility(View.VISIBLE);
				mViewHolder.iv_order_progress.setImageResource(R.mipmap.dindan_zt04_1x);
				break;
			case "4":
				mViewHolder.tv_order_progress.setText("待确认金额");
				mViewHolder.tv_order_price.setVisibility(View.VISIBLE);
				mViewHolder.iv_order_progress.setImageResource(R.mipmap.dindan_zt03_1x);
				break;
			case "5":
				mViewHolder.tv_order_progress.setText("订单已取消");
				mViewHolder.tv_order_price.setVisibility(View.INVISIBLE);
				mViewHolder.iv_order_progress.setImageResource(R.mipmap.dindan_zt04_1x);
				break;
		}

		// 设置订单价格
		if(map.get("total_price").equals("0.00")){
			mViewHolder.tv_order_price.setText("订单金额：待确认");
		}else{
			mViewHolder.tv_order_price.setText("订单金额：" + map.get("total_price")+"元");
		}


		// 判断是否有投诉订单
		if(map.get("is_complain").equals("0")){
			mViewHolder.iv_complain.setVisibility(View.INVISIBLE);
		}else{
			mViewHolder.iv_complain.setVisibility(View.VISIBLE);
		}

		// 支付状态：0不显示;1未支付;2已支付;3已退款
		String isPay = map.get("is_pay");
		// Values outside "0" to "3" change nothing, so the status view keeps whatever a recycled
		// row showed.
		if(isPay.equals("0")){
			mViewHolder.tv_order_status.setVisibility(View.INVISIBLE);
		}else if(isPay.equals("1")){
			mViewHolder.tv_order_status.setText("未支付");
			mViewHolder.tv_order_status.setVisibility(View.VISIBLE);
		}else if(isPay.equals("2")){
			mViewHolder.tv_order_status.setText("已支付");
			mViewHolder.tv_order_status.setVisibility(View.VISIBLE);
		}else if(isPay.equals("3")){
			mViewHolder.tv_order_status.setText("已退款");
			mViewHolder.tv_order_status.setVisibility(View.VISIBLE);
		}

		// 判断是否显示催单
		if(map.get("is_urge").equals("1")){
			mViewHolder.tv_urge.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.tv_urge.setVisibility(View.INVISIBLE);
		}

		// 设置已完成订单页面的催单或者投诉为不可见
		if(context instanceof CompleteActivity){
			mViewHolder.tv_urge.setVisibility(View.INVISIBLE);
			mViewHolder.iv_complain.setVisibility(View.INVISIBLE);
		}

		// 设置投诉订单和未完成订单页面的电话可见
		if(context instanceof ComplainActivity || context instanceof UncompleteOrderActivity){
			mViewHolder.iv_phone.setVisibility(View.VISIBLE);
			mViewHolder.iv_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each bind sets a new listener that captures this row's map, so a recycled
					// row dials its current contact.
					Tools.callPhone(map.get("mobile"),context);
				}
			});
		}


		return convertView;
	}
	
	class ViewHolder {
		ImageView iv_complain;
		ImageView iv_pic;
		ImageView iv_order_progress;
		ImageView iv_phone;

		TextView tv_order_number;
		TextView tv_type;
		TextView tv_order_progress;
		TextView tv_order_time;
		TextView tv_order_price;
		TextView tv_order_status;
		TextView tv_address;
		TextView tv_contact_number;
		TextView tv_contact_name;
		TextView tv_urge;
	}
}
