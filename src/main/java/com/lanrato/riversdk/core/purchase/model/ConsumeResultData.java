/*
 * Holds the code, message and data of one consume; they start as 0, null and null and are set one
 * at a time.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * The outcome of consuming one store purchase.
 */
public class ConsumeResultData<T> {

    private int code;
    private String message;
    private T data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
