/*
 * Plain holder for a purchase's error type, description and order id.
 */
package com.talnora.googlepay.bean;

/**
 * Stand-in for the maker's Google Pay module's result bean: how a purchase ended.
 */
public class EfunWalletBean {
    private int errorType;
    private String errorDesc;
    private String efunOrderId;

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public String getEfunOrderId() {
        return efunOrderId;
    }

    public void setEfunOrderId(String efunOrderId) {
        this.efunOrderId = efunOrderId;
    }
}
