package obmevex.common.ui.widget;

/**
 * Numeric wheel changed listener interface.
 * <p>The onChanged() method is called whenever current numeric is changed
 * by sliding wheel.</p>
 *
 */
public interface OnNumericWheelChangedListener {
	/**
	 * Callback method to be invoked when current numeric changed by user actions.
	 * @param oldValue the old value that before values changed.
	 * @param newValue the new value that user inputed.
	 */
    void onChanged(int oldValue, int newValue);
}
