/*
 * Edits how much of one bill line is returned, with a required reason. editReturnDiningLine loads
 * a DiningBillLine and shows its name, the returnable total, a suggested return quantity and any
 * saved reason. A NumericKeyboard over the llay_Keyboard area writes the quantity, and the reason
 * row opens a DiningReturnNotesDialog whose callback writes the text back. OK, from the button or
 * the keyboard's acYes action, runs updateReturnQty, which validates, moves quantity from paid to
 * returned on the same line object and, for package lines, hands the new quantity to DiningService
 * for the line's assembles. On success the dialog dismisses and hands the line to the close
 * listener.
 */
package obmevex.dining.ui.viewbillline;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import obmevex.common.Util;
import obmevex.common.ui.widget.NumericKeyboard;
import obmevex.common.ui.widget.OnNumericKeyboardChangedListener;
import obmevex.dining.R;
import obmevex.dining.service.DiningService;
import obmevex.dining.service.entity.DiningBillLine;
import obmevex.dining.service.entity.Unit;

public class DishLineReturnDialog extends Dialog {

	private Context context = null;
	private DiningBillLine mDiningBillLineDb = null;
	private Button mBtnOk = null;
	private Button mBtnCancel = null;
	private Button mBtnCancel1 = null;
	private LinearLayout mLayKeyboard = null;
	private TextView mTextDishName = null;
	private TextView mTextReturnQty = null;
	private TextView mTextCanReturnQty = null;
	private TextView mTextReturnNotes = null;
	private RelativeLayout mRlayReturnNotes = null;
	/**
	 * Upper bound for the return quantity: the current quantity plus what is already returned, so
	 * a saved return can be raised or lowered down to 0.
	 */
	private double mCanReturnQty = 0;
	private NumericKeyboard numericKeyboard = null;
	private OnLineEditDialogCloseListener mOnDialogCloseListener = null;

