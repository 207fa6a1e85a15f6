package jp.normelia.billingutil;

/**
 * Exception thrown when something goes wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * This is never null: the constructor that sets it dereferences it first.
     */
    IabResult result;

    /**
     * Constructor.
     * 
     * @param response
     * @param message
     */
    public IabException(int response, String message) {
        // The code and message are wrapped in an IabResult, so getResult() has a value.
        this(new IabResult(response, message));
    }

    /**
     * Constructor.
     * 
     * @param response
     * @param message
     * @param cause
     */
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /***
     * Constructor.
     * 
     * @param r
     */
    public IabException(IabResult r) {
        // No cause is recorded.
        this(r, null);
    }

    /***
     * Constructor.
     * 
     * @param r
     * @param cause
     */
    public IabException(IabResult r, Exception cause) {
        // A null IabResult throws NullPointerException here. The exception message is copied from
        // the result.
        super(r.getMessage(), cause);
        result = r;
    }

    /**
     * Get the IAB result that caused this exception to be thrown.
     * Get the result and check details of the error.
     * 
     * @return IabResult 
     */
    public IabResult getResult() { return result; }
}
