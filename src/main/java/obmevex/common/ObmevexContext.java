/*
 * Application subclass that publishes itself through a static field when it starts, loads the
 * server address and port from private preferences, and tracks the foreground activity through
 * lifecycle callbacks. The operator and site fields start as empty strings and change only through
 * their setters, so callers see empty values until a login fills them. Other code reaches all of
 * this through getCurrentContext, which returns null until onCreate has run.
 */
package obmevex.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;

/**
 * The application: holds the device, the logged-in operator and site, and the server address
 * saved by SettingActivity in the "obmevex.pad.setting" preferences.
 */
public class ObmevexContext extends Application {

	/**
	 * Set once in onCreate; it is static so code that holds no Context can still reach the
	 * application.
	 */
	private static ObmevexContext currentContext = null;

	public String DeviceType = "";

	private String userLoginID = "";
	private String userName = "";
	private String posSiteID = "";
	private String posSiteName = "";
	private String serverIp = "";
	private int serverPort = 0;
	private Activity currentActivity = null;

	@SuppressWarnings("unchecked")
	public static <T extends ObmevexContext> T getCurrentContext() {
		// The cast is unchecked and the caller picks T, so asking for a subclass the running
		// application is not fails with a ClassCastException at the call site.
		return (T) currentContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is published before the preferences load and the callbacks register, so
		// anything those steps touch can already use getCurrentContext.
		currentContext = this;
		// The screens call the server from the UI thread (TcpFunc toasts there on failure).
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
		LoadFromPreferences();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				currentActivity = activity;
			}
			public void onActivityStarted(Activity activity) {
			}
			public void onActivityPaused(Activity activity) {
			}
			public void onActivityStopped(Activity activity) {
			}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			public void onActivityDestroyed(Activity activity) {
				// The reference is cleared only when the destroyed activity is still the one held,
				// so an older screen torn down after a newer one resumed leaves the newer
				// reference in place.
				if (currentActivity == activity)
					currentActivity = null;
			}
		});
	}

	/**
	 * This can be called again after the preferences change to pick up a new address. A stored
	 * port that is not a whole number falls back to 9980, so "99a0" gives 9980.
	 */
	public void LoadFromPreferences() {
		SharedPreferences sp = getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);
		serverIp = sp.getString("obmevex.pad.setting.serverip", "192.168.1.200");
		try {
			serverPort = Integer.parseInt(sp.getString("obmevex.pad.setting.serverport", "9980"));
		} catch (NumberFormatException ex) {
			serverPort = 9980;
		}
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public String getDeviceID() {
		// Read from the system on every call and never cached.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	public String getServerIp() {
		return serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getUserLoginID() {
		return userLoginID;
	}

	public void setUserLoginID(String userLoginID) {
		this.userLoginID = userLoginID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPosSiteID() {
		return posSiteID;
	}

	public void setPosSiteID(String posSiteID) {
		this.posSiteID = posSiteID;
	}

	public String getPosSiteName() {
		return posSiteName;
	}

	public void setPosSiteName(String posSiteName) {
		this.posSiteName = posSiteName;
	}
}
