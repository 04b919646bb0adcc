// Stand-in for the HCNetSDK base type of the config structs that NET_DVR_GetDVRConfig/SetDVRConfig fill and read.
package com.hikvision.netsdk;

public class NET_DVR_CONFIG {
}
