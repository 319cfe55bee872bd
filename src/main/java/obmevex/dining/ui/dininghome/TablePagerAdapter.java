/*
 * Adds nothing to ViewPagerAdapter and only gives the home screen's table pages their own type
 * over the same fixed list of views.
 */
package obmevex.dining.ui.dininghome;

import android.view.View;

import java.util.List;

import obmevex.dining.ui.viewbillline.ViewPagerAdapter;

/**
 * The pages of table grids on the home screen.
 */
public class TablePagerAdapter extends ViewPagerAdapter {

	public TablePagerAdapter(List<View> listViews) {
		super(listViews);
	}
}
