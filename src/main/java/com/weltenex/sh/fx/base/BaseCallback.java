/*
 * Base of every HttpUtilsNew.post callback. onRequestBefore runs on the posting thread, then
 * exactly one of onFailure, onSuccess or onError runs on the main thread, with T as Gson's parse
 * target.
 */
package com.weltenex.sh.fx.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Outcome of an HttpUtilsNew request, delivered on the main thread. T is read from the type argument
 * of the subclass, so the body can be parsed into it.
 */
public abstract class BaseCallback<T> {

    public final Type mType;

    public BaseCallback() {
        // Takes the type argument of the runtime class's direct superclass, e.g. ResultBean for
        // AppTest's Outcome; a subclass that extends BaseCallback raw throws ClassCastException
        // here.
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onRequestBefore();

    // 没有连接到服务器
    public abstract void onFailure(Request request, Exception e);

    public abstract void onSuccess(Response response, T t);

    // HTTP 错误码，或返回内容无法解析
    public abstract void onError(Response response, int code, Exception e);
}
