/*
 * Changes the account password. The update button's handler checks the three fields and only then
 * calls updataPassword, which shows the progress dialog and sends the old and new passwords with a
 * timestamped token through a BaseGetDataController. The listener closes the dialog on every
 * outcome and shows the server's msg. The screen closes only when the status equals
 * HttpUtil.SUCCEED.
 */
package com.example.ttouch.pumimaster.ui;

import android.content.Context;
import android.os.Bundle;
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

public class UpdatePswActivity extends BaseActivity {
    private EditText et_old_psw;
    private EditText et_new_psw;
    private EditText et_new_psw_again;
    private Button btn_update;

    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_update_psw);
        setActivityTitle("修改密码");
        mContext=this;
        initViews();
    }

    private void initViews() {
        et_old_psw= (EditText) findViewById(R.id.et_old_psw);
        et_new_psw= (EditText) findViewById(R.id.et_new_psw);
        et_new_psw_again= (EditText) findViewById(R.id.et_new_psw_again);
        btn_update= (Button) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_update:
                String newPsw=et_new_psw.getText().toString();
                String oldPsw=et_old_psw.getText().toString();
                String newPswAgain=et_new_psw_again.getText().toString();
                // The checks run in order and stop at the first failure: any empty field, then a
                // new password that differs from its confirmation, then a new password equal to
                // the old one; only input that passes all three reaches the request.
                if (Tools.isNull(newPsw) || Tools.isNull(oldPsw) || Tools.isNull(newPswAgain)){
                    Tools.showToast(mContext,"尚有信息为空");
                }else if (!Tools.judgeStringEquals(newPsw,newPswAgain)){
                    Tools.showToast(mContext,"新密码与确认密码不一致");
                }else if (Tools.judgeStringEquals(newPsw,oldPsw)){
                    Tools.showToast(mContext,"新密码与原密码不能相同");
                }else {
                    updataPassword(oldPsw,newPsw);
                }
                break;
        }
    }

    /**
     * Takes the strings already checked in onClick rather than reading the fields again, so the
     * request carries exactly what passed the checks.
     */
    private void updataPassword(String oldPsw, String newPsw) {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller=new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr=status.getContentAsString();
                HashMap<String, Object> data=JsonUtil.parseJsonFinal(jsonStr);
                // Any status other than SUCCEED keeps the screen open and shows the server's
                // message, so the user can edit the fields and send again.
                if (Tools.formatInt(data.get("status"))== HttpUtil.SUCCEED){
                    Toast.makeText(mContext,
                            Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(mContext,
                            Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                // A failed request shows a fixed network-error toast instead of a server message,
                // because no reply body is parsed on this path.
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });

        // token is the MD5 of the Unix time in seconds plus the API key
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        // The first ten digits of the millisecond clock give the seconds value, which is used for
        // both time and token, so the two fields match one reading.
        LinkedHashMap<String, String> params=new LinkedHashMap<>();
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        params.put("authToken", sp.getString("authToken",""));
        // old_password and new_password are sent to HttpUtil.ModifyPassword along with the token,
        // time and authToken fields that both screens share.
        params.put("old_password", oldPsw);
        params.put("new_password", newPsw);
        controller.getData(HttpUtil.ModifyPassword, params);
    }

}
