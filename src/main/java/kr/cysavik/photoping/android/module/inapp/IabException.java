package kr.cysavik.photoping.android.module.inapp;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link getResult()}.
 */
public class IabException extends Exception {
    /**
     * Set once in the constructor chain and never changed afterwards.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        // No underlying exception, so getCause() returns null.
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        // The message comes from the result, so a null result throws NullPointerException here
        // before mResult is assigned.
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
};
