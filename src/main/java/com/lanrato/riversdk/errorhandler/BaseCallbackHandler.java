package com.lanrato.riversdk.errorhandler;

import com.lanrato.riversdk.callback.model.CallbackParams;

import java.util.Map;

public abstract class BaseCallbackHandler {

    /**
     * 对外处理接口的处理
     * @param callbackParams 回调对象
     * @return 处理成功的标志
     */
    public abstract boolean handleCallback(CallbackParams callbackParams);

    /**
     * 格式化Error Message To SDK
     *
     * @param stageCode 回调中的阶段Code
     * @param originErrorMsg 原始的错误消息
     * @param cbParams 写入格式化后"msg"的参数
     * @return 格式化后的消息
     */
    protected String formatErrorMessage(int stageCode, String originErrorMsg, Map<String, String> cbParams) {
        // Overwrites "msg" in place. Stage 20001 with "timeout" gives "[20001]timeout", and with a
        // null message gives "[20001]null".
        String finalMsg = "[" + stageCode + "]" + originErrorMsg;
        cbParams.put("msg", finalMsg);
        return finalMsg;
    }
}
