/*
 * Turns a failed DMM callback whose msg is recognised by ErrorCodeMatcher into a final result.
 * handleCallback reads the stage code and msg and parses the first matched group as an error code.
 * dispatchResult then prefixes the msg with the stage code and sets the new status code. An
 * unmatched msg returns false and leaves the callback object untouched.
 */
package com.lanrato.riversdk.errorhandler;

import android.util.Pair;

import com.lanrato.riversdk.callback.model.CallbackParams;
import com.lanrato.riversdk.core.util.ErrorCodeMatcher;

import java.util.Map;

public class DmmErrorHandler extends BaseCallbackHandler {
	private static final String TAG = "DmmUnitedHandler";

	/**
	 * Error code that, at stage 20000 or above, maps the callback to status -1.
	 */
	public final static int NETWORK_LOST_CODE = -1005;

    @Override
    public boolean handleCallback(CallbackParams callbackParams) {
        int stageCode = callbackParams.getStatusCode();
        Map<String, String> cbParams = callbackParams.getParams();

        String originalMsg = cbParams.get("msg");

        //match pattern
        Pair<String, String> errorPair = ErrorCodeMatcher.match(originalMsg);
        if (errorPair != null) {
            int errorCode = 100;
            // If the first group is not an integer, errorCode stays 100, which never equals -1005,
            // so such callbacks end with status 0.
            try {
                errorCode = Integer.parseInt(errorPair.first);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dispatchResult(stageCode, errorCode, originalMsg, cbParams, callbackParams);
            return true;
        }
        return false;
    }


    /**
     * 错误消息的调度 分发处理
     *
     * @param stageCode 回调中的阶段Code
     * @param errorCode 从原始消息中解析出的错误Code
     * @param originErrorMsg 原始的错误消息
     * @param cbParams callback的参数
     * @param callbackParams 写入结果的回调对象
     */
    private void dispatchResult(int stageCode, int errorCode, String originErrorMsg, Map<String, String> cbParams, CallbackParams callbackParams){
        // Writes the prefixed msg into cbParams in place, so the map stored back by
        // setCallbackResult already carries it.
        formatErrorMessage(stageCode, originErrorMsg, cbParams);

        // 阶段Code不小于20000且错误Code为-1005时回调-1，其余情况回调0
        if (stageCode >= 20000) {
        	// Example: stage 20003 with error -1005 gives status -1 and msg "[20003]" followed by
        	// the original text; stage 19999 gives 0 whatever the error.
        	if (errorCode == NETWORK_LOST_CODE){
        		setCallbackResult(-1, cbParams, callbackParams);
        	} else {
        		setCallbackResult(0, cbParams, callbackParams);
			}
        } else {
            setCallbackResult(0, cbParams, callbackParams);
        }
    }

    /**
     * 设置回调结果
     *
     * @param cbStatusCode 回调的状态码
     * @param cbParams 回调的消息体
     * @param callbackParams 写入结果的回调对象
     */
    private void setCallbackResult(int cbStatusCode, Map<String, String> cbParams, CallbackParams callbackParams){
        // The stage code read at the start is overwritten here, so a second handleCallback on the
        // same object would read this status instead of the stage.
        callbackParams.setStatusCode(cbStatusCode);
        callbackParams.setParams(cbParams);
    }
}
