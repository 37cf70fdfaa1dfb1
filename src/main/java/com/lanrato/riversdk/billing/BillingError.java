/*
 * Turns a billing library response code into an error object whose message getMessageByCode picks
 * from the code. The constructor is private, so every instance comes from fromResponseCode and its
 * code and message always agree; BillingErrors keeps a shared instance for errors that had no
 * store response.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

/**
 * A failed billing request: the store's response code and its text.
 */
public class BillingError {

    private final int code;
    private final String message;

    private BillingError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BillingError fromResponseCode(int responseCode) {
        // Example: USER_CANCELED gives that code with "The user canceled the purchase."; a code
        // the switch does not list keeps its value but reads "Unknown billing error."
        return new BillingError(responseCode, getMessageByCode(responseCode));
    }

    public static String getMessageByCode(int responseCode) {
        // Public, so a raw response code can be turned into text without making an error object;
        // OK has a message as well.
        switch (responseCode) {
            case BillingResponseCode.OK:
                return "Success.";
            case BillingResponseCode.USER_CANCELED:
                return "The user canceled the purchase.";
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return "The network connection is down.";
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing is not available on this device.";
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return "The product is not available for purchase.";
            case BillingResponseCode.DEVELOPER_ERROR:
                return "Invalid arguments were given to the billing request.";
            case BillingResponseCode.ERROR:
                return "A fatal error occurred during the billing request.";
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return "The product is already owned.";
            case BillingResponseCode.ITEM_NOT_OWNED:
                return "The product is not owned.";
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return "The Play Store service is not connected.";
            case BillingResponseCode.SERVICE_TIMEOUT:
                return "The request timed out.";
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "The feature is not supported on this device.";
            default:
                return "Unknown billing error.";
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Extra data of the error; an error made from a response code carries none.
     */
    public Object getData() {
        // Always null, since no constructor takes extra data.
        return null;
    }
}
