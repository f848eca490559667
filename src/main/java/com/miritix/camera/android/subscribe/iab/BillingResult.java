/*
 * An immutable pair of a response code and a message; only OK counts as success, so every other
 * code, USER_CANCELED included, is a failure.
 */
package com.miritix.camera.android.subscribe.iab;

/**
 * The outcome of a billing call: a Play billing response code (0 = OK) and a message.
 */
public class BillingResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ERROR = 6;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // The message comes first and then the code, for example "BillingResult: User canceled.
        // (response 1)".
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
