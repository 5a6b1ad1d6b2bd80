/*
 * Lets the user change the account's mobile number in two steps. First, valid input triggers a
 * request for an SMS code. Then the number and the entered code are submitted together. Both
 * requests build the same timestamped token map and pass it to a BaseGetDataController, whose
 * listener closes the progress dialog and reads status and msg from the JSON reply. A successful
 * code request starts a Timer whose task runs on a background thread and posts messages to
 * mHandler, which alone changes the send button; the shared count field carries the seconds left
 * between ticks. A successful change stores the new number, returns it as the result and closes
 * the screen.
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

public class UpdateNumberActivity extends BaseActivity {
    private EditText et_tel;
    private EditText et_code;
    private Button btn_send_code;
    private Button btn_commit;

    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_update_number);
        setActivityTitle("修改手机");
        mContext=this;
        initViews();
    }


    private void initViews() {
        et_tel= (EditText) findViewById(R.id.et_tel);
        et_code= (EditText) findViewById(R.id.et_code);
        btn_send_code= (Button) findViewById(R.id.btn_send_code);
        btn_commit= (Button) findViewById(R.id.btn_commit);
        btn_send_code.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch checks for empty fields before checking the number's format, so an empty
        // field gives the fill-in toast rather than the format error; the commit branch checks the
        // number again, since it may have been edited after the code was sent.
        switch (v.getId()){
            case R.id.btn_send_code:
                if (Tools.isNull(et_tel.getText().toString())){
                    Tools.showToast(mContext,"请输入手机号码");
                }else if (!Tools.validatePhone(et_tel.getText().toString())){
                    Tools.showToast(mContext,"请输入正确的手机号码");
                }else {
                    sendCode();
                }
                break;
            case R.id.btn_commit:
                if (Tools.isNull(et_tel.getText().toString())||Tools.isNull(et_code.getText().toString())){
                    Tools.showToast(mContext,"尚有信息未填写完整");
                }else if (!Tools.validatePhone(et_tel.getText().toString())){
                    Tools.showToast(mContext,"请输入正确的手机号码");
                }else {
                    modifyMobile();
                }
                break;
        }
    }

    /**
     * The dialog is shown before the request and closed in both listener callbacks, so every
     * outcome, a failed request included, dismisses it.
     */
    private void modifyMobile() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller=new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr=status.getContentAsString();
                HashMap<String, Object> data=JsonUtil.parseJsonFinal(jsonStr);
                // Only a status equal to HttpUtil.SUCCEED counts as success; any other status
                // shows the server's msg and leaves the screen open for another try.
                if (Tools.formatInt(data.get("status"))== HttpUtil.SUCCEED){
                    Toast.makeText(mContext,
                            Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                    // The number goes both to preferences and into the result Intent under the
                    // same "mobile" key, so the calling screen can show it without reading
                    // preferences again.
                    edit.putString("mobile",et_tel.getText().toString());
                    edit.commit();
                    Intent i=new Intent();
                    i.putExtra("mobile",et_tel.getText().toString());
                    setResult(RESULT_OK,i);
                    finish();
                }else {
                    Toast.makeText(mContext,
                            Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });

        // token is the MD5 of the Unix time in seconds plus the API key
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        // For example, a millisecond clock value of 1700000000123 gives "1700000000"; that one
        // string is sent as time and hashed into token, so both fields always come from a single
        // clock reading. LinkedHashMap keeps the parameters in the order they are put here.
        LinkedHashMap<String, String> params=new LinkedHashMap<>();
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        params.put("authToken", sp.getString("authToken",""));
        params.put("mobile", et_tel.getText().toString());
        params.put("code", et_code.getText().toString());
        controller.getData(HttpUtil.ModifyMobile, params);
    }


    /**
     * tm and tk hold the running countdown so that startCount and the handler can cancel it; count
     * is the seconds left, decremented on the timer thread and set back to 60 when it reaches
     * zero.
     */
    private Timer tm;
    private TimerTask tk;
    private int count=60;
    private void sendCode() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller=new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr=status.getContentAsString();
                HashMap<String, Object> data=JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatInt(data.get("status"))== HttpUtil.SUCCEED){
                    Toast.makeText(mContext,
                            Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                    startCount();
                }else {
                    Toast.makeText(mContext,
                            Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });

        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        LinkedHashMap<String, String> params=new LinkedHashMap<>();
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        params.put("authToken", sp.getString("authToken",""));
        params.put("mobile", et_tel.getText().toString());
        params.put("type", "2");
        controller.getData(HttpUtil.SendSms, params);
    }
    // 0 updates the countdown on the button, 11 resets the button when it ends
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The handler is created in a field initializer while the activity is built, so it
            // handles messages on the main thread and the timer thread never touches the button
            // directly.
            switch (msg.what){
                case 0:
                    btn_send_code.setEnabled(false);
                    btn_send_code.setBackgroundResource(R.drawable.shape_round_button_gray);
                    // The task first runs with no delay and takes count from 60 to 59, so the
                    // button shows "59秒" at once.
                    btn_send_code.setText(msg.arg1+"秒");
                    break;
                case 11:
                    btn_send_code.setEnabled(true);
                    btn_send_code.setBackgroundResource(R.drawable.shape_round_button);
                    btn_send_code.setText("获取验证码");
                    // Cancelling both the task and the timer stops further ticks; the next
                    // successful code request builds a fresh Timer in startCount.
                    tk.cancel();
                    tm.cancel();
                    break;
            }
        }
    };
    private void startCount() {
        // Any earlier timer is cancelled first, so a second successful request never leaves two
        // tasks decrementing count.
        if (tm!=null) tm.cancel();
        tm=new Timer();
        tk=new TimerTask() {
            @Override
            public void run() {
                Message msg=mHandler.obtainMessage();
                // Trace: ticks 1 to 59 post what 0 with count 59 down to 1; the 60th tick brings
                // count to 0, posts 11 and sets count back to 60 for the next round.
                count--;
                if (count>0){
                    msg.arg1 = count;
                    msg.what = 0;
                    msg.obj = count;
                    mHandler.sendMessage(msg);
                }else {
                    mHandler.sendEmptyMessage(11);
                    count=60;
                }
            }
        };
        // The first run is immediate, then every 1000 ms, so the countdown lasts about 60 seconds.
        tm.schedule(tk, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps the task from posting button updates after the activity is
        // gone.
        if (tm!=null) tm.cancel();
    }
}
