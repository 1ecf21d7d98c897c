// Stand-in for the ad SDK's AdSize (stubs/): only the banner size that the app asks for.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
