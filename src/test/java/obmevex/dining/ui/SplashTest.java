/*
 * Runs the Splash screen and lets 1.6 seconds of main-looper time pass so its delayed work
 * completes, then checks where it leads. Without auto-login it shows the version, starts
 * NotifyService and opens the login screen. With auto-login saved by saveAutoLogin, it logs in
 * with the stored name and password. On success it opens the home screen; on a wrong password or
 * an unreachable server it opens the login screen with a toast.
 */
package obmevex.dining.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import obmevex.common.service.notify.NotifyService;
import obmevex.dining.AppTestBase;
import obmevex.dining.R;
import obmevex.dining.ui.dininghome.DiningHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTestBase {

	private Activity runSplash() {
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Advances the paused main looper past the splash delay; less time would leave no started
		// activity to check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return splash;
	}

	private void saveAutoLogin(String password) {
		app.getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE).edit()
				.putBoolean("obmevex.dining.setting.isauto", true)
				.putString("obmevex.dining.setting.last_loginname", "admin")
				.putString("obmevex.pad.setting.last_password", password).commit();
	}

	@Test
	public void showsVersionStartsServiceThenOpensLogin() {
		Activity splash = runSplash();
		assertEquals("V2.0.1", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoLoginOpensHome() {
		saveAutoLogin("123");
		Activity splash = runSplash();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(DiningHomeActivity.class.getName(), next.getComponent().getClassName());
		// A successful auto-login also fills in the user name from the server.
		assertEquals("张三", app.getUserName());
	}

	@Test
	public void autoLoginWithWrongPasswordOpensLogin() {
		saveAutoLogin("999");
		Activity splash = runSplash();
		assertEquals("自动登录失败!用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoLoginWithUnreachableServerOpensLogin() throws Exception {
		saveAutoLogin("123");
		// With the server gone, the toast tells the user to open the settings page and fix the
		// address.
		server.stop();
		Activity splash = runSplash();
		assertEquals("网络连接不正确，进入设置页面，设置正确的服务器地址！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
