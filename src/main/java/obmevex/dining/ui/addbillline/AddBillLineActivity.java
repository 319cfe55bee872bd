/*
 * Lets the user pick dishes for one dining bill from a product grid split into category tabs, with
 * a final synthetic search tab. onCreate resolves the bill, either the application's shop-cart
 * bill or one fetched through the BillID extra and then stored as the shop-cart bill. It then
 * totals the bill, wires the views, builds tabs from the root categories and loads the first
 * category's products. Tab clicks, the drop-down CategoryPicker, horizontal flings over the grid
 * and the search box all end in setSelectTab plus a product load, while mDiningDishSum supplies
 * per-category counts for the tab badges and the grid. Adding a dish either opens
 * BillLineEditActivity or, in AddProductItemOne, appends a line directly and recomputes totals,
 * badges and the header.
 */
package obmevex.dining.ui.addbillline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import obmevex.common.Util;
import obmevex.common.service.ServiceValue;
import obmevex.dining.R;
import obmevex.dining.common.DiningDishSum;
import obmevex.dining.common.ObmevexAppContext;
import obmevex.dining.service.DiningService;
import obmevex.dining.service.entity.DiningBill;
import obmevex.dining.service.entity.DiningBillLine;
import obmevex.dining.ui.dininghome.DiningHomeActivity;
import obmevex.dining.ui.viewbillline.BillLineEditActivity;
import obmevex.dining.ui.viewbillline.BillLineEditActivity.EditStyle;
import obmevex.dining.ui.viewbillline.ViewBillLineActivity;
import obmevex.dining.ui.viewbillline.ViewBillLineActivity.ViewType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据虚拟商品目录选择菜品
 */
public class AddBillLineActivity extends Activity {

	private final static String TAG = "Obmevex.AddBillLineActivity";

	/**
	 * Tab size in dp, converted to pixels through Util.dip2px wherever it is used; unselected tabs
	 * are drawn 4dp shorter than _cateTabHeight.
	 */
	private static final int _cateTabWidth = 76;
	private static final int _cateTabHeight = 46;

	/**
	 * Root categories in server order followed by one synthetic search entry whose CategoryID is
	 * "-1"; a tab's integer tag is an index into this list.
	 */
	ArrayList<JSONObject> categorysJo = null;

	/**
	 * Last product array fetched, by category or by search; a null result from a category fetch
	 * returns before the grid data is replaced, so the grid keeps its previous items.
	 */
	JSONArray productsJo = null;
	/**
	 * Grid cell and JSON item of the current selection; both are reset whenever a new product list
	 * loads, so AddProductItem and AddProductItemOne refuse to act until a product is picked
	 * again.
	 */
	private View selectProductItemView = null;
	private JSONObject selectedProductItemJso = null;
	private DiningDishSum mDiningDishSum = null;

	/**
	 * One tab view per categorysJo entry, built in the same order, so the last element is the
	 * search tab; stays null when the category fetch fails or returns nothing, which the badge and
	 * fling code check for.
	 */
	private ArrayList<RelativeLayout> mTabTextLayouts;
	// 菜单是否创建时第一次调用onStart
	private boolean mIsFirstCreateActivity = true;
	/**
	 * Position in mTabTextLayouts of the highlighted tab, -1 until setSelectTab first matches a
	 * tab; fling navigation steps from it.
	 */
	private int selectTabIndex = -1;

	private LinearLayout llayCategoryButton = null;
	private LinearLayout llaySearch = null;
	private HorizontalScrollView hsvCategoryTab = null;
	private LinearLayout llayCategoryTabs = null;
	private GridView gvProduct = null;
	private Button btnShopcart = null;
	private TextView txtShotcarNum = null;
	private TextView txtAmount = null;
	private TextView txTitle = null;

	private EditText editSearch = null;
	private Button btnAddItem = null;
	private Button btnAddItemOne = null;
	private Button btnAddBill = null;
	private Button btnSearch = null;
	private Button btnBack = null;
	private ImageView imageSearchClear = null;

	private CategoryPicker mCategoryPicker = null;

