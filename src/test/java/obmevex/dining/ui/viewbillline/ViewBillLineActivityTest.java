/*
 * Drives ViewBillLineActivity against the test server and checks totals, selection, the More menu
 * actions and the sending of the order. The activity's pager holds two lists: the new cart lines
 * and the whole bill. The @Before method saves two lines to the server and reloads the bill, so
 * those lines come back as sent, then adds one more line to the cart as new and opens the activity
 * in Shopcart view. Tests pick lines through the pager and list, reach the activity's private
 * views through the base class's field helper, and compare results with the bill the server
 * returns.
 */
package obmevex.dining.ui.viewbillline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obmevex.common.service.ServiceValue;
import obmevex.common.ui.widget.NumericKeyboard;
import obmevex.dining.AppTestBase;
import obmevex.dining.R;
import obmevex.dining.service.DiningService;
import obmevex.dining.service.entity.DiningBill;
import obmevex.dining.service.entity.DiningBillLine;
import obmevex.dining.ui.dininghome.DiningHomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bill of table A01 holds two sent lines (宫保鸡丁 ×2, 拍黄瓜) and one new line in the cart (米饭).
 */
public class ViewBillLineActivityTest extends AppTestBase {

	private final DiningService service = new DiningService();
	/**
	 * The ID of A01's bill, used to reload it and to ask the server for its stored lines.
	 */
	private String billID;
	private ViewBillLineActivity activity;

	/**
	 * Builds a new line from the service's template for the product and sets its quantity. It
	 * recalculates the line and then the bill, so the bill's totals include the new line.
	 */
	private DiningBillLine order(DiningBill bill, String productID, double quantity) {
		ServiceValue value = service.GetAddDiningBillLine(productID);
		DiningBillLine line = (DiningBillLine) value.Value;
		line.setNew(true);
		line.setQuantity(quantity);
		line.calculateAmount();
		bill.AddBilllineAutoMerge(line);
		bill.calculateAmount();
		return line;
	}

	/**
	 * Order matters here. SaveDiningBill sends P01 and P05, and the reload brings them back as the
	 * server stored them, as sent lines under the current data version. P06 is added only to the
	 * reloaded copy, so it stays in the cart and is never saved in setup.
	 */
	@Before
	public void buildBill() throws Exception {
		login("admin", "123");
		billID = openTable("A01", 4);
		DiningBill bill = service.GetDiningBillByID(billID, true);
		order(bill, "P01", 2);
		order(bill, "P05", 1);
		service.SaveDiningBill(bill);
		bill = service.GetDiningBillByID(billID, true);
		order(bill, "P06", 1);
		app.setShopCartBill(bill);
		// ViewType is passed as an ordinal int, not as the enum.
		activity = show(new Intent(app, ViewBillLineActivity.class)
				.putExtra("ViewType", ViewBillLineActivity.ViewType.Shopcart.ordinal()));
	}

	private ViewBillLineActivity show(Intent intent) {
		return Robolectric.buildActivity(ViewBillLineActivity.class, intent).setup().get();
	}

	/**
	 * Index 0 is the new-lines list (listviewNew) and index 1 the whole-bill list (listviewAll),
	 * matching the pager's pages.
	 */
	private ListView list(int tab) throws Exception {
		ListView[] lists = { field(activity, "listviewNew"), field(activity, "listviewAll") };
		return lists[tab];
	}

	/**
	 * The pager is moved first so that the clicked list is the page on show. The result is
	 * whatever the activity now holds as its selected line.
	 */
	private DiningBillLine select(int tab, int position) throws Exception {
		((ViewPager) activity.findViewById(R.id.vPagerListView)).setCurrentItem(tab);
		clickItem(list(tab), position);
		return activity.getSelectedBillLine();
	}

