/*
 * Turns a failed Google callback whose msg is recognised by ErrorCodeMatcher into a final result,
 * logging the raw msg and the match. handleCallback takes the stage code from the status and
 * parses the first matched group as an error code. dispatchResult writes "[stage]" plus the
 * original msg back into the params and picks status -1 or 0. When nothing matches, it returns
 * false and changes nothing.
 */
package com.lanrato.riversdk.errorhandler;

import android.util.Pair;

import com.lanrato.riversdk.callback.model.CallbackParams;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.util.ErrorCodeMatcher;

import java.util.Map;

/**
 * 处理Google的报错
 */

public class GoogleErrorHandler extends BaseCallbackHandler {
    private static final String TAG = "GoogleUnitedHandler";

    @Override
    public boolean handleCallback(CallbackParams callbackParams) {
        int stageCode = callbackParams.getStatusCode();
        Map<String, String> cbParams = callbackParams.getParams();

        String originalMsg = cbParams.get("msg");
        // Both trace lines are logged at error level, so they appear even when debug output is
        // filtered.
        LogHelper.e(TAG, "onProcess the originalMsg:" + originalMsg);

        //match pattern
        Pair<String, String> errorPair = ErrorCodeMatcher.match(originalMsg);
        LogHelper.e(TAG, "onProcess the pattern match result:" + StringUtils.valueOf(errorPair));
        if (errorPair != null) {
            // -100 is kept when the matched code is not an integer; since it is not 1, such a
            // callback ends with status 0.
            int errorCode = -100;
            try {
                errorCode = Integer.parseInt(errorPair.first);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dispatchResult(stageCode, errorCode, originalMsg, cbParams, callbackParams);
            // Returning true tells the caller this handler consumed the callback; false lets the
            // caller try another path.
            return true;
        }
        return false;
    }


    /**
     * google message的调度 分发处理
     *
     * @param stageCode 回调中的阶段Code
     * @param errorCode 从原始消息中解析出的错误Code
     * @param originalMsg 原始的错误消息
     * @param cbParams callback的参数
     * @param callbackParams 写入结果的回调对象
     */
    private void dispatchResult(int stageCode, int errorCode, String originalMsg, Map<String, String> cbParams, CallbackParams callbackParams){
        // Mutates cbParams in place before the status is chosen, so every handled callback carries
        // the prefixed msg.
        formatErrorMessage(stageCode, originalMsg, cbParams);

        // 阶段Code不小于20000且错误Code为1时回调-1，其余情况回调0
        if (stageCode >= 20000) {
            // Example: stage 20010 with code 1 yields status -1; stage 20010 with code 2, or any
            // stage below 20000, yields 0.
            if (errorCode == 1){
                setCallbackResult(-1, cbParams, callbackParams);
            }else {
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
     * @param cbParams     回调的消息体
     * @param callbackParams 写入结果的回调对象
     */
    private void setCallbackResult(int cbStatusCode, Map<String, String> cbParams, CallbackParams callbackParams) {
        // Replaces the stage code that handleCallback read, so the object no longer holds the
        // original stage afterwards.
        callbackParams.setStatusCode(cbStatusCode);
        callbackParams.setParams(cbParams);
    }
}
