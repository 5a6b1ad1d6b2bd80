/*
 * Feeds a grid of product cells, each built from a string map holding img, name_cn, name_en, price
 * and isCheck. getView loads the image through the shared ImageLoader instance with the options
 * set up in the constructor, then fills the texts. It shows the selection mark and overlay unless
 * isCheck is "false". setProductItems only swaps the list; the caller must call
 * notifyDataSetChanged for the grid to redraw.
 */
package com.example.ttouch.pumimaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ttouch.pumimaster.R;
import com.example.ttouch.pumimaster.utils.HttpUtil;
import com.example.ttouch.pumimaster.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

public class GridViewPriceListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<HashMap<String, String>> productItems;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public void setProductItems(List<HashMap<String, String>> productItems) {
		this.productItems = productItems;
	}

	public GridViewPriceListAdapter(Context context, List<HashMap<String, String>> productItems) {
			super();
			this.context = context;
			mLayoutInflater = LayoutInflater.from(context);
			this.productItems = productItems;

			imageLoader = ImageLoader.getInstance();
			// A corner radius of 0 pixels is passed to RoundedBitmapDisplayer, so the corners stay
			// square.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.mipmap.home_defa) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.mipmap.home_defa) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.mipmap.home_defa) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.displayer(new RoundedBitmapDisplayer(0)) // 设置成圆角图片
					.build();
	}

	@Override
	public int getCount() {
		return productItems.size();
	}

	@Override
	public Object getItem(int position) {
		return productItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.gv_product_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.iv_pic = (ImageView)convertView.findViewById(R.id.iv_pic);
			mViewHolder.iv_sel = (ImageView) convertView.findViewById(R.id.iv_sel);
			mViewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mViewHolder.tv_name_english = (TextView) convertView.findViewById(R.id.tv_name_english);
			mViewHolder.ll_touming = (LinearLayout) convertView.findViewById(R.id.ll_touming);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		HashMap<String,String> map = productItems.get(position);

		// The img value is a path relative to HttpUtil.IMAGELODER_HTTP.
		imageLoader.displayImage(HttpUtil.IMAGELODER_HTTP + Tools.formatString(map.get("img")),
				mViewHolder.iv_pic, options, null);

		mViewHolder.tv_name.setText(map.get("name_cn"));
		mViewHolder.tv_name_english.setText(map.get("name_en"));
		mViewHolder.tv_price.setText(""+map.get("price"));

		// isCheck must be present in every map, because equals is called on it; any value other
		// than "false" counts as selected.
		if(productItems.get(position).get("isCheck").equals("false")){
			// Both branches set both views, so a recycled cell never keeps the previous cell's
			// selection state.
			mViewHolder.iv_sel.setVisibility(View.INVISIBLE);
			mViewHolder.ll_touming.setVisibility(View.INVISIBLE);
		}else{
			mViewHolder.iv_sel.setVisibility(View.VISIBLE);
			mViewHolder.ll_touming.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	class ViewHolder {
		ImageView iv_pic;
		TextView tv_name;
		TextView tv_name_english;
		TextView tv_count;
		TextView tv_price;
		ImageButton ib_add;
		ImageButton ib_reduce;
		ImageView iv_sel;
		LinearLayout ll_touming;
	}

}
