/*
 * Each page's key object is the view itself, which is why isViewFromObject compares identity. A
 * view is added to the container when its page is built and removed when it is destroyed, so the
 * same view object comes back each time that position is built. The list is held rather than
 * copied.
 */
package obmevex.dining.ui.viewbillline;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of views, one page each.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> mListViews;

	public ViewPagerAdapter(List<View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
