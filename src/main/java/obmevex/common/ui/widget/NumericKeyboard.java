/*
 * The popup is built from one layout, and every key shares a single click listener. That listener
 * routes by view id, rebuilds the target's text, writes it back and reports the parsed number. The
 * target TextView and the new-input flag are the state shared between setInputTextView and the
 * listener, so keys other than close and OK do nothing until a target is set.
 */
package obmevex.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.DecimalFormat;

import obmevex.common.R;
import obmevex.common.Util;

/**
 * Popup numeric keyboard that edits the TextView given to setInputTextView. The first digit typed
 * after a TextView is set replaces its text; later digits are appended. C clears, + and - step by
 * one, OK reports Action.acYes.
 */
public class NumericKeyboard extends PopupWindow {

	private TextView mInputTextView = null;
	/**
	 * True until the first key after setInputTextView. While it is true, the key starts from empty
	 * text and ignores what the field shows.
	 */
	private boolean mIsNewInput = true;
	private OnNumericKeyboardChangedListener onNumericKeyboardChangedListener = null;

	/**
	 * The index in this array is the digit that key types, so the order must stay 0 to 9.
	 */
	private static final int[] DIGIT_KEYS = { R.id.keyboard_btn0, R.id.keyboard_btn1,
			R.id.keyboard_btn2, R.id.keyboard_btn3, R.id.keyboard_btn4, R.id.keyboard_btn5,
			R.id.keyboard_btn6, R.id.keyboard_btn7, R.id.keyboard_btn8, R.id.keyboard_btn9 };

	public NumericKeyboard(Context context) {
		super(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.numerickeyboard, null);
		for (int i = 0; i < DIGIT_KEYS.length; i++) {
			layout.findViewById(DIGIT_KEYS[i]).setOnClickListener(onKeyClickListener);
		}
		layout.findViewById(R.id.keyboard_btn_dot).setOnClickListener(onKeyClickListener);
		layout.findViewById(R.id.keyboard_btn_c).setOnClickListener(onKeyClickListener);
		layout.findViewById(R.id.keyboard_btn_add).setOnClickListener(onKeyClickListener);
		layout.findViewById(R.id.keyboard_btn_subt).setOnClickListener(onKeyClickListener);
		layout.findViewById(R.id.keyboard_btn_ok).setOnClickListener(onKeyClickListener);
		layout.findViewById(R.id.btnClose).setOnClickListener(onKeyClickListener);

		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		Drawable drawable = context.getResources().getDrawable(R.color.untransparent);
		setBackgroundDrawable(drawable);
		setOutsideTouchable(true);
	}

	public TextView getInputTextView() {
		return mInputTextView;
	}

	public void setInputTextView(TextView inputTextView) {
		mInputTextView = inputTextView;
		// Resetting the flag here makes the first key typed replace whatever the new field shows.
		mIsNewInput = true;
	}

	public void setOnNumericKeyboardChangedListener(OnNumericKeyboardChangedListener listener) {
		onNumericKeyboardChangedListener = listener;
	}

	private View.OnClickListener onKeyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			// Close and OK are handled before the null check, so they work even with no target
			// set.
			if (id == R.id.btnClose) {
				dismiss();
				return;
			}
			if (id == R.id.keyboard_btn_ok) {
				if (onNumericKeyboardChangedListener != null)
					onNumericKeyboardChangedListener.onAction(OnNumericKeyboardChangedListener.Action.acYes);
				return;
			}
			if (mInputTextView == null)
				return;
			String text = mIsNewInput ? "" : mInputTextView.getText().toString();
			if (id == R.id.keyboard_btn_c) {
				text = "";
			} else if (id == R.id.keyboard_btn_add || id == R.id.keyboard_btn_subt) {
				// The step starts from the text shown, even on new input. The "0.##" format keeps
				// at most two decimals and drops trailing zeros, so a value of 4.0 shows as "4".
				double value = Util.parseDouble(mInputTextView.getText().toString());
				value += (id == R.id.keyboard_btn_add) ? 1 : -1;
				text = new DecimalFormat("0.##").format(value);
			} else if (id == R.id.keyboard_btn_dot) {
				// A second dot is ignored. A dot on empty text, or as the first key of new input,
				// gives "0.".
				if (!text.contains("."))
					text = (text.length() == 0 ? "0" : text) + ".";
			} else {
				// A lone "0" is replaced rather than extended, so 0 then 7 gives "7", while "0."
				// then 7 gives "0.7".
				for (int i = 0; i < DIGIT_KEYS.length; i++) {
					if (DIGIT_KEYS[i] == id)
						text = ("0".equals(text) ? "" : text) + i;
				}
			}
			// Every key that reaches this point ends new input, C included, so digits typed after
			// C append to the empty text.
			mIsNewInput = false;
			mInputTextView.setText(text);
			if (onNumericKeyboardChangedListener != null)
				onNumericKeyboardChangedListener.onChanged(Util.parseDouble(text));
		}
	};
}
