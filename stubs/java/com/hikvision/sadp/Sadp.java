// Stand-in for the vendor's SADP library (search and activation of devices on the LAN): a simulation of the
// simulated devices of /hcnetsdk-devices.properties (stubs/resources) that have a serial number. A device is
// activated unless its entry says "NAME.activated=false" (the type is NAME); activation sets its admin password,
// both kept in SimulatedDevices, whose state the HCNetSDK stand-in's login checks.
// activateDevice fails with NOT_FOUND (no such device on the LAN) or DEVICE_ACTIVATED (already activated);
// getLastError gives the code of the calling thread's last failed call.
package com.hikvision.sadp;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.hikvision.netsdk.SimulatedDevices;

public class Sadp {
	public static final int NOT_FOUND = 7;
	public static final int DEVICE_ACTIVATED = 252;


	private static Sadp sInstance = null;

	private final List<SadpDevice> devices = loadDevices();
	private final ThreadLocal<Integer> lastError = new ThreadLocal<Integer>();

	private Sadp() {
	}

	public static synchronized Sadp getInstance() {
		if (null == sInstance) {
			sInstance = new Sadp();
		}
		return sInstance;
	}

	/** The devices answering the search on the LAN (copies). */
	public synchronized List<SadpDevice> searchDevices() {
		List<SadpDevice> found = new ArrayList<SadpDevice>();
		for (SadpDevice d : devices) {
			found.add(new SadpDevice(d.getSerialNo(), d.getDeviceType(), d.getIpAddress(), d.getPort(),
					SimulatedDevices.isActivated(d.getDeviceType())));
		}
		return found;
	}

	public synchronized boolean activateDevice(String serialNo, String password) {
		for (SadpDevice d : devices) {
			if (d.getSerialNo().equals(serialNo)) {
				if (SimulatedDevices.isActivated(d.getDeviceType())) {
					lastError.set(DEVICE_ACTIVATED);
					return false;
				}
				SimulatedDevices.activate(d.getDeviceType(), password);
				return true;
			}
		}
		lastError.set(NOT_FOUND);
		return false;
	}

	public int getLastError() {
		Integer error = lastError.get();
		return (null == error) ? 0 : error;
	}

	private static List<SadpDevice> loadDevices() {
		List<SadpDevice> list = new ArrayList<SadpDevice>();
		Properties p = SimulatedDevices.load();
		for (String key : p.getProperty("devices", "").split(",")) {
			String k = key.trim();
			String serial = p.getProperty(k + ".serial", "");
			if (k.length() > 0 && serial.length() > 0) {
				list.add(new SadpDevice(serial, k, p.getProperty(k + ".address"), Integer.parseInt(p.getProperty(k + ".port")),
						SimulatedDevices.isActivated(k)));
			}
		}
		return list;
	}
}
