/*
 * Resets a forgotten password using a phone number, an SMS code and a new password entered twice.
 * The send-code button validates the phone and calls sendCode against HttpUtil.SendSms. On
 * success, startCount runs a one-second Timer whose task posts messages to mHandler, which
 * disables the button and counts it down on the main thread before re-enabling it. The commit
 * button checks every field and calls updataPassword against HttpUtil.ForgetPassword. On success,
 * the phone number goes back to the caller as the "mobile" extra with RESULT_OK.
 */
package com.example.ttouch.pumimaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.MD5;
import com.example.ttouch.pumimaster.R;
import com.example.ttouch.pumimaster.http.BaseGetDataController;
import com.example.ttouch.pumimaster.http.OnDataGetListener;
import com.example.ttouch.pumimaster.utils.HttpUtil;
import com.example.ttouch.pumimaster.utils.JsonUtil;
import com.example.ttouch.pumimaster.utils.Tools;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPSWActivity extends BaseActivity {
    private Context mContext;
    private EditText et_tel;
    private EditText et_code;
    private EditText et_psw;
    private EditText et_psw_again;
    private Button btn_send_code;
    private Button btn_commit;
    /**
     * tm and tk are replaced on each countdown; the task runs on the Timer's own thread, so it
     * only changes count and posts to mHandler.
     */
    private Timer tm;
    /**
     * Seconds remaining in the countdown; the timer task decrements it and sets it back to 60 at
     * zero, so every countdown starts from 60.
     */
    private int count = 60;
    private TimerTask tk;
    /**
     * The handler is created while the activity is constructed, so it handles messages on the main
     * thread, where the button may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 0 is a tick: arg1 carries the seconds left, and the button stays disabled
                // and gray while showing them.
                case 0:
                    btn_send_code.setEnabled(false);
                    btn_send_code.setBackgroundResource(R.drawable.shape_round_button_gray);
                    btn_send_code.setText(msg.arg1 + "秒");
                    break;
                // What 11 ends the countdown: the button is restored and both the task and the
                // timer are cancelled, so no further ticks arrive.
                case 11:
                    btn_send_code.setEnabled(true);
                    btn_send_code.setBackgroundResource(R.drawable.shape_round_button);
                    btn_send_code.setText("获取验证码");
                    tk.cancel();
                    tm.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_forget_psw);
        setActivityTitle("忘记密码");
        mContext = this;
        initViews();
    }

    private void initViews() {
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_code = (EditText) findViewById(R.id.et_code);
        et_psw = (EditText) findViewById(R.id.et_psw);
        et_psw_again = (EditText) findViewById(R.id.et_psw_again);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_send_code.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send_code:
                // An empty phone field gets its own toast before the format check, so
                // validatePhone only ever sees non-empty input.
                if (!Tools.isNull(et_tel.getText().toString())) {
                    if (Tools.validatePhone(et_tel.getText().toString())) {
                        sendCode();
                    } else {
                        Tools.showToast(mContext, "请输入正确的手机号码");
                    }
                } else {
                    Tools.showToast(mContext, "请输入手机号码");
                }
                break;
            case R.id.btn_commit:
                String newPsw = et_psw.getText().toString();
                String newPswAgain = et_psw_again.getText().toString();
                // The checks run in order: all four fields non-empty, then both passwords equal,
                // then a valid phone format. The first check that fails shows its toast and no
                // request is sent.
                if (!Tools.isNull(newPsw) && !Tools.isNull(newPswAgain) && !Tools.isNull(et_tel.getText().toString()) && !Tools.isNull(et_code.getText().toString())) {
                    if (Tools.judgeStringEquals(newPsw, newPswAgain)) {
                        if (Tools.validatePhone(et_tel.getText().toString())) {
                            updataPassword();
                        } else {
                            Tools.showToast(mContext, "请输入正确的手机号码");
                        }
                    } else {
                        Tools.showToast(mContext, "新密码与确认密码不一致");
                    }
                } else {
                    Tools.showToast(mContext, "尚有信息为空");
                }
                break;
        }
    }

    private void updataPassword() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
                    Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                    // The phone number is returned to the caller, which can pre-fill its phone
                    // field; finish follows at once, so the result is delivered as this screen
                    // closes.
                    Intent intent = new Intent();
                    intent.putExtra("mobile", et_tel.getText().toString());
                    ForgetPSWActivity.this.setResult(RESULT_OK, intent);
                    finish();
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
        // The token is computed the same way as in the other requests: the MD5 of the current time
        // in seconds joined with HttpUtil.KEY.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        params.put("authToken", sp.getString("authToken", ""));
        params.put("mobile", et_tel.getText().toString());//注册手机号
        params.put("code", et_code.getText().toString());//验证码
        params.put("password", et_psw.getText().toString());//密码
        controller.getData(HttpUtil.ForgetPassword, params);
    }

    private void sendCode() {

        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
                    Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                    // The countdown starts only after the server accepts the SMS request, so a
                    // failed send leaves the button enabled for another try.
                    startCount();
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
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        params.put("authToken", sp.getString("authToken", ""));
        params.put("mobile", et_tel.getText().toString());//注册手机号
        params.put("type", "1");//发送验证码的类型[1 找回密码]
        controller.getData(HttpUtil.SendSms, params);
    }

    private void startCount() {
        // Any earlier timer is cancelled so that two tasks never decrement the shared count at the
        // same time.
        if (tm != null) tm.cancel();
        tm = new Timer();
        tk = new TimerTask() {
            public void run() {
                Message msg = mHandler.obtainMessage();
                count--;
                if (count > 0) {
                    msg.arg1 = count;
                    msg.what = 0;
                    msg.obj = count;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(11);
                    count = 60;
                }
            }
        };
        // The first run has no delay, so "59秒" appears at once. The 60th run brings count to 0,
        // sends message 11 and resets count, so the button stays disabled for about 59 seconds.
        tm.schedule(tk, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the task from posting to mHandler after the activity is gone.
        if (tm != null) tm.cancel();
    }
}
