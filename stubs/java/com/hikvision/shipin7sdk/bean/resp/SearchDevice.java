// Stand-in for the EZVIZ SDK's search answer (com.hikvision.shipin7sdk.bean.resp.SearchDevice): the device the
// cloud found for a serial, as EzvizCloud.searchDevice gives it to EZVIZAddDeviceActivity.
package com.hikvision.shipin7sdk.bean.resp;

public class SearchDevice {
	private final String displayName;
	private final String fullSerial;
	private final int availableChannelCount;

	public SearchDevice(String displayName, String fullSerial, int availableChannelCount) {
		this.displayName = displayName;
		this.fullSerial = fullSerial;
		this.availableChannelCount = availableChannelCount;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFullSerial() {
		return fullSerial;
	}

	public int getAvailableChannelCount() {
		return availableChannelCount;
	}
}
