// Stands in for ByteDance retrofit's response.
package com.bytedance.retrofit2;

public class SsResponse<T> {
    private final T body;

    SsResponse(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
