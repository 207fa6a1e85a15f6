package jp.normelia.billingutil;

/**
 * Exception thrown when encountering an invalid Base64 string.
 */
public class Base64DecoderException extends Exception {
    /***
     * Constructor.
     */
    public Base64DecoderException() {
        // No message and no cause are attached.
        super();
    }

    /***
     * Constructor.
     * 
     * @param s
     */
    public Base64DecoderException(String s) {
        // The message describes the invalid Base64 input.
        super(s);
    }
}
