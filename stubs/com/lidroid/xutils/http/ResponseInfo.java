// Stands in for xUtils 2 (com.lidroid.xutils): the answer handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /** Body text for send(...), the written file for download(...). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
