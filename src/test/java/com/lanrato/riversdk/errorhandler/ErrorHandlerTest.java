/*
 * Checks how the error handlers rewrite a callback from its stage code and the bracketed code that
 * starts its message. A handled callback gets status -1 or 0 and a message prefixed with the
 * stage. A message with no bracketed code is left alone and reported as not handled.
 */
package com.lanrato.riversdk.errorhandler;

import com.lanrato.riversdk.callback.model.CallbackParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

    /**
     * @return "handled status msg" after the handler ran on the stage's message
     */
    private static String handle(BaseCallbackHandler handler, int stage, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg);
        CallbackParams callback = new CallbackParams(stage, params);
        boolean handled = handler.handleCallback(callback);
        return handled + " " + callback.getStatusCode() + " " + callback.getParams().get("msg");
    }

    @Test
    public void googleHandlersGiveMinusOneOnlyForCodeOneFromStage20000() {
        // Both Google classes must give identical results for the same input.
        for (BaseCallbackHandler handler : new BaseCallbackHandler[]{new GoogleErrorHandler(), new GoogleErrorHandlerDelegate()}) {
            // Stage 20001 with code 1 gives -1. Code 7 gives 0. Stage 10003 is below 20000, so
            // code 1 also gives 0. "timeout" has no bracketed code, so the status stays 20001 and
            // the message is unchanged.
            assertEquals("true -1 [20001][1]:user canceled", handle(handler, 20001, "[1]:user canceled"));
            assertEquals("true 0 [20001][7]:owned", handle(handler, 20001, "[7]:owned"));
            assertEquals("true 0 [10003][1]:x", handle(handler, 10003, "[1]:x"));
            assertEquals("false 20001 timeout", handle(handler, 20001, "timeout"));
        }
    }

    @Test
    public void dmmHandlerGivesMinusOneForANegativeNetworkCodeFromStage20000() {
        DmmErrorHandler handler = new DmmErrorHandler();
        // For DMM a negative code at stage 20003 gives -1, and a positive one gives 0. Stage 19999
        // gives 0 even for -1005. A null message is not handled.
        assertEquals("true -1 [20003][-1005]:x", handle(handler, 20003, "[-1005]:x"));
        assertEquals("true 0 [20003][1]:x", handle(handler, 20003, "[1]:x"));
        assertEquals("true 0 [19999][-1005]:x", handle(handler, 19999, "[-1005]:x"));
        assertEquals("false 20003 null", handle(handler, 20003, null));
    }
}
