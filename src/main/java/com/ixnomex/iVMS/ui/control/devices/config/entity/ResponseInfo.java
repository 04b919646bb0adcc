/*
 * Plain holder for a reply: a request id, a numeric status code with its text, and a body. The
 * strings are null and the code is 0 until set, and nothing is validated.
 */
package com.ixnomex.iVMS.ui.control.devices.config.entity;

public class ResponseInfo {

    private String mRequestId;
    /**
     * Zero until setStatusCode is called.
     */
    private int mStatusCode;
    private String mStatusString;
    private String mData;

    public String getData() {
        return mData;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusString() {
        return mStatusString;
    }

    public void setData(String data) {
        mData = data;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public void setStatusCode(int code) {
        mStatusCode = code;
    }

    public void setStatusString(String statusString) {
        mStatusString = statusString;
    }

}
