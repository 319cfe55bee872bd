/*
 * Edits how much of one bill line is given free. editGiftDiningLine loads a DiningBillLine and
 * fills in the dish name, the giftable total and a suggested gift quantity, and a NumericKeyboard
 * placed over the llay_Keyboard area writes into the gift quantity field. OK, from either the
 * button or the keyboard's acYes action, runs updateGiftQty. That method checks the entered number
 * against the giftable total and, on success, moves quantity between the line's paid quantity and
 * gift quantity in place. The dialog then dismisses and passes the same line to the close
 * listener, while Cancel and Back only dismiss.
 */
package obmevex.dining.ui.viewbillline;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obmevex.common.Util;
import obmevex.common.ui.widget.NumericKeyboard;
import obmevex.common.ui.widget.OnNumericKeyboardChangedListener;
import obmevex.dining.R;
import obmevex.dining.service.entity.DiningBillLine;

public class DishLineGiftDialog extends Dialog {

	private Context context = null;
	/**
	 * The line being edited. It is set by editGiftDiningLine and changed in place by
	 * updateGiftQty, so the caller's object sees the new quantities.
	 */
	private DiningBillLine mDiningBillLineDb = null;
	private Button mBtnOk = null;
	private Button mBtnCancel = null;
	private LinearLayout mLayKeyboard = null;
	private TextView mTextDishName = null;
	private TextView mTextGiftQty = null;
	private TextView mTextCanGiftQty = null;
	/**
	 * Upper bound for the gift quantity: the line's paid quantity plus what is already given, so
	 * re-editing can shift any part of that total either way.
	 */
	private double mCanGiftQty = 0;
	private NumericKeyboard numericKeyboard = null;
	private OnLineEditDialogCloseListener mOnDialogCloseListener = null;

	public DishLineGiftDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		this.context = context;
		this.setContentView(R.layout.dialog_dish_line_gift);
		// Not cancelable, so closing is left to OK, Cancel and the onKeyDown override.
		super.setCancelable(false);
		this.mBtnOk = (Button) this.findViewById(R.id.btnOk);
		this.mBtnCancel = (Button) this.findViewById(R.id.btnCancel);
		this.mBtnOk.setOnClickListener(onOkClickListener);
		this.mBtnCancel.setOnClickListener(onCancelClickListener);
		this.mLayKeyboard = (LinearLayout) this.findViewById(R.id.llay_Keyboard);
		this.mTextDishName = (TextView) this.findViewById(R.id.textDishName);
		this.mTextGiftQty = (TextView) this.findViewById(R.id.textGiftQty);
		this.mTextGiftQty.setOnClickListener(onGiftQtyClickListener);
		this.mTextCanGiftQty = (TextView) this.findViewById(R.id.textCanGiftQty);
		
