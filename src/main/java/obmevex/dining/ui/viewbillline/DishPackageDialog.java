/*
 * Holds the dialog for a set-meal bill line, where the user picks its component dishes and saves
 * them back to the line. The caller builds it, calls editPackageDiningLine with the line, then
 * shows it. For a package line that call loads the product's component list from DiningService
 * into a DishPackageAdapter, then merges in the components the line already has. OK, or the Yes
 * key on the numeric keyboard, runs updateAssemble; only if it succeeds does the dialog close and
 * hand the edited line to the close listener. In view mode the OK button is hidden, so the dialog
 * can only be closed.
 */
package obmevex.dining.ui.viewbillline;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import obmevex.common.Util;
import obmevex.common.ui.widget.OnNumericKeyboardChangedListener;
import obmevex.dining.R;
import obmevex.dining.service.DiningService;
import obmevex.dining.service.entity.DiningBillLine;
import obmevex.dining.service.entity.DiningBillLineAssemble;

public class DishPackageDialog extends Dialog {
	/**
	 * Kept for the Toast that updateAssemble shows when nothing is chosen.
	 */
	private Context context=null;
	private DiningService mDiningService= null;
	/**
	 * Line being edited: set by editPackageDiningLine, given the chosen components in
	 * updateAssemble, and passed to the close listener.
	 */
	private DiningBillLine mDiningBillLineDb=null;
	private String mProductId="";
	private Button mBtnOk = null;
	private Button mBtnCancel = null;
	private ListView mListviewPackage=null;
	private TextView mTextDishName=null;
	/**
	 * Created once by loadProductPackageList; it is null until a package line has been loaded.
	 */
	private DishPackageAdapter mDishPackageAdapter=null;
	private boolean mIsView=false;
	private OnLineEditDialogCloseListener mOnDialogCloseListener = null;
	private AdapterView.OnItemClickListener onPackageListViewItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Records the tapped row as the adapter's selection and redraws the list so the change
			// shows.
			mDishPackageAdapter.setSelectPosition(position);
			mDishPackageAdapter.notifyDataSetChanged();
		}
		  
    };
    private OnNumericKeyboardChangedListener onNumericKeyboardChangedListener = new OnNumericKeyboardChangedListener() {
		@Override
		public void onChanged(double newValue) {
			
		}
		@Override
		public void onAction(Action action) {
			// Routes the keyboard's Yes action through the same path as the OK button; the null
			// view is never read by that handler.
			if(action==Action.acYes){
				onOkClickListener.onClick(null);
			}
		}		
	};
    
    private View.OnClickListener onOkClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Closes and notifies only when updateAssemble accepts the selection; otherwise the
			// dialog stays open behind the toast.
			if(updateAssemble()){
				DishPackageDialog.this.dismiss();
				if(mOnDialogCloseListener!=null){
					mOnDialogCloseListener.onDialogCloseSuccess(mDiningBillLineDb);
				}
			}
		}
	};

	private View.OnClickListener onCancelClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DishPackageDialog.this.dismiss();			
		}
    };
	public DishPackageDialog(Context context,boolean isView) {
		super(context,R.style.NoTitleDialog);
		this.context= context;
		this.setContentView(R.layout.dialog_dish_line_assemble);
		// Not cancelable, so the back key is handled only by onKeyDown below.
		this.setCancelable(false);
		this.mDiningService= new DiningService();
		this.mIsView=isView;	
		initialView();
	}
	private void initialView(){
		mBtnOk = (Button) findViewById(R.id.btnOk);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnOk.setOnClickListener(onOkClickListener);
        mBtnCancel.setOnClickListener(onCancelClickListener);
        mListviewPackage=(ListView)findViewById(R.id.listview_package);
        mListviewPackage.setOnItemClickListener(onPackageListViewItemClickListener);
        mTextDishName=(TextView)findViewById(R.id.textDishName);
        // In view mode the OK button is hidden, so the line can't be saved; Cancel becomes the
        // only way out and gets a return label.
        if (mIsView) {
        	mBtnOk.setVisibility(View.GONE);
        	mBtnCancel.setText("返回");
        }
	}

	private void loadProductPackageList(String productId){
		// Only the first call queries the service; later calls keep the list that is already
		// loaded.
		if(mDishPackageAdapter==null){
			List<DiningBillLineAssemble> assembles=mDiningService.getAssembleByProductId(productId);
			mDishPackageAdapter= new DishPackageAdapter(assembles,mIsView,this.getContext());
			mListviewPackage.setAdapter(mDishPackageAdapter);
		}
	}
	/**
	 * Merges the line's saved components into the product list by product ID: a match is replaced
	 * in place by lineAssemble.clone(), and a miss is marked not needed. For example, if the
	 * product has A, B and C and the line has B, the list becomes A (not needed), a clone of B,
	 * and C (not needed).
	 */
	private void loadAssembleLinesData(DiningBillLine billLineDb){
		if(mDishPackageAdapter!=null){
			List<DiningBillLineAssemble> productAssembles=mDishPackageAdapter.getAssembleList();
			List<DiningBillLineAssemble> lineAssembles=billLineDb.getLineAssembles();
			for(int i=0;i<productAssembles.size();i++){
				boolean isFind=false;
				DiningBillLineAssemble productAssemble=productAssembles.get(i);
				for(DiningBillLineAssemble lineAssemble:lineAssembles){
					if(Util.IsEqual(lineAssemble.getProductID(), productAssemble.getProductID())){//找到一样的
						DiningBillLineAssemble ne=(DiningBillLineAssemble)lineAssemble.clone();
						productAssembles.set(i, ne);//把一样的更新到list
						isFind=true;
						break;
					}
				}
				if(!isFind){
					productAssemble.setNeeded(false);//没有找到，表示该assemble不选择
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back closes the dialog without saving and without calling the listener.
		 if (keyCode == KeyEvent.KEYCODE_BACK) { 
			 this.dismiss();
	     }
		return false;
	}
	public void editPackageDiningLine(DiningBillLine billLineDb){
		
		mProductId=billLineDb.getProductID();
		mDiningBillLineDb=billLineDb;
		mTextDishName.setText(mDiningBillLineDb.getProductName());
		// Lines that are not packages load no list, so the adapter stays null.
		if(mDiningBillLineDb!=null&&mDiningBillLineDb.isPackage()){//套餐类的菜品
			loadProductPackageList(mProductId);
			loadAssembleLinesData(billLineDb);
		}
	}
	private boolean updateAssemble(){
		boolean res=true;
		// The needed components replace the line's whole component list; a null or empty result
		// keeps the line as it was.
		List<DiningBillLineAssemble> assembles=mDishPackageAdapter.getNeededAssembleList();
		if(assembles==null||assembles.size()<1){//没有配菜
			Toast.makeText(context,"请选择套餐配菜！",Toast.LENGTH_SHORT).show();
			res=false;
		}
		else{
			mDiningBillLineDb.setLineAssembles(assembles);
		}
		return res;
	}
	public OnLineEditDialogCloseListener getOnDialogCloseListener() {
		return mOnDialogCloseListener;
	}
	/**
	 * The listener runs only after a successful OK, never on Cancel or Back.
	 */
	public void setOnDialogCloseListener(OnLineEditDialogCloseListener onDialogCloseListener) {
		this.mOnDialogCloseListener = onDialogCloseListener;
	}
	
}
