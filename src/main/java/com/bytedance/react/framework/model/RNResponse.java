package com.bytedance.react.framework.model;

/** The answer a bridge method gives to JS, as JSON. */
public class RNResponse {
    public int code;
    public String msg;
    public Object data;
}
