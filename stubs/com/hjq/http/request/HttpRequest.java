// Stand-in for EasyHttp's HttpRequest (com.hjq.http, served on JitPack only): one request, sent through
// OkHttp with the client, server, handler and retries set in EasyConfig. The work runs on its own thread;
// listeners are called on the main thread.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpRequest {

    private final Handler main = new Handler(Looper.getMainLooper());

    private HttpMethod method = HttpMethod.GET;
    private String url;
    private File file;
    private IRequestInterceptor interceptor;
    private OnDownloadListener downloadListener;

    public HttpRequest method(HttpMethod method) {
        this.method = method;
        return this;
    }

    /** A full URL, or a path put after the configured server's host. */
    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest file(File file) {
        this.file = file;
        return this;
    }

    public HttpRequest interceptor(IRequestInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public HttpRequest listener(OnDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    private String fullUrl() {
        return url.startsWith("http://") || url.startsWith("https://") ? url : EasyConfig.getInstance().getServer().getHost() + url;
    }

    /** Downloads into the file; a failure leaves the file as it is. */
    public void start() {
        main.post(() -> downloadListener.onDownloadStart(file));
        new Thread(() -> {
            try {
                sendWithRetries();
                main.post(() -> downloadListener.onDownloadSuccess(file));
            } catch (Throwable e) {
                main.post(() -> downloadListener.onDownloadFail(file, e));
            }
        }).start();
    }

    /** Sends the request and hands the handler's result to the listener. */
    public void request(OnHttpListener<String> listener) {
        new Thread(() -> {
            try {
                Object result = sendWithRetries();
                main.post(() -> listener.onHttpSuccess((String) result));
            } catch (Throwable e) {
                main.post(() -> listener.onHttpFail(e));
            }
        }).start();
    }

    private Object sendWithRetries() throws Throwable {
        EasyConfig config = EasyConfig.getInstance();
        IOException failure = null;
        for (int attempt = 0; attempt <= config.getRetryCount(); attempt++) {
            if (attempt > 0) Thread.sleep(config.getRetryTime());
            try {
                return send(config);
            } catch (IOException e) {
                failure = e;
            }
        }
        throw config.getHandler().requestFail(this, failure);
    }

    private Object send(EasyConfig config) throws IOException {
        Request request = new Request.Builder().url(fullUrl()).method(method.name(), null).build();
        Response response = config.getClient().newCall(request).execute();
        if (interceptor != null) response = interceptor.interceptResponse(this, response);
        try (Response answer = response) {
            if (!answer.isSuccessful()) throw new IOException("HTTP " + answer.code() + " for " + request.url());
            // Every body is handed to the handler as a String, whatever type the listener
            // declares, whereas EasyHttp takes the type from the listener's generic parameter.
            if (file == null) return config.getHandler().requestSuccess(this, answer, String.class);
            save(answer.body());
            return file;
        }
    }

    private void save(ResponseBody body) throws IOException {
        file.getParentFile().mkdirs();
        long total = body.contentLength();
        long done = 0;
        int shown = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != shown) {
                    shown = progress;
                    main.post(() -> downloadListener.onDownloadProgressChange(file, progress));
                }
            }
        }
    }
}
