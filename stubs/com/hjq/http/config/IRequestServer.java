// Stand-in for EasyHttp's IRequestServer (com.hjq.http, served on JitPack only).
package com.hjq.http.config;

public interface IRequestServer {
    /** The base URL that request paths are put after. */
    String getHost();
}
