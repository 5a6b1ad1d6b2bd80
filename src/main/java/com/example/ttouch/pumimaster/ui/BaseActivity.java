/*
 * Base screen that gives subclasses a shared title bar, a loading dialog, preferences and
 * image-loader settings. onCreate inflates the frame layout, builds the shared objects and wires
 * the back button. Subclasses then call baseSetContentView to insert their own layout into the
 * content container, and may set the title or hide the back arrow. The dialog is shown and closed
 * only through ac_mHandler messages.
 */
package com.example.ttouch.pumimaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ttouch.pumimaster.R;
import com.example.ttouch.pumimaster.dialog.ShowProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 父类的activity
 *
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_act_title;
	private ShowProgressDialog dialog;

	public SharedPreferences sp;
	public SharedPreferences.Editor edit;
	public static final int SHOW_DIALOG = 0;
	public static final int CLOSE_DIALOG = 1;

	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	
	/**
	 * SHOW_DIALOG and CLOSE_DIALOG act only when the dialog is in the opposite state, so repeated
	 * messages change nothing. The dialog is created in initView, so messages must arrive after
	 * onCreate.
	 */
	public Handler ac_mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				if (!dialog.isShowing()) {
					dialog.show();
				}
				break;
			case CLOSE_DIALOG:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		imageLoader = ImageLoader.getInstance();
		// One preference file, "pumi", is shared by all subclasses. edit is a single shared
		// editor, so changes take effect only once a caller commits them.
		sp = this.getSharedPreferences("pumi", Context.MODE_PRIVATE);
		edit = sp.edit();
		// The same placeholder image is used while loading, for an empty URI and on failure. A
		// corner radius of 0 leaves images unrounded.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.home_defa)
				.showImageForEmptyUri(R.mipmap.home_defa)
				.showImageOnFail(R.mipmap.home_defa).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_act_title = (TextView) findViewById(R.id.tv_act_title);

		dialog = new ShowProgressDialog(this, R.style.progress_dialog, "正在加载");

	}

	public void baseSetContentView(int layoutId) {
		LinearLayout llContent = (LinearLayout) findViewById(R.id.content);
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(layoutId, null);
		llContent.addView(v);

	}

	public void setActivityTitle(String title) {
		tv_act_title.setText(title);
	}

	public void setIv_backInVisiable() {
		iv_back.setVisibility(View.GONE);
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

}
