/*
 * Profile screen built on BaseActivity. It shows the stored phone number and avatar, and offers
 * changes to the avatar, the number and the password, plus logout. An avatar change runs as a
 * chain of activity results: a popup chooses camera or gallery, the chosen image goes to the crop
 * screen, and the cropped bitmap is saved to a file and uploaded as a multipart form.
 * mImageCaptureUri and file carry state between these steps, so each step relies on the one before
 * it having set them.
 */
package com.example.ttouch.pumimaster.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.MD5;
import com.example.ttouch.pumimaster.R;
import com.example.ttouch.pumimaster.application.ApplicationManager;
import com.example.ttouch.pumimaster.application.MyApplication;
import com.example.ttouch.pumimaster.dialog.CustomDialog;
import com.example.ttouch.pumimaster.http.BaseGetDataController;
import com.example.ttouch.pumimaster.http.OnDataGetListener;
import com.example.ttouch.pumimaster.newView.CircleImageView;
import com.example.ttouch.pumimaster.utils.FileUtils;
import com.example.ttouch.pumimaster.utils.HttpUtil;
import com.example.ttouch.pumimaster.utils.JsonUtil;
import com.example.ttouch.pumimaster.utils.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CenterActivity extends BaseActivity{
    private RelativeLayout rl_update_psw;
    private RelativeLayout rl_update_number;
    private RelativeLayout rl_head;
    private CircleImageView civ_head;
    private Button btn_logout;
    private Context mContext;
    private TextView tv_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which builds the frame whose content container receives
        // this layout and creates the sp and imageLoader used in initViews.
        baseSetContentView(R.layout.activity_center);
        setActivityTitle("个人中心");
        mContext = this;
        initViews();
    }

    private void initViews() {
        rl_update_psw = (RelativeLayout) findViewById(R.id.rl_update_psw);
        rl_update_psw.setOnClickListener(this);
        rl_update_number = (RelativeLayout) findViewById(R.id.rl_update_number);
        rl_update_number.setOnClickListener(this);
        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        rl_head.setOnClickListener(this);
        civ_head = (CircleImageView) findViewById(R.id.civ_head);
        initHeadIcon();
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        // If no mobile value has been stored, the field shows an empty string.
        tv_tel.setText(sp.getString("mobile",""));
        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);
    }

    private void initHeadIcon() {
        String avatar = sp.getString("avatar", "");
        // A stored avatar is a relative path appended to the image host prefix. With no stored
        // value, the bundled default icon is shown instead.
        if(!Tools.isNull(avatar)){
            String imgUrl = HttpUtil.IMAGELODER_HTTP + avatar;
            imageLoader.displayImage(imgUrl,civ_head,options,null);
        }else{
            civ_head.setImageResource(R.mipmap.mine_user_1x);
        }
    }

    @Override
    public void onClick(View v) {
        // super handles the back arrow, so this switch covers only this screen's own views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_head: {
                updateAvatar();
            }
            break;
            case R.id.rl_update_number: {
                Intent intent = new Intent(this, UpdateNumberActivity.class);
                // Started for a result so the new number, returned under "mobile", can be shown at
                // once.
                startActivityForResult(intent, REQUEST_MODIFY_MOBILE);
            }
            break;
            case R.id.rl_update_psw:
                startActivity(new Intent(this, UpdatePswActivity.class));
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog() {
        // The dialog is three quarters of the screen width and one quarter of its height.
        final CustomDialog dialog = new CustomDialog(mContext,
                MyApplication.screenWidth * 3 / 4,
                MyApplication.screenHeight * 1 / 4, R.layout.wind_del_dialog_xml,
                R.style.Theme_dialog);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_commit = (Button) dialog.findViewById(R.id.btn_commit);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText("确定退出应用吗？");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming clears every stored preference, including authToken and avatar, and
                // opens the login screen. It then finishes all activities registered in
                // ApplicationManager's stack, and finally this one.
                edit.clear();
                edit.commit();
                startActivity(new Intent(mContext,LoginActivity.class));
                ApplicationManager.AppExit();
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 修改头像
     */
    private void updateAvatar() {
        View view = View.inflate(mContext, R.layout.popupwindows_main, null);
        final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setAnimationStyle(R.style.PopupAnimation2);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Every way of closing the popup, whether an outside touch or any of the three buttons,
        // runs this listener, which restores the full window opacity lowered below.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                pw.dismiss();
            }
        });
        pw.update();
        Button btn_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button btn_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                pw.dismiss();
            }
        });
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
                pw.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        // Dims the whole window to half opacity while the popup is open; onDismiss restores it to
        // 1.0.
        backgroundAlpha(0.5f);
    }
    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Uri of the image to crop. takePhoto sets it to the camera output file; onActivityResult sets
     * it to the picked content Uri.
     */
    protected Uri mImageCaptureUri;
    protected static final int REQUEST_CAPTURE = 0x00;
    protected static final int REQUEST_SELECT = 0x01;
    protected static final int REQUEST_CROP = 0x03;
    protected static final int REQUEST_MODIFY_MOBILE = 0x04;

    protected void takePhoto() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture is written to a new timestamped file at the external storage root. The Uri
        // is kept in a field because REQUEST_CAPTURE handling reads it from there rather than from
        // the result Intent.
        mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "pumimaster_avatar_" + System.currentTimeMillis() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        try {
            intent.putExtra("return-data", true);
            // If no app can take a photo, the exception is swallowed and nothing happens.
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
        }
    }

    protected void selectPhoto() {
        final Intent intentFromGallery = new Intent();
        // ACTION_GET_CONTENT with an image MIME type lets the user pick an image; its Uri comes
        // back as the result Intent's data.
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery
                .setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, REQUEST_SELECT);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_CAPTURE:
                    try {
                        // Crops the file the camera wrote, using the Uri stored by takePhoto.
                        cropImage(mImageCaptureUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_SELECT:
                    try {
                        // If the result Intent is null, the exception is caught and nothing is
                        // cropped.
                        mImageCaptureUri = data.getData();
                        cropImage(mImageCaptureUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CROP:
                    try {
                        // The crop screen returns the bitmap inline under "data" because cropImage
                        // asked for return-data.
                        Bundle extras = data.getExtras();
                        if (extras != null) {

                            final Bitmap mLogPhoto = (Bitmap) extras
                                    .get("data");
                            String fileName = String.valueOf(System
                                    .currentTimeMillis());
                            // The bitmap is saved first because uploadAvatar sends the file field,
                            // not the bitmap. If saving throws, the upload is skipped.
                            file = FileUtils
                                    .saveBitmap(mLogPhoto,
                                            fileName);
                            uploadAvatar(mLogPhoto);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_MODIFY_MOBILE:
                    try{
                        // Reads the number that UpdateNumberActivity returns under "mobile".
                        String mobile = data.getStringExtra("mobile");
                        tv_tel.setText(mobile);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Cropped avatar file, set during REQUEST_CROP handling just before uploadAvatar reads it.
     */
    private File file;

    protected void cropImage(Uri imageUri) {
        // Requests a square 1:1 crop scaled to 200 by 200 pixels. The result comes back inline as
        // a bitmap in the extras, where REQUEST_CROP handling reads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //Uri类型的path
        //type类型
        intent.setDataAndType(imageUri, "image/*");
        //发送裁剪信号
        intent.putExtra("crop", "true");
        //裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //图片输出大小
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        //标志
        intent.putExtra("return-data", true);

        startActivityForResult(intent, REQUEST_CROP);
    }
    private void uploadAvatar(final Bitmap mLogPhoto) {
        // Both listener paths send CLOSE_DIALOG, so the loading dialog closes on either outcome.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity res) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = res.getContentAsString();
                HashMap<String,Object> data = JsonUtil.parseJsonFinal(jsonStr);
                // The server's own status decides the outcome. On HttpUtil.SUCCEED the message is
                // shown, the cropped bitmap is displayed locally, and the new path is stored under
                // "avatar" so initHeadIcon uses it next time. Otherwise only the message is shown.
                int status = Tools.formatInt(data.get("status"));
                if(status == HttpUtil.SUCCEED){
                    Toast.makeText(mContext,Tools.formatString(data.get("msg")),Toast.LENGTH_SHORT).show();
                    civ_head.setImageBitmap(mLogPhoto);
                    HashMap<String,String> map = (HashMap<String, String>) data.get("data");
                    edit.putString("avatar",map.get("avatar"));
                    edit.commit();
                }else{
                    Toast.makeText(mContext,Tools.formatString(data.get("msg")),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onGetDataFailed(ResponseEntity res) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                Toast.makeText(mContext,"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
        LinkedHashMap<String, File> fileparams = new LinkedHashMap<String, File>();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The time is the first ten digits of the millisecond clock. For example, a 13-digit value
        // such as 1234567890123 gives "1234567890", which is whole seconds. The token is the MD5
        // of that string followed by HttpUtil.KEY, and the same time string is sent alongside it.
        String time = String.valueOf(System.currentTimeMillis()).substring(
                0, 10);
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        // The authToken saved in preferences goes with the upload; if none is stored, an empty
        // string is sent.
        params.put("authToken", sp.getString("authToken", ""));
        fileparams.put("avatar",file);
        // A non-null file map makes getData send a multipart form, with the image under "avatar".
        controller.getData(HttpUtil.UpdateUserAvatarInfo, params,fileparams);
    }
}
