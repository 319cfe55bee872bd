/*
 * Splash screen that shows the app version, starts NotifyService after 100 ms, and after 1.5 s
 * decides where to go next. With auto-login on, it first tests that a server connection can be
 * opened, then logs in with the saved name and password and opens the home screen on success. In
 * every other case, including a failed connection or login, it opens LoginActivity, and it
 * finishes itself in both paths.
 */
package obmevex.dining.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

import obmevex.common.Util;
import obmevex.common.service.TcpFunc;
import obmevex.common.service.notify.NotifyService;
import obmevex.dining.R;
import obmevex.dining.service.CommonService;
import obmevex.dining.ui.dininghome.DiningHomeActivity;

public class Splash extends Activity {

    private TextView txtVersion = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtVersion.setText("V" + Util.getVersionName(this));
		Handler mHandler = new Handler();
		// The service is started, not only bound, so it keeps running after this activity finishes
		// and LoginActivity can bind to it later.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Intent service = new Intent(Splash.this, NotifyService.class);
				startService(service);
			}
		}, 100);

		Handler handler = new Handler();
		// This runnable runs on the UI thread after 1500 ms, so the connection test and login
		// below run on that thread.
		handler.postDelayed(new Runnable() {
			public void run() {
				SharedPreferences sp = getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);
				Boolean isAutoLogin = sp.getBoolean("obmevex.dining.setting.isauto", false);
				if (isAutoLogin) {
					try {
						// Connect returns null when no connection can be made; a successful socket
						// is closed at once because it only tests that the server is reachable.
						Socket socket = TcpFunc.Connect();
						if (socket == null) {
							Toast.makeText(Splash.this, "网络连接不正确，进入设置页面，设置正确的服务器地址！",
									Toast.LENGTH_LONG).show();
							gotoLoginActivity();
							return;
						} else {
							socket.close();
						}

					} catch (IOException e) {
						// An IOException here is only printed, and the flow goes on to attempt the
						// login.
						e.printStackTrace();
					}

					String loginName = sp.getString("obmevex.dining.setting.last_loginname", "").trim();
					String password = sp.getString("obmevex.pad.setting.last_password", "").trim();

					HashMap<String, String> errValue = new HashMap<String, String>();
					CommonService Service = new CommonService();
					String successMsg = Service.UserLoginIn(loginName, password, errValue);
					// An empty result means success, as in LoginActivity; on failure the returned
					// message is appended to the toast.
					if ("".equals(successMsg)) {
						Intent intent = new Intent(Splash.this, DiningHomeActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(Splash.this, "自动登录失败!" + successMsg, Toast.LENGTH_LONG).show();
						gotoLoginActivity();
					}
				} else {
					gotoLoginActivity();
				}
			}

			// Finishing the splash keeps it off the back stack, so Back from the login screen does
			// not return here.
			private void gotoLoginActivity() {
				Intent intent = new Intent(Splash.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1500);

	}

}
