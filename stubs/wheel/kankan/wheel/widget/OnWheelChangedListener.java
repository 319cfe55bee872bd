/*
 * Stand-in for the android-wheel library (no registry serves it): the listener WheelView calls
 * when its current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
