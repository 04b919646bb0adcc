/*
 * Looks up the latest published version of a package through a MarketSession and reports it
 * through a QueryVersionCallback. startQueryVersionInfo stores the callback and starts one
 * request. The result handler and cancelQueryVersionInfo both lock on this object, so a cancel
 * either lands before delivery and suppresses it, or waits until delivery finishes. mIsQuerying
 * marks a request as in flight from the moment it is issued until its result, an exception or a
 * cancel.
 */
package com.ixnomex.iVMS.sysconfig;

import android.util.Log;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

public class VersionQuerySession {
    
    private static final String TAG = "VersionQuerySession";
    /**
     * Result codes passed as the first callback argument.
     */
    public static final int QUERY_SUCCEED = 0;
    public static final int QUERY_FAILED = -1;
    
    public interface QueryVersionCallback {
        void onQueryVersionResult(int queryResultCode, AppVersionInfo appVerInfo);
    }
    
    private QueryVersionCallback mCallback = null;
    private boolean mIsQuerying = false;
    private String mAndroidID;
    private String mPackageName;
    
    public VersionQuerySession(String androidID, String packageName) {
        mAndroidID = androidID;
        mPackageName = packageName;
    }
    
    /**
     * Returns false for a null callback or when the request could not be issued. A second call
     * while a query is in flight returns true at once and keeps the first callback, so only that
     * callback receives the result.
     */
    boolean startQueryVersionInfo(VersionQuerySession.QueryVersionCallback callback) {
        if (callback == null) {
            return false;
        }
        
        if (mIsQuerying) {
            return true;
        }
        
        mCallback = callback;
        return queryPackage();
    }
    
    /**
     * Clearing the callback drops any result that arrives later; clearing the flag lets the next
     * start issue a new request.
     */
    synchronized void cancelQueryVersionInfo() {
        mCallback = null;
        mIsQuerying = false;
    }

    /**
     * Returns true only when the request was queued and flushed without an exception; the version
     * itself arrives through the callback. A login failure is logged and returns false. A null or
     * empty Android ID also returns false, but only after login has been attempted.
     */
    private boolean queryPackage() {
        final MarketSession session = new MarketSession();
        
        try {
            session.login("market.account@example.com", "YOUR_PASSWORD");
        } catch (Exception e) {
            Log.i(TAG, e.toString());
            return false;
        }
        
        if (mAndroidID == null || mAndroidID.equals("")) {
            return false;
        }
        
        try {
            session.getContext().setAndroidId(mAndroidID);
            
            String query = "pname:" + mPackageName;
            // Queries by package name for the first page of up to 10 entries, asking for extended
            // info so that recent changes are available.
            Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder()
                    .setQuery(query).setStartIndex(0).setEntriesCount(10)
                    .setWithExtendedInfo(true).build();
            
            // Set before append so that a start arriving meanwhile sees a query in flight and does
            // not issue another.
            mIsQuerying = true;
            
            session.append(appsRequest, new MarketSession.Callback<Market.AppsResponse>() {
                @Override
                public void onResult(Market.ResponseContext context,
                        Market.AppsResponse response) {
                    
                    synchronized (VersionQuerySession.this) {
                        int resultCount = response.getAppCount();
                        
                        // When no app matches, the caller gets QUERY_FAILED with a null info
                        // object.
                        if (resultCount == 0) {
                            if (mCallback != null) {
                                mCallback.onQueryVersionResult(QUERY_FAILED, null);
                            }
                        } else {
                            // Only the first returned entry is used.
                            Market.App app = response.getApp(0);
                            AppVersionInfo appInfo = new AppVersionInfo();
                            
                            appInfo.setVersionCode(app.getVersionCode());
                            appInfo.setVersion(app.getVersion());
                            
                            // Recent changes stay unset when the entry carries no extended info.
                            if (app.hasExtendedInfo()) {
                                String verReport = app.getExtendedInfo().getRecentChanges();
                                appInfo.setRecentChanges(verReport);
                            }
                            
                            if (mCallback != null) {
                                mCallback.onQueryVersionResult(QUERY_SUCCEED, appInfo);
                            }
                        }
                        
                        // Cleared after delivery whether or not an app was found, which lets the
                        // next start query again.
                        mIsQuerying = false;
                    }
                }
            });
            
            session.flush();
            
        } catch (Exception e) {
            // Any failure while setting up, queueing or sending resets the flag, so later starts
            // are not blocked.
            mIsQuerying = false;
            return false;
        }

        return true;
    }

}
