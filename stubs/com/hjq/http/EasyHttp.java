// Stand-in for EasyHttp (com.hjq.http, served on JitPack only): the entry points the app calls.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.HttpRequest;

public final class EasyHttp {

    /** A download; the owner is not watched here, every request runs to its end. */
    public static HttpRequest download(LifecycleOwner owner) {
        return new HttpRequest();
    }

    /** A GET whose body comes back through the configured IRequestHandler. */
    public static HttpRequest get() {
        return new HttpRequest();
    }
}
