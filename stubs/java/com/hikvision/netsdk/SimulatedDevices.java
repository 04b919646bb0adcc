// Part of the device stand-ins (not in the vendor's SDK): reads the simulated devices' table
// /hcnetsdk-devices.properties (stubs/resources) that the HCNetSDK, SADP and one-step Wi-Fi stand-ins share,
// and keeps each device's activation state and current admin password (SADP activation sets both, login checks them).
package com.hikvision.netsdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SimulatedDevices {
	private static final String DEVICES_RESOURCE = "/hcnetsdk-devices.properties";

	private static Properties sState = null; // the table, with the activations made since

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

	/** Whether the device NAME is activated (its entry says "NAME.activated=false" until SADP activates it). */
	public static synchronized boolean isActivated(String name) {
		return !"false".equals(state().getProperty(name + ".activated", "true"));
	}

	/** The device's current password: the table's, or the one its activation set. */
	public static synchronized String password(String name) {
		return state().getProperty(name + ".password");
	}

	/** Activates the device: the password becomes its admin password. */
	public static synchronized void activate(String name, String password) {
		state().setProperty(name + ".activated", "true");
		state().setProperty(name + ".password", password);
	}

	private static Properties state() {
		if (null == sState) {
			sState = load();
		}
		return sState;
	}
}
