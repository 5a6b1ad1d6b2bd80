/*
 * Sends HTTP requests through FastHttp and passes each response to the listener supplied at
 * construction. Every getData overload uses the one shared callBack, which routes status 0 to
 * onGetDataSucceed and status 1 to onGetDataFailed.
 */
package com.example.ttouch.pumimaster.http;

import android.content.Context;
import android.util.Log;

import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 负责连接服务器
 *
 */
public abstract class BaseDataConnect {
    public Context mContext;
    public HashMap<String, String> params = new HashMap<String, String>();
    public OnDataGetListener listener;
    AjaxCallBack callBack = new AjaxCallBack() {
        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity res) {
            // 0: 成功, 1: 失败, 其他状态不处理
            switch (res.getStatus()) {
                case 0:
                    listener.onGetDataSucceed(res);
                    break;
                case 1:
                    listener.onGetDataFailed(res);
                    break;
                // Any other status reaches neither listener method, so the caller gets no
                // notification at all.
                default:
                    break;
            }

        }
    };


    public BaseDataConnect(Context context,
                                OnDataGetListener listener) {
        mContext = context;
        this.listener = listener;
    }



    /**
     * 发送http请求
     *
     * @param url
     * @param params
     */
    public void getData(String url, LinkedHashMap<String, String> params) {
        // Only the parameter names are logged, never their values.
        Log.v("params---->", params.keySet().toString());
        Log.v("url---->", url);
        FastHttp.ajax(url, params, callBack);
    }
    /**
     * 发送http请求
     *
     * @param url
     */
    public void getData(String url) {
        FastHttp.ajax(url, callBack);
    }

    /**
     * 上传图片
     *
     * @param url
     */
    public void getData(String url,
                           LinkedHashMap<String, String> params, HashMap<String, File> fileparams) {
        // A null map becomes an empty one so FastHttp always receives a map. A null file map sends
        // a plain request; otherwise the files go in a multipart form.
        if (params == null)
            params = new LinkedHashMap<String, String>();
        if (fileparams == null) {
            FastHttp.ajax(url, params, callBack);
        } else {
            FastHttp.ajaxForm(url, params, fileparams, callBack);
        }
    }

}
