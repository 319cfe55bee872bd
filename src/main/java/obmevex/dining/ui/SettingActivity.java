/*
 * Settings screen that edits the server IP, the server port and the auto-login flag in the same
 * preferences file that LoginActivity and Splash read. Clicking a row opens a dialog with an
 * EditText; confirming writes the trimmed text to both the row label and the preferences. When the
 * screen stops, the application context reloads its values from preferences, so other parts of the
 * app see the changes.
 */
package obmevex.dining.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obmevex.dining.R;
import obmevex.dining.common.ObmevexAppContext;

public class SettingActivity extends Activity {
    private SharedPreferences sp;

    private RelativeLayout rlayIP = null;

    private RelativeLayout rlayPort = null;

    private TextView txtIP = null;

    private TextView txtPort = null;

    private TextView txtBack = null;

    private CheckBox chkAutoLogin = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_preference);

        sp = this.getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);

        rlayIP = (RelativeLayout) findViewById(R.id.rlayIP);
        rlayPort = (RelativeLayout) findViewById(R.id.rlayPort);
        rlayIP.setOnClickListener(onIPClickListener);
        rlayPort.setOnClickListener(onPortClickListener);
        txtIP = (TextView) findViewById(R.id.txtIP);
        txtPort = (TextView) findViewById(R.id.txtPort);
        txtBack = (TextView) findViewById(R.id.txtBack);
        chkAutoLogin = (CheckBox) findViewById(R.id.chkAutoLogin);

        // The stored values are shown, or defaults when no value has been saved yet; the dialogs
        // start from whatever these labels show.
        txtIP.setText(sp.getString("obmevex.pad.setting.serverip", "192.168.1.200"));
        txtPort.setText(sp.getString("obmevex.pad.setting.serverport", "9980"));

        txtBack.setOnClickListener(onBackClickListener);

        // The listener is attached after setChecked, so showing the stored state does not trigger
        // a write.
        chkAutoLogin.setChecked(sp.getBoolean("obmevex.dining.setting.isauto", false));
        chkAutoLogin.setOnCheckedChangeListener(onAutoCheckedChangeListener);
    }

    private View.OnClickListener onIPClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            final EditText editText = new EditText(SettingActivity.this);
            editText.setText(txtIP.getText());
            editText.setSingleLine(true);
            // setRawInputType asks for a numeric keyboard with a decimal point so dots can be
            // typed, but leaves the EditText's normal key listener in place, so typed input is not
            // restricted to digits.
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            LinearLayout lay = new LinearLayout(SettingActivity.this);
            lay.setOrientation(LinearLayout.VERTICAL);
            lay.setPadding(5, 5, 5, 5);
            // The EditText is wrapped in a padded vertical layout so it does not sit flush against
            // the dialog edges.
            lay.addView(editText);
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setTitle("服务端IP地址").setIcon(android.R.drawable.ic_dialog_info).setView(lay)
                    .setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The trimmed text is saved as it is, with no format check, and the label is
                    // updated to match.
                    String ip = editText.getText().toString().trim();
                    txtIP.setText(ip);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("obmevex.pad.setting.serverip", ip);
                    editor.commit();
                }

            });
            builder.show();
        }
    };

    private View.OnClickListener onPortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final EditText editText = new EditText(SettingActivity.this);
            editText.setText(txtPort.getText());
            editText.setSingleLine(true);
            // setInputType with TYPE_CLASS_NUMBER also installs a digit-only key listener, so only
            // digits can be entered, with no sign or decimal point.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            LinearLayout lay = new LinearLayout(SettingActivity.this);
            lay.setOrientation(LinearLayout.VERTICAL);
            lay.setPadding(5, 5, 5, 5);
            lay.addView(editText);
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setTitle("服务端端口号").setIcon(android.R.drawable.ic_dialog_info).setView(lay)
                    .setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saved as a string under the port key; any conversion to a number happens
                    // wherever the preference is read.
                    String port = editText.getText().toString().trim();
                    txtPort.setText(port);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("obmevex.pad.setting.serverport", port);
                    editor.commit();
                }
            });
            builder.show();
        }
    };

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SettingActivity.this.finish();
        }
    };

    private CompoundButton.OnCheckedChangeListener onAutoCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor = sp.edit();
            // Only the flag is written here; any saved password is left unchanged.
            editor.putBoolean("obmevex.dining.setting.isauto", isChecked);
            editor.commit();
        }
    };

    @Override
    protected void onStop() {
        // onStop also runs when another screen covers this one, so the reload happens each time
        // this screen is hidden, not only when it closes.
        ObmevexAppContext appContext = (ObmevexAppContext) getApplicationContext();
        appContext.LoadFromPreferences();
        super.onStop();
    }
}
