/*
 * Subclass whose getDatas overloads forward unchanged to the matching getData methods, so callers
 * get the same listener-driven request flow under another name.
 */
package com.example.ttouch.pumimaster.http;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 总控制类
 *
 */
public class BaseGetDataController extends BaseDataConnect {


    public BaseGetDataController(Context context,
                                 OnDataGetListener listener) {
        super(context, listener);
    }

    /**
     * 发送http请求
     *
     * @param url
     * @param params
     */
    public void getDatas(String url,
                         LinkedHashMap<String, String> params) {
        this.getData(url, params);
    }
    /**
     * 发送http请求
     *
     * @param url
     */
    public void getDatas(String url) {
        this.getData(url);
    }

    /**
     * 上传图片
     *
     * @param url
     * @param params
     */
    public void getDatas(String url,
                         LinkedHashMap<String, String> params,
                         LinkedHashMap<String, File> fileparams) {
        // The LinkedHashMap of files is passed on as the HashMap the base method expects; a null
        // map sends a request with no files.
        this.getData(url, params, fileparams);
    }



}
