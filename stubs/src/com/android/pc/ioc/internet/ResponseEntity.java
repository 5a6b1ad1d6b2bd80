/*
 * Stand-in for the HTTP framework's answer (the framework is not served): status 0 when the
 * server answered, 1 when the request failed; the body as text.
 */
package com.android.pc.ioc.internet;

public class ResponseEntity {
    private final int status;
    private final String content;

    public ResponseEntity(int status, String content) {
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public String getContentAsString() {
        return content;
    }
}
