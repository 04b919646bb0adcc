// Stand-in for the vendor's one-step Wi-Fi configuration library (com.hikvision.wifi.configuration
// .OneStepWifiConfigurationManager): a simulation. Sending the Wi-Fi name and key makes the simulated devices
// of /hcnetsdk-devices.properties (stubs/resources) that have a serial number join the Wi-Fi, after the
// preamble packets (count x interval ms); while Bonjour discovery runs, each joined device is reported once
// per discovery to the DeviceDiscoveryListener, on a background thread.
// startConfig: 2 sending started, 1 already sending, 3 bad parameters (empty SSID, count or interval < 1).
package com.hikvision.wifi.configuration;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import com.hikvision.netsdk.SimulatedDevices;

public class OneStepWifiConfigurationManager {

	private final String maskIpAddress;
	private DeviceDiscoveryListener listener = null;
	private boolean sending = false;
	private boolean bonjour = false;
	private final List<DeviceInfo> joined = new ArrayList<DeviceInfo>();
	private final Set<String> reported = new HashSet<String>();
	private Thread sender = null;

	public OneStepWifiConfigurationManager(Context context, String maskIpAddress) {
		this.maskIpAddress = maskIpAddress;
	}

	public synchronized void setDeviceDiscoveryListener(DeviceDiscoveryListener listener) {
		this.listener = listener;
	}

	public int startConfig(String ssid, String key, int preambleCount, int intervalMs) {
		if (null == ssid || ssid.length() == 0 || preambleCount < 1 || intervalMs < 1) {
			return 3;
		}
		final long preamble = (long) preambleCount * intervalMs;
		synchronized (this) {
			if (sending) {
				return 1;
			}
			sending = true;
			sender = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(preamble);
					} catch (InterruptedException e) {
						return;
					}
					join();
				}
			}, "OneStepWifiConfig " + maskIpAddress);
			sender.start();
		}
		return 2;
	}

	public synchronized void stopConfig() {
		sending = false;
		if (null != sender) {
			sender.interrupt();
			sender = null;
		}
	}

	public void startBonjour() {
		synchronized (this) {
			bonjour = true;
			reported.clear();
		}
		report();
	}

	public synchronized void stopBonjour() {
		bonjour = false;
	}

	// the devices receive the configuration and join the Wi-Fi
	private void join() {
		synchronized (this) {
			if (!sending) {
				return;
			}
			joined.clear();
			joined.addAll(loadDevices());
		}
		report();
	}

	private void report() {
		List<DeviceInfo> found = new ArrayList<DeviceInfo>();
		DeviceDiscoveryListener l;
		synchronized (this) {
			if (!bonjour || null == listener) {
				return;
			}
			for (DeviceInfo d : joined) {
				if (reported.add(d.getSerialNo())) {
					found.add(d);
				}
			}
			l = listener;
		}
		for (DeviceInfo d : found) {
			l.onDeviceFound(d);
		}
	}

	private static List<DeviceInfo> loadDevices() {
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		Properties p = SimulatedDevices.load();
		for (String key : p.getProperty("devices", "").split(",")) {
			String k = key.trim();
			String serial = p.getProperty(k + ".serial", "");
			if (k.length() > 0 && serial.length() > 0) {
				devices.add(new DeviceInfo(serial, p.getProperty(k + ".address"), Integer.parseInt(p.getProperty(k + ".port"))));
			}
		}
		return devices;
	}
}
