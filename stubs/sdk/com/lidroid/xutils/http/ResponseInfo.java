// Stand-in for xUtils 2 (not served by any registry): a successful reply.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
