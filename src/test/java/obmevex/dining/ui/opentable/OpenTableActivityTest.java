/*
 * Drives OpenTableActivity, which is reached either from the home screen's open-table button or
 * built directly by open() with a TableID extra. The first test checks the labels, changes the
 * guest count through the wheel picker, adds a note and confirms. It then reads the created bill
 * back from the stub server. The second test confirms on a table that is already dining.
 */
package obmevex.dining.ui.opentable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import kankan.wheel.widget.WheelView;
import obmevex.common.ui.widget.NumericWheelPicker;
import obmevex.dining.AppTestBase;
import obmevex.dining.R;
import obmevex.dining.ui.addbillline.AddBillLineActivity;
import obmevex.dining.ui.dininghome.DiningHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OpenTableActivityTest extends AppTestBase {

	private OpenTableActivity open(String tableID) {
		Intent intent = new Intent(app, OpenTableActivity.class).putExtra("TableID", tableID);
		return Robolectric.buildActivity(OpenTableActivity.class, intent).setup().get();
	}

	@Test
	public void opensAWaitingTableAndGoesOnToOrdering() throws Exception {
		login("admin", "123");
		DiningHomeActivity home = Robolectric.buildActivity(DiningHomeActivity.class).setup().get();
		List<android.view.View> pages = field(home, "tablePagerViews");
		clickItem((GridView) pages.get(0).findViewById(R.id.gvTable), 0);
		home.findViewById(R.id.laybtnOpenTable).performClick();
		// next(home) yields the activity that the home screen started.
		OpenTableActivity activity = (OpenTableActivity) next(home);

		assertEquals("餐台:A01-大厅1", ((TextView) activity.findViewById(R.id.txtTableName)).getText().toString());
		assertEquals("可供4人", ((TextView) activity.findViewById(R.id.txtCapability)).getText().toString());
		assertEquals("张三", ((TextView) activity.findViewById(R.id.txtWaiter)).getText().toString());
		// The guest count starts at the table's capacity of four.
		assertEquals("4人", ((TextView) activity.findViewById(R.id.txtPersons)).getText().toString());

		((EditText) activity.findViewById(R.id.editNote)).setText("生日宴");
		activity.findViewById(R.id.rowPersons).performClick();
		NumericWheelPicker picker = field(activity, "numericWheelPicker");
		assertTrue(picker.isShowing());
		((WheelView) picker.getContentView().findViewById(R.id.wheelPersonNum1)).setCurrentItem(1);
		((WheelView) picker.getContentView().findViewById(R.id.wheelPersonNum2)).setCurrentItem(2);
		assertEquals("12人", ((TextView) activity.findViewById(R.id.txtPersons)).getText().toString());
		activity.findViewById(R.id.btnOk).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddBillLineActivity.class.getName(), next.getComponent().getClassName());
		JSONObject bill = server.call(new JSONObject().put("ServiceName", "GetDiningBillByID")
				.put("DataValue", new JSONObject().put("BillID", next.getStringExtra("BillID")))).getJSONObject("DataValue");
		assertEquals("A01", bill.getString("TableID"));
		assertEquals(12, bill.getInt("Persons"));
		// The note is saved in the bill's CheckOutNotes field, and the waiter shown on screen is
		// sent as U01.
		assertEquals("生日宴", bill.getString("CheckOutNotes"));
		assertEquals("U01", bill.getString("WaiterID"));
	}

	@Test
	public void aTableNoLongerWaitingShowsTheServersMessage() {
		login("admin", "123");
		// A04 is already dining, so the server refuses and its message appears as a toast while
		// the screen stays open.
		OpenTableActivity activity = open("A04");
		activity.findViewById(R.id.btnOk).performClick();
		assertEquals("餐台不是空闲状态，不能开台", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
