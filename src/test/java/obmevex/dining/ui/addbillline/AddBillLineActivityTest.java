/*
 * Exercises the ordering screen opened for a freshly opened table A01 with four guests, reading
 * the product grid through its adapter. Helpers find a product's grid position, add one portion
 * through the quick-add button, and rebuild a tile view to read its labels. The tests cover
 * category tabs and the category picker, searching, and how quick adds land in the application's
 * shopping-cart bill.
 */
package obmevex.dining.ui.addbillline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obmevex.dining.AppTestBase;
import obmevex.dining.R;
import obmevex.dining.service.entity.DiningBillLine;
import obmevex.dining.ui.viewbillline.BillLineEditActivity;
import obmevex.stub.DiningServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddBillLineActivityTest extends AppTestBase {

	private AddBillLineActivity activity;
	private GridView grid;

	@Before
	public void openOrdering() throws Exception {
		login("admin", "123");
		String billID = openTable("A01", 4);
		activity = Robolectric.buildActivity(AddBillLineActivity.class,
				new Intent(app, AddBillLineActivity.class).putExtra("BillID", billID)).setup().get();
		grid = (GridView) activity.findViewById(R.id.gvProduct);
	}

	@Test
	public void flingsOverAMenuWithNoCategories() throws Exception {
		JSONObject seed = DiningServer.loadSeed();
		seed.put("Categories", new JSONArray());
		useServer(seed);
		// Rebuilds the screen against the server whose menu has no categories.
		openOrdering();
		// Flinging both ways over an empty menu must not fail, and no tabs are created.
		fling(activity, grid, -400);
		fling(activity, grid, 400);
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llayCategoryTab)).getChildCount());
	}

	private int position(String productID) throws Exception {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (productID.equals(((JSONObject) grid.getAdapter().getItem(i)).getString("ProductID")))
				return i;
		// Names the missing product, so a failed lookup says which one.
		throw new AssertionError(productID);
	}

	private void addOne(String productID) throws Exception {
		clickItem(grid, position(productID));
		activity.findViewById(R.id.btnAddItemOne).performClick();
	}

	private View tile(String productID) throws Exception {
		// A fresh view from the adapter reflects the current counts without waiting for the grid
		// to redraw.
		return grid.getAdapter().getView(position(productID), null, grid);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private View tab(int index) {
		return ((LinearLayout) activity.findViewById(R.id.llayCategoryTab)).getChildAt(index);
	}

	@Test
	public void ordersByCategoryWithTheCountsAlreadyOrdered() throws Exception {
		assertEquals("点菜:大厅1(4人)", text(activity.getWindow().getDecorView(), R.id.txTitle));
		// There are five tabs; the search tab sits at index 4, which the search test relies on.
		assertEquals(5, ((LinearLayout) activity.findViewById(R.id.llayCategoryTab)).getChildCount());
		assertEquals(4, grid.getAdapter().getCount());
		// P03 is sold out, so its tile cannot be pressed; P02 shows three left.
		assertFalse(tile("P03").findViewById(R.id.rlTableBox).isEnabled());
		assertEquals("[售清]", text(tile("P03"), R.id.txtOutQty));
		assertEquals("[剩3.0]", text(tile("P02"), R.id.txtOutQty));

		addOne("P01");
		addOne("P01");
		assertEquals("2", text(tile("P01"), R.id.textNum));
		// The first tab keeps its ordered-count badge as a view tag. Two adds of P01 show 2 there
		// and on the tile.
		TextView badge = (TextView) tab(0).getTag(R.id.tag_category_tab_diningnum);
		assertEquals("2", badge.getText().toString());

		activity.findViewById(R.id.llayCategoryButton).performClick();
		CategoryPicker picker = field(activity, "mCategoryPicker");
		assertTrue(picker.isShowing());
		GridView categories = (GridView) picker.getContentView().findViewById(R.id.gvCategory);
		assertEquals("2", text(categories.getAdapter().getView(0, null, categories), R.id.textNum));
		// Picking the third category closes the picker and reloads the grid with that category's
		// dishes.
		clickItem(categories, 2);
		assertFalse(picker.isShowing());
		assertEquals("米饭", ((JSONObject) grid.getAdapter().getItem(0)).getString("Name"));
	}

	@Test
	public void searchesDishesByNameOrCode() throws Exception {
		tab(4).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llaySearch).getVisibility());
		EditText search = (EditText) activity.findViewById(R.id.editSearch);
		search.setText("鱼");
		activity.findViewById(R.id.btnSearch).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("水煮鱼", ((JSONObject) grid.getAdapter().getItem(0)).getString("Name"));
		// A code made of initials matches, just as a character from the name does.
		search.setText("gbjd");
		activity.findViewById(R.id.btnSearch).performClick();
		assertEquals("宫保鸡丁", ((JSONObject) grid.getAdapter().getItem(0)).getString("Name"));
		search.setText("没有这道菜");
		activity.findViewById(R.id.btnSearch).performClick();
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void quickAddsOneDish() throws Exception {
		activity.findViewById(R.id.btnAddItemOne).performClick();
		// Pressing the quick-add button with nothing selected only shows a toast.
		assertEquals("请选择一个菜品！", ShadowToast.getTextOfLatestToast());

		addOne("P01");
		addOne("P01");
		// Two adds of the same dish merge into one new line of quantity 2. The 76.00 total means
		// 38 per portion.
		assertEquals(1, app.getShopCartBill().getBilllines().size());
		DiningBillLine line = app.getShopCartBill().getBilllines().get(0);
		assertTrue(line.isNew());
		assertEquals(2, line.getQuantity(), 0);
		assertEquals("2.0份", text(activity.getWindow().getDecorView(), R.id.txtShotcarNum));
		assertTrue(text(activity.getWindow().getDecorView(), R.id.txtAmount).contains("76.00"));

		tab(3).performClick();
		addOne("P07");
		// One press adds four of P07, raising the payable amount by 20 over the 76 already there.
		assertEquals(4, app.getShopCartBill().getBilllines().get(1).getQuantity(), 0);
		assertEquals(20, app.getShopCartBill().getPayableAmount() - 76, 0.001);

		addOne("P08");
		// P08 opens the line editor for that product instead of adding a line, so the cart still
		// holds two lines.
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(BillLineEditActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("P08", editor.getStringExtra("ProductID"));
		assertEquals(2, app.getShopCartBill().getBilllines().size());
	}
}
