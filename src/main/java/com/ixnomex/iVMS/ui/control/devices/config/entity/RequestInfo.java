/*
 * Plain holder for one outgoing request: an id, a URL, a method, a body and credentials. Every
 * field is null until set, and nothing is validated.
 */
package com.ixnomex.iVMS.ui.control.devices.config.entity;

public class RequestInfo {

    private String mRequestId;
    private String mUrl;
    private String mMethod;
    private String mData;
    private String mUsername;
    private String mPassword;

    public String getData() {
        return mData;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * The getter is spelled getRequestID while the setter is setRequestId, and callers must use
     * each as written.
     */
    public String getRequestID() {
        return mRequestId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setData(String data) {
        mData = data;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * No format is enforced on the id.
     */
    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setUsername(String username) {
        mUsername = username;
    }
}
