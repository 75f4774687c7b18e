/*
 * Declares the two outcomes of a request; the concrete subclass's type argument is read by
 * reflection to choose what the body becomes.
 */
package com.xh.common.http;

/**
 * Result of a HttpBusinessBaseReq request. Used as an anonymous subclass: the body is parsed into
 * the subclass's type argument T. Exactly one of the two methods is called per request.
 */
public abstract class BaseRequestCallBack<T> {

    public abstract void successCallBack(T t);

    public abstract void failedCallBack(int code, String msg);
}