	/**
	 * Bill being edited; it comes from, or is handed to, ObmevexAppContext as the shop-cart bill.
	 */
	DiningBill mDiningBill = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "onCreate~~~");
		super.onCreate(savedInstanceState);

		mDiningDishSum = new DiningDishSum();

		mIsFirstCreateActivity = true;
		Intent intent = getIntent();
		String billID = intent.getStringExtra("BillID");
		// No BillID means the cart bill held by the application is reused; otherwise the bill is
		// fetched, and a null result is reported as a lost connection and closes the screen.
		if (Util.IsEmpty(billID)) {
			ObmevexAppContext appContext = (ObmevexAppContext) getApplicationContext();
			mDiningBill = appContext.getShopCartBill();
		} else {
			DiningService service = new DiningService();
			mDiningBill = service.GetDiningBillByID(billID, true);
			if (mDiningBill == null) {
				Toast.makeText(AddBillLineActivity.this,
						"网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			} else {
				((ObmevexAppContext) getApplicationContext())
						.setShopCartBill(mDiningBill);
				// Blanking the extra means that if this activity is created again from the same
				// intent, the first branch is taken and the cart bill is reused rather than
				// fetched again.
				getIntent().putExtra("BillID", "");
			}
		}

		// first create calculate DiningBill Dining
		mDiningBill.calculateAmount();
		// Totals are computed before the views are filled because the adapter, tab badges and
		// header all read mDiningDishSum and the bill amounts.
		mDiningDishSum.calculateDining(mDiningBill);

		setContentView(R.layout.addbillline);

		// 初始化部分放在这里
		gridProductGestureDetector = new GestureDetector(
				new GridProductSimpleGestureListener());

		// initViewID creates and sets the grid adapter, so it must run before the adapter is cast
		// below and before initProductTab loads products into it.
		initViewID();
		// 菜品网格获取所选就餐 dining... 及产生互动
		((ProductGridViewAdapter) gvProduct.getAdapter())
				.setDiningDishSum(mDiningDishSum);

		// May finish the activity when categories cannot be loaded; the badge update after it
		// copes because mTabTextLayouts then stays null.
		initProductTab();

		updateTabCategoryDiningNum();

	}

	@Override
	protected void onStart() {
		Log.w(TAG, "onStart~~~");
		// onCreate has already computed the sums, so only later starts, such as returning from the
		// edit or cart screens, recompute them and refresh the grid and badges.
		if (mIsFirstCreateActivity == false) {
			// 页面切换需要重新计算。
			mDiningDishSum.calculateDining(mDiningBill);
			((ProductGridViewAdapter) gvProduct.getAdapter())
					.notifyDataSetChanged();

			updateTabCategoryDiningNum();

		}
		mIsFirstCreateActivity = false;

		// Header text is refreshed on every start, including the first.
		setDiningViewinfo();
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
		super.onDestroy();
	}

	private void initViewID() {
		llayCategoryButton = (LinearLayout) findViewById(R.id.llayCategoryButton);
		llayCategoryTabs = (LinearLayout) findViewById(R.id.llayCategoryTab);
		hsvCategoryTab = (HorizontalScrollView) findViewById(R.id.hsvCategoryTab);
		llaySearch = (LinearLayout) findViewById(R.id.llaySearch);
		gvProduct = (GridView) findViewById(R.id.gvProduct);
		btnShopcart = (Button) findViewById(R.id.btnShopcart);
		txtShotcarNum = (TextView) findViewById(R.id.txtShotcarNum);
		txtAmount = (TextView) findViewById(R.id.txtAmount);
		txTitle = (TextView) findViewById(R.id.txTitle);

		editSearch = (EditText) findViewById(R.id.editSearch);
		btnAddItem = (Button) findViewById(R.id.btnAddItem);
		btnAddItemOne = (Button) findViewById(R.id.btnAddItemOne);
		btnAddBill = (Button) findViewById(R.id.btnAddBill);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		imageSearchClear = (ImageView) findViewById(R.id.imageSearchClear);

		btnAddItem.setOnClickListener(onAddItemClick);
		btnAddItemOne.setOnClickListener(onAddItemOneClick);
		btnAddBill.setOnClickListener(onAddBillClick);
		btnSearch.setOnClickListener(onSearchClick);
		imageSearchClear.setOnClickListener(onSearchClearClick);
		editSearch.setOnEditorActionListener(onSearchActionListener);
		btnShopcart.setOnClickListener(onShopcartClick);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(onBackClickListener);

		btnSearch.requestFocus();

		gvProduct = (GridView) findViewById(R.id.gvProduct);
		gvProduct.setOnItemClickListener(new OnProductItemClickListenerClass());
		gvProduct
				.setOnItemLongClickListener(new OnProductItemLongClickListenerClass());
		// The adapter starts with no items; LoadProductView and LoadProductViewBySearch later
		// replace its data through setDataItems.
		ProductGridViewAdapter gridViewAdapter = new ProductGridViewAdapter(
				this, null);
		gvProduct.setAdapter(gridViewAdapter);

		llayCategoryButton.setOnClickListener(onCategoryClickListener);
	}

	private void setDiningViewinfo() {
		if (mDiningBill != null) {
			// Payable amount formatted as currency for Locale.CHINA, with 元 appended after the
			// formatted value.
			txtAmount.setText(new StringBuilder(NumberFormat.getCurrencyInstance(
					Locale.CHINA).format(
					mDiningBill.getPayableAmount())).append("元")
					.toString());

			txTitle.setText("点菜:"
					+ mDiningBill.getTableName()
					+ "("
					+ mDiningBill.getPersons() + "人)");
			// A zero total quantity shows 空 instead of a count; otherwise the quantity comes from
			// Util.FormatQty followed by 份.
			if (mDiningBill.getTotalQty() == 0) {
				txtShotcarNum.setText("空");
			} else {
				txtShotcarNum.setText(new StringBuilder(Util.FormatQty(mDiningBill.getTotalQty())).append('份')
						.toString());
			}
		}
	}

	private void initProductTab() {
		this.selectProductItemView = null;
		this.selectedProductItemJso = null;
		DiningService service = new DiningService();
		// A null result closes the activity; an empty array builds no tabs and no picker and loads
		// no products.
		JSONArray categorys = service.GetRootCategory();
		if (categorys == null) {
			Toast.makeText(AddBillLineActivity.this,
					"网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		categorysJo = new ArrayList<JSONObject>();
		if (categorys != null && categorys.length() > 0) {
			for (int i = 0; i < categorys.length(); i++) {
				try {
					JSONObject item = (JSONObject) categorys.get(i);
					categorysJo.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The search entry is appended last, so its tab is always the rightmost and the fling
			// code finds it at position size minus one.
			try {
				JSONObject item = new JSONObject();
				item.put("CategoryID", "-1");
				item.put("Code", "");
				item.put("Name", "(搜索)");
				categorysJo.add(item);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			CreateCategoryTabs();

			try {
				String categoryID = categorysJo.get(0).getString("CategoryID");
				LoadProductView(categoryID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Tab 0 matches categorysJo entry 0 because tabs are created in list order.
			setSelectTab(0);

			mCategoryPicker = new CategoryPicker(this, categorysJo);
			mCategoryPicker.setDiningDishSum(mDiningDishSum);
			mCategoryPicker
					.setOnCategorySelectListener(onCategoryPickerSelectListener);
		}
	}

	private RelativeLayout CreateCategoryOneTab(String name) {
		int _tabwidth = Util.dip2px(this, _cateTabWidth);
		int _tabheight = Util.dip2px(this, _cateTabHeight);
		// 第一层 父组件
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.dininghome_tab));

		// 第二层 子组件
		TextView textView = new TextView(this);
		textView.setText(name);
		textView.setTextSize(16);
		textView.setTextColor(this.getResources().getColorStateList(R.color.gray));
		textView.setSingleLine(true);
		textView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
				_tabwidth, _tabheight);
		rlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		relativeLayout.addView(textView, rlayoutParams);
		// The caption and the badge are stored as keyed tags on the tab, so setSelectTab and
		// updateTabCategoryDiningNum reach them without searching the view tree.
		relativeLayout.setTag(R.id.tag_category_tab_caption, textView);

		// tab上显示餐数
		textView = new TextView(this);

		textView.setText("");
		textView.setTextSize(10);
		textView.setTextColor(this.getResources().getColorStateList(
				R.color.taobaored));
		textView.setSingleLine(true);
		textView.setVisibility(View.GONE);
		rlayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The negative top margin lifts the badge 1dp above the tab's top edge; the badge stays
		// hidden until a count is set.
		rlayoutParams.topMargin = Util.dip2px(this, 1) * -1;
		rlayoutParams.rightMargin = 0;

		relativeLayout.addView(textView, rlayoutParams);
		relativeLayout.setTag(R.id.tag_category_tab_diningnum, textView);

		// Unselected tabs are 4dp shorter than _cateTabHeight and sit at the bottom of the strip,
		// e.g. 46dp gives 42dp; setSelectTab makes the selected one fill the full height.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				_tabwidth, _tabheight - Util.dip2px(this, 4));
		linearLayoutParams.gravity = Gravity.BOTTOM;
		linearLayoutParams.leftMargin = Util.dip2px(this, 1);
		linearLayoutParams.rightMargin = Util.dip2px(this, 1);

		relativeLayout.setLayoutParams(linearLayoutParams);

		relativeLayout.setGravity(Gravity.CENTER);
		relativeLayout.setOnClickListener(onTabClick);
		return relativeLayout;

	}

	private void CreateCategoryTabs() {
		this.mTabTextLayouts = new ArrayList<RelativeLayout>();
		for (int i = 0; i < categorysJo.size(); i++) {
			try {
				String name = categorysJo.get(i).getString("Name");
				RelativeLayout rlay = CreateCategoryOneTab(name);

				mTabTextLayouts.add(rlay);
				this.llayCategoryTabs.addView(rlay);
				// The integer tag is -1 for the search tab and the categorysJo index otherwise;
				// click, badge and lookup code all parse it with Integer.parseInt.
				if ("-1".equalsIgnoreCase(categorysJo.get(i)
						.getString("CategoryID"))) {
					rlay.setTag(-1);
				} else
					rlay.setTag(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void LoadProductView(String categoryID) {
		this.selectProductItemView = null;
		this.selectedProductItemJso = null;
		DiningService service = new DiningService();
		// A null result is reported as a lost connection, but unlike in initProductTab the
		// activity stays open.
		productsJo = service.GetProductAllByCategoryID(categoryID);
		if (productsJo == null) {
			Toast.makeText(AddBillLineActivity.this,
					"网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
		if (productsJo != null) {
			for (int i = 0; i < productsJo.length(); i++) {
				try {
					JSONObject jso = productsJo.getJSONObject(i);
					datas.add(jso);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		ProductGridViewAdapter gridViewAdapter = (ProductGridViewAdapter) gvProduct
				.getAdapter();
		gridViewAdapter.setDataItems(datas);

	}

	private void LoadProductViewBySearch(String search) {
		this.selectProductItemView = null;
		this.selectedProductItemJso = null;
		DiningService service = new DiningService();
		// A null search result yields an empty list, so the grid is cleared.
		productsJo = service.GetProductBySerach(search);

		ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
		if (productsJo != null) {
			for (int i = 0; i < productsJo.length(); i++) {
				try {
					JSONObject jso = productsJo.getJSONObject(i);
					datas.add(jso);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		ProductGridViewAdapter gridViewAdapter = (ProductGridViewAdapter) gvProduct
				.getAdapter();
		gridViewAdapter.setDataItems(datas);

	}

	private void updateTabCategoryDiningNum() {
		if (mTabTextLayouts != null && categorysJo != null) {

			for (int i = 0; i < mTabTextLayouts.size(); i++) {
				RelativeLayout rlayView = mTabTextLayouts.get(i);
				
				// The search tab is skipped because it has no category and no badge count.
				int index = Integer.parseInt(rlayView.getTag().toString());
				if(index == -1)
					continue;
				
				String categoryID = categorysJo.get(index).optString(
						"CategoryID");
				TextView textView = (TextView) rlayView
						.getTag(R.id.tag_category_tab_diningnum);
				// Counts are keyed by CategoryID; a missing key or a zero count hides the badge,
				// and a positive count shows it formatted by Util.FormatIntQty.
				Double num = mDiningDishSum.getCategorySumKey().get(categoryID);
				if (num != null && num > 0) {
					textView.setText(Util.FormatIntQty(num));
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			}
		}

	}

	private OnClickListener onTabClick = new OnClickListener() {
		public void onClick(View v) {
			try {
				// The tag holds the categorysJo index, while setSelectTab needs the position among
				// the tab views, so that position is looked up by CategoryID.
				int index = Integer.parseInt(v.getTag().toString());
				if (index != -1) {
					llaySearch.setVisibility(View.GONE);
					String categoryID = categorysJo.get(index).getString(
							"CategoryID");
					int _index = getCategoryTabViewIndex(categoryID);
					setSelectTab(_index);
					LoadProductView(categoryID);
				} else {
					llaySearch.setVisibility(View.VISIBLE);
					int _index = getSearchTabViewIndex();
					setSelectTab(_index);
					String search = editSearch.getText().toString().trim();
					// Selecting the search tab reruns whatever text is currently in the search
					// box.
					LoadProductViewBySearch(search);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private OnClickListener onCategoryClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mCategoryPicker != null) {
				if (getCurrentFocus() != null)
					hideInputMethod();
				// The keyboard is hidden only when some view has focus; the picker's adapter is
				// refreshed so it reflects the current mDiningDishSum.
				mCategoryPicker.showAsDropDown(llayCategoryButton);
				mCategoryPicker.getAdapter().notifyDataSetChanged();
			}
		}
	};

	private OnCategorySelectListener onCategoryPickerSelectListener = new OnCategorySelectListener() {

		@Override
		public void onChanged(JSONObject categoryItem) {
			try {
				String categoryID = categoryItem.getString("CategoryID");
				// Same two branches as onTabClick, but chosen by the picked item's CategoryID
				// rather than by a tab tag.
				if ("-1".equalsIgnoreCase(categoryID)) {
					llaySearch.setVisibility(View.VISIBLE);
					int _index = getSearchTabViewIndex();
					setSelectTab(_index);
					String search = editSearch.getText().toString().trim();
					LoadProductViewBySearch(search);
				} else {
					llaySearch.setVisibility(View.GONE);
					int _index = getCategoryTabViewIndex(categoryID);
					setSelectTab(_index);
					LoadProductView(categoryID);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Highlights the tab at position index and restyles every other one as unselected; an index
	 * matching no tab leaves all tabs unselected and selectTabIndex unchanged.
	 */
	public void setSelectTab(int index) {
		int _tabheight = Util.dip2px(this, _cateTabHeight);
		for (int i = 0; i < mTabTextLayouts.size(); i++) {
			RelativeLayout rlayView = mTabTextLayouts.get(i);
			TextView textView = (TextView) rlayView
					.getTag(R.id.tag_category_tab_caption);

			TextView textViewNum = (TextView) rlayView
					.getTag(R.id.tag_category_tab_diningnum);

			if (index == i) {
				selectTabIndex = index;
				textView.setTextColor(0xFF2FA4FF);
				textViewNum.setTextColor(this.getResources().getColorStateList(
						R.color.taobaored));

				rlayView.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.dininghome_tab_sel));

				LinearLayout.LayoutParams rllp = (LinearLayout.LayoutParams) rlayView
						.getLayoutParams();
				rllp.gravity = Gravity.FILL_VERTICAL;
				rllp.height = LinearLayout.LayoutParams.FILL_PARENT;
				rllp.bottomMargin = 0;

				// Tab widths are taken as equal: the strip's measured width divided by the tab
				// count. With 5 tabs in 500 pixels, tab 3 spans 300 to 400; a scrollX of 350
				// scrolls to 302, and a scrollX of 0 with a 250-pixel viewport scrolls to
				// 400-250+2 = 152. Before first layout the width is 0, so no scroll happens.
				int _tabwidth = llayCategoryTabs.getMeasuredWidth()/ mTabTextLayouts.size();

				int tabright = _tabwidth * (i + 1);
				int tableft = _tabwidth * i;
				if (hsvCategoryTab.getScrollX() > tableft) {
					int _x = tableft + 2;
					hsvCategoryTab.scrollTo(_x, 0);
				} else if (tabright > hsvCategoryTab.getScrollX()
						+ hsvCategoryTab.getWidth()) {
					int _x = tabright - hsvCategoryTab.getWidth() + 2;
					hsvCategoryTab.scrollTo(_x, 0);
				}

			} else {
				textView.setTextColor(this.getResources().getColorStateList(
						R.color.black));
				textViewNum.setTextColor(this.getResources().getColorStateList(
						R.color.darkred));
				rlayView.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.dininghome_tab));

				LinearLayout.LayoutParams rllp = (LinearLayout.LayoutParams) rlayView
						.getLayoutParams();
				rllp.gravity = Gravity.BOTTOM;
				rllp.height = _tabheight - Util.dip2px(this, 4);
				rllp.bottomMargin = 1;
			}
		}
	}
	
	/**
	 * Returns the tab position whose category matches, or -1; the search tab is skipped, so "-1"
	 * is never matched here.
	 */
	private int getCategoryTabViewIndex(String categoryID) {
		
		for (int i = 0; i < mTabTextLayouts.size(); i++) {
			RelativeLayout rlayView = mTabTextLayouts.get(i);
			int index = Integer.parseInt(rlayView.getTag().toString());
			if(index == -1)
				continue;
			
			String id = null;
			try {
				id = categorysJo.get(index).getString("CategoryID");
				if (categoryID.equals(id)) {
					return i;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Position of the tab tagged -1, or -1 when no such tab exists.
	 */
	private int getSearchTabViewIndex() {
		for (int i = 0; i < mTabTextLayouts.size(); i++) {
			RelativeLayout rlayView = mTabTextLayouts.get(i);
			int index = Integer.parseInt(rlayView.getTag().toString());
			
			if(index == -1)
			{
				return i;
			}
		}
		return -1;
	}

	class OnProductItemClickListenerClass implements OnItemClickListener {

		public void onItemClick(AdapterView parent, View view, int position,
				long id) {

			// Only one cell is highlighted at a time: the previous cell's box is cleared before
			// the tapped one is considered.
			if (selectProductItemView != null)
				selectProductItemView.findViewById(R.id.rlTableBox).setSelected(
						false);

			View rlTableBox = view.findViewById(R.id.rlTableBox);
			// Only an enabled cell becomes the selection, with its item read from the adapter at
			// that position.
			boolean enabled = rlTableBox.isEnabled();
			if (enabled) {
				rlTableBox.setSelected(true);
				selectProductItemView = view;
				JSONObject itemJso = (JSONObject) parent
						.getItemAtPosition(position);
				selectedProductItemJso = itemJso;
			}

		}
	}

	class OnProductItemLongClickListenerClass implements
			OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			if (selectProductItemView != null) {
				View rlTableBox = selectProductItemView
						.findViewById(R.id.rlTableBox);
				rlTableBox.setSelected(false);
			}

			View rlTableBox = view.findViewById(R.id.rlTableBox);
			boolean enabled = rlTableBox.isEnabled();
			if (enabled) {
				rlTableBox.setSelected(true);
				selectProductItemView = view;
				JSONObject itemJso = (JSONObject) parent
						.getItemAtPosition(position);
				selectedProductItemJso = itemJso;
				AddProductItem();
				// A long press selects and immediately opens the editor; true stops a click from
				// following, while false on a disabled cell leaves normal handling in place.
				return true;
			}
			return false;
		}
	}

	/**
	 * Created in onCreate before any touch arrives, and fed from dispatchTouchEvent only with
	 * events inside the product grid.
	 */
	private GestureDetector gridProductGestureDetector;

	class GridProductSimpleGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Without categories there are no tabs to move between.
			if (e1 == null || e2 == null || mTabTextLayouts == null) {
				return false;
			}
			// 纵向与横向位移之比不小于0.6时不作为左右滑动处理
			double slope = Math.abs(e1.getY() - e2.getY())
					/ Math.abs(e1.getX() - e2.getX());
			if (!(slope < 0.6)) {
				return false;
			}
			boolean flag = false;
			// 向左按滑
			if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 200) {
				// A left fling needs more than 100 pixels of travel and more than 200 pixels per
				// second. Before the last category it loads the next category; from the last
				// category it moves to the search tab; from the search tab nothing happens.
				if (selectTabIndex < mTabTextLayouts.size() - 2) {
					llaySearch.setVisibility(View.GONE);
					setSelectTab(selectTabIndex + 1);
					try {
						// selectTabIndex has just been updated by setSelectTab, so this reads the
						// newly selected category.
						String categoryID = categorysJo.get(selectTabIndex)
								.getString("CategoryID");
						LoadProductView(categoryID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					flag = true;
				} else if (selectTabIndex == mTabTextLayouts.size()
						- 2) {
					llaySearch.setVisibility(View.VISIBLE);
					int _index = getSearchTabViewIndex();
					setSelectTab(_index);
					String search = editSearch.getText().toString().trim();
					LoadProductViewBySearch(search);
					flag = true;
				} else
					Log.w("GridProductSimpleGestureListener", "Fling left");
				// 向右按滑
			} else if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 200) {
				// A right fling steps back one tab, stopping at the first; from the search tab it
				// lands on the last category.
				if (selectTabIndex > 0) {
					llaySearch.setVisibility(View.GONE);
					setSelectTab(selectTabIndex - 1);
					try {
						String categoryID = categorysJo.get(selectTabIndex)
								.getString("CategoryID");
						LoadProductView(categoryID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					flag = true;
				} else
					Log.w("GridProductSimpleGestureListener", "Fling right");
			}
			return flag;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The grid's position in the window is compared with the event's coordinates to decide
		// whether the event falls inside the grid.
		final int[] location = new int[2];
		gvProduct.getLocationInWindow(location);
		final int x = location[0];
		final int y = location[1];
		// When the detector reports the event handled, as for a fling that changed tabs, the
		// action becomes ACTION_CANCEL so the grid drops the pending item click or press.
		if (ev.getX() > x
				&& ev.getX() < gvProduct.getWidth() + x
				&& ev.getY() > y
				&& ev.getY() < gvProduct.getHeight() + y) {
			// 属于对菜品网格区按左右滑动的处理，不再单个Item处理
			if (gridProductGestureDetector.onTouchEvent(ev))
				ev.setAction(MotionEvent.ACTION_CANCEL);

		}
		// Every event still goes through normal dispatch, whether inside the grid or not.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Uses the search box's window, so no view needs to have focus.
	 */
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editSearch.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private OnClickListener onSearchClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String search = editSearch.getText().toString().trim();
			// Searches with the trimmed text; an empty query is passed to the service as it is.
			LoadProductViewBySearch(search);
			hideInputMethod();
			// The query stays selected so that typing a new one replaces it.
			editSearch.selectAll();
		}
	};

	private OnEditorActionListener onSearchActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Fires on the keyboard's search action or on an Enter key event; returning false
			// leaves the editor's default handling in place.
			if ((actionId == EditorInfo.IME_ACTION_SEARCH)
					|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				onSearchClick.onClick(v);
			}
			return false;
		}
	};

	private OnClickListener onSearchClearClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			editSearch.setText("");
			// Focus is requested first so the box is the target when showSoftInput opens the
			// keyboard.
			editSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 显示软键盘
			imm.showSoftInput(editSearch, 0);
		}
	};

	private OnClickListener onShopcartClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AddBillLineActivity.this,
					ViewBillLineActivity.class);
			// The enum's ordinal is sent, so the receiving screen must map it back using the same
			// ViewType order.
			intent.putExtra("ViewType", ViewType.Shopcart.ordinal());
			startActivity(intent);
		}
	};

	private OnClickListener onAddBillClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent = new Intent(AddBillLineActivity.this,
					ViewBillLineActivity.class);
			intent.putExtra("ViewType", ViewType.Shopcart.ordinal());
			startActivity(intent);
		}
	};

	private OnClickListener onAddItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AddProductItem();
		}
	};

	private OnClickListener onAddItemOneClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AddProductItemOne();
		}
	};

	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The home screen is started explicitly and this one finished, so it does not stay on
			// the back stack.
			Intent intent = new Intent(AddBillLineActivity.this,
					DiningHomeActivity.class);
			startActivity(intent);
			finish();
		}
	};

	private void AddProductItem() {
		// Needs a selected product; the editor receives EditStyle.Add and the ProductID in a
		// bundle.
		if (selectedProductItemJso == null) {
			Toast.makeText(this, "请选择一个菜品！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, BillLineEditActivity.class);
			try {
				String productID = selectedProductItemJso.getString("ProductID");
				Bundle bundle = new Bundle();
				bundle.putSerializable("EditStyle", EditStyle.Add);
				bundle.putString("ProductID", productID);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void AddProductItemOne() {
		if (selectedProductItemJso == null) {
			Toast.makeText(this, "请选择一个菜品！", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Package and current-price products are routed through the full editor instead of
				// being added in one step.
				if (selectedProductItemJso.optBoolean("IsPackage")
						|| selectedProductItemJso.optBoolean("IsCurrentPrice")) {
					AddProductItem();
				} else {

					String productID = selectedProductItemJso
							.getString("ProductID");
					// The service builds the line for the product; on failure its message is shown
					// and the bill is left unchanged.
					ServiceValue serviceValue = new DiningService()
							.GetAddDiningBillLine(productID);
					if (!serviceValue.Success) {
						Toast.makeText(this, serviceValue.ErrMessage,
								Toast.LENGTH_LONG).show();
					} else {
						DiningBillLine billLine = (DiningBillLine) serviceValue.Value;
						// 标识新点的菜更新就餐菜信息
						billLine.setNew(true);
						// For a product whose ProductProp is CWF, the quantity becomes the bill's
						// person count and the amount is recomputed as price × quantity ×
						// discount/10, e.g. price 5, 4 persons and discount 10 give 20.
						if ("CWF".equalsIgnoreCase(selectedProductItemJso
								.optString("ProductProp"))) {
							// CWF and get Persons from mDiningBill.
							billLine.setQuantity(mDiningBill.getPersons());
							billLine.setAmount(billLine.getPrice()
									* billLine.getQuantity()
									* (billLine.getDiscount() / 10));
						}
						// Order matters: the line is merged into the bill, then the bill totals
						// and the per-category sums are recomputed, and only then are the grid,
						// badges and header redrawn from them.
						mDiningBill.AddBilllineAutoMerge(billLine);
						mDiningBill.calculateAmount();
						mDiningDishSum.calculateDining(mDiningBill);
						((ProductGridViewAdapter) gvProduct.getAdapter())
								.notifyDataSetChanged();
						updateTabCategoryDiningNum();
						setDiningViewinfo();
						final Toast toast = Toast.makeText(this, "你新点了菜品\""
								+ selectedProductItemJso.getString("Name") + "\"", Toast.LENGTH_SHORT);
						toast.show();
				        // The Handler posts to the main thread's looper, cutting the short toast
				        // off after 800 ms.
				        Handler handler = new Handler();
				        //添加指定时间执行程序
				        handler.postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	toast.cancel();
				            }
				        }, 800);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Null when nothing is selected, or after a new product list has loaded.
	 */
	public JSONObject getSelectedGridItem() {
		return selectedProductItemJso;
	}

}