	/**
	 * Each action opens the More popup again, then clicks the item inside popupWindowMenu.
	 */
	private void menu(int itemId) throws Exception {
		activity.findViewById(R.id.btnMore).performClick();
		PopupWindow menu = field(activity, "popupWindowMenu");
		menu.getContentView().findViewById(itemId).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the server directly, not through the app, so tests see what was really stored.
	 */
	private JSONArray serverLines() throws Exception {
		return server.call(new JSONObject().put("ServiceName", "GetDiningBillByID")
				.put("DataValue", new JSONObject().put("BillID", billID))).getJSONObject("DataValue").getJSONArray("BillLines");
	}

	@Test
	public void showsTheCartAndTheWholeBillByCategory() throws Exception {
		assertEquals("餐台:大厅1(4人)", text(R.id.txtTableName));
		// 量:4.0 is 2 + 1 from the sent lines plus 1 for the rice in the cart.
		assertEquals("量:4.0", text(R.id.txtTotalQty));
		assertTrue(text(R.id.txtTotalAmount).contains("90.00"));
		assertEquals("张三", text(R.id.txtWaiter));
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.vPagerListView)).getCurrentItem());
		// Position 0 of each list is a category header, here 热菜 with 2.0份, so the first line sits
		// at position 1. The new-lines list holds one header and the rice line.
		assertEquals(2, list(0).getAdapter().getCount());
		assertEquals(6, list(1).getAdapter().getCount());
		View header = list(1).getAdapter().getView(0, null, list(1));
		assertEquals("热菜", ((TextView) header.findViewById(R.id.txtCateName)).getText().toString());
		assertEquals("2.0份", ((TextView) header.findViewById(R.id.txtCateQty)).getText().toString());
		View row = list(0).getAdapter().getView(1, null, list(0));
		assertEquals(View.VISIBLE, row.findViewById(R.id.txtIsNew).getVisibility());
	}

	@Test
	public void theBillOpenedFromHomeShowsItsTotals() {
		// Opened from home in AddBill view with only the bill ID, the screen shows the server's
		// bill without the cart's rice. The quantity is 3.0 instead of 4.0 and the amount 88.00
		// instead of 90.00, so the rice line comes to 2.00.
		activity = show(new Intent(app, ViewBillLineActivity.class).putExtra("BillID", billID)
				.putExtra("ViewType", ViewBillLineActivity.ViewType.AddBill.ordinal()));
		assertEquals("量:3.0", text(R.id.txtTotalQty));
		assertTrue(text(R.id.txtTotalAmount).contains("88.00"));
	}

	@Test
	public void editsANewLineAndComesBackWithTheSelection() throws Exception {
		// The first press comes with no line selected. Once the rice line is selected the button
		// reads 修改, and a second press opens the editor and finishes this activity.
		activity.findViewById(R.id.btnModify).performClick();
		DiningBillLine line = select(0, 1);
		assertEquals("修改", text(R.id.btnModify));
		activity.findViewById(R.id.btnModify).performClick();
		assertTrue(activity.isFinishing());

		// next gives the activity that the given one started.
		BillLineEditActivity editor = (BillLineEditActivity) next(activity);
		editor.findViewById(R.id.llayQty).performClick();
		NumericKeyboard keyboard = field(editor, "mNumericKeyboard");
		keyboard.getContentView().findViewById(R.id.keyboard_btn3).performClick();
		keyboard.getContentView().findViewById(R.id.keyboard_btn_ok).performClick();
		// The editor changes the line object in the cart itself, so line shows the new quantity of
		// 3.
		assertEquals(3, line.getQuantity(), 0);

		activity = (ViewBillLineActivity) next(editor);
		// The editor hands back the same line object and the new-lines page. The total goes from
		// 4.0 to 6.0 because the rice line went from 1 to 3.
		assertSame(line, activity.getSelectedBillLine());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.vPagerListView)).getCurrentItem());
		assertEquals("量:6.0", text(R.id.txtTotalQty));
	}

	@Test
	public void viewsASentLineReadOnly() throws Exception {
		select(1, 1);
		// A sent line turns the button into 查看, and the editor opened on it hides OK.
		assertEquals("查看", text(R.id.btnModify));
		activity.findViewById(R.id.btnModify).performClick();
		BillLineEditActivity viewer = (BillLineEditActivity) next(activity);
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.btnOk).getVisibility());
		assertEquals("宫保鸡丁", ((TextView) viewer.findViewById(R.id.txtProductName)).getText().toString());
		viewer.findViewById(R.id.btnBack).performClick();
		activity = (ViewBillLineActivity) next(viewer);
		// Back from the viewer restores the whole-bill page and the same selected line.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPagerListView)).getCurrentItem());
		assertEquals("宫保鸡丁", activity.getSelectedBillLine().getProductName());
	}

	@Test
	public void savesBillNotes() throws Exception {
		activity.findViewById(R.id.txtDiningNotes).performClick();
		DiningNotesDialog dialog = (DiningNotesDialog) ShadowDialog.getLatestDialog();
		GridView memos = (GridView) dialog.findViewById(R.id.gvMemo);
		// Two bill memos are offered. Picking index 1 copies 尽快上菜 into the text, which the test
		// then overwrites.
		assertEquals(2, memos.getAdapter().getCount());
		clickItem(memos, 1);
		assertEquals("尽快上菜", ((EditText) dialog.findViewById(R.id.editMemo)).getText().toString());
		((EditText) dialog.findViewById(R.id.editMemo)).setText("靠窗");
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals("靠窗", text(R.id.txtDiningNotes));
		// OK also saves the typed memo on the server, so it shows up in the memo list the service
		// reads back.
		assertTrue(service.getMemos("DINING_MEMO").contains("靠窗"));
	}

	@Test
	public void callsUpTheWholeBillAndCancelsIt() throws Exception {
		// The call-up item toggles. The first press sets every line, sent ones included, to
		// JIAO_QI and writes 整单叫起; into the bill notes. The second press clears the note and puts
		// the lines back to JI_QI.
		menu(R.id.ll_jiaoqi);
		assertEquals("整单叫起;", text(R.id.txtDiningNotes));
		for (DiningBillLine line : app.getShopCartBill().getBilllines())
			assertEquals("JIAO_QI", line.getStatusID());
		menu(R.id.ll_jiaoqi);
		assertEquals("", text(R.id.txtDiningNotes));
		assertEquals("JI_QI", app.getShopCartBill().getBilllines().get(0).getStatusID());

		// Turned on a third time, the state must reach the server: all three lines, the two sent
		// ones and the rice, come back as JIAO_QI.
		menu(R.id.ll_jiaoqi);
		activity.findViewById(R.id.btnAddBill).performClick();
		JSONArray lines = serverLines();
		assertEquals(3, lines.length());
		for (int i = 0; i < lines.length(); i++)
			assertEquals("JIAO_QI", lines.getJSONObject(i).getString("StatusID"));
	}

	@Test
	public void deletesANewLine() throws Exception {
		select(0, 1);
		menu(R.id.ll_delQty);
		// Deleting the only new line leaves the two sent lines and an empty new-lines list, header
		// included. The total drops from 4.0 to 3.0.
		assertEquals(2, app.getShopCartBill().getBilllines().size());
		assertEquals(0, list(0).getAdapter().getCount());
		assertEquals("量:3.0", text(R.id.txtTotalQty));
	}

	@Test
	public void giftsPartOfALine() throws Exception {
		// Position 1 of the whole-bill list is 宫保鸡丁, with quantity 2.
		DiningBillLine line = select(1, 1);
		menu(R.id.llayGift);
		DishLineGiftDialog dialog = (DishLineGiftDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.textGiftQty).performClick();
		NumericKeyboard keyboard = field(dialog, "numericKeyboard");
		keyboard.getContentView().findViewById(R.id.keyboard_btn5).performClick();
		dialog.findViewById(R.id.btnOk).performClick();
		// Five exceeds the two portions on the line, so OK refuses. C clears the entry and 1 is
		// keyed instead.
		assertEquals("您输入的赠送数量超过了可赠数量！", ShadowToast.getTextOfLatestToast());
		keyboard.getContentView().findViewById(R.id.keyboard_btn_c).performClick();
		keyboard.getContentView().findViewById(R.id.keyboard_btn1).performClick();
		keyboard.getContentView().findViewById(R.id.keyboard_btn_ok).performClick();
		// The keyboard's OK applies the gift. One of the two portions moves to GiveQty, leaving
		// quantity 1 and amount 38, and the bill's 90.00 drops by that 38 to 52.00.
		assertEquals(1, line.getQuantity(), 0);
		assertEquals(1, line.getGiveQty(), 0);
		assertEquals(38, line.getAmount(), 0.001);
		assertTrue(text(R.id.txtTotalAmount).contains("52.00"));
	}

	@Test
	public void returnsPartOfALineWithAReason() throws Exception {
		DiningBill bill = app.getShopCartBill();
		// The package P08 ×3 is added and the bill saved, so the package becomes a sent line. The
		// activity is then reopened, with no extras, on the reloaded bill.
		DiningBillLine pack = order(bill, "P08", 3);
		service.SaveDiningBill(bill);
		app.setShopCartBill(service.GetDiningBillByID(billID, true));
		activity = show(new Intent(app, ViewBillLineActivity.class));
		// The package sits at position 7 of the whole-bill list, after the header rows and the
		// earlier lines.
		pack = select(1, 7);
		assertEquals("双人套餐", pack.getProductName());

		menu(R.id.llayReturn);
		DishLineReturnDialog dialog = (DishLineReturnDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.textReturnQty)).setText("1");
		// OK with no reason warns and opens the reason dialog, which is the newest dialog at this
		// point. Picking reason 0 there fills 上错菜 into the return dialog.
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals("请输入退菜原因！", ShadowToast.getTextOfLatestToast());
		DiningReturnNotesDialog reasons = (DiningReturnNotesDialog) ShadowDialog.getLatestDialog();
		clickItem((GridView) reasons.findViewById(R.id.gvMemo), 0);
		reasons.findViewById(R.id.btnOk).performClick();
		assertEquals("上错菜", ((TextView) dialog.findViewById(R.id.textReturnNotes)).getText().toString());
		dialog.findViewById(R.id.btnOk).performClick();

		// Returning 1 of 3 leaves quantity 2 with ReturnQty 1 and the reason stored, and the
		// package's first item follows to quantity 2.
		assertEquals(2, pack.getQuantity(), 0);
		assertEquals(1, pack.getReturnQty(), 0);
		assertEquals("上错菜", pack.getReturnNotes());
		assertEquals(2, pack.getLineAssembles().get(0).getQuantity(), 0);
	}

	@Test
	public void hurriesASentLine() throws Exception {
		DiningBillLine line = select(1, 1);
		menu(R.id.llayCall);
		assertEquals("已成功发送了\"宫保鸡丁\"的催菜通知到后厨", ShadowToast.getTextOfLatestToast());
		// Hurrying a sent line shows a toast and makes the server record one BillID/BillLineID
		// call for that line.
		assertEquals(billID + "/" + line.getLineID(), server.getPrintCalls().get(0));

		select(0, 1);
		// DiningLineCall is called directly on the new rice line. It must refuse with a toast and
		// send nothing, so the server still holds only one call.
		activity.DiningLineCall();
		assertEquals("请选择一个已经下单的点菜项！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.getPrintCalls().size());
	}

	@Test
	public void sendsTheOrder() throws Exception {
		// Sending the cart succeeds: the cart is cleared, the home activity is started, and the
		// rice is stored as the third server line, after the two sent ones.
		activity.findViewById(R.id.btnAddBill).performClick();
		assertEquals("\"大厅1\" 餐台下单成功", ShadowToast.getTextOfLatestToast());
		assertNull(app.getShopCartBill());
		assertEquals(DiningHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("米饭", serverLines().getJSONObject(2).getString("ProductName"));
	}

	@Test
	public void sendingWithTheNetworkDownCanBeTriedAgain() throws Exception {
		// With the server stopped, sending fails with the network message. The send button is
		// enabled again so the user can try once more.
		server.stop();
		activity.findViewById(R.id.btnAddBill).performClick();
		assertEquals("网络已断开，请查看Wifi信号是否正常！", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.btnAddBill).isEnabled());
	}

	@Test
	public void reloadsTheBillWhenItChangedOnTheServer() throws Exception {
		// A second copy of the bill gets P02 and is saved. This moves the server's data version
		// past the one the cart holds.
		DiningBill other = service.GetDiningBillByID(billID, true);
		order(other, "P02", 1);
		service.SaveDiningBill(other);

		// The first send is refused as changed by someone else. The activity reloads the bill,
		// shows the whole-bill page with one more entry, for P02, and enables sending again.
		activity.findViewById(R.id.btnAddBill).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("账单已被其他人修改"));
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPagerListView)).getCurrentItem());
		assertTrue(activity.findViewById(R.id.btnAddBill).isEnabled());
		assertEquals(7, list(1).getAdapter().getCount());

		// The second send, now on the reloaded version, goes through. The server holds P01, P05,
		// P02 and the rice, and nothing is stored with an empty BillLineID.
		activity.findViewById(R.id.btnAddBill).performClick();
		assertNull(app.getShopCartBill());
		assertEquals(4, serverLines().length());
		assertFalse(serverLines().toString().contains("\"BillLineID\":\"\""));
	}
}
