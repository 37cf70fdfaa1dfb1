/*
 * Holds the reply to one upload request: status code, message, result value and the part number it
 * refers to.
 */
package com.lanrato.riversdk.upload;

public class UploadRequestResult {

    /**
     * Code that isRetry matches, separate from success 1 and failure -1.
     */
    public static final int CODE_RETRY = -10001;

    private int code;
    private String msg;

    private int result;
    /**
     * Stays -1 until setCurrentPart is called, so a reply without a part reads as -1.
     */
    private int currentPart = -1;

    public int getCode() {
        return code;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public boolean isRetry() {
        return code == UploadRequestResult.CODE_RETRY;
    }

    /**
     * Any code other than 1, -1 or CODE_RETRY matches none of the three checks.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isFailed() {
        return code == -1;
    }

    @Override
    public String toString() {
        return "UploadRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", currentPart=" + currentPart +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
