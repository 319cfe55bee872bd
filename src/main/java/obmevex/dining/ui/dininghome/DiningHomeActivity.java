/*
 * Runs the main dining-floor screen. Table types from DiningTableService become a row of tabs, and
 * the tables of the selected type are split into pages of ctableNumPerPage, each page a GridView
 * inside the ViewPager with a dot indicator. Tapping a table stores its JSON in
 * selectedTableItemJso and enables open-table, add-dishes or view-bill actions according to its
 * DiningStatus; these start other activities with TableID or BillID extras. The activity binds
 * NotifyService and registers NotifyReceiver; each broadcast updates the network icon, plays
 * sounds, and refreshes one table in place or rebuilds the pages. setSelectTab must run before
 * CreateTablePagerView(selectTableTypeID), because the first call sets the ID the second one
 * reads.
 */
package obmevex.dining.ui.dininghome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import obmevex.common.Util;
import obmevex.common.service.notify.NotifyMessage;
import obmevex.common.service.notify.NotifyService;
import obmevex.dining.R;
import obmevex.dining.common.ObmevexAppContext;
import obmevex.dining.service.DiningService;
import obmevex.dining.service.DiningTableService;
import obmevex.dining.service.entity.DiningBill;
import obmevex.dining.service.notify.NotifyConst;
import obmevex.dining.ui.AudioPlay;
import obmevex.dining.ui.LoginActivity;
import obmevex.dining.ui.addbillline.AddBillLineActivity;
import obmevex.dining.ui.opentable.OpenTableActivity;
import obmevex.dining.ui.viewbillline.ViewBillLineActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiningHomeActivity extends Activity {
	private static final String TAG = "Obmevex.DiningHomeActivity";
	/**
	 * Only the back-press confirmation sets this to true; onDestroy then stops NotifyService and
	 * ends the process. The switch-user and lost-login paths set it to false, so the service keeps
	 * running across them.
	 */
	private boolean isExitApp = false;

	/**
	 * Tables per page, starting at 12 and replaced by the layout-derived value in
	 * CalculatePageTableCapacity. Because it is static, the value is shared by every instance and
	 * survives recreation of the activity.
	 */
	static int ctableNumPerPage = 12;
	/**
	 * Each element carries "TableTypeID" and "Name"; its index equals the tab TextView's id and
	 * its position in tabTextViews.
	 */
	JSONArray tableTypesJo = null;
	/**
	 * Tables of the current type in page order, so table p sits on page p / ctableNumPerPage. The
	 * grid adapters hold these same JSONObject instances, which lets in-place edits show after
	 * notifyDataSetChanged.
	 */
	JSONArray mTablesJsoa = null;
	/**
	 * Updated by onPageSelected only while a dot array exists; onStart uses it to return to the
	 * same page.
	 */
	private int currentViewPageIndex = 0;
	private GestureDetector viewPagerGestureDetector;
	private ViewPager viewpagerTable;
	/**
	 * One inflated dininghome_tableview per page; the list is replaced on every rebuild.
	 */
	private ArrayList<View> tablePagerViews = new ArrayList<View>();
	/**
	 * One slot per page, but filled only when there are two or more pages.
	 */
	private ImageView[] imgViewsGuide;
	/**
	 * The grid cell whose rlTableBox is marked selected, and its JSON below it; both are cleared
	 * whenever the pages are rebuilt.
	 */
	private View selectTableItemView = null;
	private JSONObject selectedTableItemJso = null;

	HorizontalScrollView hsvTabletypesTab = null;
	LinearLayout llTabletypesTabs = null;
	private ArrayList<TextView> tabTextViews = new ArrayList<TextView>();
	/**
	 * Always set together in setSelectTab; the index also drives the fling-to-next-type limits.
	 */
	private String selectTableTypeID = "";
	private int selectTableTypeIndex = 0;
	/**
	 * Tab size in dp, converted to px with Util.dip2px when the tabs are built or restyled.
	 */
	private static final int _tabWidth = 76;
	private static final int _tabHeight = 46;

	/**
	 * Views of the more-menu's change-table item, assigned the first time the popup is built.
	 */
	private LinearLayout ll_btnChangetable = null;
	private TextView tv_btnchangetable = null;
	private ImageView img_btnchangetable = null;
	private LinearLayout laybtnOpenTable = null;
	private LinearLayout laybtnAddDining = null;
	private LinearLayout laybtnBillView = null;
	private ImageButton btnOpenTable = null;
	private ImageButton btnAddDining = null;
	private ImageButton btnBillView = null;
	private ImageButton btnMore = null;

	private ImageView imageNet = null;
	private TextView txtAppName = null;
	private TextView txtOpenTable = null;
	private TextView txtAddDining = null;
	private TextView txtBillView = null;

	private TextView txtUsername = null;

	private Button btnMessage = null;

	private LinearLayout laybtnExit = null;

	private AudioPlay audioPlay = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "onCreate~~~");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dininghome);

		// Used by dispatchTouchEvent to spot horizontal flings over the pager that should switch
		// table type.
		viewPagerGestureDetector = new GestureDetector(new ViewPagerSimpleGestureListener());
		currentViewPageIndex = 0;
		audioPlay = new AudioPlay();

		// Views must be looked up before the tabs are created, because CreateTableTypesTab adds to
		// llTabletypesTabs. The table pages are not built here; onStart builds them.
		initViewID();
		// 获取global中tabletypes
		createTableTypes();

		ObmevexAppContext appContext = (ObmevexAppContext) getApplicationContext();
		// With no operator name, the screen sends the user back to LoginActivity. isExitApp stays
		// false, so onDestroy leaves NotifyService running.
		if (Util.IsEmpty(appContext.getUserName())) {
			Toast.makeText(this, "程序异常，操作员信息丢失，请重新登录软件！", Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			isExitApp = false;
			finish();
		}

		// 计算获取缺省的table容量
		CalculatePageTableCapacity();

		//定义通知窗口
		notifyMessagePicker = new NotifyMessagePicker(this);
		// The dismiss listener puts the mail button back to its gray selector after the highlight
		// that a dining notification set.
		notifyMessagePicker.setOnDismissListener(onNotifyMessagePickerDismissListener);

		//绑定NotifyService
		BindNotifyService();

		// 创建接收通知的广播
		notifyReceiver = new NotifyReceiver(this);
		// Broadcasts from NotifyService reach NotifyReceiver only while registered; onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(NotifyService.BroadcastAction);
		registerReceiver(notifyReceiver, filter);
		notifyReceiver.HomeActivity = this;
	}

	/**
	 * Looks up the views and wires the listeners. Each action has an ImageButton and an enclosing
	 * layout with the same listener, so either one triggers it. All three actions start disabled
	 * with light-grey labels until a table is selected. laybtnExit opens the more menu rather than
	 * exiting.
	 */
	private void initViewID() {

		laybtnOpenTable = (LinearLayout) this.findViewById(R.id.laybtnOpenTable);
		laybtnAddDining = (LinearLayout) this.findViewById(R.id.laybtnAddDining);
		laybtnBillView = (LinearLayout) this.findViewById(R.id.laybtnBillView);

		btnOpenTable = (ImageButton) this.findViewById(R.id.btnOpenTable);
		btnAddDining = (ImageButton) this.findViewById(R.id.btnAddDining);
		btnBillView = (ImageButton) this.findViewById(R.id.btnBillView);
		btnMore = (ImageButton) this.findViewById(R.id.btnMore);

		imageNet = (ImageView) this.findViewById(R.id.imageNet);

		txtAppName = (TextView) this.findViewById(R.id.txtAppName);
		txtOpenTable = (TextView) this.findViewById(R.id.txtOpenTable);
		txtAddDining = (TextView) this.findViewById(R.id.txtAddDining);
		txtBillView = (TextView) this.findViewById(R.id.txtBillView);

		laybtnExit = (LinearLayout) this.findViewById(R.id.laybtnExit);

		hsvTabletypesTab = (HorizontalScrollView) this.findViewById(R.id.hsvTabletypesTab);
		llTabletypesTabs = (LinearLayout) this.findViewById(R.id.llTabletypesTab);

		btnMessage = (Button) this.findViewById(R.id.btnMessage);
		viewpagerTable = (ViewPager) this.findViewById(R.id.viewpagerTable);
		viewpagerTable.setOnPageChangeListener(onPageChangeListener);

		laybtnOpenTable.setOnClickListener(onOpenTableClick);
		laybtnAddDining.setOnClickListener(onAddDiningClick);
		laybtnBillView.setOnClickListener(onBillViewClick);
		laybtnExit.setOnClickListener(onMoreClick);

		btnOpenTable.setOnClickListener(onOpenTableClick);
		btnAddDining.setOnClickListener(onAddDiningClick);
		btnBillView.setOnClickListener(onBillViewClick);
		btnOpenTable.setEnabled(false);
		btnAddDining.setEnabled(false);
		btnBillView.setEnabled(false);
		laybtnOpenTable.setEnabled(false);
		laybtnAddDining.setEnabled(false);
		laybtnBillView.setEnabled(false);

		txtOpenTable.setTextColor(this.getResources().getColorStateList(R.color.lightgrey));
		txtAddDining.setTextColor(this.getResources().getColorStateList(R.color.lightgrey));
		txtBillView.setTextColor(this.getResources().getColorStateList(R.color.lightgrey));

		btnMore.setOnClickListener(onMoreClick);
		btnMessage.setOnClickListener(onNotifyMessageClickListener);

		txtUsername = (TextView) this.findViewById(R.id.txtUsername);
		ObmevexAppContext appContext = (ObmevexAppContext) getApplicationContext();
		// The operator name is shown in square brackets; tapping it offers a switch to another
		// operator.
		txtUsername.setText("[" + appContext.getUserName() + "]");
		txtUsername.setOnClickListener(onUsernameClick);
	}

	/**
	 * Clears any selection and fetches the type list. Tabs are built only for a non-empty result,
	 * so a null or empty list leaves the strip blank, and onStart and the layout callback then
	 * skip building pages.
	 */
	private void createTableTypes() {
		selectTableItemView = null;
		selectedTableItemJso = null;
		DiningTableService service = new DiningTableService();
		tableTypesJo = service.getTableTypes();
		if (tableTypesJo != null) {
			if (tableTypesJo.length() > 0) {
				CreateTableTypesTab();
			}
		}
	}

	@Override
	protected void onStart() {
		// Rebuilds the pages from the service every time the activity becomes visible, so statuses
		// changed in the activities it started show on return.
		Log.w(TAG, "onStart~~~");
		super.onStart();
		if (tableTypesJo != null) {
			if (tableTypesJo.length() > 0) {
				try {
					// getJSONObject throws JSONException for an out-of-range index; the catch then
					// leaves the previous pages in place.
					String typeID = tableTypesJo.getJSONObject(selectTableTypeIndex).getString("TableTypeID");
					CreateTablePagerView(typeID);
					setSelectTab(selectTableTypeIndex);
					// 恢复之前显示的页
					if (tablePagerViews != null
							&& this.currentViewPageIndex >= 0
							&& this.currentViewPageIndex < tablePagerViews.size()) {
						this.viewpagerTable
								.setCurrentItem(this.currentViewPageIndex);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onStop() {
		Log.w(TAG, "onStop~~~");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.w(TAG, "onDestroy~~~");
		// The service is unbound and the receiver removed before super.onDestroy so neither keeps
		// a reference to this activity.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}

		unregisterReceiver(notifyReceiver);

		super.onDestroy();
		if (isExitApp) {

			// Stopping the service and then calling System.exit after a 100 ms post on the main
			// looper lets pending work run before the process ends.
			Intent service = new Intent(this, NotifyService.class);
			stopService(service);
			// 让Thread先处理，100毫秒后再杀死程序。
			new Handler().postDelayed(new Runnable() {
				public void run() {
					System.exit(0);
				}
			}, 100);

		}
	}

	/**
	 * Returns null when nothing is selected, including right after any rebuild of the pages.
	 */
	public JSONObject getSelectedGridItem() {
		return this.selectedTableItemJso;
	}

	// 动态Layout，然后得到维度
	private void CalculatePageTableCapacity() {
		// The pager has no size until its first layout, so a global-layout listener reads the size
		// then. The listener removes itself at once, so it runs a single time.
		ViewTreeObserver vto2 = viewpagerTable.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				viewpagerTable.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				System.out.println("\n\n" + viewpagerTable.getHeight() + "," + viewpagerTable.getWidth() + System.currentTimeMillis());
				int pagerH = viewpagerTable.getHeight();
				int pagerW = viewpagerTable.getWidth();
				// The size is converted to dp and divided by a 100 dp column width and an 80 dp
				// row height. For example, if Util.px2dip gives a width of 480 and a height of
				// 400, colNumber is 4 and rowNumber is 5, giving 20 tables per page.
				pagerH = Util.px2dip(DiningHomeActivity.this, pagerH);
				// 每列宽100dp，获得每页的列数
				int colNumber = (Util.px2dip(DiningHomeActivity.this, pagerW)) / 100;
				// 每行高80dp，获得每页的行数
				int rowNumber = pagerH / 80;
				// 获得缺省的每页显示的table容量
				int tableNumPerPage = colNumber * rowNumber;
				// 为了触发diningHome的重画而修改ctableNumPerPage的数据
				if (ctableNumPerPage != tableNumPerPage) {
					ctableNumPerPage = tableNumPerPage;
					// 重新画出tablepage中的数据
					if (tableTypesJo != null) {
						if (tableTypesJo.length() > 0) {
							try {
								String typeID = tableTypesJo.getJSONObject(
										selectTableTypeIndex).getString(
										"TableTypeID");
								CreateTablePagerView(typeID);
								setSelectTab(selectTableTypeIndex);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Adds one TextView per table type to the strip without clearing it first, so it runs only
	 * from onCreate. Each tab is 4 dp shorter than _tabHeight and bottom-aligned; setSelectTab
	 * lets the selected tab fill the full height so it stands taller.
	 */
	private void CreateTableTypesTab() {
		tabTextViews = new ArrayList<TextView>();
		int width = Util.dip2px(this, _tabWidth);
		int height = Util.dip2px(this, _tabHeight);
		for (int i = 0; i < tableTypesJo.length(); i++) {
			TextView textView = new TextView(this);
			try {
				textView.setText(((JSONObject) tableTypesJo.get(i)).getString("Name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			textView.setTextSize(16);
			textView.setTextColor(this.getResources().getColorStateList(R.color.gray));
			textView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.dininghome_tab));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width, height - Util.dip2px(this, 4));
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.leftMargin = Util.dip2px(this, 1);
			layoutParams.rightMargin = Util.dip2px(this, 1);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			// The id is the type's index in tableTypesJo; onTabClick reads it back with getId.
			textView.setId(i);
			textView.setOnClickListener(onTabClick);
			this.tabTextViews.add(textView);
			this.llTabletypesTabs.addView(textView);
		}
	}

	/**
	 * Fetches the tables of typeID (an empty second argument means the whole type;
	 * ProcessDiningNotifyUpdateTable passes a table ID to fetch one). The page count is the
	 * ceiling of tables divided by ctableNumPerPage. For example, 30 tables at 12 per page give 3
	 * pages holding 0 to 11, 12 to 23 and 24 to 29. An empty array gives an empty pager with no
	 * dots. A null result shows a network toast and keeps the old pages and selection.
	 */
	private void CreateTablePagerView(String typeID) {
		System.out.println("CreateTablePagerView:CreateTablePagerView" + System.currentTimeMillis());
		DiningTableService service = new DiningTableService();
		this.mTablesJsoa = service.getTableByTypeID(typeID, "");
		if (this.mTablesJsoa != null) {
			LayoutInflater inflater = getLayoutInflater();
			tablePagerViews = new ArrayList<View>();
			int pagerCount = (int) Math.ceil((double) mTablesJsoa.length()	/ ctableNumPerPage);
			for (int i = 0; i < pagerCount; i++) {
				View view = inflater.inflate(R.layout.dininghome_tableview,	null);
				GridView gvTable = (GridView) view.findViewById(R.id.gvTable);
				// 更改gridview的item点击事件
				gvTable.setOnItemClickListener(new onTableItemClickListenerClass());
				// 增加gridview的item长按事件并且需要实现点击事件
				gvTable.setOnItemLongClickListener(new onTableItemLongClickListenerClass());
				// tablesJoa中取得一页的jso
				ArrayList<JSONObject> tablesOnePage = new ArrayList<JSONObject>();
				// j runs from the first index of page i and stops at the next page's start or at
				// the end of the array, so the last page may be partly filled.
				for (int j = i * ctableNumPerPage; (j < ((i + 1) * ctableNumPerPage)&& j < mTablesJsoa.length()); j++) {
					JSONObject jso = null;
					try {
						// If the read fails, a null entry is still added, which keeps positions
						// aligned with mTablesJsoa.
						jso = mTablesJsoa.getJSONObject(j);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					tablesOnePage.add(jso);
				}

				TableGridViewAdapter adapter = new TableGridViewAdapter(this,tablesOnePage);
				gvTable.setAdapter(adapter);
				tablePagerViews.add(view);
			}
			// A new adapter replaces the old one, so all previous grid views and item views are
			// dropped.
			TablePagerAdapter adapter = new TablePagerAdapter(tablePagerViews);
			this.viewpagerTable.setAdapter(adapter);
			createPagerGuide();
			//缺省显示第一页
			if (tablePagerViews.size()>0) {
				this.viewpagerTable.setCurrentItem(0);
			}
			// The selected item view belongs to the discarded pages, so the selection is cleared
			// and all three actions go back to disabled and grey.
			this.selectedTableItemJso = null;
			this.selectTableItemView = null;
			btnOpenTable.setEnabled(false);
			btnAddDining.setEnabled(false);
			btnBillView.setEnabled(false);
			laybtnOpenTable.setEnabled(false);
			laybtnAddDining.setEnabled(false);
			laybtnBillView.setEnabled(false);
			
			txtOpenTable.setTextColor(this.getResources().getColorStateList(R.color.lightgrey));
			txtAddDining.setTextColor(this.getResources().getColorStateList(R.color.lightgrey));
			txtBillView.setTextColor(this.getResources().getColorStateList(R.color.lightgrey));
			
		} else {
			Toast.makeText(this, "网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Records the type ID and index, then restyles every tab. If reading index i fails, the old ID
	 * and index remain, but tab i is still styled as selected. tabTextViews is expected to hold
	 * one view per entry of tableTypesJo.
	 */
	public void setSelectTab(int i) {
		try {
			this.selectTableTypeID = tableTypesJo.getJSONObject(i).getString("TableTypeID");
			this.selectTableTypeIndex = i;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int height = Util.dip2px(this, _tabHeight);
		for (int j = 0; j < tableTypesJo.length(); j++) {
			TextView view = tabTextViews.get(j);
			if (i == j) {
				// The selected tab gets blue text and the selected background, and fills the
				// strip's height with no bottom margin.
				view.setTextColor(0xFF2FA4FF);
				view.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.dininghome_tab_sel));
				((LinearLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.FILL_VERTICAL;
				((LinearLayout.LayoutParams) view.getLayoutParams()).height = LinearLayout.LayoutParams.FILL_PARENT;
				((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin = 0;
				// The tab position is estimated as an equal share of the strip's measured width.
				// For example, a 780 px strip with 10 tabs gives 78 px each, so tab 5 spans 390 to
				// 468. If scrollX is 400, the strip scrolls to 392. If the view is 300 px wide at
				// scrollX 100, then 468 is greater than 400, and it scrolls to 468 - 300 + 2 =
				// 170.
				int tabWidth = this.llTabletypesTabs.getMeasuredWidth()
						/ tabTextViews.size();
				int tabOffsetRight = tabWidth * (j + 1);
				int tabOffsetLeft = tabWidth * j;
				if (this.hsvTabletypesTab.getScrollX() > tabOffsetLeft) {
					this.hsvTabletypesTab.scrollTo(tabOffsetLeft + 2, 0);
				} else if (tabOffsetRight > (this.hsvTabletypesTab.getScrollX() + this.hsvTabletypesTab
						.getWidth())) {
					this.hsvTabletypesTab.scrollTo(tabOffsetRight
							- this.hsvTabletypesTab.getWidth() + 2, 0);
				}
			} else {
				// Unselected tabs return to the layout CreateTableTypesTab gave them: black text,
				// bottom gravity, 4 dp shorter, and a 1 px bottom margin.
				view.setTextColor(this.getResources().getColorStateList(
						R.color.black));
				view
						.setBackgroundDrawable(this.getResources().getDrawable(
								R.drawable.dininghome_tab));
				((LinearLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.BOTTOM;
				((LinearLayout.LayoutParams) view.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
				view.setHeight(height - Util.dip2px(this, 4));
				((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin = 1;
			}

		}
	}

	/**
	 * 绘制页面指示器
	 */
	private void createPagerGuide() {
		// Clears the old dots and sizes the array to the page count. Dots are added only for two
		// or more pages, each 12 dp with 2 dp side margins; the first dot starts black because the
		// pager has just gone to page 0.
		LinearLayout llayPagerguide = (LinearLayout) this
				.findViewById(R.id.llay_pagerguide);
		llayPagerguide.removeAllViewsInLayout();
		
		imgViewsGuide = new ImageView[tablePagerViews.size()];
		if (tablePagerViews.size() >= 2) {
			for (int i = 0; i < tablePagerViews.size(); i++) {
				ImageView imageView = new ImageView(this);
				int mWidth = Util.dip2px(this, 12);
				int mMargin = Util.dip2px(this, 2);
				// 创建一个宽高均为12dp 的布局
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						mWidth, mWidth);
				layoutParams.leftMargin = mMargin;
				layoutParams.rightMargin = mMargin;
				imageView.setLayoutParams(layoutParams);
				imgViewsGuide[i] = imageView;
				if (i == 0) {
					imgViewsGuide[i]
							.setBackgroundResource(R.drawable.icon_guide_dot_black);
				} else {
					imgViewsGuide[i]
							.setBackgroundResource(R.drawable.icon_guide_dot_white);
				}
	
				llayPagerguide.addView(imageView);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 解决上下滚动事件和Fling事件冲突
		int[] location = new int[2];
		// Touch coordinates here are relative to the window, so they are compared with the pager's
		// window location. Only touches inside the pager reach the gesture detector.
		viewpagerTable.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		if ((ev.getX() > x && ev.getX() < (viewpagerTable.getWidth() + x)
				&& ev.getY() > y && ev.getY() < (viewpagerTable.getHeight() + y))) {
			if (viewPagerGestureDetector.onTouchEvent(ev)) {
				// When onFling has switched the table type, the event becomes ACTION_CANCEL, so
				// the pager and grid do not also act on it as a swipe or a tap.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Confirming sets isExitApp before finish, so onDestroy stops the service and ends the
		// process. The menu's exit item also comes through here.
		new AlertDialog.Builder(this).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isExitApp = true;
						finish();
					}
				}).setNegativeButton("取消",null).show();
	}
	
	
	// //绑定NotifyService----------------------------------------------

			private NotifyService notifyService = null;
			private Intent serviceIntent = null;

			private void BindNotifyService() {
				serviceIntent = new Intent(this, NotifyService.class);
				// BIND_AUTO_CREATE creates NotifyService if it is not running yet.
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}

			private ServiceConnection serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName componentName) {
					notifyService = null;
				}

				@Override
				public void onServiceConnected(ComponentName componentName,	IBinder iBinder) {
					NotifyService.NotifyBinder notifyBinder = (NotifyService.NotifyBinder) iBinder;
					notifyService = notifyBinder.getService();
					// 通知Service启动
					if (!notifyService.getIsRunning()) {
						notifyService.startListener();
					}
				}
			};

			/**
			 * Linear search of the loaded tables for a matching "TableID". Returns -1 when no list
			 * is loaded or no entry matches; entries that fail to parse are skipped.
			 */
			private int getTableIndex(String TableID) {
				if (mTablesJsoa == null) {
					return -1;
				}
				for (int i = 0; i < mTablesJsoa.length(); i++) {
					try {
						if (TableID.equals(mTablesJsoa.getJSONObject(i).getString("TableID"))) {
							return i;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return -1;
			}

			//消息窗口
			private NotifyMessagePicker notifyMessagePicker = null;
			
			/**
			 * Network notifications swap the icon, recolour the app name and play a sound. The
			 * four dining-related types, the same set NotifyReceiver stores, go to
			 * ProcessDiningNotifyMessage; other types are ignored.
			 */
			private void ProcessNotifyMessage(NotifyMessage notifyMessage) {
				switch (notifyMessage.getNotifyType()) {
				// 上线
				case NotifyConst.Notify_NetOnline:
					this.imageNet.setImageResource(R.drawable.icon_online);
					this.txtAppName.setTextColor(this.getResources().getColorStateList(R.color.white));
					audioPlay.playSound(this, R.raw.online);
					break;
				// 离线
				case NotifyConst.Notify_NetOffline:
					this.imageNet.setImageResource(R.drawable.icon_offline);
					this.txtAppName.setTextColor(this.getResources().getColorStateList(R.color.midgrey));
					audioPlay.playSound(this, R.raw.offline);
					break;
				// 餐台相关通知
				case NotifyConst.Notify_OpenTable:
				case NotifyConst.Notify_AddBill:
				case 6:
				case NotifyConst.Notify_CheckBill:
					ProcessDiningNotifyMessage(notifyMessage);
					break;
				default:
					break;
				}
				
			}

			
			/**
			 * The notify sound plays only when the message's PosSiteID differs from this device's.
			 * Value.TableID is required: if it is missing, getString throws, so no table is
			 * refreshed and the button does not animate. TableTypeID is optional, and optString
			 * gives an empty string when it is absent.
			 */
			private void ProcessDiningNotifyMessage(NotifyMessage notifyMessage) {
				ObmevexAppContext appContext = ObmevexAppContext.getCurrentContext();
				try {
					//非本机广播，只是用于声音提示和面板提示
					if(!appContext.getPosSiteID().equals(notifyMessage.getPosSiteID())) {
						audioPlay.playSound(this, R.raw.notify);
					}
					
					JSONObject notifyJson = new JSONObject(notifyMessage.getNotifyJss());
					String tableID = notifyJson.getJSONObject("Value").getString("TableID");
					//更新tableid
					String tableTypeID = notifyJson.getJSONObject("Value").optString("TableTypeID");
					ProcessDiningNotifyUpdateTable(tableID, tableTypeID);
					//如果是并台需要处理第二个ID
					if(notifyMessage.getNotifyType()==6) {
						String tableID1 = notifyJson.getJSONObject("Value").getString("TableID1");
						//更新tableid.
						ProcessDiningNotifyUpdateTable(tableID1,"");
					}
					
					
					// The highlighted mail button stays until the message picker is dismissed.
					btnMessage.setBackgroundResource(R.drawable.button_mail_selector);
					//这个旋转动画要放在xml中比较合适因为是在外部旋转。
					RotateAnimation rotateAnimation = new RotateAnimation(-10,10,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(100);
					rotateAnimation.setRepeatCount(20);
					rotateAnimation.setRepeatMode(Animation.REVERSE);
					btnMessage.startAnimation(rotateAnimation);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			/**
			 * Acts only when the table is in the list now loaded. A non-empty type ID triggers a
			 * full rebuild, which clears the selection and returns to page 0. Otherwise the single
			 * table is fetched again, and its listed fields are copied into the existing
			 * JSONObject that the grid adapter shares.
			 */
			private void ProcessDiningNotifyUpdateTable(String tableID,String TableTypeID) {
				//判断此桌台是否该台号
				int tablePosition = getTableIndex(tableID);
				if (tablePosition >= 0) {
					//有指定tabletypeid，则重新刷新
					if (!Util.IsEmpty(TableTypeID)) {
						CreateTablePagerView(TableTypeID);
					} 
					//没有则查询该桌台并更新信息
					else {
						try {
							DiningTableService service = new DiningTableService();
							JSONArray tablesjsa = service.getTableByTypeID(this.selectTableTypeID,tableID);
							if(tablesjsa != null && tablesjsa.length()>0){
								//原始table
								JSONObject tableJson =	this.mTablesJsoa.getJSONObject(tablePosition);
								//取出newtable
								JSONObject newTableJson = tablesjsa.getJSONObject(0);
								//更新
								tableJson.put("Code", newTableJson.opt("Code"));
								tableJson.put("Name", newTableJson.opt("Name"));
								tableJson.put("ReserveStatus", newTableJson.opt("ReserveStatus"));
								tableJson.put("DiningStatus", newTableJson.opt("DiningStatus"));
								tableJson.put("Info", newTableJson.opt("Info"));
								tableJson.put("Info1", newTableJson.opt("Info1"));
								tableJson.put("BillID", newTableJson.opt("BillID"));
								tableJson.put("IsAdvCheckout", newTableJson.opt("IsAdvCheckout"));
								tableJson.put("IsAdvance", newTableJson.opt("IsAdvance"));
								//获取所在页
								int pageIndex = (int)Math.ceil((double) (tablePosition+1) / ctableNumPerPage);
								View view = this.tablePagerViews.get(pageIndex-1);
								GridView gvTable = (GridView) view.findViewById(R.id.gvTable);
								TableGridViewAdapter adapter = (TableGridViewAdapter)gvTable.getAdapter();
								adapter.notifyDataSetChanged();
							}
							} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

	//tab的点击的处理事件
	private OnClickListener onTabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tab's id is its type index; setSelectTab must run first because
			// CreateTablePagerView reads the selectTableTypeID it sets.
			int index = v.getId();
			setSelectTab(index);
			CreateTablePagerView(selectTableTypeID);
		}
	};

	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// Makes the dot for page arg0 black and the rest white, and saves the page for onStart
			// to restore.
			if (imgViewsGuide != null) {
				for (int i = 0; i < imgViewsGuide.length; i++) {
					if (arg0 == i) {
						imgViewsGuide[i].setBackgroundResource(R.drawable.icon_guide_dot_black);
					} else {
						imgViewsGuide[i].setBackgroundResource(R.drawable.icon_guide_dot_white);
					}
				}
				currentViewPageIndex = arg0;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	private OnClickListener onOpenTableClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// This action is enabled only for a selected table that is not DINING;
			// OpenTableActivity receives its TableID.
			if (selectedTableItemJso==null) {
				Toast.makeText(DiningHomeActivity.this, "请选择一个开台的餐台！", Toast.LENGTH_LONG).show();
			}
			else
			{
				try {
					String tableID = selectedTableItemJso.getString("TableID");
						Intent intent = new Intent(DiningHomeActivity.this, OpenTableActivity.class);
						intent.putExtra("TableID", tableID);
						DiningHomeActivity.this.startActivity(intent);
						
					
				} catch (JSONException e) {
					e.printStackTrace();
					}
				}
		}
	};
	
	private OnClickListener onAddDiningClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing happens when BillID is empty. If the app-wide cart bill has the same ID
			// (ignoring case), it is reloaded through DiningService first. A null reload shows the
			// network toast and starts nothing. Otherwise the fresh bill replaces the cart bill
			// and the BillID extra is sent as an empty string.
			if (selectedTableItemJso==null) {
				Toast.makeText(DiningHomeActivity.this, "请选择点菜的餐台！", Toast.LENGTH_LONG).show();
			}else{
				try {
					String billID = selectedTableItemJso.getString("BillID");
					if (!Util.IsEmpty(billID)) {
						Intent intent = new Intent(DiningHomeActivity.this,AddBillLineActivity.class);
						intent.putExtra("BillID", billID);
						//查看购物车billid,如果有相同的，则直接重新打开购物车
						ObmevexAppContext appContext = (ObmevexAppContext)getApplicationContext();
						DiningBill diningBill = appContext.getShopCartBill();
						if(diningBill!=null && billID.equalsIgnoreCase(diningBill.getBillID()))
						{
							diningBill = (new DiningService()).ReLoadDiningBill(diningBill);
							if ( diningBill== null) {
									Toast.makeText(DiningHomeActivity.this, "网络已断开，请查看Wifi信号是否正常！",Toast.LENGTH_SHORT).show();
								return;
							}
							appContext.setShopCartBill(diningBill);
							intent.putExtra("BillID", "");
						}
						DiningHomeActivity.this.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					}
				}
		}
	};
	
	private OnClickListener onBillViewClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same cart check as adding dishes, without the empty-BillID guard. A matching cart
			// bill switches ViewType from AddBill to Shopcart and blanks BillID; both values are
			// sent as enum ordinals.
			if (selectedTableItemJso==null) {
				Toast.makeText(DiningHomeActivity.this, "请选择点菜的餐台！", Toast.LENGTH_LONG).show();
			}else{
			try {
				String billID = selectedTableItemJso.getString("BillID");
				Intent intent = new Intent(DiningHomeActivity.this,ViewBillLineActivity.class);
				intent.putExtra("BillID", billID);
				intent.putExtra("ViewType", ViewBillLineActivity.ViewType.AddBill.ordinal());
				//查看购物车billid,如果有相同的，则直接重新打开购物车
				ObmevexAppContext appContext = (ObmevexAppContext)getApplicationContext();
				DiningBill diningBill = appContext.getShopCartBill();
				if(diningBill!=null && billID.equalsIgnoreCase(diningBill.getBillID()))
				{				
					diningBill = (new DiningService()).ReLoadDiningBill(diningBill);
					if(diningBill==null)
					{
						Toast.makeText(DiningHomeActivity.this, "网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT).show();
						return;
					}
					appContext.setShopCartBill(diningBill);
					intent.putExtra("BillID", "");
					intent.putExtra("ViewType", ViewBillLineActivity.ViewType.Shopcart.ordinal());
				}
				DiningHomeActivity.this.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
				}
			}
		}
	};

	private OnClickListener onMoreClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showMorePopupMenu();
		}
	};
	
	private OnClickListener onUsernameClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
				// Confirming goes to LoginActivity with isExitApp false, so this screen finishes
				// but NotifyService keeps running for the next operator.
				new AlertDialog.Builder(DiningHomeActivity.this)
						.setTitle("确认要切换登录操作员吗？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								Intent intent = new Intent(DiningHomeActivity.this,	LoginActivity.class);
								DiningHomeActivity.this.startActivity(intent);
								isExitApp = false;
								finish();
							}
						}).setNegativeButton("返回", null).show();
			
		}
	};
	
	private OnClickListener onNotifyMessageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (notifyMessagePicker != null) {
				ObmevexAppContext appContext = ObmevexAppContext
						.getCurrentContext();
				// 当消息有变化时更新当前消息窗口
				if (appContext.getNotifyMessageList().isDataSetChanged()) {
					notifyMessagePicker.getAdapter().notifyDataSetChanged();
					appContext.getNotifyMessageList().setDataSetChanged(false);
					notifyMessagePicker.getListViewMessage().scrollTo(0, 0);
				}
				notifyMessagePicker.showAsDropDown(btnMessage);
			}
		}
	};
	
	private OnDismissListener onNotifyMessagePickerDismissListener = 
			new OnDismissListener() {

				@Override
				public void onDismiss() {
					// Ends the highlight that ProcessDiningNotifyMessage put on the mail button.
					btnMessage.setBackgroundResource(R.drawable.button_mail_gray_selector);
				}
			};

			
	//ViewPager的事件处理
	class ViewPagerSimpleGestureListener extends SimpleOnGestureListener {
		/**
		 * A fling counts only when mostly horizontal, with the vertical distance under 0.6 of the
		 * horizontal. For example, dy 30 and dx 120 give 0.25, which counts; dy 90 gives 0.75,
		 * which does not. A leftward fling of over 100 px at over 200 px/s on the last page (or
		 * with no pages) moves to the next type; a rightward fling on the first page moves to the
		 * previous type. Returning true makes dispatchTouchEvent cancel the event.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean ret = false;
			if (e1 == null || e2 == null) {
				return false;
			}
			//如果上下滚动，则不会触发翻页
			if ((Math.abs(e1.getY() - e2.getY()) / Math.abs(e1.getX() - e2.getX())) < 0.6) {
				if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 200) {
					Log.w("ViewPagerSimpleGestureListener", "Fling left");
					if ((viewpagerTable.getCurrentItem() == tablePagerViews 
							.size() - 1 || tablePagerViews.size()== 0)
							&& selectTableTypeIndex < tabTextViews.size()-1
							) {
						setSelectTab(selectTableTypeIndex+1);
						CreateTablePagerView(selectTableTypeID);
						ret = true;
					}
				} else if ((e2.getX() - e1.getX()) > 100
						&& Math.abs(velocityX) > 200) {
					Log.w("ViewPagerSimpleGestureListener","Fling right");
					if ((viewpagerTable.getCurrentItem() == 0 || tablePagerViews
							.size() == 0) && selectTableTypeIndex > 0) {
						setSelectTab(selectTableTypeIndex-1);
						CreateTablePagerView(selectTableTypeID);
						ret = true;
					}
				}
			}
			return ret;
		}
	}

	class onTableItemClickListenerClass implements OnItemClickListener {

		/**
		 * The previous cell's rlTableBox is unselected and the new one selected. A
		 * case-insensitive "DINING" status enables add-dishes and view-bill and disables
		 * open-table; any other status does the reverse. A missing DiningStatus throws, which
		 * leaves the buttons as they were.
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
				//恢复上次选中的数据
				if (selectTableItemView != null) {
					View rlTableBox = selectTableItemView.findViewById(R.id.rlTableBox);
					rlTableBox.setSelected(false);
				}
				View rlTableBox = view.findViewById(R.id.rlTableBox);
				rlTableBox.setSelected(true);
				selectTableItemView = view;
				JSONObject itemJso = (JSONObject) parent.getItemAtPosition(position);	//获取该项信息
				selectedTableItemJso = itemJso;
				if (selectedTableItemJso != null) {
					try {
						if("DINING".equalsIgnoreCase(selectedTableItemJso.getString("DiningStatus")))
							{
								btnOpenTable.setEnabled(false);
								btnAddDining.setEnabled(true);
								btnBillView.setEnabled(true);
								laybtnOpenTable.setEnabled(false);
								laybtnAddDining.setEnabled(true);
								laybtnBillView.setEnabled(true);
								
								txtOpenTable.setTextColor(getResources().getColorStateList(R.color.lightgrey));
								txtAddDining.setTextColor(getResources().getColorStateList(R.color.white));
								txtBillView.setTextColor(getResources().getColorStateList(R.color.white));
							}
						else
						{
							btnOpenTable.setEnabled(true);
							btnAddDining.setEnabled(false);
							btnBillView.setEnabled(false);
							laybtnOpenTable.setEnabled(true);
							laybtnAddDining.setEnabled(false);
							laybtnBillView.setEnabled(false);
							
							txtOpenTable.setTextColor(getResources().getColorStateList(R.color.white));
							txtAddDining.setTextColor(getResources().getColorStateList(R.color.lightgrey));
							txtBillView.setTextColor(getResources().getColorStateList(R.color.lightgrey));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
	}

	class onTableItemLongClickListenerClass implements OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The tapped table is selected first as a normal click, then a DINING table opens its
			// bill straight away. Returning true consumes the long press, so no click follows it.
			onTableItemClickListenerClass onItemClick = new onTableItemClickListenerClass();

			onItemClick.onItemClick(parent, view, position, id);

			if (selectedTableItemJso != null) {
				try {
					if ("DINING".equalsIgnoreCase(selectedTableItemJso
							.getString("DiningStatus"))) {
						onBillViewClick.onClick(view);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return true;
		}

	}
	
	/**
	 *	切换餐桌弹窗属性*
	 */
	private ChangeTableDialog.OnTableChangeListener onTableChangeListener = 
			new ChangeTableDialog.OnTableChangeListener() {
		// After a table change, the current type's pages are rebuilt so both the source and target
		// tables show their new status.
		@Override
		public void onChanged(String sourceTableID, String targetTableID) {
			CreateTablePagerView(selectTableTypeID);
		}
	};
	
	private void DiningchangeTable() {
		// The dialog opens only for a selected table with a non-empty BillID. If TableID or BillID
		// is missing, the exception is caught and nothing is shown.
		if (selectedTableItemJso==null) {
			Toast.makeText(DiningHomeActivity.this, "请选择一个开台的餐台！", Toast.LENGTH_LONG).show();
		}
		else{
			try {
				String tableID = selectedTableItemJso.getString("TableID");
				String billID = selectedTableItemJso.getString("BillID");
		if (billID!=null && !"".equals(billID)) {
			ChangeTableDialog dialog = new ChangeTableDialog(DiningHomeActivity.this);
			dialog.setOnTableChangeListener(onTableChangeListener);
			dialog.setData(tableID, billID);
			dialog.show();
		}
		} catch (JSONException e) {
		}
		}
	}

	/**
	 * Built once on first use and reused; the change-table item's views are assigned while it is
	 * built.
	 */
	private PopupWindow popupWindowMenu;
	
	private void showMorePopupMenu() {
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// the popup, or the back key, close it.
		if (popupWindowMenu == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.dininghome_pupmenu,	null);
			ll_btnChangetable = (LinearLayout) view.findViewById(R.id.ll_changetable);
			LinearLayout ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
			LinearLayout ll_exit = (LinearLayout) view.findViewById(R.id.ll_exit);
			
			tv_btnchangetable = (TextView) view.findViewById(R.id.tv_btnchangetable);
			img_btnchangetable = (ImageView) view.findViewById(R.id.img_btnchangetable);
			
			ll_btnChangetable.setOnClickListener(onPopupMenuClick);
			ll_setting.setOnClickListener(onPopupMenuClick);
			ll_exit.setOnClickListener(onPopupMenuClick);

			popupWindowMenu = new PopupWindow(view);
			// 设置弹出窗口的尺寸
			popupWindowMenu.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);  
			popupWindowMenu.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			
			Drawable drawable = this.getResources().getDrawable(R.color.untransparent);
			popupWindowMenu.setBackgroundDrawable(drawable);
			popupWindowMenu.setOutsideTouchable(true);
			popupWindowMenu.setFocusable(true);
		}
		// Anchored to the bottom-right of ll_homebody, offset 2 dp from the right and 67 dp from
		// the bottom.
		popupWindowMenu.showAtLocation((View) findViewById(R.id.ll_homebody),Gravity.BOTTOM|Gravity.RIGHT,
				Util.dip2px(DiningHomeActivity.this, 2), Util	.dip2px(DiningHomeActivity.this, 67));
		popupWindowMenu.update();
		//根据情况disable某些menu
		ll_btnChangetable.setEnabled(false);
		tv_btnchangetable.setEnabled(false);
		img_btnchangetable.setEnabled(false);
		
		if (selectedTableItemJso!=null) {
			try {
				if("DINING".equalsIgnoreCase(selectedTableItemJso.getString("DiningStatus")))
				{
					ll_btnChangetable.setEnabled(true);
					tv_btnchangetable.setEnabled(true);
					img_btnchangetable.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
	}
	
	private OnClickListener onPopupMenuClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_changetable:
				DiningchangeTable();
				break;
			case R.id.ll_setting: {
				// Settings is started by an implicit action string, not by class.
				Intent intent = new Intent("obmevex.dining.ui.SettingActivity");
				DiningHomeActivity.this.startActivity(intent);
			}
				break;
			case R.id.ll_exit:
				onBackPressed();
				break;
			}
			// The popup closes after any item, including exit, whose confirmation dialog appears
			// on its own.
			popupWindowMenu.dismiss();
		}
	};

	private NotifyReceiver notifyReceiver = null;

	/**
	 * Each broadcast is decoded into a NotifyMessage. The four dining-related types are appended
	 * to the app-wide message list the picker shows, and every message is then handed to
	 * HomeActivity for the screen updates.
	 */
	public class NotifyReceiver extends BroadcastReceiver {
		public NotifyReceiver(DiningHomeActivity activity) {
			Log.v(TAG, "NotifyReceiver Create");
			this.HomeActivity = activity;
		}

		public DiningHomeActivity HomeActivity = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "NotifyReceiver OnReceiver");

			// The extras key must match the one NotifyService broadcasts with; getExtras is
			// assumed non-null for this action.
			String notifyMessageJss = intent.getExtras().getString("NofityMessage");

			ObmevexAppContext appContext = ObmevexAppContext.getCurrentContext();
			NotifyMessage notifyMessage = new NotifyMessage(notifyMessageJss);
			int notifyType = notifyMessage.getNotifyType();

			// 餐台相关通知加入消息列表
			if (notifyType == NotifyConst.Notify_OpenTable
					|| notifyType == NotifyConst.Notify_AddBill
					|| notifyType == 6
					|| notifyType == NotifyConst.Notify_CheckBill) {
				// Stored before the screen updates run, so the message list holds it even if
				// processing the JSON later fails; network online and offline messages are not
				// stored.
				appContext.getNotifyMessageList().add(notifyMessage);
			}

			if (HomeActivity != null) {
				HomeActivity.ProcessNotifyMessage(notifyMessage);
			}
		}
	}
}
