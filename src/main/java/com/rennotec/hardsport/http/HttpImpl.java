/*
 * Sends POST requests to the app's server with HttpURLConnection. updateUserInfo wraps one request
 * in a deferred Observable, and uploadAvatar fires one on an io thread. Both go through post,
 * which reads the server address, sends the body, checks the HTTP status and the reply's code, and
 * returns the parsed JSON. The only state is the single shared instance, so requests can run at
 * the same time.
 */
package com.rennotec.hardsport.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.utils.AppArgs;
import com.rennotec.hardsport.utils.DigitalTrans;
import com.rennotec.hardsport.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Calls to the app's server, whose address is the "apiServer" setting. A reply is
 * {"code":0,"msg":"ok","data":{}}; another code or an HTTP status other than 200 is an error.
 */
public class HttpImpl {

    private static final String TAG = "HttpImpl";
    /**
     * Ten seconds, used as both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final HttpImpl INSTANCE = new HttpImpl();

    public static HttpImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the profile JSON to user/update on each subscription; emits the server's reply.
     */
    public Observable<JsonObject> updateUserInfo(String json) {
        // fromCallable sends nothing until subscription. An IOException thrown by post reaches the
        // observer's onError. The caller picks the threads, for example with
        // ReactiveExecutor.applySchedulers.
        return Observable.fromCallable(() -> post("user/update", json.getBytes(StandardCharsets.UTF_8), "application/json"));
    }

    /**
     * Sends the avatar's bytes to user/avatar on an io thread; a failure is only logged.
     */
    public void uploadAvatar(String token, File file) {
        // Runs at once on the io scheduler. No observer is involved, so the caller never learns
        // whether the upload succeeded.
        Schedulers.io().scheduleDirect(() -> {
            try {
                // The token is URL-encoded into the query string. The body is the byte array
                // File2String returns for the file's path.
                post("user/avatar?token=" + URLEncoder.encode(token, "UTF-8"), DigitalTrans.File2String(file.getPath()), "image/jpeg");
            } catch (IOException e) {
                LogUtil.d(TAG, "uploadAvatar: " + e);
            }
        });
    }

    private JsonObject post(String path, byte[] body, String contentType) throws IOException {
        // The address is read again on every request, so a changed apiServer setting applies to
        // the next call. It must end in a slash because path is appended directly, as in base +
        // "user/update".
        String server = AppArgs.getInstance(HardSdk.getInstance().getContext()).getString("apiServer", "http://api.example:8090/");
        HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Any status other than 200 is an error, even another 2xx code. The body is then never
            // read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": HTTP " + conn.getResponseCode());
            }
            JsonObject reply;
            try (InputStream in = conn.getInputStream()) {
                reply = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            // The server's msg becomes the exception text. For example, code 3 with msg "denied"
            // throws "user/update: denied".
            if (reply.get("code").getAsInt() != 0) {
                throw new IOException(path + ": " + reply.get("msg").getAsString());
            }
            return reply;
        } finally {
            // Runs after success and after every failure above, so each request releases its
            // connection.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Copies the stream in 8 KB chunks until read returns -1. An empty body gives an empty
        // array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
