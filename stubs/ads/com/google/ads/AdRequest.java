// Stand-in for the ad SDK's ad request (the ad service is not rebuilt): it only collects test device ids.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final Set<String> testDevices = new HashSet<String>();

	public AdRequest addTestDevice(String testDevice) {
		testDevices.add(testDevice);
		return this;
	}
}
