/*
 * Keeps a transaction string for request types and writes it to, or reads it from, an Android
 * Bundle under one fixed key. Subclasses supply the type number.
 */
package com.brirevan.shareapi.share.communication;

import android.os.Bundle;

import com.brirevan.shareapi.share.interfaces.IBundleSerialize;

public abstract class BaseRequest implements IBundleSerialize {
    private String transaction;

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    @Override
    public String toString() {
        return "BaseRequest{" +
                "transaction='" + transaction + '\'' +
                '}';
    }

    @Override
    public void toBundle(Bundle bundle) {
        // fromBundle reads this same key, so the two strings must stay identical. A null
        // transaction is stored as null.
        bundle.putString("xtc_share_base_request_transaction", transaction);
    }

    @Override
    public IBundleSerialize fromBundle(Bundle bundle) {
        // Overwrites the field even when the key is absent, which leaves it null. Returning this
        // lets calls chain.
        transaction = bundle.getString("xtc_share_base_request_transaction");
        return this;
    }

    @Override
    public BaseResponse checkArgs() {
        // Reports code 1 without checking any field.
        BaseResponse response = new SendMessageToXTC.Response();
        response.setCode(1);
        return response;
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract int getType();
}
