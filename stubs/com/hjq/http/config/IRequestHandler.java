// Stand-in for EasyHttp's IRequestHandler (com.hjq.http, served on JitPack only).
package com.hjq.http.config;

import com.hjq.http.request.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {
    /** Turns a successful response into the result handed to the listener. */
    Object requestSuccess(HttpRequest request, Response response, Type type) throws IOException;

    /** Turns the last failure into the one handed to the listener. */
    Throwable requestFail(HttpRequest request, Throwable throwable);
}
