package com.bradetro.chat.util;

/** Stand-in for the Bazaar in-app billing helper's result (see IabHelper): a response code and message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Only isSuccess exists; the sample's IabResult also has getResponse, getMessage and
     * isFailure.
     */
    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
