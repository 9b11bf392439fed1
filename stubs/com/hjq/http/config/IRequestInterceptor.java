// Stand-in for EasyHttp's IRequestInterceptor (com.hjq.http, served on JitPack only).
package com.hjq.http.config;

import com.hjq.http.request.HttpRequest;

import okhttp3.Response;

public interface IRequestInterceptor {
    default Response interceptResponse(HttpRequest request, Response response) {
        return response;
    }
}
