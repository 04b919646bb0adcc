// Stand-in for the HCNetSDK INT_PTR: an int out-parameter.
package com.hikvision.netsdk;

public class INT_PTR {
	public int iValue;
}