	public DishLineReturnDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		this.context = context;
		this.setContentView(R.layout.dialog_dish_line_return);
		// Not cancelable, so closing is left to OK, Cancel and the onKeyDown override.
		super.setCancelable(false);
		this.mBtnOk = (Button) this.findViewById(R.id.btnOk);
		this.mBtnCancel = (Button) this.findViewById(R.id.btnCancel);
		this.mBtnOk.setOnClickListener(onOkClickListener);
		this.mBtnCancel.setOnClickListener(onCancelClickListener);
		this.mLayKeyboard = (LinearLayout) this.findViewById(R.id.llay_Keyboard);
		this.mTextDishName = (TextView) this.findViewById(R.id.textDishName);
		this.mTextReturnQty = (TextView) this.findViewById(R.id.textReturnQty);
		this.mTextReturnQty.setOnClickListener(onReturnQtyClickListener);
		this.mTextCanReturnQty = (TextView) this.findViewById(R.id.textCanReturnQty);
		this.mTextReturnNotes = (TextView) this.findViewById(R.id.textReturnNotes);
		this.mRlayReturnNotes = (RelativeLayout)this.findViewById(R.id.rlayReturnNotes);
		// A tap anywhere on the reason row opens the notes dialog. updateReturnQty also triggers
		// it through performClick when a reason is missing.
		mRlayReturnNotes.setOnClickListener(onReturnNotesClickListener);
		this.numericKeyboard = new NumericKeyboard(this.getContext());
		this.numericKeyboard.setOnNumericKeyboardChangedListener(onNumericKeyboardChangedListener);
	}
	
	//region 重载事件
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Every focus gain toggles the keyboard through the quantity click handler, including when
		// the notes dialog closes and this dialog regains focus. At first focus the placeholder
		// layout has been laid out, so its bounds are usable for placing the keyboard.
		if(hasFocus){
			this.onReturnQtyClickListener.onClick(null);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键 时的操作
			this.dismiss();
		}
		return false;
	}
	//endregion
	
	/**
	 * 编辑退菜明细
	 * @param billLineDb
	 */
	public void editReturnDiningLine(DiningBillLine billLineDb){
		this.mDiningBillLineDb = billLineDb;
		this.mTextDishName.setText(this.mDiningBillLineDb.getProductName());
		// Example: quantity 5 with 2 already returned gives a returnable total of 7.
		this.mCanReturnQty = this.mDiningBillLineDb.getQuantity() + this.mDiningBillLineDb.getReturnQty();
		this.mTextCanReturnQty.setText(Util.FormatQty(this.mCanReturnQty));
		// A saved return is shown for adjustment. With none, the whole current quantity is
		// suggested, so quantity 5 is prefilled as 5.
		if(this.mDiningBillLineDb.getReturnQty() > 0){
			this.mTextReturnQty.setText(Util.FormatQty(this.mDiningBillLineDb.getReturnQty()));
		} else {
			this.mTextReturnQty.setText(Util.FormatQty(this.mDiningBillLineDb.getQuantity()));
		}
		// The saved reason is shown so it can be kept or edited; it is written back only on a
		// successful OK.
		this.mTextReturnNotes.setText(billLineDb.getReturnNotes());
	}

	/**
	 * 更新退菜数量
	 * @return boolean
	 */
	private boolean updateReturnQty(){
		boolean result = false;
		// Parsed from the keyboard-fed field. The checks below accept any value from 0 up to the
		// returnable total.
		double returnQty = Double.parseDouble(this.mTextReturnQty.getText().toString());
		if(returnQty > this.mCanReturnQty){
			Toast.makeText(this.context, "您输入的退菜数量超过了可退数量！", Toast.LENGTH_SHORT).show();
		} else if(returnQty < 0){
			Toast.makeText(this.context, "您输入的退菜数量应该大于等于0！", Toast.LENGTH_SHORT).show();
		} else {
			String returnNotes = this.mTextReturnNotes.getText().toString();
			// A reason is required only for a positive return, so 0 clears the return without one.
			// Otherwise performClick opens the reason dialog for the user and the result stays
			// false.
			if(Util.IsEmpty(returnNotes) && returnQty > 0){
				Toast.makeText(this.context, "请输入退菜原因！", Toast.LENGTH_SHORT).show();
				this.mRlayReturnNotes.performClick();
			} else {
				// With a total of 7 and an entry of 3, quantity becomes 4 and return quantity 3.
				// calculateAmount runs after both setters, so the amount uses the new split.
				this.mDiningBillLineDb.setQuantity(this.mCanReturnQty - returnQty);
				this.mDiningBillLineDb.setReturnQty(returnQty);
				this.mDiningBillLineDb.calculateAmount();
				this.mDiningBillLineDb.setReturnNotes(returnNotes);
				// After the line itself is updated, a package line also passes its assembles, the
				// new line quantity, the discount, the product ID and the unit's factor to
				// DiningService.modifyAssembleQty.
				if(this.mDiningBillLineDb.isPackage()){
					Unit unit = new DiningService().GetUnitByID((this.mDiningBillLineDb.getUnitID()));
					// Without a unit the method returns false, so the OK handler neither dismisses
					// nor notifies.
					if(unit == null){
						return result;
					}
					new DiningService().modifyAssembleQty(this.mDiningBillLineDb.getLineAssembles(),
							this.mDiningBillLineDb.getQuantity(),
							this.mDiningBillLineDb.getDiscount(),
							this.mDiningBillLineDb.getProductID(),
							unit.getFactor());
				}
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 备注变事件
	 */
	private DiningReturnNotesDialog.OnMemoChangeListener onNotesChangeListener = new DiningReturnNotesDialog.OnMemoChangeListener() {
		@Override
		public void onChanged(String memo) {
			// Only the displayed text changes here; the line receives the reason in
			// updateReturnQty.
			DishLineReturnDialog.this.mTextReturnNotes.setText(memo);
		}
	};
	
	/**
	 * 退菜原因点击事件
	 */
	private View.OnClickListener onReturnNotesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new notes dialog is built on each tap, seeded with the current text and reporting
			// back through onNotesChangeListener.
			DiningReturnNotesDialog dialog = new DiningReturnNotesDialog(DishLineReturnDialog.this.getContext());
			dialog.setOnMemoChangeListener(DishLineReturnDialog.this.onNotesChangeListener);
			dialog.setMemo(DishLineReturnDialog.this.mTextReturnNotes.getText().toString());
			dialog.show();
		}
	};

	/**
	 * 退菜数量点击事件
	 */
	private View.OnClickListener onReturnQtyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(DishLineReturnDialog.this.numericKeyboard != null){
				if(DishLineReturnDialog.this.numericKeyboard.isShowing()){
					DishLineReturnDialog.this.numericKeyboard.dismiss();
				} else {
					// Places the keyboard over llay_Keyboard with the same window position, width
					// and height, bound to the return quantity field. A second call while it is
					// showing hides it.
					int[] location = new int[2];
					DishLineReturnDialog.this.mLayKeyboard.getLocationInWindow(location);
					DishLineReturnDialog.this.numericKeyboard.setInputTextView(DishLineReturnDialog.this.mTextReturnQty);
					DishLineReturnDialog.this.numericKeyboard.setWidth(DishLineReturnDialog.this.mLayKeyboard.getWidth());
					DishLineReturnDialog.this.numericKeyboard.setHeight(DishLineReturnDialog.this.mLayKeyboard.getHeight());
					DishLineReturnDialog.this.numericKeyboard.showAtLocation(DishLineReturnDialog.this.mLayKeyboard, Gravity.NO_GRAVITY, location[0], location[1]);
				}
			}
		}
	};
	
    /**
     * 数字键盘改变事件
     */
    private OnNumericKeyboardChangedListener onNumericKeyboardChangedListener = new OnNumericKeyboardChangedListener(){

		@Override
		public void onChanged(double newValue) {
		}

		@Override
		public void onAction(Action action) {
			// The keyboard's acYes confirms exactly like the OK button; other actions and value
			// changes are ignored.
			if (action == Action.acYes) {
				DishLineReturnDialog.this.onOkClickListener.onClick(null);
			}
		}
    };

	/**
	 * 确定事件处理
	 */
	private View.OnClickListener onOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (DishLineReturnDialog.this.updateReturnQty()) {
				// Reached only after updateReturnQty succeeds. The listener receives the same line
				// object that was edited in place.
				DishLineReturnDialog.this.dismiss();
				if (DishLineReturnDialog.this.mOnDialogCloseListener != null) {
					DishLineReturnDialog.this.mOnDialogCloseListener.onDialogCloseSuccess(DishLineReturnDialog.this.mDiningBillLineDb);
				}
			}
		}
	};

	/**
	 * 取消事件处理
	 */
	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closing here skips updateReturnQty, so reason text typed in this session is not
			// copied to the line.
			DishLineReturnDialog.this.dismiss();
		}
	};

	public OnLineEditDialogCloseListener getOnDialogCloseListener() {
		return this.mOnDialogCloseListener;
	}
	public void setOnDialogCloseListener(OnLineEditDialogCloseListener mOnDialogCloseListener) {
		this.mOnDialogCloseListener = mOnDialogCloseListener;
	}

}
