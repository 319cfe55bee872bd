/*
 * Base for app-level tests run under Robolectric in a landscape tablet configuration. Before each
 * test it starts a DiningServer on loopback from its seed data, writes that address into the
 * preferences ObmevexContext reads and reloads them, and registers a created NotifyService so the
 * app's bind to it is answered. Helpers then drive the app the way its screens do: log in, open a
 * table, wait for posted work, follow started activities, and imitate taps and swipes. After each
 * test the service is destroyed and the server is stopped.
 */
package obmevex.dining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import obmevex.common.service.notify.NotifyService;
import obmevex.dining.common.ObmevexAppContext;
import obmevex.dining.service.CommonService;
import obmevex.dining.service.DiningService;
import obmevex.stub.DiningServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The host's part: the stand-in server on loopback, its address saved the way SettingActivity saves
 * it, and NotifyService bound as Android would bind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class AppTestBase {

	protected DiningServer server;
	protected ObmevexAppContext app;
	protected NotifyService notifyService;

	@Before
	public void startHost() throws Exception {
		app = (ObmevexAppContext) RuntimeEnvironment.getApplication();
		useServer(DiningServer.loadSeed());
		// create runs the service's onCreate. Its onBind result is then registered with the
		// shadow, so a bind to that component name is answered by this instance.
		notifyService = Robolectric.buildService(NotifyService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class),
				notifyService.onBind(null));
	}

	/** Starts a stand-in server on that seed and points the app's settings at it. */
	protected void useServer(JSONObject seed) throws Exception {
		// Lets a test swap in another seed partway through, stopping the running server first.
		if (server != null)
			server.stop();
		server = new DiningServer(seed);
		// start returns the port the server listens on, so the port is read back rather than
		// fixed.
		int port = server.start();
		// commit writes synchronously, so the values are stored before LoadFromPreferences reads
		// them. The keys must match the ones ObmevexContext reads.
		app.getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE).edit()
				.putString("obmevex.pad.setting.serverip", "127.0.0.1")
				.putString("obmevex.pad.setting.serverport", String.valueOf(port)).commit();
		// Without this reload the application keeps the address it read in onCreate.
		app.LoadFromPreferences();
	}

	@After
	public void stopHost() throws Exception {
		// Runs even when the test fails, so the next startHost does not meet a server that is
		// still running.
		notifyService.onDestroy();
		server.stop();
	}

	protected void login(String name, String password) {
		// Goes through the app's own CommonService with an empty map, so it reaches the server at
		// the address useServer set. The result is not checked.
		new CommonService().UserLoginIn(name, password, new HashMap<String, String>());
	}

	/** Opens a table through the app's own DiningService, as OpenTableActivity does; returns the BillID. */
	protected String openTable(String tableID, int persons) throws Exception {
		DiningService service = new DiningService();
		// The TimeID and DataVersion from this lookup are passed back into DiningOpenTable, and
		// getString throws if either key is missing.
		JSONObject info = service.GetOpenTableInfoByID(tableID);
		return service.DiningOpenTable(tableID, persons, "", "", info.getString("TimeID"), app.getUserLoginID(),
				info.getString("DataVersion")).getJSONObject("DataValue").getString("BillID");
	}

	/** Idles the main looper until the condition holds, for what background threads post. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 5 seconds, checking every 20 ms. Idling the main looper between checks
		// runs whatever background threads have posted to it.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the activity the given one asked for, as Android would. */
	protected Activity next(Activity from) throws Exception {
		// Reads the intent the activity recorded instead of launching it, then builds the named
		// class and takes it through setup to resumed. If nothing was started, the intent is null
		// and the next line throws a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Taps one item of a list or grid, as a finger would. */
	protected static void clickItem(android.widget.AdapterView<?> list, int position) {
		// Child views exist only for visible positions, so the index is shifted by the first
		// visible position. An off-screen position gets a freshly built view instead.
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		if (item == null)
			item = list.getAdapter().getView(position, null, (ViewGroup) list);
		list.performItemClick(item, position, position);
	}

	/** Swipes a finger quickly across the middle of the view, dx pixels sideways. */
	protected static void fling(Activity activity, View view, float dx) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The swipe starts at the view's centre, in window coordinates.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down, then halfway, then the end, all within 20 ms, so a dx of -600 moves 300 px left by
		// 10 ms and 600 px by 20 ms.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/** The resource id a drawable was loaded from. */
	protected static int resId(android.graphics.drawable.Drawable drawable) {
		// Lets a test check which image a view shows without comparing pixels.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** A private field of the app's own class, such as a popup menu it holds. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a parent
		// class throws NoSuchFieldException.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/**
	 * Walks the tree depth first and keeps only shown TextViews, which include buttons. isShown
	 * also checks the view's ancestors, so nothing under a hidden parent is kept.
	 */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView && view.isShown())
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
