package jp.normelia.billingutil;

/**
 * The outcome of an in-app billing operation: a response code and a message.
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() { return message; }
}
