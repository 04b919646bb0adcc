// Stand-in for the HCNetSDK callback ExceptionCallBack: a session of a device broke off.
package com.hikvision.netsdk;

public interface ExceptionCallBack {
	void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
