/*
 * Shows one dining bill's lines on two swipeable tabs: page 0 lists only lines flagged new and
 * page 1 lists every line. On both tabs the lines sit under category header rows that carry summed
 * quantity and amount. The bill comes from DiningService when the intent carries a BillID,
 * otherwise from the app context's shop-cart bill. Every edit (deleting a line, changing the
 * status of the whole bill, gift or return dialogs, notes) changes that shared bill object in
 * place, and UpdateViewInfo then rebuilds both lists and the header. Most actions require that the
 * selected line was picked on the tab now shown, and submitting saves the whole bill and then goes
 * home or reloads it.
 */
package obmevex.dining.ui.viewbillline;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import obmevex.common.Util;
import obmevex.dining.R;
import obmevex.dining.common.ObmevexAppContext;
import obmevex.dining.service.DiningService;
import obmevex.dining.service.entity.DiningBill;
import obmevex.dining.service.entity.DiningBillLine;
import obmevex.dining.ui.addbillline.AddBillLineActivity;
import obmevex.dining.ui.dininghome.DiningHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewBillLineActivity extends Activity {
	
	private static final String TAG = "Obmevex.ViewBillLineActivity";
	
	//所有控件
	
	private ViewPager vPagerListView = null;
	/**
	 * The two page views in pager order: index 0 holds listviewNew and index 1 holds listviewAll.
	 * pagerIndex and selectItemPagerIndex use the same numbering.
	 */
	private ArrayList<View> listviews = null; // Tab页面列表
	private ListView listviewNew = null;
	private ListView listviewAll = null;
	
	private TextView txtTableName=null, txtTime=null, txtTotalQty=null,
			txtTotalAmount=null, txtDiscount=null, txtNote=null, txtWaiter=null,
			txtPagerViewNew=null, txtPagerViewAll=null, txtDiningNotes=null;
	private LinearLayout llayNoteArrow=null;
	private Button btnModify=null, btnMore=null, btnAddBill=null, btnReAddBill=null, btnBack=null;

	//弹出菜单
	private PopupWindow popupWindowMenu;
	private LinearLayout ll_jiaoqi = null;
	private TextView tv_jiaoqi = null;
	private ImageView img_jiaoqi = null;
	private LinearLayout ll_delQty = null;
	private TextView tv_delQty = null;
	private ImageView img_delQty = null;
	private LinearLayout llayGift = null;
	private TextView textGift = null;
	private ImageView imgGift = null;
	private LinearLayout llayReturn = null;
	private TextView textReturn = null;
	private ImageView imgReturn = null;
	private LinearLayout llayCall = null;
	private TextView textCall = null;
	private ImageView imgCall = null;
	
			
	private ImageView imgCursor = null;// 动画图片
	/**
	 * Half the screen width in pixels, set in InitImageView. With two tabs the cursor moves by
	 * this much per page, so on a 1080 px wide screen page 1 starts at x = 540.
	 */
	private int cursorOffset = 0; //动画图片宽度
	
	/**
	 * Page currently shown. Only onPageSelected updates it.
	 */
	private int pagerIndex = 0;
	/**
	 * Page on which selectedBillLine was picked, or -1 until a line is clicked or restored.
	 * Actions compare it with pagerIndex so that a selection made on the other tab is not acted
	 * on.
	 */
	private int selectItemPagerIndex = -1;
	/**
	 * Row whose rlItemBox is highlighted, kept so that the old highlight can be cleared when
	 * another row is clicked.
	 */
	private View selectedBillLineView = null;
	private DiningBillLine selectedBillLine = null; 
	
	/**
	 * Set when a gift or return dialog opens and cleared by mOnDishDialogDismissListener, so a
	 * second dish dialog cannot open on top of the first.
	 */
	private Boolean mIsDishDialogShow = false;
	
	/**
	 * Picks the starting tab: AddBill opens page 1 and Shopcart opens page 0.
	 */
	private ViewType viewType = ViewType.AddBill;

	/**
	 * Row models for the two tabs. onCreate and UpdateViewInfo always rebuild them together from
	 * mDiningBill.
	 */
	private List<ListItem> listitemsAll = null;
	private List<ListItem> listitemsNew = null;
	
	//bill info
	private DiningBill mDiningBill = null;
	
	/**
	 * Category header rows carry no bill line, so clicks on them are ignored. A line row takes the
	 * highlight from the previous row, and its line and the current page are recorded. Modify is
	 * enabled either way, labelled for editing when the line is new and for viewing otherwise.
	 */
	private OnItemClickListener onDiningItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			ListItem item = (ListItem)adapter.getItemAtPosition(position);
			if(item.getBillLine() != null){
				//去掉前一个选中的项
				if(selectedBillLineView != null){
					View rlItemBox = selectedBillLineView.findViewById(R.id.rlItemBox);
					rlItemBox.setSelected(false);
				}
				//选中当前项
				View rlItemBox = view.findViewById(R.id.rlItemBox);
				rlItemBox.setSelected(true);
				
				selectedBillLineView = view;
				selectedBillLine = item.getBillLine();
				// Recorded so that later actions can check that the selection belongs to the
				// visible tab.
				selectItemPagerIndex = pagerIndex;
				
				if(selectedBillLine.isNew()){
					btnModify.setEnabled(true);
					btnModify.setText("修改");
				}
				else{
					btnModify.setEnabled(true);
					btnModify.setText("查看");
				}
			}
		}
	};
	
	/**
	 * Opens the notes dialog prefilled with the shown text. onChangeListener only updates the text
	 * view; the bill receives the text later, in onAddBillClick.
	 */
	private OnClickListener onDiningNotesClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			DiningNotesDialog dialog = new DiningNotesDialog(ViewBillLineActivity.this);
			dialog.setOnMemoChangeListener(onChangeListener);
			dialog.setMemo(txtDiningNotes.getText().toString());
			dialog.show();
		}
	};
	
	private DiningNotesDialog.OnMemoChangeListener onChangeListener = new DiningNotesDialog.OnMemoChangeListener() {
		
		@Override
		public void onChanged(String memo) {
			txtDiningNotes.setText(memo);
		}
	};
	
	/**
	 * Passes the selected line to BillLineEditActivity as its index in the bill's own line list,
	 * not its position in the tab's rows. The page and scroll position are passed too, so that
	 * onCreate, which reads the same "StatusData" extra, can restore them.
	 */
	private OnClickListener onModifyClick= new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			if(selectedBillLine != null && selectItemPagerIndex == pagerIndex){
				Intent intent = new Intent(ViewBillLineActivity.this, BillLineEditActivity.class); 
				// -1 when the line is no longer in the bill; the click then does nothing.
				int billLineIndex = mDiningBill.getBilllines().indexOf(selectedBillLine);
				if(billLineIndex >= 0){
					ViewBillStatusData status = new ViewBillStatusData();
					status.setSelectBillLineIndex(billLineIndex);
					status.setSelectItemPagerIndex(selectItemPagerIndex);
					// Saves the first visible row of the tab where the line was picked, so that
					// the list can be scrolled back to it.
					if(selectItemPagerIndex == 0)
						status.setFirstVisiblePosition(listviewNew.getFirstVisiblePosition());
					else if(selectItemPagerIndex == 1)
						status.setFirstVisiblePosition(listviewAll.getFirstVisiblePosition());
					
					Bundle bundle = new Bundle();
					// Matches the Modify label: Edit for new lines, View for lines already sent.
					bundle.putSerializable("EditStyle", selectedBillLine.isNew()? BillLineEditActivity.EditStyle.Edit : BillLineEditActivity.EditStyle.View);
					bundle.putParcelable("StatusData", status);
					intent.putExtras(bundle);			
					
					startActivity(intent);
					// This screen closes here. The selection survives only through the StatusData
					// in the intent.
					finish();
				}
			}
			else{
				Toast.makeText(ViewBillLineActivity.this, "请选择一个点菜项！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private OnClickListener onMoreClick= new OnClickListener(){

		@Override
		public void onClick(View v) {
			showMorePopupMenu();
		}		
	};
	
	private OnClickListener onAddBillClick= new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// Stays disabled so the bill cannot be sent twice. A lost network and the CR branch
			// below turn it back on; on success this screen is left.
			btnAddBill.setEnabled(false);
			//更新账单的备注信息
			ObmevexAppContext appContext = (ObmevexAppContext)ViewBillLineActivity.this.getApplicationContext();
			// These three updates must come before SaveDiningBill, because the whole bill object
			// is handed to it.
			mDiningBill.setBillNotes(txtDiningNotes.getText().toString());
			mDiningBill.setOperatorID(appContext.getUserLoginID());
			mDiningBill.clearCheckoutLines();
			
			DiningService diningService = new DiningService();
			// The result is returned directly. A null result is treated as a lost network.
			JSONObject jsonObj = diningService.SaveDiningBill(mDiningBill);
			
			if(jsonObj == null){
				Toast.makeText(ViewBillLineActivity.this, "网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT).show();
				btnAddBill.setEnabled(true);
			}
			else if(jsonObj != null){
				try {
					// getBoolean throws JSONException when "Success" is absent or not a boolean,
					// and the catch below only prints the trace.
					if(jsonObj.getBoolean("Success")){
						Toast toast = Toast.makeText(ViewBillLineActivity.this
								, "\"" + mDiningBill.getTableName() + "\" 餐台下单成功", Toast.LENGTH_LONG);
						toast.show();

						// Drops the bill from the app context, so that a later open without BillID
						// no longer finds it there.
						appContext.setShopCartBill(null);
						
						//返回首页
						Intent intent = new Intent(ViewBillLineActivity.this, DiningHomeActivity.class);
						startActivity(intent); 
					}
					else{
						//JsonObject有CR错误标记，重新加载开台的账单数据
						if(jsonObj.has("ErrCode") 
								&& "CR".equalsIgnoreCase(jsonObj.getString("ErrCode"))){
							mDiningBill = diningService.ReLoadDiningBill(mDiningBill);
							//重新保存bill数据到appContext
							appContext.setShopCartBill(mDiningBill);
							UpdateViewInfo();
							vPagerListView.setCurrentItem(1);
							btnAddBill.setEnabled(true);
						}

						// Runs for every failure, CR included, so the server's ErrMessage is
						// always shown.
						String errorMsg = jsonObj.getString("ErrMessage");
						final Toast toast = Toast.makeText(ViewBillLineActivity.this, errorMsg, Toast.LENGTH_LONG);
						toast.show();  
						// The long toast is cancelled after 3800 ms by a Handler on the UI thread.
						Handler handler = new Handler();  
						handler.postDelayed(new Runnable() { 
						    @Override
						    public void run() {  
						        toast.cancel();   
						    }  
						}, 3800);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};
	
	/**
	 * Opens AddBillLineActivity without finishing this screen.
	 */
	private OnClickListener onReAddBillClick= new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ViewBillLineActivity.this, AddBillLineActivity.class); 
			startActivity(intent);   	
		}
	};

	private OnClickListener onBackClickListener = new OnClickListener (){

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * The tag on tv_jiaoqi records whether the whole-bill status is currently applied from this
	 * menu. Each click flips the tag and the label. A disabled item does not fire the listener,
	 * and every click closes the popup.
	 */
	private OnClickListener onPopupMenuClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_jiaoqi:
				// The tag is set to false only once, when the popup is first built. Because the
				// popup is reused, the tag keeps its value between openings.
				if((Boolean)tv_jiaoqi.getTag() == true){
					//取消叫起
					DiningBillUnJiaoqi();
					tv_jiaoqi.setTag(false);
					tv_jiaoqi.setText("整单叫起");
				}
				else{
					//整单叫起
					DiningBillJiaoqi();
					tv_jiaoqi.setTag(true);
					tv_jiaoqi.setText("取消叫起");
				}
				break;
			
			case R.id.llayGift:
				popupDishLineGiftDialog();
				break;
			case R.id.llayReturn:
				popupDishLineReturnDialog();
				break;
			case R.id.llayCall:
				DiningLineCall();
				break;
				
			case R.id.ll_delQty:
				//菜品删除
				DiningLineDelQty();
				break;
			}
			
			popupWindowMenu.dismiss();		
		}
	};
	
	/**
	 * After a gift or return dialog reports success, the totals are recomputed and both lists and
	 * the header are rebuilt.
	 */
	private OnLineEditDialogCloseListener mOnDialogCloseListener = new OnLineEditDialogCloseListener() {
		
		@Override
		public void onDialogCloseSuccess(DiningBillLine billLineDb) {
			mDiningBill.calculateAmount();
			UpdateViewInfo();
		}
	};
	
	private OnDismissListener mOnDishDialogDismissListener = new OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			mIsDishDialogShow = false;
		}
	};
		
	/**
	 * The order matters. The bill must be loaded before the restored index is checked against its
	 * lines, and the row lists must exist before InitViewPager hands them to adapters. The pager
	 * must exist before setViewType and the scroll restore use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "onCreate~~~");
		super.onCreate(savedInstanceState);
		
		//获取已点菜，没有则从shopcart取
		String billID = getIntent().getStringExtra("BillID");
		// With no BillID the shop-cart bill is used as is. Otherwise the bill is fetched, and a
		// null result shows a network toast and finishes before any layout is set.
		if(Util.IsEmpty(billID)){
			//billID为空从shopcart取
			ObmevexAppContext appContext = (ObmevexAppContext)getApplicationContext();
			mDiningBill  = appContext.getShopCartBill();
		}
		else{
			//billID有值，从网络获取
			DiningService diningService = new DiningService();
			mDiningBill = diningService.GetDiningBillByID(billID, true);
			if(mDiningBill == null){
				Toast.makeText(this, "网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// Totals are recomputed on the fetched bill, and it becomes the app context's
			// shop-cart bill shared with other screens.
			mDiningBill.calculateAmount();
			((ObmevexAppContext)getApplicationContext()).setShopCartBill(mDiningBill);
		}
		
		//从上一个Activity传来的参数
		viewType = ViewType.values()[getIntent().getIntExtra("ViewType", ViewType.AddBill.ordinal())];
		
		//把上一个编辑的bilLine状态恢复
		ViewBillStatusData statusData = getIntent().getParcelableExtra("StatusData");
		if(statusData != null && statusData.getSelectBillLineIndex() >= 0
				&& statusData.getSelectBillLineIndex() < mDiningBill.getBilllines().size()){
			selectedBillLine = mDiningBill.getBilllines().get(statusData.getSelectBillLineIndex());
			selectItemPagerIndex = statusData.getSelectItemPagerIndex();
			if(selectItemPagerIndex == 0){
				viewType = ViewType.Shopcart;
			}
			else if(selectItemPagerIndex == 1){
				viewType = ViewType.AddBill;
			}
		}
		
		listitemsAll = convertBillLineToListItem(mDiningBill);
		listitemsNew = getNewListItems(mDiningBill);
				
		setContentView(R.layout.viewbillline);
		
		initViewID(); 
		InitImageView(); 
		InitViewPager(); 

		
		//设置餐台基本信息
		setDiningViewinfo();
		
		//设置当前显示Tab页
		setViewType();
		
		//恢复列表滚动位置
		if(statusData != null){
			// Scrolls the tab that setViewType just chose back to the saved first visible row,
			// flush with the top.
			if(viewType == ViewType.Shopcart){
				listviewNew.setSelectionFromTop(statusData.getFirstVisiblePosition(), 0);
			}
			else if(viewType == ViewType.AddBill){
				listviewAll.setSelectionFromTop(statusData.getFirstVisiblePosition(), 0);
			}
		}
	}
	
	
	/**
	 * These lifecycle overrides only log and call through.
	 */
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
		super.onDestroy();
	}

	

	/**
	 * Binds the views and listeners. Modify starts disabled until a row is clicked, both notes
	 * views open the same dialog, and the two tab titles switch the pager to page 0 and page 1.
	 */
	private void initViewID() {
		// 找到控件ID
		txtTableName =(TextView)findViewById(R.id.txtTableName); 
		txtTime =(TextView)findViewById(R.id.txtTime);
		txtTotalQty =(TextView)findViewById(R.id.txtTotalQty);
		txtDiscount =(TextView)findViewById(R.id.txtDiscount);
		txtTotalAmount =(TextView)findViewById(R.id.txtTotalAmount);
		txtNote =(TextView)findViewById(R.id.txtNote);
		txtWaiter =(TextView)findViewById(R.id.txtWaiter);
		
		txtPagerViewNew =(TextView)findViewById(R.id.txtPagerViewNew);
		txtPagerViewAll =(TextView)findViewById(R.id.txtPagerViewAll);

		txtDiningNotes =(TextView)findViewById(R.id.txtDiningNotes);
		txtDiningNotes.setOnClickListener(onDiningNotesClickListener);
		llayNoteArrow = (LinearLayout)findViewById(R.id.llayNoteArrow);
		llayNoteArrow.setOnClickListener(onDiningNotesClickListener);
		
		btnModify = (Button)findViewById(R.id.btnModify); 
		btnMore = (Button)findViewById(R.id.btnMore);
		btnAddBill = (Button)findViewById(R.id.btnAddBill); 
		btnReAddBill = (Button)findViewById(R.id.btnReAddBill);
		
		btnModify.setEnabled(false);
		btnModify.setOnClickListener(onModifyClick); 
		btnMore.setOnClickListener(onMoreClick);
		btnAddBill.setOnClickListener(onAddBillClick); 
		btnReAddBill.setOnClickListener(onReAddBillClick);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(onBackClickListener);
		
		txtPagerViewNew.setOnClickListener(new OnPagerViewClickListener(0)); 
		txtPagerViewAll.setOnClickListener(new OnPagerViewClickListener(1));
		
	}


	/**
	 * setCurrentItem fires onPageSelected when the page changes, which keeps pagerIndex and the
	 * cursor in step with viewType.
	 */
	private void setViewType(){

		if(viewType == ViewType.AddBill){ //如果是加单状态，Tab页显示默认加单个

			vPagerListView.setCurrentItem(1);
		}
		else if(viewType == ViewType.Shopcart){
			vPagerListView.setCurrentItem(0);
		} 
	}


	/**
	 * Fills the header from mDiningBill: table with party size, meal time with HH:mm, quantity,
	 * discount, payable amount in the default locale's currency, checkout notes, waiter and bill
	 * notes.
	 */
	private void setDiningViewinfo() {

		txtTableName.setText("餐台:" + mDiningBill.getTableName() + "(" + mDiningBill.getPersons() + "人)");
		txtTime.setText(mDiningBill.getTimeName() + "(" + new SimpleDateFormat("HH:mm").format(mDiningBill.getDiningDate()) +")");
		txtTotalQty.setText("量:" + Util.FormatQty(mDiningBill.getTotalQty()));
		txtDiscount.setText(" 折:" + NumberFormat.getCurrencyInstance().format(mDiningBill.getDiscountAmount()));
		
		txtTotalAmount.setText(NumberFormat.getCurrencyInstance().format(mDiningBill.getPayableAmount()));
		txtNote.setText(mDiningBill.getCheckOutNotes());
		txtWaiter.setText(mDiningBill.getWaiterName());
		txtDiningNotes.setText(mDiningBill.getBillNotes());

	}
	
	/**
	 * Works in two passes. The first makes one header per distinct category ID and sums that
	 * category's quantity and amount into it. The second adds one row per line. Example: A
	 * (category X, code "02", qty 1, amount 10), B (Y, "01", 2, 6) and C (X, "02", 3, 5) give
	 * header Y (2, 6), B, then header X (4, 15) followed by A and C.
	 */
	private List<ListItem> convertBillLineToListItem(DiningBill bill){
		List<ListItem> lists = new ArrayList<ListItem>();		
		HashMap<String, ListItem> hash = new HashMap<String, ListItem>();
		for (DiningBillLine line : bill.getBilllines()) {
			ListItem item = hash.get(line.getCategoryID());
			if(item == null){
				item = new ListItem();
				item.setCategory(true);
				item.setCategoryID(line.getCategoryID());
				item.setCategoryCode(line.getCategoryCode());
				item.setCategoryName(line.getCategoryName());
				hash.put(line.getCategoryID(), item);
				lists.add(item);
			}
			item.setCategoryQty(line.getQuantity() + item.getCategoryQty());
			item.setCategoryAmt(line.getAmount() + item.getCategoryAmt());
		}
		
		for (DiningBillLine line : bill.getBilllines()) {
			ListItem item = new ListItem();
			item.setCategory(false);
			item.setCategoryID(line.getCategoryID());
			item.setCategoryCode(line.getCategoryCode());
			item.setBillLine(line);
			lists.add(item);
		}
		
		// Sorts by category code. Within one code the header comes first, then lines ordered by
		// dining time.
		Collections.sort(lists, new Comparator<ListItem>() {

			@Override
			public int compare(ListItem item1, ListItem item2) {
				int ret = 0;
				//1.CategoryCode
				//2.IsCategoryName, 0: Dish Line, 1: CategoryName(CategoryName只有一行)
				//3.DiningTime
				if(!TextUtils.equals(item1.getCategoryCode(), item2.getCategoryCode())){
					ret = item1.getCategoryCode().compareTo(item2.getCategoryCode());
				}
				else if(item1.isCategory()){
					ret = -1;
				}
				else if(item2.isCategory()){
					ret = 1;
				}
				else {
					ret = item1.getBillLine().getDiningTime().compareTo(item2.getBillLine().getDiningTime());
				}
				
				return ret;
			}
		});
		
		return lists;
	}
	
	/**
	 * Clones the bill, gives the clone only the lines with isNew, and reuses the converter. The
	 * headers on the new tab therefore sum new lines only.
	 */
	private List<ListItem> getNewListItems(DiningBill bill){
		
		DiningBill newBill = (DiningBill)bill.clone(); 

		List<DiningBillLine> newLines = new ArrayList<DiningBillLine>();
		for (DiningBillLine line : bill.getBilllines()) {
			if(line.isNew()){
				newLines.add(line);
			}
		}
		
		newBill.setBilllines(newLines);
		return convertBillLineToListItem(newBill);
	}
		

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		
		imgCursor = (ImageView) findViewById(R.id.imgCursor);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		cursorOffset = screenWidth / 2;
		ViewGroup.LayoutParams layoutparams = imgCursor.getLayoutParams();
		layoutparams.width = cursorOffset;
		imgCursor.setLayoutParams(layoutparams);
	}

	/**
	 * 初始化viewpager
	 */
	private void InitViewPager() {
		
		// The list views are created anew here, so any remembered highlighted row is dropped.
		selectedBillLineView = null;
		
		vPagerListView = (ViewPager) findViewById(R.id.vPagerListView);
		listviews = new ArrayList<View>();
		
		LayoutInflater flater = getLayoutInflater(); 
 
		// The same layout is inflated twice. Each list is found by lvBillline inside its own page
		// view.
		View view1 = flater.inflate(R.layout.viewbillline_listview, null);
		View view2 = flater.inflate(R.layout.viewbillline_listview, null);

		listviews.add(view1);
		listviews.add(view2);		
		
		listviewNew = (ListView)view1.findViewById(R.id.lvBillline);
		listviewNew.setAdapter(new ListViewBillLineAdapter(this, listitemsNew));
		listviewAll = (ListView)view2.findViewById(R.id.lvBillline);
		listviewAll.setAdapter(new ListViewBillLineAdapter(this, listitemsAll));
		
		listviewNew.setOnItemClickListener(onDiningItemClickListener);
		listviewAll.setOnItemClickListener(onDiningItemClickListener);
			
		vPagerListView.setAdapter(new ViewPagerAdapter(listviews)); 
		vPagerListView.setCurrentItem(0);
		// The listener is attached after the page is set to 0, so that initial selection does not
		// run onPageSelected.
		vPagerListView.setOnPageChangeListener(new OnViewPageChangeListener()); 
		
	}

	 
	/**
	 * Called after every change to mDiningBill. It rebuilds both row lists, pushes them into the
	 * existing adapters and refreshes the header.
	 */
	private void UpdateViewInfo(){
		listitemsAll = convertBillLineToListItem(mDiningBill);
		listitemsNew = getNewListItems(mDiningBill);
		
		ListViewBillLineAdapter adapter = (ListViewBillLineAdapter)listviewNew.getAdapter();
		adapter.setListItems(listitemsNew);
		adapter.notifyDataSetChanged();
		
		ListViewBillLineAdapter adapter1 = (ListViewBillLineAdapter)listviewAll.getAdapter();
		adapter1.setListItems(listitemsAll);
		adapter1.notifyDataSetChanged();
		
		setDiningViewinfo();
	}
	
	public DiningBillLine getSelectedBillLine(){
		return selectedBillLine;
	}
	
	public void setSelectedBillLineView(View billLineView){
		this.selectedBillLineView = billLineView;
	}
	
	/**
	 * 获取当前选中的ListViewAdapter
	 * @return
	 */
	public ListViewBillLineAdapter getSelectedListViewAdapter(){
		
		// Returns the adapter of the tab where the selection was made, or null while nothing is
		// selected (-1).
		if(selectItemPagerIndex == 0)
			return (ListViewBillLineAdapter)listviewNew.getAdapter();
		else if(selectItemPagerIndex == 1)
			return (ListViewBillLineAdapter)listviewAll.getAdapter();
		else
			return null;
	}


	/**
	 * 删除菜品
	 */
	public void DiningLineDelQty(){
		
		// Only a new line picked on the shown tab can be deleted. A line that is checked out, or
		// one no longer in the bill, is ignored without a message.
		if(selectedBillLine == null || !selectedBillLine.isNew() 
				|| selectItemPagerIndex != pagerIndex){
			Toast.makeText(this, "请选择一个点菜项！", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(selectedBillLine.isCheckout()){
			return;
		}
		//bill 存在删除的BillLine 移除它
		if(mDiningBill.getBilllines().indexOf(selectedBillLine) >= 0){
			// Removed through List.remove(Object), then the totals are recomputed and the views
			// are rebuilt.
			mDiningBill.getBilllines().remove(selectedBillLine);
			mDiningBill.calculateAmount();
			UpdateViewInfo();
		}
		else{
			return;
		}
		
		// The product name is read before the selection is cleared.
		Toast.makeText(ViewBillLineActivity.this, "删除了菜品\"" + selectedBillLine.getProductName() + "\"", Toast.LENGTH_SHORT).show();
		selectedBillLine = null;
	}
	
	/**
	 * 催菜
	 */
	public void DiningLineCall(){
		// Only lines already sent (not new) can be called. The page is not checked here.
		if(selectedBillLine == null || selectedBillLine.isNew()){
			Toast.makeText(this, "请选择一个已经下单的点菜项！", Toast.LENGTH_LONG).show();
			return;
		}
		
		//调用网络接口通知打印机
		DiningService diningService = new DiningService();
		// Sends the bill ID and line ID to the service for printing.
		diningService.billPrintCall(mDiningBill.getBillID(), selectedBillLine.getLineID());
		
		//提示催菜成功
		Toast.makeText(this, "已成功发送了\"" + selectedBillLine.getProductName() + "\"的催菜通知到后厨", Toast.LENGTH_SHORT).show();
	}
	

	/**
	 * Lines in JIAO_QI that are not checked out go back to JI_QI. The whole-bill marker is removed
	 * from the notes with or without its semicolon; for example, "整单叫起;少辣" becomes "少辣".
	 */
	public void DiningBillUnJiaoqi(){
		//整单取消叫起
		List<DiningBillLine> billlines = mDiningBill.getBilllines();
		for (DiningBillLine billline : billlines) {
			if("JIAO_QI".equals(billline.getStatusID()) && !billline.isCheckout()){
				billline.setStatusID("JI_QI");
			}
		}
		UpdateViewInfo();
		
		String notes = txtDiningNotes.getText().toString();
		if(notes == null){
			notes = "";
		}
		if(notes.contains("整单叫起")){
			notes = notes.replace("整单叫起;", "").replace("整单叫起", "");
			txtDiningNotes.setText(notes);
		}
		Toast.makeText(this, "菜品叫起了，下单后生效！", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * JI_QI lines, and JIJI_QI lines that are not checked out, become JIAO_QI in the local bill
	 * only. They reach the server when onAddBillClick saves the bill.
	 */
	public void DiningBillJiaoqi(){
		//整单叫起
		List<DiningBillLine> billlines = mDiningBill.getBilllines();
		for (DiningBillLine billline : billlines) {
			if("JI_QI".equals(billline.getStatusID())
					|| ("JIJI_QI".equals(billline.getStatusID()) && !billline.isCheckout())){
				billline.setStatusID("JIAO_QI");
			}
		}
		UpdateViewInfo();
		
		String notes = txtDiningNotes.getText().toString();
		if(notes == null){
			notes = "";
		}
		// Any note already containing "叫起" blocks the prefix, so it is never added twice. For
		// example, "少辣" becomes "整单叫起;少辣".
		if(!notes.contains("叫起")){
			notes = "整单叫起;" + notes;
			txtDiningNotes.setText(notes);
		}
		Toast.makeText(this, "菜品叫起了，下单后生效！", Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * 创建弹出菜单
	 */
	private void showMorePopupMenu(){
				
		// The popup is built once and reused, so the item fields below stay null until the first
		// call.
		if(this.popupWindowMenu == null){
			
			View view = LayoutInflater.from(this).inflate(R.layout.viewbillline_pupmenu, null);

			//获取菜单控件
			this.ll_jiaoqi = (LinearLayout)view.findViewById(R.id.ll_jiaoqi);
			this.ll_delQty = (LinearLayout)view.findViewById(R.id.ll_delQty);
			this.llayGift = (LinearLayout)view.findViewById(R.id.llayGift);
			this.llayReturn = (LinearLayout)view.findViewById(R.id.llayReturn);
			this.llayCall = (LinearLayout)view.findViewById(R.id.llayCall);
			this.tv_jiaoqi = (TextView)view.findViewById(R.id.tv_jiaoqi);
			this.tv_delQty = (TextView)view.findViewById(R.id.tv_delQty);
			this.img_jiaoqi = (ImageView)view.findViewById(R.id.img_jiaoqi);
			this.img_delQty = (ImageView)view.findViewById(R.id.img_delQty);
			this.textGift = (TextView)view.findViewById(R.id.textGift);
			this.textReturn = (TextView)view.findViewById(R.id.textReturn);
			this.textCall = (TextView)view.findViewById(R.id.textCall);
			this.imgGift = (ImageView)view.findViewById(R.id.imgGift);
			this.imgReturn = (ImageView)view.findViewById(R.id.imgReturn);
			this.imgCall = (ImageView)view.findViewById(R.id.imgCall);
			
			//保存的是叫起状态
			tv_jiaoqi.setTag(false);
			
			ll_jiaoqi.setOnClickListener(onPopupMenuClick);
			ll_delQty.setOnClickListener(onPopupMenuClick);
			llayGift.setOnClickListener(onPopupMenuClick);
			llayReturn.setOnClickListener(onPopupMenuClick);
			llayCall.setOnClickListener(onPopupMenuClick);
			
			popupWindowMenu = new PopupWindow(view);
			popupWindowMenu.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindowMenu.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);		

			
			Drawable drawable = getResources().getDrawable(R.color.untransparent);
			popupWindowMenu.setBackgroundDrawable(drawable);

			//以下这两句是为了保证按返回键的时候PopUpWindow也会消失。
			popupWindowMenu.setOutsideTouchable(true);
			popupWindowMenu.setFocusable(true);
		}
		
		// Shown near the bottom-left of the window, 2 dp across and 78 dp up. The anchor view only
		// supplies the window.
		popupWindowMenu.showAtLocation((View) findViewById(R.id.rlayBottomButton)
				, Gravity.LEFT|Gravity.BOTTOM
				, Util.dip2px(this, 2)
				, Util.dip2px(this, 78));

		popupWindowMenu.update();
		
		// Every item except the whole-bill status item is disabled first, so each opening reflects
		// the current selection.
		ll_delQty.setEnabled(false);
		tv_delQty.setEnabled(false);
		img_delQty.setEnabled(false);
		llayGift.setEnabled(false);
		textGift.setEnabled(false);
		imgGift.setEnabled(false);
		llayReturn.setEnabled(false);
		textReturn.setEnabled(false);
		imgReturn.setEnabled(false);
		llayCall.setEnabled(false);
		textCall.setEnabled(false);
		imgCall.setEnabled(false);
		
		//如果点菜项为空或者不是在same pager则不可以点赠、退菜操作
		if(selectedBillLine != null && selectItemPagerIndex == pagerIndex && !selectedBillLine.isCheckout() ){
			
			if(selectedBillLine.isNew()){
				ll_delQty.setEnabled(true);
				tv_delQty.setEnabled(true);
				img_delQty.setEnabled(true);
			}
			
			if(!selectedBillLine.isNew()){
				llayCall.setEnabled(true);
				textCall.setEnabled(true);
				imgCall.setEnabled(true);
			}
			
			llayGift.setEnabled(true);
			textGift.setEnabled(true);
			imgGift.setEnabled(true);
			llayReturn.setEnabled(true);
			textReturn.setEnabled(true);
			imgReturn.setEnabled(true);		
		}
		
	}

	
	/**
	 * create赠菜
	 * @return
	 */
	private DishLineGiftDialog createDishLineGiftDialog(){
		// On screens under 7.0 by Util.getScreenSize, the dialog fills the screen minus 4 dp in
		// width and 30 dp in height. On larger screens it takes 80% of each, so 1080x1920 gives
		// 864x1536.
		DishLineGiftDialog dishDialog = new DishLineGiftDialog(ViewBillLineActivity.this);
		
		Window dialogWindow = dishDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if(Util.getScreenSize(this)<7.0){
        	lp.width = dm.widthPixels - Util.dip2px(this, 4); 
        	lp.height = dm.heightPixels - Util.dip2px(this, 30); 
        }
        else{
        	lp.width = (int)(dm.widthPixels * 0.8f);  
        	lp.height = (int)(dm.heightPixels * 0.8f);  
        }
        dialogWindow.setAttributes(lp);
        
       dishDialog.setOnDialogCloseListener(mOnDialogCloseListener);
       dishDialog.setOnDismissListener(mOnDishDialogDismissListener);

		return dishDialog;
	}
	
	/**
	 * create退菜
	 * @return
	 */
	private DishLineReturnDialog createDishLineReturnDialog(){
		// Sized and wired the same way as the gift dialog.
		DishLineReturnDialog dishDialog = new DishLineReturnDialog(ViewBillLineActivity.this);
		
		Window dialogWindow = dishDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if(Util.getScreenSize(this)<7.0){
        	lp.width = dm.widthPixels - Util.dip2px(this, 4); 
        	lp.height = dm.heightPixels - Util.dip2px(this, 30); 
        }
        else{
        	lp.width = (int)(dm.widthPixels * 0.8f);  
        	lp.height = (int)(dm.heightPixels * 0.8f);  
        }
        dialogWindow.setAttributes(lp);
        
        dishDialog.setOnDialogCloseListener(mOnDialogCloseListener);
       dishDialog.setOnDismissListener(mOnDishDialogDismissListener);

		return dishDialog;
	}
	
	/**
	 * 弹出赠菜对话框
	 */
	synchronized public void popupDishLineGiftDialog(){
		// Needs no open dish dialog and a selected line that is not checked out. Unlike the popup
		// menu, it does not compare pages.
		if(!mIsDishDialogShow
			&& selectedBillLine != null && !selectedBillLine.isCheckout()){
			mIsDishDialogShow = true;
			DishLineGiftDialog dishDialog = createDishLineGiftDialog();
			dishDialog.editGiftDiningLine(selectedBillLine);
			dishDialog.show();
		}
		
	}
	
	/**
	 * 弹出退菜对话框
	 */
	synchronized public void popupDishLineReturnDialog(){
		if(!mIsDishDialogShow
			&& selectedBillLine != null && !selectedBillLine.isCheckout()){
			mIsDishDialogShow = true;
			DishLineReturnDialog dishDialog = createDishLineReturnDialog();
			dishDialog.editReturnDiningLine(selectedBillLine);
			dishDialog.show();
		}
		
	}
	
	
	/**
	 * PagerViewclick 加单/已点菜项Tab按钮事件监听
	 */
	private class OnPagerViewClickListener implements OnClickListener {
		
		private int index = 0;

		public OnPagerViewClickListener(int pageIndex) {
			this.index = pageIndex;
		}

		@Override
		public void onClick(View v) {
			vPagerListView.setCurrentItem(index);
		}
	};
	
	
	/*
	 * 页卡切换监听
	 */
	public class OnViewPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Moves the cursor from the old page's slot to the new one before pagerIndex is
			// updated. Going from page 0 to page 1 with an offset of 540 slides it from 0 to 540
			// in 300 ms, and fillAfter keeps it there.
			Animation animation = new TranslateAnimation(cursorOffset * pagerIndex, cursorOffset * position, 0, 0);
			pagerIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imgCursor.startAnimation(animation);
		}
	}
	
	/**
	 * Intent extras carry these constants by ordinal, so reordering them changes which tab opens.
	 */
	public enum ViewType{
		Shopcart,
		AddBill
	}

}
