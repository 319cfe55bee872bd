/*
 * Checks that a NumericWheelPicker starts at 0 and that turning its two wheels, with no value ever
 * set, updates both getNumeric and the listener.
 */
package obmevex.common.ui.widget;

import static org.junit.Assert.assertEquals;

import kankan.wheel.widget.WheelView;
import obmevex.dining.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumericWheelPickerTest {

	@Test
	public void showsItsValueAndTurnsWithoutASetValue() {
		NumericWheelPicker picker = new NumericWheelPicker(RuntimeEnvironment.getApplication());
		WheelView tens = (WheelView) picker.getContentView().findViewById(R.id.wheelPersonNum1);
		WheelView ones = (WheelView) picker.getContentView().findViewById(R.id.wheelPersonNum2);
		// The first wheel holds the tens and the second the ones, so 1 and 5 read as 15.
		assertEquals(0, tens.getCurrentItem() * 10 + ones.getCurrentItem());

		// A one-element array lets the lambda store the last value reported; -1 means no call has
		// been made.
		final int[] changed = { -1 };
		picker.setOnNumericWheelChangedListener((oldValue, newValue) -> changed[0] = newValue);
		tens.setCurrentItem(1);
		ones.setCurrentItem(5);
		assertEquals(15, picker.getNumeric());
		assertEquals(15, changed[0]);
	}
}
