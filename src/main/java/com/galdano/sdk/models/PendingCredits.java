/*
 * Holds a credit amount and a transaction id with a signature and a creation time, and decides
 * whether they can be accepted. validateCredits combines two checks: the entry must be at most
 * five minutes old, and an MD5 hash of the credits, the transaction id and the secret from
 * EncryptionHelper must equal the stored signature.
 */
package com.galdano.sdk.models;

import com.galdano.sdk.helpers.EncryptionHelper;

import java.util.Date;

public class PendingCredits extends BaseModel {

    private long credits;

    private long transactionId;

    private String signature;

    /**
     * Five minutes in milliseconds (300000); being transient keeps it out of Gson JSON.
     */
    private transient long EXPIRATION_TIME = 5*60*1000;

    /**
     * Set when the object is built; a JSON timestamp value or a call to setTimestamp replaces it.
     */
    private long timestamp = new Date().getTime();

    //region getters & setters

    public long getCredits() {
        return credits;
    }

    public void setCredits(long credits) {
        this.credits = credits;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    //endregion

    //region functions

    public boolean hasExpired() {
        long now = new Date().getTime();
        // Example: a timestamp 360000 ms old exceeds 300000 and counts as expired, while one
        // exactly 300000 ms old does not.
        return (now - timestamp) > EXPIRATION_TIME;
    }

    public boolean validateData() {
        // Credits 100 and transaction id 42 give "10042" followed by the secret, with no separator
        // between the parts.
        String hash = String.valueOf(credits) +  String.valueOf(transactionId) + EncryptionHelper.getSecret();
        // A null signature never equals the hash, so the check returns false.
        return EncryptionHelper.md5(hash).equals(signature);
    }

    public boolean validateCredits() {
        // Both checks run before they are combined; the result is true only if the data matches
        // and has not expired.
        boolean dataIsNotCorrupted = validateData();
        boolean expired = hasExpired();
        return !expired && dataIsNotCorrupted;
    }

    //endregion
}
