/*
 * Shows one service order in detail and drives the technician's actions on it. onCreate reads the
 * order id and number from the launching intent and binds the views. getOrderInfo then fetches the
 * order, and its success callback stores the response's data map in item. initOrderStatus renders
 * the progress image, log list, contact fields and button states from item. Clicks open the price
 * check screen, send the confirm request (which re-fetches the order on success) or send the
 * complete request. Every request is signed the same way and shows a loading dialog until either
 * callback closes it.
 */
package com.example.ttouch.pumimaster.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.MD5;
import com.example.ttouch.pumimaster.MainActivity;
import com.example.ttouch.pumimaster.R;
import com.example.ttouch.pumimaster.http.BaseGetDataController;
import com.example.ttouch.pumimaster.http.OnDataGetListener;
import com.example.ttouch.pumimaster.utils.HttpUtil;
import com.example.ttouch.pumimaster.utils.JsonUtil;
import com.example.ttouch.pumimaster.utils.Tools;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Order detail screen that also handles its own button clicks, since each button registers this
 * activity as its listener in initView.
 */
public class OrderDetailActivity extends BaseActivity {
    private Button btn_sum, btn_modify_price, btn_sure, btn_finish;

    private TextView tv_order_number, tv_order_time, tv_order_type,
            tv_order_contant_name, tv_order_contant_tel, tv_order_contant_address;
    private LinearLayout ll_order_status;
    private ImageView iv_order_progress;
    /**
     * order_sn comes from the intent and is used for the title and passed on to SumPriceActivity;
     * status is refreshed from item on each render.
     */
    private String order_sn, status;
    private Context mContext;
    /**
     * Starts as an empty map and is replaced by the server's data map after each successful fetch;
     * onClick reads is_pay from it.
     */
    private HashMap<String, Object> item = new HashMap<>();
    private String orderId;
    // exIsComfirm 为 true 时只显示修改金额和收件确认两个按钮
    private boolean exIsComfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after the layout is set and before getOrderInfo, because the fetch
        // callback writes straight into the views it binds.
        baseSetContentView(R.layout.activity_order_detail);
        mContext = this;
        orderId = getIntent().getStringExtra("order_id");
        order_sn = getIntent().getStringExtra("order_sn");
        setActivityTitle("订单详情" + order_sn);
        exIsComfirm = getIntent().getBooleanExtra("exIsComfirm", false);
        initView();
        getOrderInfo(orderId);

    }

    /**
     * 获取订单详情
     */
    private void getOrderInfo(String orderId) {
        // Both callbacks send CLOSE_DIALOG, so the dialog shown here is closed whether the request
        // succeeds or fails.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                // A status other than HttpUtil.SUCCEED leaves item and the screen unchanged and
                // only toasts the server's msg.
                if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
                    item = (HashMap<String, Object>) data.get("data");
                    // 实时订单状态、
                    initOrderStatus();
                } else {
                    Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        // LinkedHashMap keeps the parameters in the order they are put: token, time, authToken,
        // order_id.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The first ten digits of the millisecond clock give whole seconds, e.g. 1700000000123
        // becomes "1700000000". The same string is sent as time and hashed into token.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        // Falls back to an empty string when no authToken is stored.
        params.put("authToken", sp.getString("authToken", ""));
        params.put("order_id", orderId);
        controller.getData(HttpUtil.OrderInfo, params);
    }

    /**
     * 根据订单详情刷新界面
     */
    private void initOrderStatus() {
        status = (String) item.get("status");
        // The status string picks the progress image; "4" reuses the image of "1" and "5" reuses
        // that of "3". Any value outside "0" to "5" leaves the previous image in place.
        switch (status) {
            case "0":
                iv_order_progress.setImageResource(R.mipmap.xiangqin_001_1x);
                break;
            case "1":
                iv_order_progress.setImageResource(R.mipmap.xiangqin_002_1x);
                break;
            case "2":
                iv_order_progress.setImageResource(R.mipmap.xiangqin_003_1x);
                break;
            case "3":
                iv_order_progress.setImageResource(R.mipmap.xiangqin_004_1x);
                break;
            case "4":
                iv_order_progress.setImageResource(R.mipmap.xiangqin_002_1x);
                break;
            case "5":
                iv_order_progress.setImageResource(R.mipmap.xiangqin_004_1x);
                break;
        }
        //订单编号
        tv_order_number.setText("订单号：" + item.get("order_sn").toString());
        //上门时间
        tv_order_time.setText("上门时间：" + item.get("service_time").toString());
        //服务项目
        tv_order_type.setText("服务项目：" + item.get("title").toString());
        // order_log is cast straight to a list of string maps, one per log entry with content and
        // create_time.
        List<HashMap<String, String>> logs = (List<HashMap<String, String>>) item.get("order_log");
        // This method runs again after a confirm re-fetch, so clearing first keeps the old log
        // rows from being duplicated.
        ll_order_status.removeAllViews();
        for (int i = 0; i < logs.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_order_status, null);
            TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            ImageView iv_left = (ImageView) view.findViewById(R.id.iv_left);
            tv_msg.setText(logs.get(i).get("content"));
            tv_time.setText(Tools.formatTime(logs.get(i).get("create_time")));
            // Which entry is highlighted depends only on the order the server returns the list in,
            // since index 0 is the one coloured red.
            if (i == 0) {//第一条记录高亮显示
                iv_left.setImageResource(R.mipmap.xiangqin_xian01_1x);
                tv_msg.setTextColor(Color.parseColor("#E44235"));
                ll_order_status.addView(view);
            } else {
                iv_left.setImageResource(R.mipmap.xiangqin_xian00_1x);
                tv_msg.setTextColor(Color.parseColor("#95a5a6"));
                ll_order_status.addView(view);
            }
        }
        //联系人
        tv_order_contant_name.setText("联系人：" + item.get("uname"));
        tv_order_contant_tel.setText("联系方式：" + item.get("mobile"));
        tv_order_contant_address.setText("地址：" + item.get("address"));
        // Only read in the "2" branch below, where it decides between the confirm and finish
        // buttons.
        String tech_status = (String) item.get("tech_status");

        //控制按钮状态
        switch (status) {
            // btn_sum is shown for statuses "0", "1" and "4", and all four buttons are hidden for
            // "3" and "5".
            case "0":
                btn_sum.setVisibility(View.VISIBLE);
                btn_modify_price.setVisibility(View.INVISIBLE);
                btn_sure.setVisibility(View.INVISIBLE);
                btn_finish.setVisibility(View.INVISIBLE);
                break;
            case "1":
                btn_sum.setVisibility(View.VISIBLE);
                btn_modify_price.setVisibility(View.INVISIBLE);
                btn_sure.setVisibility(View.INVISIBLE);
                btn_finish.setVisibility(View.INVISIBLE);
                break;
            // All buttons are hidden first, then tech_status "0" shows only btn_sure and "1" shows
            // only btn_finish. Any other tech_status leaves all four hidden.
            case "2":
                btn_sum.setVisibility(View.INVISIBLE);
                btn_modify_price.setVisibility(View.INVISIBLE);
                btn_sure.setVisibility(View.INVISIBLE);
                btn_finish.setVisibility(View.INVISIBLE);
                if (tech_status.equals("0")) {
                    btn_sure.setVisibility(View.VISIBLE);
                } else if (tech_status.equals("1")) {
                    btn_finish.setVisibility(View.VISIBLE);
                }
                break;
            case "3":
                btn_sum.setVisibility(View.INVISIBLE);
                btn_modify_price.setVisibility(View.INVISIBLE);
                btn_sure.setVisibility(View.INVISIBLE);
                btn_finish.setVisibility(View.INVISIBLE);
                break;
            case "4":
                btn_sum.setVisibility(View.VISIBLE);
                btn_modify_price.setVisibility(View.INVISIBLE);
                btn_sure.setVisibility(View.INVISIBLE);
                btn_finish.setVisibility(View.INVISIBLE);
                break;
            case "5":
                btn_sum.setVisibility(View.INVISIBLE);
                btn_modify_price.setVisibility(View.INVISIBLE);
                btn_sure.setVisibility(View.INVISIBLE);
                btn_finish.setVisibility(View.INVISIBLE);
                break;
        }
        //exIsComfirm 时覆盖上面的按钮状态
        if (exIsComfirm) {
            btn_sum.setVisibility(View.INVISIBLE);
            btn_modify_price.setVisibility(View.VISIBLE);
            btn_sure.setVisibility(View.VISIBLE);
            btn_finish.setVisibility(View.INVISIBLE);
        }
    }


    private void initView() {

        btn_sum = (Button) findViewById(R.id.btn_sum);
        btn_sum.setOnClickListener(this);

        btn_modify_price = (Button) findViewById(R.id.btn_modify_price);
        btn_modify_price.setOnClickListener(this);

        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);

        ll_order_status = (LinearLayout) findViewById(R.id.ll_order_status);

        iv_order_progress = (ImageView) findViewById(R.id.iv_order_progress);

        tv_order_number = (TextView) findViewById(R.id.tv_order_number);

        tv_order_time = (TextView) findViewById(R.id.tv_order_time);

        tv_order_type = (TextView) findViewById(R.id.tv_order_type);

        tv_order_contant_name = (TextView) findViewById(R.id.tv_order_contant_name);

        tv_order_contant_tel = (TextView) findViewById(R.id.tv_order_contant_tel);

        tv_order_contant_address = (TextView) findViewById(R.id.tv_order_contant_address);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Forwards the same order id and number so the price screen works on this order.
            case R.id.btn_sum://校对总价格
                Intent intent = new Intent(mContext, SumPriceActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("order_sn", order_sn);
                startActivity(intent);
                break;

            // Closes this screen and returns to the caller without any request.
            case R.id.btn_modify_price://修改金额
                finish();
                break;

            case R.id.btn_sure://收件确认
                // An is_pay of "1" stops the confirm request and shows a toast; any other value
                // goes ahead with receiverSuccess.
                String ispay = (String) item.get("is_pay");
                // 判断用户是否支付
                if (ispay.equals("1")) {
                    Tools.showToast(mContext, "用户还未支付，不能确认收件哦~");
                    return;
                }
                receiverSuccess();
                break;

            case R.id.btn_finish://完成
                // finishOrder only dispatches the request. This screen then hides the button,
                // opens MainActivity and closes itself without waiting, so the listener's toast
                // comes after navigation has begun.
                finishOrder();
                btn_finish.setVisibility(View.INVISIBLE);
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * 点击收件确认时调用，确认订单后重新获取订单详情
     */
    private void receiverSuccess() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
                    Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                    // These visibility changes are provisional: getOrderInfo below re-renders all
                    // buttons from the refreshed status once its reply arrives.
                    btn_sure.setVisibility(View.INVISIBLE);
                    btn_finish.setVisibility(View.VISIBLE);
                    getOrderInfo(orderId);
                } else {
                    Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        // Signed exactly as in getOrderInfo, with a seconds timestamp, an MD5 token over time plus
        // HttpUtil.KEY, the stored authToken and the order id, but sent to HttpUtil.ConfirmOrder.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        params.put("authToken", sp.getString("authToken", ""));
        params.put("order_id", orderId);
        controller.getData(HttpUtil.ConfirmOrder, params);
    }

    /**
     * 点击完成时调用，完成订单
     */
    private void finishOrder() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                // Both outcomes show the server's msg; nothing on the screen is changed here
                // because the activity is already closing.
                if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
                    Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        // Same signed parameters as the other requests, sent to HttpUtil.CompleteOrder.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        params.put("authToken", sp.getString("authToken", ""));
        params.put("order_id", orderId);
        controller.getData(HttpUtil.CompleteOrder, params);
    }
}