		// Created once and reused; it is sized and positioned only when shown, from the
		// placeholder layout's bounds.
		this.numericKeyboard = new NumericKeyboard(this.getContext());
		this.numericKeyboard.setOnNumericKeyboardChangedListener(onNumericKeyboardChangedListener);
	}
	
	//region 重载事件
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Every focus gain toggles the keyboard through the quantity click handler, which opens it
		// when the dialog first appears. By then the placeholder layout has been laid out, so its
		// size and window position are usable.
		if(hasFocus){
			this.onGiftQtyClickListener.onClick(null);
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
	 * 编辑赠送明细
	 * @param billLineDb
	 */
	public void editGiftDiningLine(DiningBillLine billLineDb){
		// Must run before OK is pressed, because updateGiftQty reads the line stored here.
		this.mDiningBillLineDb = billLineDb;
		this.mTextDishName.setText(this.mDiningBillLineDb.getProductName());
		// Example: quantity 3 with 1 already given gives a giftable total of 4.
		this.mCanGiftQty = this.mDiningBillLineDb.getQuantity() + this.mDiningBillLineDb.getGiveQty();
		this.mTextCanGiftQty.setText(Util.FormatQty(this.mCanGiftQty));
		// An existing gift is shown for adjustment. With none, the whole current quantity is
		// suggested, 3 in the example above.
		if(this.mDiningBillLineDb.getGiveQty() > 0){
			this.mTextGiftQty.setText(Util.FormatQty(this.mDiningBillLineDb.getGiveQty()));
		} else {
			this.mTextGiftQty.setText(Util.FormatQty(this.mDiningBillLineDb.getQuantity()));
		}
	}

	/**
	 * 更新赠送数量
	 * @return boolean
	 */
	private boolean updateGiftQty(){
		boolean result = false;
		// The field is fed by the NumericKeyboard. A value equal to the total is allowed and
		// leaves a paid quantity of 0.
		double giftQty = Double.parseDouble(this.mTextGiftQty.getText().toString());
		if(giftQty > this.mCanGiftQty){
			Toast.makeText(this.context, "您输入的赠送数量超过了可赠数量！", Toast.LENGTH_SHORT).show();
		} else if(giftQty < 0){
			Toast.makeText(this.context, "您输入的赠送数量应该大于等于0！", Toast.LENGTH_SHORT).show();
		} else {
			// Splits the total: with a total of 4 and an entry of 2, quantity becomes 2 and gift
			// quantity 2. calculateAmount runs after both setters, so the amount reflects the new
			// split.
			this.mDiningBillLineDb.setQuantity(this.mCanGiftQty - giftQty);
			this.mDiningBillLineDb.setGiveQty(giftQty);
			this.mDiningBillLineDb.calculateAmount();
			result = true;
		}
		return result;
	}
	
	/**
	 * 赠送数量点击事件
	 */
	private View.OnClickListener onGiftQtyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// onWindowFocusChanged passes a null view, which works because the view argument is
			// not read.
			if(DishLineGiftDialog.this.numericKeyboard != null){
				if(DishLineGiftDialog.this.numericKeyboard.isShowing()){
					DishLineGiftDialog.this.numericKeyboard.dismiss();
				} else {
					// Places the keyboard exactly over llay_Keyboard, with its window coordinates,
					// width and height, and binds it to the gift quantity field.
					int[] location = new int[2];
					DishLineGiftDialog.this.mLayKeyboard.getLocationInWindow(location);
					DishLineGiftDialog.this.numericKeyboard.setInputTextView(DishLineGiftDialog.this.mTextGiftQty);
					DishLineGiftDialog.this.numericKeyboard.setWidth(DishLineGiftDialog.this.mLayKeyboard.getWidth());
					DishLineGiftDialog.this.numericKeyboard.setHeight(DishLineGiftDialog.this.mLayKeyboard.getHeight());
					DishLineGiftDialog.this.numericKeyboard.showAtLocation(DishLineGiftDialog.this.mLayKeyboard, Gravity.NO_GRAVITY, location[0], location[1]);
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
			// Only acYes is handled, and it confirms exactly like the OK button; value changes are
			// ignored.
			if(action == Action.acYes){
				DishLineGiftDialog.this.onOkClickListener.onClick(null);
			}
		}
    };

	/**
	 * 确定事件处理
	 */
	private View.OnClickListener onOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (DishLineGiftDialog.this.updateGiftQty()) {
				// Reached only after validation passed; a failed check keeps the dialog open with
				// a toast.
				DishLineGiftDialog.this.dismiss();
				if (DishLineGiftDialog.this.mOnDialogCloseListener != null) {
					DishLineGiftDialog.this.mOnDialogCloseListener.onDialogCloseSuccess(DishLineGiftDialog.this.mDiningBillLineDb);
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
			// The line changes only in updateGiftQty, so cancelling leaves it untouched.
			DishLineGiftDialog.this.dismiss();
		}
	};

	public OnLineEditDialogCloseListener getOnDialogCloseListener() {
		return this.mOnDialogCloseListener;
	}
	public void setOnDialogCloseListener(OnLineEditDialogCloseListener mOnDialogCloseListener) {
		this.mOnDialogCloseListener = mOnDialogCloseListener;
	}

}
