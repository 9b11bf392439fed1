// Stand-in for EasyHttp's HttpMethod (com.hjq.http, served on JitPack only): the methods the app uses.
package com.hjq.http.model;

public enum HttpMethod {
    GET
}
