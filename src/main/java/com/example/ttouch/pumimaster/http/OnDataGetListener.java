package com.example.ttouch.pumimaster.http;

import com.android.pc.ioc.internet.ResponseEntity;

/**
 * 数据请求监听器
 *
 */
public interface OnDataGetListener {
    /**
     * 数据获取成功
     *
     * @param res
     */
    void onGetDataSucceed(ResponseEntity res);

    /**
     * 数据获取失败
     *
     * @param res
     */
    void onGetDataFailed(ResponseEntity res);
}
