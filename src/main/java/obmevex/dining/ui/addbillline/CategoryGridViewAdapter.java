/*
 * Adapter that binds a list of category JSON objects to grid cells, reusing each cell's views
 * through a ViewHolder stored as the cell's tag. The count badge reads the DiningDishSum given
 * through setDiningDishSum, keyed by each object's CategoryID, and until one is set every badge
 * stays hidden. The list reference is held rather than copied, so changes to it show after the
 * grid is notified.
 */
package obmevex.dining.ui.addbillline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import obmevex.common.Util;
import obmevex.dining.R;
import obmevex.dining.common.DiningDishSum;

import org.json.JSONObject;

/**
 * Grid adapter for the category picker: each category's name and the count already ordered in
 * it.
 */
public class CategoryGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<JSONObject> dataItems;
	private DiningDishSum mDiningDishSum = null;

	public CategoryGridViewAdapter(Context context, List<JSONObject> listItems) {
		this.inflater = LayoutInflater.from(context);
		this.dataItems = listItems;
	}

	@Override
	public int getCount() {
		return dataItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end instead of throwing, while getView indexes the list directly.
		return position < dataItems.size() ? dataItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addbillline_categoryitem, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.textNum = (TextView) convertView.findViewById(R.id.textNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = dataItems.get(position);
		holder.txtName.setText(item.optString("Name"));
		// A missing DiningDishSum, or a category absent from its map, leaves num null.
		Double num = mDiningDishSum == null ? null : mDiningDishSum.getCategorySumKey().get(item.optString("CategoryID"));
		// Zero, a negative value or no value hides the badge, so a cell with nothing ordered shows
		// only its name.
		if (num != null && num > 0) {
			holder.textNum.setText(Util.FormatIntQty(num));
			holder.textNum.setVisibility(View.VISIBLE);
		} else {
			holder.textNum.setVisibility(View.GONE);
		}
		return convertView;
	}

	protected class ViewHolder {
		TextView txtName;
		TextView textNum;
	}

	/**
	 * This does not redraw the grid by itself, so the caller must notify a data change for new
	 * counts to appear.
	 */
	public void setDiningDishSum(DiningDishSum diningDishSum) {
		this.mDiningDishSum = diningDishSum;
	}
}
