/*
 * Login screen for the dining app: it prefills the last user name from shared preferences (and the
 * saved password only when auto-login is on), binds to NotifyService, and lets the user log in
 * through CommonService.UserLoginIn. The bound service's listener state drives the network icon
 * and gates login, since a login is only tried while the listener runs. A successful login
 * restarts the listener, saves up to nine recent names plus the last name and password, and opens
 * DiningHomeActivity. Confirming the back dialog sets isExitApp, so onDestroy stops the service
 * and ends the process.
 */
package obmevex.dining.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import obmevex.common.Util;
import obmevex.common.service.notify.NotifyService;
import obmevex.dining.R;
import obmevex.dining.service.CommonService;
import obmevex.dining.ui.dininghome.DiningHomeActivity;

public class LoginActivity extends Activity {

    private static final String TAG = "Obmevex.LoginActivity";
    private EditText editUserName = null;

    private EditText editPassword = null;

    private CheckBox chkAutoLogin = null;

    private TextView textSetting = null;

    private TextView txtMrm800 = null;

    private TextView txtSoftVersion = null;

    private ImageView mImageNet = null;

    /**
     * Set only by the back-press confirmation and read in onDestroy, so plain finishes leave the
     * service and process alive.
     */
    private boolean isExitApp = false;

    private SharedPreferences sp;
    private NotifyService mNotifyService = null;

