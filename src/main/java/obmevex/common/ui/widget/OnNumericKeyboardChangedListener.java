/*
 * Implemented by the keyboard's owner; NumericKeyboard calls it only when one is set, and acYes is
 * the only Action it sends.
 */
package obmevex.common.ui.widget;

/**
 * Numeric keyboard listener interface.
 * <p>onChanged() is called after each key that changes the input text, onAction() when an action
 * key such as OK is pressed.</p>
 */
public interface OnNumericKeyboardChangedListener {

	public enum Action {
		acYes
	}

	void onChanged(double newValue);

	void onAction(Action action);
}
