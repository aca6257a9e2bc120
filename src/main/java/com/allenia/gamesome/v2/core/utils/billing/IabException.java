package com.allenia.gamesome.v2.core.utils.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    BillingResult mResult;

    /**
     * The exception has no cause.
     */
    public IabException(BillingResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    /**
     * Kısa mesaj/açıklamalı olarak kötü giden bir şeyi açıklayan bir IabException oluşturun.
     *
     * @param r     Alakalı sonuç
     * @param cause Nedenini açıklayan exception(istenirse)
     */
    public IabException(BillingResult r, Exception cause) {
        // r must not be null. The exception message is taken from the result, so getMessage()
        // matches the result's message.
        super(r.getMessage(), cause);
        mResult = r;
    }

    /**
     * Kısa bir mesaj ve nedeni ile bir IabException oluşturur.
     *
     * @param response as a response code.
     * @param cause    Açıklayan exception(istenirse)
     */
    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /**
     * Bu IabException'ı üreten IabResult'yı döndürür.
     */
    public BillingResult getResult() {
        return mResult;
    }
}
