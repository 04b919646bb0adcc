/*
 * Holds one version query result: the numeric version code compared with the installed code, a
 * display version name and change notes. A fresh instance has code 0 and null strings.
 */
package com.ixnomex.iVMS.sysconfig;

/**
 * To save version info
 * 
 * @ClassName: AppVersionInfo
 * 
 */
public class AppVersionInfo {
	private int mVersionCode;
	private String mVersion;
	private String mRecentChanges;

	public void setVersionCode(int versionCode) {
		mVersionCode = versionCode;
	}

	public void setVersion(String appVersion) {
		mVersion = appVersion;
	}

	public void setRecentChanges(String recentChanges) {
		mRecentChanges = recentChanges;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getVersion() {
		return mVersion;
	}

	public String getRecentChanges() {
		return mRecentChanges;
	}
}
