package com.allenia.gamesome.v2.core.utils.billing;

/**
 * Outcome of a billing call: a response code (0 is success) and a message for the user.
 */
public class BillingResult {

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return this.response == BillingHelper.RESPONSE_OK;
    }

    public String getMessage() {
        return this.message;
    }
}
