// Stand-in for OkGo's AbsCallback (com.lzy.okgo.callback), the base of okgo.JsonCallBack; no
// registry serves it. Nothing in the app sends OkGo requests, so only the conversion is declared.
package com.lzy.okgo.callback;

import okhttp3.Response;

public abstract class AbsCallback<T> {

    public abstract T convertResponse(Response response) throws Throwable;
}
