/*
 * Home screen for a logged-in technician: it shows the saved name, mobile and avatar, fetches
 * counts of waiting, completed and complained orders, and opens the matching order screen when a
 * row is tapped. onCreate checks the stored authToken first. If it is empty, the login screen
 * opens and this one finishes before any view lookup or request. Profile fields and the token come
 * from the shared preferences object sp. The counts arrive asynchronously through a
 * BaseGetDataController listener that writes three TextViews, and onResume reloads the avatar and
 * the counts each time the screen comes back.
 */
package com.example.ttouch.pumimaster;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.MD5;
import com.example.ttouch.pumimaster.application.ApplicationManager;
import com.example.ttouch.pumimaster.http.BaseGetDataController;
import com.example.ttouch.pumimaster.http.OnDataGetListener;
import com.example.ttouch.pumimaster.newView.CircleImageView;
import com.example.ttouch.pumimaster.ui.BaseActivity;
import com.example.ttouch.pumimaster.ui.CenterActivity;
import com.example.ttouch.pumimaster.ui.ComplainActivity;
import com.example.ttouch.pumimaster.ui.CompleteActivity;
import com.example.ttouch.pumimaster.ui.LoginActivity;
import com.example.ttouch.pumimaster.ui.UncompleteOrderActivity;
import com.example.ttouch.pumimaster.utils.HttpUtil;
import com.example.ttouch.pumimaster.utils.JsonUtil;
import com.example.ttouch.pumimaster.utils.Tools;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MainActivity extends BaseActivity {

    private Context mContext;
    private RelativeLayout rl_master_info;
    private RelativeLayout rl_uncomplete;
    private RelativeLayout rl_complain;
    private RelativeLayout rl_complete;
    private TextView tv_name;
    private TextView tv_mobile;

    private TextView tv_wait;
    private TextView tv_complete;
    private TextView tv_complain;

    private CircleImageView civ_head;
    private ServiceConnection conn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_main);
        setIv_backInVisiable();//因为主页面不显示返回按钮
        setActivityTitle("锦e卫-技师");

        // Kept for the anonymous listener in initOrderCount, which needs a Context for its Toasts.
        mContext = this;
        ApplicationManager.addActivity(this);

        // 注册并且注册SDK开始推送服务
        PushManager.getInstance().initialize(this.getApplicationContext());

        // 未登录时checkIsLogin已跳转到登录页并结束本页，不再初始化和查询订单数目
        checkIsLogin();//检查是否登陆
        if (isFinishing()) return;

        initViews();//初始化布局

        initOrderCount();//查询订单数目



    }


    /**
     * 如果没有登陆就跳转到登陆页面
     */
    private void checkIsLogin() {
        // The same authToken is sent with every order-count request, so this check has to run
        // before initOrderCount.
        String token = sp.getString("authToken", "");// 判断是否登录
        if (Tools.isNull(token)) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        }
    }

    private void initViews() {
        // 个人信息
        rl_master_info = (RelativeLayout) findViewById(R.id.rl_master_info);
        rl_master_info.setOnClickListener(this);
        // 未完成订单
        rl_uncomplete = (RelativeLayout) findViewById(R.id.rl_uncomplete);
        rl_uncomplete.setOnClickListener(this);
        // 投诉订单
        rl_complain = (RelativeLayout) findViewById(R.id.rl_complain);
        rl_complain.setOnClickListener(this);
        // 完成订单
        rl_complete = (RelativeLayout) findViewById(R.id.rl_complete);
        rl_complete.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        // Stored profile values are shown as they are; the defaults are placeholder labels used
        // when nothing has been saved.
        tv_name.setText(sp.getString("name", "姓名"));
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_mobile.setText(sp.getString("mobile", "手机号码"));

        tv_wait = (TextView) findViewById(R.id.tv_wait);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_complain = (TextView) findViewById(R.id.tv_complain);
        civ_head = (CircleImageView) findViewById(R.id.civ_head);

        // Needs civ_head, so it must run after that lookup above.
        initHeadIcon();
    }

    /**
     * 查询订单数目
     */
    private void initOrderCount() {
        // SHOW_DIALOG here is paired with CLOSE_DIALOG in both callbacks, so the progress dialog
        // closes whether the request succeeds or fails.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                // The server reports its own status inside the body; only HttpUtil.SUCCEED fills
                // the counters, and any other code shows the server's msg text in a Toast.
                int statusCode = Tools.formatInt(data.get("status"));
                if(statusCode == HttpUtil.SUCCEED){
                    // The data object is expected to hold wait_num, completed_num and
                    // complain_num, each turned into text with String.valueOf.
                    HashMap<String,Integer> map = (HashMap<String, Integer>) data.get("data");
                    // 未完成订单
                    tv_wait.setText(String.valueOf(map.get("wait_num")));
                    // 完成订单
                    tv_complete.setText(String.valueOf(map.get("completed_num")));
                    // 投诉订单
                    tv_complain.setText(String.valueOf(map.get("complain_num")));
                }else{
                    Toast.makeText(mContext,Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });

        // The first ten digits of the millisecond clock are whole seconds, e.g. 1700000000123
        // becomes "1700000000"; this one string is sent as time and also hashed with HttpUtil.KEY
        // into token, so both parameters must come from it.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        params.put("authToken",sp.getString("authToken",""));
        // The LinkedHashMap hands token, time and authToken to the controller in insertion order.
        controller.getData(HttpUtil.OrderStatusNum, params);
    }

    /**
     * 设置头像
     */
    private void initHeadIcon(){
        String avatar = sp.getString("avatar","");
        // A saved avatar is a path appended to HttpUtil.IMAGELODER_HTTP and loaded by imageLoader;
        // without one the bundled default icon is shown.
        if(!Tools.isNull(avatar)){
            String imgUrl =HttpUtil.IMAGELODER_HTTP + avatar;
            imageLoader.displayImage(imgUrl, civ_head, options, null);
        }else{
            civ_head.setImageResource(R.mipmap.mine_user_1x);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_master_info://个人信息
                intent = new Intent(this,CenterActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_uncomplete://待办的订单信息
                intent = new Intent(this,UncompleteOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_complete://已经完成的订单
                intent = new Intent(this,CompleteActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_complain://投诉的订单信息

                intent = new Intent(this,ComplainActivity.class);
                startActivity(intent);
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        initHeadIcon();
        initOrderCount();
    }


}
