/*
 * Adds three negative error codes to those inherited from the base error code class.
 */
package com.lanrato.riversdk.globalconstant;

import com.lanrato.riversdk.core.constant.BaseErrorCode;

public class ErrorCode extends BaseErrorCode {

    public static int ERROR_900101 = -900101;
    public static int ERROR_900111 = -900111;
    public static int ERROR_900200 = -900200;

}
