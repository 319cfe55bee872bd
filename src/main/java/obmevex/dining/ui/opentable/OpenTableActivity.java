/*
 * Shows the details of one table and opens it as a new dining bill. onCreate reads TableID from
 * the intent and loads the table from DiningService. It fills the labels and keeps DataVersion,
 * TimeID and the capacity as the starting head count. The person row toggles a numeric wheel popup
 * whose changes update the count. OK sends the table id, count, note, time id, user login id and
 * data version to the service. On success it starts AddBillLineActivity with the returned BillID
 * and closes this screen.
 */
package obmevex.dining.ui.opentable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import obmevex.common.ui.widget.NumericWheelPicker;
import obmevex.common.ui.widget.OnNumericWheelChangedListener;
import obmevex.dining.R;
import obmevex.dining.common.ObmevexAppContext;
import obmevex.dining.service.DiningService;
import obmevex.dining.ui.addbillline.AddBillLineActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenTableActivity extends Activity {
    private static final String TAG = "Obmevex.OpenTableActivity";

    /**
     * Taken from the table lookup and sent back unchanged with the open request.
     */
    private String dataVersion = "";
    private String tableID = "";
    /**
     * Starts as the table's Capability and then follows the wheel picker.
     */
    private int persons = 0;
    private String timeID = "";

    private TextView txtTableName = null;
    private TextView txtCapability = null;
    private TextView txtTimeInfo = null;
    private TextView txtTime = null;
    private TextView txtPersons = null;
    private TableRow rowPersons = null;
    private EditText mEditNote = null;
    private TextView txtWaiter = null;
    private Button btnOk = null;
    private Button btnBack = null;
    private NumericWheelPicker numericWheelPicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "onCreate~~~");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.opentable);

        txtTableName = (TextView) findViewById(R.id.txtTableName);
        txtCapability = (TextView) findViewById(R.id.txtCapability);
        txtTimeInfo = (TextView) findViewById(R.id.txtTimeInfo);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtPersons = (TextView) findViewById(R.id.txtPersons);
        rowPersons = (TableRow) findViewById(R.id.rowPersons);

        mEditNote = (EditText) findViewById(R.id.editNote);
        txtWaiter = (TextView) findViewById(R.id.txtWaiter);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnBack = (Button) findViewById(R.id.btnBack);


        btnOk.setOnClickListener(onOkClickListener);
        btnBack.setOnClickListener(onBackClickListener);

        numericWheelPicker = new NumericWheelPicker(this);
        numericWheelPicker
                .setOnNumericWheelChangedListener(onNumericWheelChangedListener);
        numericWheelPicker.setOnDismissListener(onDismissListener);
        rowPersons.setOnClickListener(onPersonClickListener);


        this.tableID = getIntent().getStringExtra("TableID");
        // Only an exact empty string skips the lookup; any other value, including a null extra, is
        // sent to the service.
        if (!"".equals(tableID)) {
            DiningService service = new DiningService();
            JSONObject tableJo = service.GetOpenTableInfoByID(tableID);
            // A null result is treated as a failed lookup: a toast is shown and the activity
            // finishes without showing the table.
            if (tableJo == null) {
                Toast.makeText(this, "餐台未找到，可能网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                try {
                    ObmevexAppContext appContext = (ObmevexAppContext) getApplicationContext();

                    this.dataVersion = tableJo.getString("DataVersion");
                    this.txtTableName.setText("餐台:" + tableJo.getString("Code") + "-" + tableJo.getString("Name"));
                    this.txtCapability.setText("可供" + tableJo.getString("Capability") + "人");
                    this.txtTimeInfo.setText(tableJo.getString("TimeInfo"));

                    // ServerTime is parsed as yyyy-MM-dd HH:mm:ss and shown as HH:mm (yyyy-MM-dd),
                    // so a time part of 13:05:42 is shown as 13:05 with the date in brackets.
                    String serverTime = tableJo.getString("ServerTime");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt = sdf.parse(serverTime);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm (yyyy-MM-dd)");
                    txtTime.setText(sdf2.format(dt));

                    this.timeID = tableJo.getString("TimeID");
                    this.txtWaiter.setText(appContext.getUserName());
                    // Capability seeds the head count, so a table for 6 opens with 6人 until the
                    // wheel changes it.
                    this.persons = tableJo.getInt("Capability");
                    this.UpdatePersonText();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        Log.w(TAG, "onStart~~~");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.w(TAG, "onStop~~~");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "onDestroy~~~");
        // Closes the picker so it is not left showing once the activity is destroyed.
        numericWheelPicker.dismiss();
        super.onDestroy();
    }

    private OnClickListener onPersonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Toggles the picker. The count text turns black while the picker is open and grey
            // once it is closed.
            if (numericWheelPicker != null) {
                if (numericWheelPicker.isShowing()) {
                    numericWheelPicker.dismiss();
                    txtPersons.setTextColor(getResources()
                            .getColorStateList(R.color.grey));
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard the note field may have opened before the picker is shown
                    // at the bottom of the body layout.
                    imm.hideSoftInputFromWindow(mEditNote.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Starts the wheel at the current count so it opens on the value already
                    // shown.
                    numericWheelPicker.setNumeric(persons);

                    numericWheelPicker.showAtLocation(
                            (View) findViewById(R.id.tlayBody), Gravity.BOTTOM, 0, 0);
                    txtPersons.setTextColor(getResources()
                            .getColorStateList(R.color.black));
                }
            }
        }
    };

    private OnNumericWheelChangedListener onNumericWheelChangedListener = new OnNumericWheelChangedListener() {

        @Override
        public void onChanged(int oldValue, int newValue) {
            // Each wheel change updates the count and the label at once, so OK always sends the
            // last value shown.
            persons = newValue;
            UpdatePersonText();
        }
    };

    private void UpdatePersonText() {
        // Appends the unit character to the count, e.g. 4 becomes 4人.
        txtPersons.setText(new StringBuilder(String.valueOf(persons)).append('人').toString());
    }

    private OnDismissListener onDismissListener = new OnDismissListener() {

        @Override
        public void onDismiss() {
            // Resets the colour on any dismissal, including ones not made through the person row.
            txtPersons.setTextColor(getResources()
                    .getColorStateList(R.color.grey));
        }
    };

    private OnClickListener onBackClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            finish();
        }
    };

    private OnClickListener onOkClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The note text is sent as the fourth argument, and an empty string is passed in the
            // fifth position.
            String checkOutNotes = mEditNote.getText().toString();
            JSONObject jsonObj = null;
            ObmevexAppContext appContext = (ObmevexAppContext) getApplicationContext();
            String userLoginID = appContext.getUserLoginID();

            DiningService service = new DiningService();
            jsonObj = service.DiningOpenTable(tableID, persons, checkOutNotes,
                    "", timeID, userLoginID, dataVersion);

            // A null reply is reported as a lost connection; the screen stays open so OK can be
            // pressed again.
            if (jsonObj == null) {
                Toast.makeText(OpenTableActivity.this, "网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT).show();

            } else if (jsonObj != null) {
                try {
                    if (jsonObj.getBoolean("Success")) {
                        Toast.makeText(OpenTableActivity.this, "开台成功", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(OpenTableActivity.this, AddBillLineActivity.class);
                        // The new bill id is read from DataValue.BillID and passed on, then this
                        // screen finishes so Back does not return to it.
                        intent.putExtra("BillID", jsonObj.getJSONObject("DataValue").getString("BillID"));
                        OpenTableActivity.this.startActivity(intent);
                        OpenTableActivity.this.finish();

                    } else {
                        // On a failed open the server's ErrMessage is shown and the user stays on
                        // this screen.
                        String errorMsg = jsonObj.getString("ErrMessage");
                        Toast.makeText(OpenTableActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed replies are only logged; no message is shown and the activity
                    // stays open.
                    e.printStackTrace();
                }
            }
        }
    };
}
