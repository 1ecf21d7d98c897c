// Stand-in for the ad SDK's AdRequest (stubs/): no ad service is reached, so the test device ids
// that the app names are taken and not used.
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
