package se.sr.sport;

/**
 * The app's own Application for the test runs. Robolectric ends each test with onTerminate, which
 * a device never calls; it is passed on only once an activity has set the app up.
 */
public class HostApplication extends SRApplication {
	@Override
	public void onTerminate() {
		if (getNetworkHandler() != null) {
			super.onTerminate();
		}
	}
}
