// Stand-in for the ad SDK's banner sizes (the ad service is not rebuilt).
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_BANNER = new AdSize(468, 60);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
