/*
 * Tests the home screen of table types and tables after logging in as admin. It reads the pager's
 * private list of page views to reach each page's table grid, and asks the stub server directly
 * for a table's status. It checks how table statuses are drawn and which buttons a selection
 * enables, and how tables are split across pages. It also covers moving a dining bill to another
 * table, how server notices update the screen and the network icon, and the two ways of leaving.
 */
package obmevex.dining.ui.dininghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import obmevex.common.service.notify.NotifyMessage;
import obmevex.common.service.notify.NotifyService;
import obmevex.dining.AppTestBase;
import obmevex.dining.R;
import obmevex.dining.ui.LoginActivity;
import obmevex.stub.DiningServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DiningHomeActivityTest extends AppTestBase {

	private DiningHomeActivity home() {
		login("admin", "123");
		DiningHomeActivity home = Robolectric.buildActivity(DiningHomeActivity.class).setup().get();
		// Runs the work the activity queued on the main looper, so the tables are loaded before
		// the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private GridView page(DiningHomeActivity home, int index) throws Exception {
		// Reads a private field by name, so renaming tablePagerViews breaks these helpers.
		List<View> pages = field(home, "tablePagerViews");
		return (GridView) pages.get(index).findViewById(R.id.gvTable);
	}

	private View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	private JSONObject table(String tableID) throws Exception {
		JSONObject request = new JSONObject().put("ServiceName", "GetTableByTypeID")
				.put("DataValue", new JSONObject().put("TableID", tableID));
		// Filtering by table ID returns a one-element array, and that first entry carries the
		// current status.
		return server.call(request).getJSONArray("DataValue").getJSONObject(0);
	}

	@Test
	public void showsTypesAsTabsAndTablesWithTheirStatus() throws Exception {
		DiningHomeActivity home = home();
		LinearLayout tabs = (LinearLayout) home.findViewById(R.id.llTabletypesTab);
		assertEquals(2, tabs.getChildCount());
		assertEquals("包间", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("[张三]", ((TextView) home.findViewById(R.id.txtUsername)).getText().toString());

		GridView grid = page(home, 0);
		assertEquals(5, grid.getAdapter().getCount());
		// Cells are compared by drawable resource id. Index 0 is waiting, index 2 has the reserve
		// title icon, index 3 is dining with a zero amount, and index 4 shows the advance tag.
		assertEquals(R.drawable.icon_table_wait, resId(((ImageView) cell(grid, 0).findViewById(R.id.imgStatusIcon)).getDrawable()));
		assertEquals(R.drawable.icon_table_title_reserve, resId(((ImageView) cell(grid, 2).findViewById(R.id.imgTitleIcon)).getDrawable()));
		assertEquals(R.drawable.icon_table_dining, resId(((ImageView) cell(grid, 3).findViewById(R.id.imgStatusIcon)).getDrawable()));
		assertEquals("￥0.00", ((TextView) cell(grid, 3).findViewById(R.id.txtInfo1)).getText().toString());
		assertEquals("[暂结]", ((TextView) cell(grid, 4).findViewById(R.id.txtAdvance)).getText().toString());

		// A waiting table enables only opening. A dining table disables opening and enables
		// viewing the bill.
		clickItem(grid, 0);
		assertTrue(home.findViewById(R.id.btnOpenTable).isEnabled());
		assertFalse(home.findViewById(R.id.btnAddDining).isEnabled());
		clickItem(grid, 3);
		assertFalse(home.findViewById(R.id.btnOpenTable).isEnabled());
		assertTrue(home.findViewById(R.id.btnBillView).isEnabled());

		tabs.getChildAt(1).performClick();
		// Choosing the second type tab rebuilds page 0 with that type's tables.
		assertEquals("牡丹厅", ((JSONObject) page(home, 0).getAdapter().getItem(0)).getString("Name"));
	}

	@Test
	public void flingsOverTablesThatFailedToLoad() throws Exception {
		login("admin", "123");
		// Stopping the server after login makes the table load fail, leaving no type tabs.
		// Flinging over the empty pager must still not throw.
		server.stop();
		DiningHomeActivity home = Robolectric.buildActivity(DiningHomeActivity.class).setup().get();
		fling(home, home.findViewById(R.id.viewpagerTable), -400);
		fling(home, home.findViewById(R.id.viewpagerTable), 400);
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.llTabletypesTab)).getChildCount());
	}

	@Test
	public void fillsPagesToThePagerSize() throws Exception {
		JSONObject seed = DiningServer.loadSeed();
		JSONArray tables = seed.getJSONArray("Tables");
		// 100 extra tables of the first type join its five seeded ones, 105 in all.
		for (int i = 0; i < 100; i++)
			tables.put(new JSONObject().put("TableID", "X" + i).put("TableTypeID", "TT1").put("Code", "X" + i)
					.put("Name", "散台" + i).put("Capability", 4));
		useServer(seed);
		DiningHomeActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpagerTable);
		// Tables per page are whole 100 dp columns times whole 80 dp rows. A pager of 320 by 400
		// dp gives 3 × 5 = 15 per page and ceil(105 / 15) = 7 pages, each with one guide dot.
		int perPage = (int) (pager.getWidth() / home.getResources().getDisplayMetrics().density + 0.5f) / 100
				* ((int) (pager.getHeight() / home.getResources().getDisplayMetrics().density + 0.5f) / 80);
		assertEquals(perPage, page(home, 0).getAdapter().getCount());
		assertEquals((int) Math.ceil(105.0 / perPage), pager.getAdapter().getCount());
		assertEquals(pager.getAdapter().getCount(), ((LinearLayout) home.findViewById(R.id.llay_pagerguide)).getChildCount());
	}

	@Test
	public void changesADiningBillToAWaitingTable() throws Exception {
		DiningHomeActivity home = home();
		// Index 3 is the dining table A04, which enables the change-table menu item.
		clickItem(page(home, 0), 3);
		home.findViewById(R.id.btnMore).performClick();
		PopupWindow menu = field(home, "popupWindowMenu");
		assertTrue(menu.getContentView().findViewById(R.id.ll_changetable).isEnabled());
		menu.getContentView().findViewById(R.id.ll_changetable).performClick();

		ChangeTableDialog dialog = (ChangeTableDialog) ShadowDialog.getLatestDialog();
		assertEquals("[大厅4]", ((TextView) dialog.findViewById(R.id.textTableName)).getText().toString());
		dialog.findViewById(R.id.btnOk).performClick();
		// Confirming before picking a target only shows a toast.
		assertEquals("请选择一个需要换台的餐台！", ShadowToast.getTextOfLatestToast());
		GridView waiting = (GridView) dialog.findViewById(R.id.gvTable);
		assertEquals("B01", ((JSONObject) waiting.getAdapter().getItem(3)).getString("TableID"));
		// Index 3 of the dialog's waiting tables is B01.
		clickItem(waiting, 3);
		dialog.findViewById(R.id.btnOk).performClick();

		assertEquals("您已成功的更换餐台到[牡丹厅]", ShadowToast.getTextOfLatestToast());
		// The server now shows A04 waiting and B01 dining, and the home grid is refreshed to
		// match.
		assertEquals("WAITING", table("A04").getString("DiningStatus"));
		assertEquals("DINING", table("B01").getString("DiningStatus"));
		assertEquals("WAITING", ((JSONObject) page(home, 0).getAdapter().getItem(3)).getString("DiningStatus"));
	}

	@Test
	public void noticesReachTheHomeScreen() throws Exception {
		final DiningHomeActivity home = home();
		final ImageView net = (ImageView) home.findViewById(R.id.imageNet);
		assertEquals(R.drawable.icon_online, resId(net.getDrawable()));

		// The table is opened from another site, so it reaches this screen only as a notice.
		JSONObject request = new JSONObject().put("ServiceName", "DiningOpenTable").put("PosSiteID", "S02")
				.put("DataValue", new JSONObject().put("TableID", "A02").put("Persons", 3).put("OperatorID", "U02"));
		server.call(request);
		// Notices arrive on another thread, so the test polls until the message list holds one.
		waitFor(() -> app.getNotifyMessageList().getMessages().size() == 1);
		// The notice also refreshes the grid, showing the second table as dining.
		assertEquals("DINING", ((JSONObject) page(home, 0).getAdapter().getItem(1)).getString("DiningStatus"));

		home.findViewById(R.id.btnMessage).performClick();
		NotifyMessagePicker picker = field(home, "notifyMessagePicker");
		assertTrue(picker.isShowing());
		assertEquals("大厅2开台", ((TextView) picker.getAdapter().getView(0, null, picker.getListViewMessage())
				.findViewById(R.id.txtMessage)).getText().toString());
		clickItem(picker.getListViewMessage(), 0);
		// Clicking a message in the picker marks it viewed.
		assertTrue(((NotifyMessage) picker.getAdapter().getItem(0)).isViewed());

		server.stop();
		// Losing the server turns the network icon to the offline image once the listener notices
		// the drop.
		waitFor(() -> resId(net.getDrawable()) == R.drawable.icon_offline);
	}

	@Test
	public void tappingTheUserNameReturnsToLogin() {
		DiningHomeActivity home = home();
		home.findViewById(R.id.txtUsername).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog returns to the login screen and finishes the home screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAsksThenStopsTheService() {
		login("admin", "123");
		ActivityController<DiningHomeActivity> controller = Robolectric.buildActivity(DiningHomeActivity.class).setup();
		controller.get().onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// Leaving with the back key and destroying the activity stops NotifyService.
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
