/*
 * Drives BillLineEditActivity under Robolectric against the test server to add or edit one line of
 * the cart bill, then checks both the screen and the DiningBillLine left in app.getShopCartBill().
 * The @Before method logs in and puts the bill of newly opened table A01 in the cart, so each test
 * starts from a cart with no lines and reads its result at index 0. Helpers open the activity in
 * Add style by product ID, or in Edit style on a line placed in the cart first, and press
 * numeric-keyboard keys by view ID.
 */
package obmevex.dining.ui.viewbillline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import obmevex.common.ui.widget.NumericKeyboard;
import obmevex.dining.AppTestBase;
import obmevex.dining.R;
import obmevex.dining.service.DiningService;
import obmevex.dining.service.entity.DiningBillLine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BillLineEditActivityTest extends AppTestBase {

	@Before
	public void openCart() throws Exception {
		login("admin", "123");
		app.setShopCartBill(new DiningService().GetDiningBillByID(openTable("A01", 4), true));
	}

	/**
	 * Add style needs only the product ID. setup() takes the activity through create, start and
	 * resume, so its views and keyboard exist before the test clicks them.
	 */
	private BillLineEditActivity add(String productID) {
		Intent intent = new Intent(app, BillLineEditActivity.class)
				.putExtra("EditStyle", BillLineEditActivity.EditStyle.Add).putExtra("ProductID", productID);
		return Robolectric.buildActivity(BillLineEditActivity.class, intent).setup().get();
	}

	/**
	 * Edit style finds its line by position. The line is first merged into the cart bill, and the
	 * index it lands at travels in ViewBillStatusData. The controller is returned rather than the
	 * activity so that a test can drive the lifecycle on to destroy.
	 */
	private ActivityController<BillLineEditActivity> edit(String productID, double price) {
		DiningBillLine line = (DiningBillLine) new DiningService().GetAddDiningBillLine(productID).Value;
		line.setNew(true);
		// Overrides the price the service filled in, so a test can see whether the editor keeps a
		// price it was given.
		line.setPrice(price);
		app.getShopCartBill().AddBilllineAutoMerge(line);
		ViewBillStatusData status = new ViewBillStatusData();
		status.setSelectBillLineIndex(app.getShopCartBill().getBilllines().indexOf(line));
		Intent intent = new Intent(app, BillLineEditActivity.class)
				.putExtra("EditStyle", BillLineEditActivity.EditStyle.Edit).putExtra("StatusData", status);
		return Robolectric.buildActivity(BillLineEditActivity.class, intent).setup();
	}

	/**
	 * Keys are pressed in the order given, each as a click on the button with that ID inside the
	 * keyboard's content view. The keyboard is the activity's mNumericKeyboard, read through the
	 * base class's field helper.
	 */
	private void keys(BillLineEditActivity activity, int... ids) throws Exception {
		NumericKeyboard keyboard = field(activity, "mNumericKeyboard");
		for (int id : ids)
			keyboard.getContentView().findViewById(id).performClick();
	}

	private String text(BillLineEditActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void addsACurrentPriceDishWithQuantityPriceStatusAndMethod() throws Exception {
		BillLineEditActivity activity = add("P04");
		// Clicking the quantity row points the keyboard at the quantity, so the 2 keyed next sets
		// the quantity and not the price.
		activity.findViewById(R.id.llayQty).performClick();
		keys(activity, R.id.keyboard_btn2);
		assertEquals("2", text(activity, R.id.txtQty));
		activity.findViewById(R.id.llayPrice).performClick();
		activity.findViewById(R.id.llayPrice).performClick();
		keys(activity, R.id.keyboard_btn8, R.id.keyboard_btn8);
		assertEquals("88", text(activity, R.id.txtPrice));
		((RadioButton) activity.findViewById(R.id.radioBtnJiaoq)).setChecked(true);

		// The method dialog lists three cooking notes for this dish before any search.
		activity.findViewById(R.id.txtMethod).performClick();
		DiningMethodDialog dialog = (DiningMethodDialog) ShadowDialog.getLatestDialog();
		GridView notes = (GridView) dialog.findViewById(R.id.gvMemo);
		assertEquals(3, notes.getAdapter().getCount());
		// After index 2 is picked and JL is searched, only one note is left in the grid. OK still
		// puts 加花生 in the method and ¥3.00 in the add price.
		clickItem(notes, 2);
		((EditText) dialog.findViewById(R.id.editSearch)).setText("JL");
		dialog.findViewById(R.id.btnSearch).performClick();
		assertEquals(1, ((GridView) dialog.findViewById(R.id.gvMemo)).getAdapter().getCount());
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals("加花生", text(activity, R.id.txtMethod));
		assertEquals("加价:¥3.00", text(activity, R.id.txtAddPrice));

		// The keyboard's OK key confirms the whole line, not just the price field: the activity
		// finishes and the cart holds the result.
		keys(activity, R.id.keyboard_btn_ok);
		assertTrue(activity.isFinishing());
		DiningBillLine line = app.getShopCartBill().getBilllines().get(0);
		assertTrue(line.isNew());
		assertEquals(2, line.getQuantity(), 0);
		assertEquals(88, line.getPrice(), 0);
		assertEquals("JIAO_QI", line.getStatusID());
		// 182 is 2 × 88 = 176, plus the ¥3 add price for each of the 2 portions, 6. The bill's
		// payable amount matches because this is its only line.
		assertEquals(182, line.getAmount(), 0.001);
		assertEquals(182, app.getShopCartBill().getPayableAmount(), 0.001);
	}

	@Test
	public void aFailedNoteSearchKeepsTheNotesShown() throws Exception {
		BillLineEditActivity activity = add("P01");
		activity.findViewById(R.id.txtMethod).performClick();
		DiningMethodDialog dialog = (DiningMethodDialog) ShadowDialog.getLatestDialog();
		// The server is stopped after the dialog has loaded its notes, so only the search fails.
		// The notes loaded earlier must stay shown and clickable.
		server.stop();
		dialog.findViewById(R.id.btnSearch).performClick();
		assertEquals("网络已断开，请查看Wifi信号是否正常！", ShadowToast.getTextOfLatestToast());
		clickItem((GridView) dialog.findViewById(R.id.gvMemo), 0);
		assertEquals("少辣", ((EditText) dialog.findViewById(R.id.editMemo)).getText().toString());
	}

	@Test
	public void choosesTheUnitOfAMultiUnitDish() throws Exception {
		BillLineEditActivity activity = add("P06");
		RadioGroup units = (RadioGroup) activity.findViewById(R.id.radioGroupUnit);
		assertEquals(2, units.getChildCount());
		((RadioButton) units.getChildAt(1)).setChecked(true);
		// Picking the second unit sets the price to that unit's 15.0. After OK the line carries
		// unit 桶 with factor 10, and at quantity 1 its amount is 15.
		assertEquals("15.0", text(activity, R.id.txtPrice));
		activity.findViewById(R.id.btnOk).performClick();
		DiningBillLine line = app.getShopCartBill().getBilllines().get(0);
		assertEquals("桶", line.getUnitName());
		assertEquals(10, line.getUnitFactor());
		assertEquals(15, line.getAmount(), 0.001);
	}

	@Test
	public void editingAMultiUnitLineKeepsItsPrice() throws Exception {
		BillLineEditActivity activity = edit("P06", 1.5).get();
		// The line was placed with price 1.5, and the editor shows and saves 1.5 unchanged, even
		// though the dish has more than one unit.
		assertEquals("1.5", text(activity, R.id.txtPrice));
		activity.findViewById(R.id.btnOk).performClick();
		assertEquals(1.5, app.getShopCartBill().getBilllines().get(0).getPrice(), 0);
	}

	@Test
	public void backFromEditingAPackageKeepsItsItems() throws Exception {
		ActivityController<BillLineEditActivity> controller = edit("P08", 98);
		DiningBillLine pack = app.getShopCartBill().getBilllines().get(0);
		controller.get().findViewById(R.id.llayQty).performClick();
		keys(controller.get(), R.id.keyboard_btn3);
		// Setting the package's quantity to 3 raises its first item to 3 at once, while editing is
		// still under way.
		assertEquals(3, pack.getLineAssembles().get(0).getQuantity(), 0);
		controller.get().findViewById(R.id.btnBack).performClick();
		// Back is pressed and the lifecycle is run to destroy before the checks, so the test
		// covers everything the activity does on leaving. Both the package and its item must be
		// back at quantity 1.
		controller.pause().stop().destroy();
		assertEquals(1, pack.getQuantity(), 0);
		assertEquals(1, pack.getLineAssembles().get(0).getQuantity(), 0);
	}

	@Test
	public void aPackageWithNoItemsAsksForThem() throws Exception {
		BillLineEditActivity activity = add("P10");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rowPackage).getVisibility());
		// With no items chosen, OK warns 请选择套餐配菜！ and leaves the activity open.
		activity.findViewById(R.id.btnOk).performClick();
		assertEquals("请选择套餐配菜！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// At this point the newest dialog is the package picker. Ticking the row at position 1 and
		// pressing OK shows 米饭 1.0 as the package's items.
		DishPackageDialog dialog = (DishPackageDialog) ShadowDialog.getLatestDialog();
		ListView items = (ListView) dialog.findViewById(R.id.listview_package);
		View row = items.getAdapter().getView(1, null, items);
		row.findViewById(R.id.checkNeeded).performClick();
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals("米饭 1.0", text(activity, R.id.txtPackage));

		activity.findViewById(R.id.btnOk).performClick();
		assertTrue(activity.isFinishing());
		// The chosen item is stored on the line as an assemble of product P06.
		assertEquals("P06", app.getShopCartBill().getBilllines().get(0).getLineAssembles().get(0).getProductID());
	}

	@Test
	public void anOptionalItemInARecycledRowCanBeChosen() {
		add("P08").findViewById(R.id.txtPackage).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_package);
		// Row 0 holds an item whose box is disabled. That row is then passed back as convertView
		// for position 1, to check that the adapter enables the box again instead of keeping the
		// old state.
		View row = items.getAdapter().getView(0, null, items);
		assertFalse(row.findViewById(R.id.checkNeeded).isEnabled());
		assertTrue(items.getAdapter().getView(1, row, items).findViewById(R.id.checkNeeded).isEnabled());
	}

	@Test
	public void namesATemporaryDish() {
		BillLineEditActivity activity = add("P09");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableProductName).getVisibility());
		((EditText) activity.findViewById(R.id.editProductName)).setText("特色小炒");
		activity.findViewById(R.id.btnOk).performClick();
		// P09 shows the name row, and the typed name is stored on the line as its TempProductName.
		assertEquals("特色小炒", app.getShopCartBill().getBilllines().get(0).getTempProductName());
	}
}
