/*
 * Signs the user in with a phone number and password. The login button checks that both fields are
 * filled and the phone is valid; login then posts them with the push client id to HttpUtil.Login.
 * On success, the returned authToken and profile fields are saved through edit, where other
 * screens read authToken back from sp, and MainActivity replaces this screen. The forgot-password
 * link opens ForgetPSWActivity for result with request code 1, and a successful reset fills in the
 * phone field.
 */
package com.example.ttouch.pumimaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private TextView tv_forget_psw;
    private EditText et_psw;
    private EditText et_tel;
    private String clientId;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        initView();
        // The push client id is read once at creation and sent later as client_id, holding
        // whatever PushManager returned at that moment.
        clientId = PushManager.getInstance().getClientid(mContext);
    }

    private void initView() {
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_psw = (EditText) findViewById(R.id.et_psw);
        tv_forget_psw = (TextView) findViewById(R.id.tv_forget_psw);
        tv_forget_psw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://登录
                if (!Tools.isNull(et_tel.getText().toString()) && !Tools.isNull(et_psw.getText().toString())) {
                    if (Tools.validatePhone(et_tel.getText().toString())) {
                        login();
                    } else {
                        Tools.showToast(mContext, "手机号码不合法");
                    }
                } else {
                    Tools.showToast(mContext, "手机号码或密码不能为空");
                }
                break;
            case R.id.tv_forget_psw://忘记密码
                Intent intent = new Intent(mContext, ForgetPSWActivity.class);
                // Request code 1 is the value onActivityResult matches to pick up the "mobile"
                // extra.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; ForgetPSWActivity sets it only after a successful reset,
        // along with the "mobile" extra read here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    et_tel.setText(data.getStringExtra("mobile"));
                    break;
            }
        }
    }

    private void login() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {
                    Toast.makeText(LoginActivity.this, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                    // The name, mobile and avatar fields come from the nested "data" map, while
                    // authToken is read from the top level of the response.
                    HashMap<String, String> map = (HashMap<String, String>) data.get("data");
                    String avatar = map.get("avatar");
                    String authToken = Tools.formatString(data.get("authToken"));
                    edit.putString("authToken", authToken);
                    edit.putString("name", Tools.formatString(map.get("name")));
                    edit.putString("mobile", Tools.formatString(map.get("mobile")));
                    edit.putString("avatar", avatar);
                    // The values are committed before MainActivity starts, so screens that read
                    // sp.getString("authToken") after login get the new token.
                    edit.commit();
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen, so pressing back from MainActivity does
                    // not return to it.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                Toast.makeText(LoginActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        // The token is empty because no session exists yet; a successful login supplies the value
        // that later requests send.
        params.put("authToken", "");
        String psw = et_psw.getText().toString();
        params.put("password", psw);//密码
        params.put("mobile", et_tel.getText().toString());//手机号
        params.put("client_id", clientId);//推送设备号
        controller.getData(HttpUtil.Login, params);
    }
}
