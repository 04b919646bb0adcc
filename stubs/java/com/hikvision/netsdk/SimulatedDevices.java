// Part of the device stand-ins (not in the vendor's SDK): reads the simulated devices' table
// /hcnetsdk-devices.properties (stubs/resources) that the HCNetSDK, SADP and one-step Wi-Fi stand-ins share.
package com.hikvision.netsdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SimulatedDevices {
	private static final String DEVICES_RESOURCE = "/hcnetsdk-devices.properties";

	private SimulatedDevices() {
	}

	/** The table; empty when it cannot be read. Its "devices" entry lists the devices' names. */
	public static Properties load() {
		Properties p = new Properties();
		try (InputStream in = SimulatedDevices.class.getResourceAsStream(DEVICES_RESOURCE)) {
			if (null != in) {
				p.load(in);
			}
		} catch (IOException e) {
			p.clear();
		}
		return p;
	}
}
