/*
 * Holds the parsed reply to an init request: a status code, message, permission flag, result
 * value, token, upload id and the UploadConfig to use. Flags are kept as ints and interpreted by
 * the boolean helpers.
 */
package com.lanrato.riversdk.upload;

public class InitRequestResult {

    private int code;
    private String msg;
    /**
     * Raw permission flag: getAllowed returns it as stored, and isAllowed is true only for 1.
     */
    private int isAllowed;

    private int result;

    private String token;
    private String uploadId;
    private UploadConfig uploadConfig;

    public int getCode() {
        return code;
    }

    public int getAllowed() {
        return isAllowed;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public String getUploadId() {
        return uploadId;
    }

    public boolean isAllowed() {
        return isAllowed == 1;
    }

    /**
     * Only code 1 counts as success and only -1 as failure, so any other code makes both isSuccess
     * and isFailed false.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isFailed() {
        return code == -1;
    }

    @Override
    public String toString() {
        // uploadConfig is left out of this text.
        return "InitRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", uploadId='" + uploadId + '\'' +
                ", isAllowded=" + isAllowed +
                ", token='" + token + '\'' +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setAllowed(int isAllowed) {
        this.isAllowed = isAllowed;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }
}
