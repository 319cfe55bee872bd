/*
 * Checks that SettingActivity shows the stored server address, writes each edited value to the
 * shared settings at once, and only makes the application reload them when the screen is left.
 * editRow opens a row's edit dialog, types into its first child view and confirms. It then idles
 * the main looper so the positive-button work runs.
 */
package obmevex.dining.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;

import obmevex.dining.AppTestBase;
import obmevex.dining.R;
import obmevex.dining.service.CommonService;
import obmevex.dining.ui.dininghome.DiningHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingActivityTest extends AppTestBase {

	private void editRow(SettingActivity activity, int rowId, String value) {
		activity.findViewById(rowId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savesTheServerAndLoadsItOnLeaving() {
		SharedPreferences sp = app.getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);
		// Keeps the stub server's real port so it can be typed back in later.
		String port = sp.getString("obmevex.pad.setting.serverport", "");
		// Sets an address and port that reach no server, and loads them into the application so
		// the screen starts from them.
		sp.edit().putString("obmevex.pad.setting.serverip", "127.0.0.2").putString("obmevex.pad.setting.serverport", "1").commit();
		app.LoadFromPreferences();

		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity activity = controller.get();
		assertEquals("127.0.0.2", ((TextView) activity.findViewById(R.id.txtIP)).getText().toString());
		editRow(activity, R.id.rlayIP, "127.0.0.1");
		editRow(activity, R.id.rlayPort, port);
		((CheckBox) activity.findViewById(R.id.chkAutoLogin)).setChecked(true);
		assertEquals(port, ((TextView) activity.findViewById(R.id.txtPort)).getText().toString());
		assertEquals("127.0.0.1", sp.getString("obmevex.pad.setting.serverip", ""));
		assertTrue(sp.getBoolean("obmevex.dining.setting.isauto", false));
		// The new values are saved, but the application still uses the old port 1 while the screen
		// is open.
		assertEquals(1, app.getServerPort());

		activity.findViewById(R.id.txtBack).performClick();
		controller.pause().stop().destroy();
		// Leaving reloads the preferences, so the real port is back in use and a login succeeds.
		// UserLoginIn reports that success as an empty string.
		assertEquals(Integer.parseInt(port), app.getServerPort());
		assertEquals("", new CommonService().UserLoginIn("admin", "123", new HashMap<String, String>()));
	}

	@Test
	public void reachedByItsActionFromLoginAndHome() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textSetting).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The settings link starts an intent that the package manager resolves to SettingActivity.
		assertEquals(SettingActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		login("admin", "123");
		DiningHomeActivity home = Robolectric.buildActivity(DiningHomeActivity.class).setup().get();
		home.findViewById(R.id.btnMore).performClick();
		PopupWindow menu = field(home, "popupWindowMenu");
		menu.getContentView().findViewById(R.id.ll_setting).performClick();
		// The home menu's settings item must send the same action as the login screen.
		assertEquals(intent.getAction(), shadowOf(home).getNextStartedActivity().getAction());
	}
}
