/*
 * Runs LoginActivity under Robolectric against the stub server and checks each outcome of pressing
 * the login button. A good login saves the names and password to the shared settings and starts
 * the home screen. A lost service connection, wrong credentials, a refused version or an
 * unreachable server each leave the screen in place with a toast or dialog. The remaining tests
 * cover choosing a saved user name and leaving with the back key, which stops NotifyService.
 */
package obmevex.dining.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import obmevex.common.service.notify.NotifyService;
import obmevex.dining.AppTestBase;
import obmevex.dining.R;
import obmevex.dining.ui.dininghome.DiningHomeActivity;
import obmevex.stub.DiningServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	/**
	 * Sets the activity up, fills both fields and presses login, so callers only need to inspect
	 * what followed.
	 */
	private LoginActivity login(ActivityController<LoginActivity> controller, String name, String password) {
		LoginActivity activity = controller.setup().get();
		((EditText) activity.findViewById(R.id.editUserName)).setText(name);
		((EditText) activity.findViewById(R.id.editPassword)).setText(password);
		activity.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	private SharedPreferences settings() {
		return app.getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);
	}

	@Test
	public void goodLoginSavesNamesAndOpensHome() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The network icon starts as the online image. The two drawables are compared by the
		// resource they were created from.
		assertEquals(shadowOf(app.getResources().getDrawable(R.drawable.icon_online)).getCreatedFromResId(),
				shadowOf(((ImageView) activity.findViewById(R.id.imageNet)).getDrawable()).getCreatedFromResId());
		((android.widget.CheckBox) activity.findViewById(R.id.chkAutoLogin)).setChecked(true);
		((EditText) activity.findViewById(R.id.editUserName)).setText("admin");
		((EditText) activity.findViewById(R.id.editPassword)).setText("123");
		activity.findViewById(R.id.btnLogin).performClick();

		assertEquals(DiningHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The name lands in slot 0 of the saved name list as well as under the last-name key, and
		// the typed password is stored as well.
		assertEquals("admin", settings().getString("obmevex.dining.setting.loginnamelist0", ""));
		assertEquals("admin", settings().getString("obmevex.dining.setting.last_loginname", ""));
		assertEquals("123", settings().getString("obmevex.pad.setting.last_password", ""));
		assertTrue(notifyService.getIsRunning());
	}

	@Test
	public void loginWithTheServiceDisconnectedSaysSo() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((ServiceConnection) field(activity, "serviceConnection")).onServiceDisconnected(null);
		activity.findViewById(R.id.btnLogin).performClick();
		// The toast says the message listener has not started, and no next activity is opened.
		assertEquals("消息监听尚未启动", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		LoginActivity activity = login(Robolectric.buildActivity(LoginActivity.class), "admin", "999");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A refused login must not store the typed password.
		assertEquals("", settings().getString("obmevex.pad.setting.last_password", ""));
	}

	@Test
	public void aQuoteInTheNameIsSentAsTyped() {
		// A quote and a backslash in the name must reach the server as a plain string, so the
		// reply is the ordinary wrong-credentials message rather than a failed request.
		login(Robolectric.buildActivity(LoginActivity.class), "ad\"min\\", "123");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedVersionShowsUpdateDialog() throws Exception {
		JSONObject seed = DiningServer.loadSeed();
		// A minimum version above the app's own makes the server refuse this client.
		seed.put("MinSoftVersion", "V3.0.0");
		useServer(seed);
		LoginActivity activity = login(Robolectric.buildActivity(LoginActivity.class), "admin", "123");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新版本提示", shadowOf(dialog).getTitle().toString());
		// The update dialog's message names the required version.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("V3.0.0"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unreachableServerRefusesLogin() throws Exception {
		server.stop();
		LoginActivity activity = login(Robolectric.buildActivity(LoginActivity.class), "admin", "123");
		// The failure toast names the configured server address, here the local one.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("连接服务器失败,服务器地址:127.0.0.1"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void picksAFormerName() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.btnSelectUser).performClick();
		// With no saved names, no picker is shown and a toast says so.
		assertEquals("没有曾经登录过的用户名称可选择", ShadowToast.getTextOfLatestToast());

		settings().edit().putString("obmevex.dining.setting.loginnamelist0", "admin")
				.putString("obmevex.dining.setting.loginnamelist1", "lisi").commit();
		((EditText) activity.findViewById(R.id.editPassword)).setText("x");
		activity.findViewById(R.id.btnSelectUser).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getCount());
		// Items follow slot order, so item 1 is the name stored in loginnamelist1. Picking it also
		// clears the password typed earlier.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("lisi", ((EditText) activity.findViewById(R.id.editUserName)).getText().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.editPassword)).getText().toString());
	}

	@Test
	public void backAsksThenStopsTheService() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		controller.get().onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button click leaves work queued on the main looper, so the looper is idled before
		// checking that the activity finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// Destroying the activity after confirming stops NotifyService.
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