    /**
     * Bound in onCreate with BIND_AUTO_CREATE, so the service is created if Splash has not already
     * started it; mNotifyService stays null until onServiceConnected runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mNotifyService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mNotifyService = ((NotifyService.NotifyBinder) iBinder).getService();
            // Starts the listener only if it is not already running, so binding never restarts an
            // active listener.
            if (!mNotifyService.getIsRunning()) {
                mNotifyService.startListener();
            }
            // The icon is refreshed here because the service becomes available asynchronously
            // after onCreate has finished.
            setNetIconStatus();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        editUserName = (EditText) findViewById(R.id.editUserName);
        editPassword = (EditText) findViewById(R.id.editPassword);
        chkAutoLogin = (CheckBox) findViewById(R.id.chkAutoLogin);
        txtSoftVersion = (TextView) findViewById(R.id.txtSoftVersion);
        txtSoftVersion.setText("无线点菜版本:V" + Util.getVersionName(this));
        mImageNet = (ImageView) findViewById(R.id.imageNet);

        editUserName.setOnKeyListener(mOnKeyListener);
        editPassword.setOnKeyListener(mOnKeyListener);

        sp = this.getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);

        String lastLoginUserName = sp.getString("obmevex.dining.setting.last_loginname", "").trim();
        editUserName.setText(lastLoginUserName);

        // The password field is filled only when auto-login is on, matching saveLoginNameList,
        // which stores the password only in that case.
        Boolean isAutoLogin = sp.getBoolean("obmevex.dining.setting.isauto", false);
        chkAutoLogin.setChecked(isAutoLogin);
        if (isAutoLogin) {
            String lastPwd = sp.getString("obmevex.pad.setting.last_password", "").trim();
            editPassword.setText(lastPwd);
        }

        // The listener is attached after setChecked, so restoring the saved state does not fire a
        // preference write.
        chkAutoLogin.setOnCheckedChangeListener(onAutoCheckedChangeListener);

        BindNotifyService();
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "onDestroy~~~");
        // The binding is released on every destroy, including the finish after a successful login.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
        // The full exit path stops the service, then posts System.exit 100 ms later so onDestroy
        // can return first.
        if (isExitApp) {
            Intent service = new Intent(this, NotifyService.class);
            stopService(service);

            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    System.exit(0);
                }
            }, 100);
        }
    }

    private void BindNotifyService() {

        Intent serviceIntent = new Intent(this, NotifyService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    private void setNetIconStatus() {
        if (mNotifyService != null && mNotifyService.getIsRunning()) {
            mImageNet.setImageResource(R.drawable.icon_online);
        } else {
            mImageNet.setImageResource(R.drawable.icon_offline);
        }
    }

    /**
     * Any key in either field refreshes the network icon; returning false leaves the key for the
     * EditText to handle normally.
     */
    public View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            setNetIconStatus();
            return false;
        }
    };

    public void onLoginClick(View v) {

        // The icon is refreshed and the listener state rechecked before contacting the server; the
        // toast shows a fixed text while unbound, or the service's error reason while it is
        // stopped.
        setNetIconStatus();
        if (mNotifyService == null || !mNotifyService.getIsRunning()) {
            Toast.makeText(this, mNotifyService == null ? "消息监听尚未启动" : mNotifyService.getErrReason(), Toast.LENGTH_LONG).show();
        } else {
            CommonService Service = new CommonService();
            HashMap<String, String> errValue = new HashMap<String, String>();
            String loginName = editUserName.getText().toString();
            String password = editPassword.getText().toString();
            // UserLoginIn returns an empty string on success; otherwise it returns a message and
            // may fill errValue with ErrType and ErrMessage.
            String successMsg = Service.UserLoginIn(loginName, password, errValue);
            if ("".equals(successMsg)) {
                if (mNotifyService != null) {
                    // After a successful login the listener is stopped and started again, so it
                    // restarts for the newly logged-in session.
                    mNotifyService.stopListener();
                    mNotifyService.startListener();
                }

                saveLoginNameList(loginName, password);

                Intent intent = new Intent(this, DiningHomeActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack once the home screen
                // opens.
                finish();
            } else {
                // ErrType "V" (compared case-insensitively) gets a dialog showing ErrMessage whose
                // confirm button opens a download page in the browser; the toast below is still
                // shown.
                if ("V".equalsIgnoreCase(errValue.get("ErrType"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("更新版本提示").setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(errValue.get("ErrMessage")).setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("http://downloads.example/wiredown.php");

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);

                            startActivity(browserIntent);
                        }
                    });
                    builder.show();
                } else if (!mNotifyService.getIsRunning()) {
                    successMsg = mNotifyService.getErrReason();
                }
                Toast.makeText(this, successMsg, Toast.LENGTH_LONG).show();
            }
        }

    }

    public void onSettingClick(View v) {
        // Started by action string rather than by class, so the manifest must map this action to
        // the settings screen.
        Intent intent = new Intent("obmevex.dining.ui.SettingActivity");
        startActivity(intent);
    }

    /**
     * Reads slots 0 to 9 in order and skips empty or blank entries, so gaps left in the stored
     * slots do not produce empty names.
     */
    private ArrayList<String> getLoginNameList() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            String name = sp.getString("obmevex.dining.setting.loginnamelist" + String.valueOf(i), "").trim();
            if (name == null || name.length() == 0)
                continue;
            list.add(name);
        }
        return list;
    }

    // Keeps at most nine distinct login names, plus the last name and, with auto-login on, the password.
    private void saveLoginNameList(String name, String password) {
        SharedPreferences.Editor editor = sp.edit();
        // Example: nine stored names a to i plus login "b" gives ten entries; the LinkedHashSet
        // keeps the first "b" in place, leaving nine names and nothing removed.
        ArrayList<String> list = getLoginNameList();
        list.add(name);
        LinkedHashSet<String> h = new LinkedHashSet<String>(list);
        list.clear();
        list.addAll(h);
        // A new name "j" on top of a to i gives ten distinct names, so index 0 ("a", the oldest)
        // is dropped and b to j are kept.
        if (list.size() > 9) {
            list.remove(0);
        }
        // Slots beyond the list size are removed, so stale names from earlier saves never remain
        // in slots 0 to 9.
        for (int i = 0; i < 10; i++) {
            if (i < list.size()) {
                String loginName = list.get(i);
                editor.putString("obmevex.dining.setting.loginnamelist" + String.valueOf(i), loginName);
            } else {
                editor.remove("obmevex.dining.setting.loginnamelist" + String.valueOf(i));
            }
        }
        editor.putString("obmevex.dining.setting.last_loginname", name);
        // The password follows the checkbox at login time: it is stored when checked and cleared
        // otherwise.
        if (chkAutoLogin.isChecked()) {
            editor.putString("obmevex.pad.setting.last_password", password);
        } else {
            editor.remove("obmevex.pad.setting.last_password");
        }
        editor.commit();
    }

    public void onUserSelectClick(View v) {
        ArrayList<String> list = getLoginNameList();
        if (list.size() < 1) {
            Toast.makeText(this, "没有曾经登录过的用户名称可选择", Toast.LENGTH_LONG).show();
        } else {
            final String[] names = list.toArray(new String[list.size()]);

            new AlertDialog.Builder(this).setTitle("请选择已登录过的用户").setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editUserName.setText(names[which]);
                    // The password is cleared because only the last user's password is stored, so
                    // it would not match a different chosen name.
                    editPassword.setText("");
                }
            }).show();
        }
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag must be set before finish so that onDestroy runs the full exit
                        // path; the other button only closes the dialog.
                        isExitApp = true;
                        finish();

                    }
                }).setNegativeButton("返回", null).show();
    }

    private CompoundButton.OnCheckedChangeListener onAutoCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("obmevex.dining.setting.isauto", isChecked);
            // Turning auto-login off also drops the saved password right away, not only at the
            // next login.
            if (!isChecked) {
                editor.remove("obmevex.pad.setting.last_password");
            }
            editor.commit();
        }
    };
}
