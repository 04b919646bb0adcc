// Stand-in for the HCNetSDK struct NET_DVR_SDKLOCAL_CFG: local SDK settings (NET_DVR_SetSDKLocalConfig).
package com.hikvision.netsdk;

public class NET_DVR_SDKLOCAL_CFG {
	public byte byEnableAbilityParse;
	public int nRes1;
	public int nRes2;
	public byte[] byRes3 = new byte[16];
}
