/*
 * Edits one line of the shopping-cart bill held by ObmevexAppContext, in one of three modes taken
 * from the "EditStyle" intent extra. Add fetches a new line from DiningService by product ID; Edit
 * and View take the cart line at the index in the passed ViewBillStatusData, and View also locks
 * the controls. Quantity and price are typed on one NumericKeyboard bound to a single text view at
 * a time, and units come from a radio group whose buttons carry their unit data in tags. Dialogs
 * set the cooking notes with an add price, and the items of a package. Screen edits stay in the
 * views, except package item quantities, which change on the line itself, until editComplete
 * copies everything into the line and recalculates the bill; in Edit mode the package items are
 * cloned on entry and put back in onDestroy unless editComplete ran.
 */
package obmevex.dining.ui.viewbillline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import obmevex.common.Util;
import obmevex.common.service.ServiceValue;
import obmevex.common.ui.widget.NumericKeyboard;
import obmevex.common.ui.widget.OnNumericKeyboardChangedListener;
import obmevex.dining.R;
import obmevex.dining.common.ObmevexAppContext;
import obmevex.dining.service.DiningService;
import obmevex.dining.service.entity.DiningBill;
import obmevex.dining.service.entity.DiningBillLine;
import obmevex.dining.service.entity.DiningBillLineAssemble;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillLineEditActivity extends Activity{

	private static final String TAG = "Obmevex.BillLineEditActivity";
	
	/**
	 * Add builds a new line that joins the cart only on confirm; Edit changes an existing cart
	 * line; View shows a cart line read-only.
	 */
	public static enum EditStyle {Add, Edit,View};
	private EditStyle editStyle = EditStyle.Edit;
	
	/**
	 * Carries the selected line index in, and is handed back unchanged to ViewBillLineActivity on
	 * OK or Back.
	 */
	private  ViewBillStatusData mStatusData;  
	
	/**
	 * In Edit and View this is the same object held in the cart's line list, so every setter on it
	 * changes the cart directly.
	 */
	private DiningBillLine mBillLine = null;
	
	private TextView txtProductName = null;
	private TextView txtQty = null;
	private TextView txtUnit =null; 
	private TextView txtPrice = null;
	private TextView txtAddPrice = null;
	private TextView txtAmount = null;
	private TextView txtMethod = null;
	private LinearLayout llayPrice = null;
	private LinearLayout llayQty = null;
	private LinearLayout llayMethodarrow = null;
	
	private RadioGroup radioGroupStatus = null;
	private RadioButton radioBtnJq = null;
	private RadioButton radioBtnJiaoq = null;
	private RadioButton radioBtnJiaj = null;
	
	private RadioGroup radioGroupUnit = null;
	private RadioButton radioBtnUnit = null;
	
	private TableRow tableProductName = null;
	private View viewProductNameLine = null;
	private EditText editProductName = null;
	
	private View viewLinePackage = null;
	private TableRow rowPackage = null;
	private TextView txtPackage = null;
	private LinearLayout llayPackagearrow = null;
	
	private ImageView imgPrice = null;
	private Button btnOk = null;
	private Button btnBack =null;
	
	private NumericKeyboard mNumericKeyboard = null;

	/**
	 * Set when the method dialog opens and cleared on the next focus regain, so closing that
	 * dialog does not pop the quantity keyboard.
	 */
	private boolean mNoAutoPopupKeyboard = false;
	
	/**
	 * Quantity before the latest keyboard change, used as the divisor when package item quantities
	 * are rescaled.
	 */
	private double mLastQty  = 1;
	// Edit mode: the package items as they were, put back when the screen closes without OK.
	private List<DiningBillLineAssemble> mSavedAssembles = null;
	/**
	 * Add price picked in the method dialog, written to the line only in editComplete.
	 */
	private double mAddPrice= 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "onCreate~~~");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewbillline_edit);
		
		txtProductName = (TextView)this.findViewById(R.id.txtProductName );
		txtQty = (TextView)this.findViewById(R.id.txtQty );
		txtPrice = (TextView)this.findViewById(R.id.txtPrice );
		txtAddPrice = (TextView)this.findViewById(R.id.txtAddPrice );
		// Hidden until a line or method choice has an add price above zero.
		txtAddPrice.setVisibility(View.GONE);
		txtAmount = (TextView)this.findViewById(R.id.txtAmount );
	
		txtMethod = (TextView)this.findViewById(R.id.txtMethod );
		
		txtUnit = (TextView)this.findViewById(R.id.txtUnit );
		
		radioGroupStatus = (RadioGroup)this.findViewById(R.id.radioGroupStatus );

		radioBtnJq = (RadioButton)this.findViewById(R.id.radioBtnJq );
		radioBtnJiaoq = (RadioButton)this.findViewById(R.id.radioBtnJiaoq );
		radioBtnJiaj = (RadioButton)this.findViewById(R.id.radioBtnJiaj );
		
		radioGroupUnit = (RadioGroup)this.findViewById(R.id.radioGroupUnit );
		
		btnOk = (Button)this.findViewById(R.id.btnOk );
		btnBack = (Button)this.findViewById(R.id.btnBack );
		
		btnOk.setOnClickListener(onOkClickListener);
		btnBack.setOnClickListener(onBackClickListener);
		
		imgPrice = (ImageView)this.findViewById(R.id.imgPrice);

		
		txtMethod.setOnClickListener(onMethodClickListener);
		llayMethodarrow = (LinearLayout)this.findViewById(R.id.llayMethodarrow );
		llayMethodarrow.setOnClickListener(onMethodClickListener);
		
		viewLinePackage = this.findViewById(R.id.viewLinePackage );
		rowPackage = (TableRow)this.findViewById(R.id.rowPackage );
		txtPackage = (TextView)this.findViewById(R.id.txtPackage );
		llayPackagearrow = (LinearLayout)this.findViewById(R.id.llayPackagearrow );
		txtPackage.setOnClickListener(onPackageClickListener);
		llayPackagearrow.setOnClickListener(onPackageClickListener);
		
		tableProductName = (TableRow)this.findViewById(R.id.tableProductName );
		viewProductNameLine = this.findViewById(R.id.viewProductNameLine );
		editProductName = (EditText)this.findViewById(R.id.editProductName );
		
		mNumericKeyboard = new NumericKeyboard(this);
		mNumericKeyboard.setOnNumericKeyboardChangedListener(onNumericKeyboardChangedListener);
 
		llayQty = (LinearLayout)this.findViewById(R.id.llayQty);
		llayQty.setOnClickListener(onQtyClickListener);
		llayPrice= (LinearLayout)this.findViewById(R.id.llayPrice);
		
		editStyle =  (EditStyle)this.getIntent().getSerializableExtra("EditStyle" );
		// Without status data the method returns here, leaving mBillLine null, so no fields are
		// filled and the keyboard does not auto-open.
		if(editStyle == EditStyle.Edit)
		{
			mStatusData = this.getIntent().getParcelableExtra("StatusData" );
			if( mStatusData==null)
				return;
			int selectIndex = mStatusData.getSelectBillLineIndex();
			if(selectIndex>=0)
			{
				ObmevexAppContext appContext = (ObmevexAppContext)getApplicationContext();		
				mBillLine = appContext.getShopCartBill().getBilllines().get(selectIndex);			
				// Clones are kept because quantity changes rescale the items of this cart line in
				// place.
				if(mBillLine.isPackage())
				{
					mSavedAssembles = new ArrayList<DiningBillLineAssemble>();
					for(DiningBillLineAssemble assemble:mBillLine.getLineAssembles())
						mSavedAssembles.add((DiningBillLineAssemble)assemble.clone());
				}
			}
		}
		else if(editStyle == EditStyle.Add)
		{
			String productID = this.getIntent().getStringExtra("ProductID");
			ServiceValue serviceValue = (new DiningService()).GetAddDiningBillLine(productID);
			if( serviceValue.Success == false )
			{
				Toast.makeText(this,serviceValue.ErrMessage, Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
			mBillLine = (DiningBillLine)serviceValue.Value;
			mBillLine.setNew(true);
			
			// Service-fee lines default to one per guest
			if("CWF".equalsIgnoreCase(mBillLine.getProductProp()))
			{
				DiningBill diningBill = ((ObmevexAppContext)getApplicationContext()).getShopCartBill();
				mBillLine.setQuantity(diningBill.getPersons());
				mBillLine.setAmount(mBillLine.getPrice() * mBillLine.getQuantity() * (mBillLine.getDiscount() /10.0));
			}
		}
		else if(editStyle == EditStyle.View)
		{
			mStatusData = this.getIntent().getParcelableExtra("StatusData" );
			if( mStatusData==null)
				return;
			int selectIndex = mStatusData.getSelectBillLineIndex();
			if(selectIndex>=0)
			{
				ObmevexAppContext appContext = (ObmevexAppContext)getApplicationContext();		
				mBillLine = appContext.getShopCartBill().getBilllines().get(selectIndex);			
			}
		}
		
		if(mBillLine!= null )
		{
			txtProductName.setText(mBillLine.getProductName()); 
			// The "0.0#" pattern keeps one to two decimals: 2 shows as "2.0", 3.456 as "3.46".
			txtQty.setText( new DecimalFormat("0.0#").format(mBillLine.getQuantity()));
			txtPrice.setText(new DecimalFormat("0.0#").format(mBillLine.getPrice()));
			txtMethod.setText(mBillLine.getDiningNotes());
			
	    	String unitName = mBillLine.getUnitName();
	    	// Weighed items show the weight unit with the sale unit in brackets, such as
	    	// "kg[portion]".
	    	if(mBillLine.isNeedWeight())
	    		unitName = String.format("%s[%s]",mBillLine.getWeightUnitName(),mBillLine.getUnitName());
	    	txtUnit.setText(unitName);
	    	if(mBillLine.getAddPrice()>0)
	    	{	
	    		txtAddPrice.setText(Util.FormatCurrency(mBillLine.getAddPrice()));
	    		txtAddPrice.setVisibility(View.VISIBLE);
	    	}
	    	// Taken from the formatted text rather than the line, so the first rescale ratio
	    	// matches what the keyboard started from.
	    	mLastQty = Util.parseDouble(txtQty.getText().toString());
	    	mAddPrice = mBillLine.getAddPrice();
	    	FillAmountText();
			
			radioBtnJq = (RadioButton)this.findViewById(R.id.radioBtnJq);
			radioBtnJiaoq = (RadioButton)this.findViewById(R.id.radioBtnJiaoq);
			radioBtnJiaj = (RadioButton)this.findViewById(R.id.radioBtnJiaj);
			// Picks the status button whose status ID matches; editComplete later reads the status
			// back from the checked button's tag.
			if("JI_QI".equals(mBillLine.getStatusID()))
				radioBtnJq.setChecked(true);
			else if("JIAO_QI".equals(mBillLine.getStatusID()))
				radioBtnJiaoq.setChecked(true);
			else if("JIJI_QI".equals(mBillLine.getStatusID()))
				radioBtnJiaj.setChecked(true);
			
			// Only current-price lines get a price click handler; the others hide the price icon
			// and background so the price looks fixed.
			if(mBillLine.isCurrentPrice())
			{
				llayPrice.setOnClickListener(onPriceClickListener);
			}
			else
			{
				imgPrice.setVisibility(View.GONE);
				llayPrice.setBackgroundDrawable(null);
			}
			
			// Units are loaded before the group listener is set, so checking the line's own unit
			// keeps its saved price. Switching units later takes that unit's retail price.
			loadUnitList(mBillLine);
			radioGroupUnit.setOnCheckedChangeListener(onCheckedChangeListener);
			
			if(mBillLine.isTempProduct())
			{
				tableProductName.setVisibility(View.VISIBLE);
				viewProductNameLine.setVisibility(View.VISIBLE);
				editProductName.setText( mBillLine.getTempProductName());
			}
			
			// The package row is shown only for package lines, and editComplete refuses to save
			// such a line while it has no items.
			if(mBillLine.isPackage())
			{
				fillPackageText( mBillLine) ;
				viewLinePackage.setVisibility(View.VISIBLE);
				rowPackage.setVisibility(View.VISIBLE);
			}			
   	
		}
		
		if(editStyle == EditStyle.View)
		{
			// Runs last so it overrides any enabling done while filling the line.
			disableEdit();
		}
	}
	
	
	/**
	 * The price field needs no lock here because its click handler already returns in View mode.
	 */
	private void disableEdit(){
		radioGroupStatus.setEnabled(false);
		radioGroupUnit.setEnabled(false);
		radioBtnJq.setEnabled(false);
		radioBtnJiaoq.setEnabled(false);
		radioBtnJiaj.setEnabled(false);
		
		btnOk.setVisibility(View.INVISIBLE);
		btnBack.setText("返回");
		
		llayQty.setEnabled(false);
		txtQty.setEnabled(false);
		txtMethod.setEnabled(false);
		llayMethodarrow.setEnabled(false);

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
		// Still set only if editComplete did not clear it, so leaving by Back or system back
		// undoes item quantity changes on the cart line.
		if(mSavedAssembles != null)
			mBillLine.setLineAssembles(mSavedAssembles);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Opens the quantity keyboard each time the window regains focus, except the once after the
		// method dialog has set mNoAutoPopupKeyboard. Temp products skip it so the name can be typed
		// first.
		if(hasFocus && !mNoAutoPopupKeyboard)
		{
			if(mBillLine!=null&& !mBillLine.isTempProduct() && editStyle != EditStyle.View)
			{
				// The handler toggles, so a focus regain while the keyboard is already showing
				// closes it instead.
				onQtyClickListener.onClick(llayQty);
			}
		}
		else if(hasFocus)
			mNoAutoPopupKeyboard = false;
	}

	/**
	 * Fills the unit radio group. Multi-unit products fetch their units as a JSON array from the
	 * service, and a failed call adds no buttons, which later makes editComplete refuse to save;
	 * single-unit products get one synthesized entry with the line's own unit, its current price
	 * and factor 1.
	 */
	private void loadUnitList(DiningBillLine billLine)
	{
		JSONArray unitArray ;
		if(billLine.isMultilUnit())
		{
			DiningService diningService = new DiningService();
			ServiceValue serviceValue = diningService.GetUnitByProductID( billLine.getProductID() ) ;
			if (serviceValue.Success == false) {
				return;
			}
			unitArray = (JSONArray) serviceValue.Value;
		}
		else
		{
			unitArray = new JSONArray();
			JSONObject item =new JSONObject();
			unitArray.put(item);

			try
			{
				item.put("UnitID", billLine.getUnitID());
				item.put("ProductID", billLine.getProductID());
				item.put("Name",billLine.getUnitName());
				item.put("RetailPrice", billLine.getPrice());
				item.put("Factor",1);
				item.put("IsDefault",true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		for (int i=0;i<unitArray.length();i++)
		{
			try
			{
				JSONObject item = (JSONObject)unitArray.get(i);
				
				// Each button keeps unit ID, name, display name, retail price and integer factor
				// as tags, read back by the unit listener, the package rescale and editComplete.
				RadioButton radio  = (RadioButton) LayoutInflater.from(this).inflate(R.layout.viewbillline_edit_unit_radiobutton, null);
				// Added before setChecked below, so the RadioGroup assigns an ID and tracks the
				// check.
				radioGroupUnit.addView(radio);
				
				radio.setTag(R.id.tag_unit_unitID, item.getString("UnitID"));
				radio.setTag(R.id.tag_unit_name, item.getString("Name"));
				radio.setTag(R.id.tag_unit_display_name, item.getString("Name"));
				
				radio.setTag(R.id.tag_unit_retailprice, item.getDouble("RetailPrice"));
				radio.setTag(R.id.tag_unit_factor, item.getInt("Factor"));
				String unitName = item.getString("Name");
				
				if(mBillLine.isNeedWeight())
				{
					unitName =  String.format("%s[%s]",mBillLine.getWeightUnitName(),item.getString("Name"));
					radio.setTag(R.id.tag_unit_display_name, unitName);
				}
				radio.setText(unitName);
				
				// The line's current unit is matched case-insensitively; with no match, no unit
				// starts checked.
				if(billLine.getUnitID().equalsIgnoreCase(item.getString("UnitID")))
					radio.setChecked(true);
				
				if(editStyle == EditStyle.View)
				{
					radio.setEnabled(false);
				}

			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		
	}
	
	/**
	 * Linear scan of the group's buttons; returns the checked one, or null when none is checked or
	 * the group is empty.
	 */
	private RadioButton getSelectUnit()
	{
		RadioButton radio = null;
		for(int i=0;i<radioGroupUnit.getChildCount();i++)
		{
			radio = (RadioButton) radioGroupUnit.getChildAt(i);
			if(radio.isChecked())
				break;
			else
				radio = null;
		}
		return radio;
	}

	
	/**
	 * Finds the button by view ID, then shows that unit's retail price and display name and
	 * refreshes the amount; package item quantities are not rescaled here.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener(){

        public void onCheckedChanged(RadioGroup group, int checkedId) {
        	RadioButton radio = null;
    		for(int i=0;i<radioGroupUnit.getChildCount();i++)
    		{
    			RadioButton rd = (RadioButton) radioGroupUnit.getChildAt(i);
    			if(rd.getId()==checkedId)
    			{
    				radio = rd;
    				break;
    			}
     		}
        	
        	if(radio!=null)
        	{
	        	Double price = (Double)radio.getTag(R.id.tag_unit_retailprice);
	        	txtPrice.setText(new DecimalFormat("0.0#").format(price));
	        	txtUnit.setText(radio.getTag(R.id.tag_unit_display_name).toString());
	        	
	        	FillAmountText();
	        }
	   }
	}; 
	
	/**
	 * Builds text like "Rice 2.0;Soup 1.0", stopping once it passes 30 characters, so the item
	 * that crosses the limit is still included in full. A null item list leaves the old text.
	 */
	private void fillPackageText(DiningBillLine billLineDb)
	{
	  	List<DiningBillLineAssemble> assembles = billLineDb.getLineAssembles();
    	if(assembles != null)
    	{
    		String packageText = "";
    		for(DiningBillLineAssemble assemble:assembles)
    		{
    			if(!Util.IsEmpty(packageText))
    				packageText +=';';
    			packageText +=assemble.getProductName()+" "+ assemble.getQuantity();
    			if(packageText.length()>30)
    				break;
    		}
        	txtPackage.setText(packageText);
    	}
    	
	}
	
	/**
	 * Reads quantity and price from the text views, not the line, so it shows unsaved edits.
	 * Example: 3 at 12.00 with discount 8 gives 3 * 12 * 0.8 = 28.80; the add price is shown apart
	 * and is not part of this figure.
	 */
	private void FillAmountText()
	{
		double quantity = Util.parseDouble(txtQty.getText().toString());
		double price = Util.parseCurrency(txtPrice.getText().toString());
		double amount = quantity * price * (mBillLine.getDiscount()/10.0);
		txtAmount.setText(NumberFormat.getCurrencyInstance().format(amount));
	}
	
	/**
	 * Used when there is no previous quantity to scale from: DiningService.modifyAssembleQty
	 * resets the items from the new quantity, the line's discount, product ID and the checked
	 * unit's factor. Nothing happens if no unit is checked.
	 */
	private void adjustAssembleQtyValueByUnit() {
		if (mBillLine.isPackage()) {
			RadioButton radio = getSelectUnit();
			if (radio != null) {
				int mainFactor = Integer.parseInt(radio.getTag(
						R.id.tag_unit_factor).toString());
				double quantity = Util
						.parseDouble(txtQty.getText().toString());
				DiningService diningService = new DiningService();
				diningService.modifyAssembleQty(mBillLine.getLineAssembles(),
						quantity,mBillLine.getDiscount(), mBillLine.getProductID(),
						mainFactor);
				fillPackageText(mBillLine);
			}
		}

	}
	
	/**
	 * A previous quantity of 0 cannot serve as a divisor, so that case goes through the service;
	 * otherwise items are scaled by the new-to-old ratio.
	 */
	private void adjustAssembleQtyValue()
	{
		if(mBillLine.isPackage())
		{
			if(mLastQty==0)
				adjustAssembleQtyValueByUnit();
			else
			{
				double quantity = Util.parseDouble(txtQty.getText().toString());
				adjustAssembleQty(mBillLine.getLineAssembles(),quantity,mLastQty);
				fillPackageText(mBillLine);
				
			}
		}
	}
	
	/**
	 * Each item quantity is multiplied by the ratio and rounded to a whole number, then its amount
	 * is recomputed. Example: 2 to 3 gives 1.5, so an item of 3 becomes round(4.5) = 5. A previous
	 * quantity of 0 uses the new quantity itself as the factor.
	 */
	public List<DiningBillLineAssemble> adjustAssembleQty(List<DiningBillLineAssemble> assembles,double mainQuantity,double mainLastQuantity)
	{
		double rate;
		if(mainLastQuantity == 0)
			rate =mainQuantity;
		else
			rate = mainQuantity / mainLastQuantity;
		
		for(DiningBillLineAssemble  assemble:assembles )
		{
			double quantity = Math.round(assemble.getQuantity().doubleValue() * rate);
			assemble.setQuantity(quantity);
			assemble.setAmount(assemble.getPrice()*quantity *(assemble.getDiscount() /10.0));
		}
		
		return assembles;
	}

	/**
	 * The dialog is centered and sized to 95% of screen width and 90% of height, and opens
	 * read-only in View mode.
	 */
	private DishPackageDialog createDishPackageDialog(){
		DishPackageDialog dishDialog = new DishPackageDialog(this,editStyle == EditStyle.View);
		Window dialogWindow = dishDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();		 
		dialogWindow.setGravity(Gravity.CENTER);   
		DisplayMetrics dm = new DisplayMetrics();   
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);   
		lp.width = (int) (dm.widthPixels * 0.95f);        
		lp.height = (int) (dm.heightPixels * 0.9f);      
		
		dialogWindow.setAttributes(lp);
		dishDialog.setOnDialogCloseListener(mOnDialogCloseListener);
		return  dishDialog;
	}
	
	private OnLineEditDialogCloseListener mOnDialogCloseListener=  new OnLineEditDialogCloseListener()
	{
		@Override
		public void onDialogCloseSuccess(DiningBillLine billLineDb)
		{
			// Only the summary text is refreshed here; the dialog received mBillLine itself.
			fillPackageText(billLineDb);
		} 
		
		
	};
	
	
	private OnNumericKeyboardChangedListener onNumericKeyboardChangedListener = new OnNumericKeyboardChangedListener(){

		@Override
		public void onChanged(double newValue) {
			// Reacts only when the keyboard is bound to the quantity field. Items are rescaled
			// against mLastQty before mLastQty takes the new value, so each ratio uses the
			// quantity just replaced.
			if(mNumericKeyboard.getInputTextView() == txtQty)
			{
	        	if(mBillLine.isPackage())
	        		adjustAssembleQtyValue();
	        	FillAmountText();
	        	mLastQty = Util.parseDouble(txtQty.getText().toString()) ;
			}
		}

		@Override
		public void onAction(Action action) {
			// The keyboard's confirm key saves just like the OK button.
			if(action == Action.acYes)
				editComplete();
		}

	};
	
	private  OnClickListener onQtyClickListener= new OnClickListener(){
		public void onClick(View v) {
			if(editStyle == EditStyle.View)
				return;
			if(mNumericKeyboard!=null)
			{
				// One keyboard serves both fields, so a click while it is open only closes it, and
				// the next click rebinds it to this field.
				if(mNumericKeyboard.isShowing())
					mNumericKeyboard.dismiss();
				else
				{
					mNumericKeyboard.setInputTextView(txtQty);
					mNumericKeyboard.showAtLocation((View) BillLineEditActivity.this.findViewById(R.id.tlayBody), Gravity.BOTTOM,0,0);
				}
			}
				
		}
	};
	
	
	private  OnClickListener onPriceClickListener= new OnClickListener(){
		public void onClick(View v) {
			if(editStyle == EditStyle.View)
				return;
				
			if(mNumericKeyboard!=null)
			{
				if(mNumericKeyboard.isShowing())
					mNumericKeyboard.dismiss();
				else
				{
					mNumericKeyboard.setInputTextView(txtPrice);
					mNumericKeyboard.showAtLocation((View) BillLineEditActivity.this.findViewById(R.id.tlayBody), Gravity.BOTTOM,0,0);
				}
			}
				
		}
	};
	private OnClickListener onMethodClickListener =new View.OnClickListener(){
		public void onClick(View arg0) {
						
			
			DiningMethodDialog dialog = new DiningMethodDialog(BillLineEditActivity.this,mBillLine.getCategoryID());
			dialog.setOnMemoSuccessListener(onMemoSuccessListener);
			dialog.setMemo(txtMethod.getText().toString());
			// Set before show so the focus regain after the dialog closes skips the keyboard once.
			mNoAutoPopupKeyboard = true;
			dialog.show();
		}	
		
	};
	
	
	private OnClickListener onPackageClickListener =new View.OnClickListener(){
		public void onClick(View arg0) {
			
			DishPackageDialog dishDialog = createDishPackageDialog();
			dishDialog.editPackageDiningLine(mBillLine);
			dishDialog.show();
			
		}	
		
	};
	
	private  DiningMethodDialog.OnMemoSuccessListener onMemoSuccessListener = new DiningMethodDialog.OnMemoSuccessListener(){

		@Override
		public void onSuccess(String memo, double addPrice) 
		{
			txtMethod.setText(memo);
			mAddPrice = addPrice;
			// The add price label appears only for positive values and is hidden otherwise.
			if(mAddPrice>0)
			{
				txtAddPrice.setText("加价:"+Util.FormatCurrency(mAddPrice));
				txtAddPrice.setVisibility(View.VISIBLE);
				
			}
			else
			{
				txtAddPrice.setVisibility(View.GONE);
			}
			
			FillAmountText();
	    }};
	
	/**
	 * Checks run before any field is written, so a refusal leaves the line untouched. An empty
	 * package opens the package dialog instead of saving.
	 */
	private void editComplete() {
		RadioButton radio = getSelectUnit();
    	if(radio == null)
    	{
    		Toast.makeText(this, "没有选择计量单位！", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	if (mBillLine.isPackage()) {
			List<DiningBillLineAssemble> assembles = mBillLine.getLineAssembles();
			if (assembles == null || assembles.size() <1) {
				Toast.makeText(this, "请选择套餐配菜！", Toast.LENGTH_SHORT).show();
				onPackageClickListener.onClick(txtPackage);
				return;

			}
		}

		mBillLine.setUnitID(radio.getTag(R.id.tag_unit_unitID).toString());
		mBillLine.setUnitName(radio.getTag(R.id.tag_unit_name).toString());
		mBillLine.setUnitFactor(Integer.parseInt(radio.getTag(R.id.tag_unit_factor).toString()));
		
		// Quantity is clamped to 0..10000: 12000 saves as 10000, -3 as 0.
		Double Qty = Util.parseDouble(txtQty.getText().toString());
		if(Qty>10000)
			Qty=Double.valueOf(10000);
		else if(Qty<0)
			Qty=Double.valueOf(0);
			
		mBillLine.setQuantity(Qty);
		mBillLine.setDiningNotes(txtMethod.getText().toString());

		Double Price = Util.parseCurrency(txtPrice.getText().toString());
		mBillLine.setPrice(Price);
		
		mBillLine.setAddPrice(mAddPrice);
		
		
		if (mBillLine.isTempProduct()) {
			mBillLine.setTempProductName(editProductName.getText().toString());
		}
		
        // Runs after unit, quantity, price and add price are set, since the line amount depends on
        // them.
        mBillLine.calculateAmount();
		
		int radioStatusID = radioGroupStatus.getCheckedRadioButtonId();
		RadioButton radioStatus = (RadioButton)findViewById(radioStatusID);
		// The status ID comes from the tag of the checked status button.
		mBillLine.setStatusID(radioStatus.getTag().toString());
		
		ObmevexAppContext appContext = (ObmevexAppContext)getApplicationContext();
		if(editStyle == EditStyle.Edit)
		{
			appContext.getShopCartBill().calculateAmount();	//计算账单金额
			// Cleared so onDestroy keeps the new item quantities instead of restoring the clones.
			mSavedAssembles = null;
			
			Toast.makeText(this, "'"+ mBillLine.getProductName() + "'菜品修改完成", Toast.LENGTH_LONG ).show();
			
			Intent intent = new Intent(BillLineEditActivity.this,ViewBillLineActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("StatusData", mStatusData);
			intent.putExtras(bundle);
			this.startActivity(intent);
			this.finish();
		}
    	else
    	{
    		// Add mode hands the new line to the bill's auto-merge add, then recalculates the bill
    		// total.
    		appContext.getShopCartBill().AddBilllineAutoMerge( mBillLine );
    		appContext.getShopCartBill().calculateAmount();	//计算账单金额
    		Toast toast = Toast.makeText(this, "你新点了菜品\"" + mBillLine.getProductName() + "\"", Toast.LENGTH_SHORT);
    		toast.show();
    		this.finish();
    	}
	}
	
	private  OnClickListener onBackClickListener= new OnClickListener(){
		public void onClick(View v) {
			// Edit and View return to ViewBillLineActivity with the same status data; Add just
			// closes, and the new line never reaches the cart.
			if( editStyle == EditStyle.Edit || editStyle == EditStyle.View  )
			{
				Intent intent = new Intent(BillLineEditActivity.this,ViewBillLineActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("StatusData", mStatusData);
				intent.putExtras(bundle);
				BillLineEditActivity.this.startActivity(intent);
			}	
			BillLineEditActivity.this.finish();
		}
	};

	private  OnClickListener onOkClickListener= new OnClickListener(){
		public void onClick(View v) {
			editComplete();
		}
	};

}
