/*
 * A popup with two 0–9 wheels that together pick a two-digit number, the first wheel giving tens
 * and the second giving ones. Turning either wheel rebuilds the number from both wheels and
 * reports the old and new values to a single optional listener. setNumeric moves both wheels to a
 * given value without triggering that report, and the close button dismisses the popup.
 */
package obmevex.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import obmevex.dining.R;

public class NumericWheelPicker extends PopupWindow {

	private Context mContext = null;
	private LinearLayout mLayout;
	private WheelView mWheelNumeric1 = null;
	private WheelView mWheelNumeric2 = null;
	private Button btnClose = null;
	/**
	 * The last picked or set value, in 0–99 when it comes from the wheels; setNumeric may store a
	 * larger value than the wheels can show.
	 */
	private int mNumeric = 0;
	private boolean mCanUpdate = true;
	private OnNumericWheelChangedListener onNumericWheelChangedListener = null;
	
	public NumericWheelPicker(Context context) {
		super(context);
		mContext = context;
		mLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.numericwheel_picker, null);

		mWheelNumeric1 = (WheelView) mLayout.findViewById(R.id.wheelPersonNum1);
		mWheelNumeric2 = (WheelView) mLayout.findViewById(R.id.wheelPersonNum2);
		
		//wheelPersonNum1设置为0-9之间（十位）
		initNumWheel(mWheelNumeric1);
		//wheelPersonNum2设置为0-9之间（个位）
		initNumWheel(mWheelNumeric2);

		btnClose = (Button) mLayout.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(onBtnCloseClickListener);
		
		setContentView(mLayout);
		
		// Spans the full width; the height fits the inflated layout.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//Make popupwindow can click out to dismiss itself.
		Drawable drawable = mContext.getResources().getDrawable(R.color.untransparent);
		this.setBackgroundDrawable(drawable);
		this.setOutsideTouchable(true);
	}

	//初始化wheel-用来选择Numeric.
	private void initNumWheel(WheelView wheel) {
		wheel.setViewAdapter(new NumericWheelAdapter(mContext,
				0, 9));
		// Starts at 0, the value mNumeric holds until setNumeric runs or a wheel is turned.
		wheel.setCurrentItem(0);
		wheel.addChangingListener(changedListener);
		
		//不循环滚动
		wheel.setCyclic(false);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}
	
	public int getNumeric() {
		return mNumeric;
	}

	public void setNumeric(int mNumeric) {
		this.mNumeric = mNumeric;
		// Blocks the changing listener while the wheels move, so setting a value neither
		// recomputes mNumeric nor notifies the callback.
		mCanUpdate = false;
		// Only the last two digits are shown: setNumeric(345) puts the first wheel on 4 and the
		// second on 5, while mNumeric keeps 345.
		mWheelNumeric1.setCurrentItem((mNumeric % 100)/10);
		mWheelNumeric2.setCurrentItem(mNumeric % 10);
		mCanUpdate = true;
	}
	
	//ChangedListener for wheel1&wheel2.
    private OnWheelChangedListener changedListener = new OnWheelChangedListener(){

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// mCanUpdate is false only while setNumeric moves the wheels.
			if(mCanUpdate) {
				// Kept before the overwrite so the callback receives both values.
				int oldnumeric = mNumeric;
				// Reads both wheels on every change: tens on 4 and ones on 7 give 47.
				mNumeric = mWheelNumeric1.getCurrentItem() * 10 + mWheelNumeric2.getCurrentItem();
				if(onNumericWheelChangedListener != null) {
					onNumericWheelChangedListener.onChanged(oldnumeric, mNumeric);
				}
			}
		}
    };

    //设置滚动选择改变Numeric时的回调
    public void setOnNumericWheelChangedListener(OnNumericWheelChangedListener listener) {
    	// Replaces any earlier listener; null turns the callback off, as onChanged checks for it.
    	onNumericWheelChangedListener = listener;
    }
	
    private View.OnClickListener onBtnCloseClickListener = new View.OnClickListener() {	
		public void onClick(View v) {
			NumericWheelPicker.this.dismiss();
		}
	};

}
