/*
 * Binds a list of Product objects to rows of lv_item_confirm_money, where each row has plus and
 * minus buttons. getView draws a row from the Product's amount and price and attaches a fresh
 * MyOnclick to both buttons. MyOnclick reads the count back from the row's TextView, redraws count
 * and total, and calls the onClickData callback given to the constructor. The adapter never stores
 * the new count in the Product, so a count survives a rebind only if the callback's owner updates
 * the amount.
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
import com.example.ttouch.pumimaster.entity.Product;
import com.example.ttouch.pumimaster.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per Product with a quantity stepper. Each row shows its Product's amount, and each
 * change is reported by position through onClickData.
 */
public class ComfirmMoneyListViewAdapter extends BaseAdapter {
	/**
	 * Every element is cast to Product in getView, so only Product instances may be placed in this
	 * list.
	 */
	private List<Object> lists = new ArrayList<Object>();
	private Context context;
	private LayoutInflater mInflater;
	
	public ComfirmMoneyListViewAdapter(Context context, List<Object> lists,onClickData onClickData) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.lists = lists;
	 	this.onClickData = onClickData;
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_confirm_money, null);
			holder.tv_name =  (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.ib_add = (ImageView) convertView.findViewById(R.id.ib_add);
			holder.ib_reduce = (ImageView) convertView.findViewById(R.id.ib_reduce);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Product p = (Product) lists.get(position);
		holder.tv_name.setText(p.getName_cn()+" "+p.getName_en());
		holder.tv_money.setText(p.getPrice());

		// 显示商品当前的数量，数量为1时不能再减少
		holder.tv_count.setText(p.getAmount());
		// The amount must be a numeric string: "1" disables the minus button, while "3" enables
		// it.
		boolean canReduce = Integer.parseInt(p.getAmount()) > 1;
		holder.ib_reduce.setImageResource(canReduce ? R.mipmap.reduce_sel_1x : R.mipmap.reduce_def_1x);
		holder.ib_reduce.setEnabled(canReduce);


		// New listeners are created on each bind so that a recycled row reports its current
		// position and Product.
		holder.ib_add.setOnClickListener(new MyOnclick(holder,p,position));
		holder.ib_reduce.setOnClickListener(new MyOnclick(holder,p,position));

		return convertView;
	}
	
	class ViewHolder{
		TextView tv_name;
		TextView tv_count;
		TextView tv_money;
		ImageView ib_add;
		ImageView ib_reduce;
	}

	private class MyOnclick implements View.OnClickListener {
		ViewHolder holder;
		Product product;
		int position;

		Integer currentCount = 1;

		public MyOnclick(ViewHolder holder, Product p,int position) {
			super();
			this.holder = holder;
			this.product = p;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ib_add://添加
					// The count is read from the displayed text, not the Product, so repeated taps
					// build on each other before any rebind.
					currentCount = Integer.valueOf(holder.tv_count.getText().toString());
					currentCount++;
					holder.ib_reduce.setImageResource(R.mipmap.reduce_sel_1x);
					holder.ib_reduce.setEnabled(true);
					holder.tv_count.setText(""+currentCount);

					// For example, 3 × "12.5" = 37.5, shown as "37.50".
					double money = currentCount*Double.parseDouble(product.getEach_price());
					holder.tv_money.setText(Tools.formatMoney(money));
					onClickData.onCheckedData(true,position);
					break;
				case R.id.ib_reduce://减少
					currentCount = Integer.valueOf(holder.tv_count.getText().toString());
					currentCount--;
					// Reaching one clamps the row: count "1", minus disabled, and the raw
					// each_price string shown unformatted; for example a count of 2 reduced by one
					// lands here.
					if(currentCount<=1){
						holder.ib_reduce.setEnabled(false);
						holder.ib_reduce.setImageResource(R.mipmap.reduce_def_1x);
						holder.tv_count.setText("1");
						holder.tv_money.setText(product.getEach_price());

						onClickData.onCheckedData(false,position);
					}else{
						holder.tv_count.setText(""+currentCount);
						double money2 = currentCount*Double.parseDouble(product.getEach_price());
						holder.tv_money.setText(Tools.formatMoney(money2));
						// Both reduce paths report false with the same position.
						onClickData.onCheckedData(false,position);

					}
					break;
				default:
					break;
			}
		}
	}

	public interface onClickData {
		void onCheckedData(boolean isAdd,int position);
	}

	private onClickData onClickData;

}
