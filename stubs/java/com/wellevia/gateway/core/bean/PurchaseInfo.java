/* Stand-in for the maker's payment gateway (billing; not rebuilt): a store's purchase receipt. */
package com.wellevia.gateway.core.bean;

public class PurchaseInfo {
    private String receipt;
    private String receiptSignature;

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getReceiptSignature() {
        return receiptSignature;
    }

    public void setReceiptSignature(String receiptSignature) {
        this.receiptSignature = receiptSignature;
    }

    @Override
    public String toString() {
        return "receipt=" + receipt + ", signature=" + receiptSignature;
    }
}
