/*
 * Stand-in for the HTTP framework's callback (the framework is not served): stop() is asked before
 * the answer is handed on, callBack() gets it on the main thread.
 */
package com.android.pc.ioc.internet;

public interface AjaxCallBack {
    boolean stop();

    void callBack(ResponseEntity res);
}
