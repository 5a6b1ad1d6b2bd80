/*
 * Stand-in for the HTTP framework's FastHttp (the framework is not served): a small working
 * replacement that sends a real form POST (multipart when files go with it) off the main thread,
 * leaves null values out, and calls back on the main thread.
 */
package com.android.pc.ioc.internet;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FastHttp {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final String BOUNDARY = "----FastHttpBoundary7d93";

    public static void ajax(String url, AjaxCallBack callBack) {
        ajax(url, Collections.<String, String>emptyMap(), callBack);
    }

    public static void ajax(String url, Map<String, String> params, AjaxCallBack callBack) {
        send(url, params, null, callBack);
    }

    public static void ajaxForm(String url, Map<String, String> params, Map<String, File> files, AjaxCallBack callBack) {
        send(url, params, files, callBack);
    }

    private static void send(final String url, final Map<String, String> params, final Map<String, File> files,
                             final AjaxCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ResponseEntity res;
                try {
                    res = post(url, params, files);
                } catch (IOException e) {
                    res = new ResponseEntity(1, e.toString());
                }
                final ResponseEntity answer = res;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!callBack.stop()) {
                            callBack.callBack(answer);
                        }
                    }
                });
            }
        });
    }

    private static ResponseEntity post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (files == null) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            body.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n");
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                if (e.getValue() == null) continue;
                write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                body.write(Files.readAllBytes(e.getValue().toPath()));
                write(body, "\r\n");
            }
            write(body, "--" + BOUNDARY + "--\r\n");
        }
        OutputStream out = conn.getOutputStream();
        body.writeTo(out);
        out.close();
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) content.write(buf, 0, n);
            in.close();
        }
        conn.disconnect();
        return new ResponseEntity(code == HttpURLConnection.HTTP_OK ? 0 : 1, content.toString("UTF-8"));
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
