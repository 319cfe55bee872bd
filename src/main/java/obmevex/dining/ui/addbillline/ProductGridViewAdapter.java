/*
 * Binds a list of product JSON objects to grid cells. Each cell shows the name, code, price per
 * unit, remaining stock and the quantity already ordered. Cells read the fields Name, Code,
 * RetailPrice, UnitName, OutQty and ProductID, and the ordered count comes from the DiningDishSum
 * map keyed by ProductID. Cell views are reused through a ViewHolder stored as the view's tag.
 */
package obmevex.dining.ui.addbillline;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obmevex.common.Util;
import obmevex.dining.R;
import obmevex.dining.common.DiningDishSum;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<JSONObject> dataItems;
	private Activity activity;
	private DiningDishSum mDiningDishSum = null;
	
	 public ProductGridViewAdapter(){
		 
	 }
	 public ProductGridViewAdapter(Activity activity,List<JSONObject> listItems){
		 this.activity = activity;
		 this.inflater = this.activity.getLayoutInflater();
		 // A null list becomes an empty one, so getCount starts at zero.
		 this.setDataItems(listItems==null?new ArrayList<JSONObject>():listItems);
	 }
	 
	@Override
	public int getCount() {
		return this.getDataItems().size();
	}

	@Override
	public Object getItem(int position) {
		return position < this.getDataItems().size()?this.getDataItems().get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addbillline_productitem, null);
			holder = new ViewHolder();
			holder.rlTableBox = (RelativeLayout) convertView.findViewById(R.id.rlTableBox);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtCode = (TextView) convertView.findViewById(R.id.txtCode);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			holder.txtOutQty = (TextView) convertView.findViewById(R.id.txtOutQty);
			holder.textNum = (TextView) convertView.findViewById(R.id.textNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled cell may still show a stock label, so the label is hidden first and shown
		// again only below.
		holder.txtOutQty.setVisibility(View.GONE);
		JSONObject item = this.dataItems.get(position);
		try {
			holder.txtName.setText(item.getString("Name"));
			holder.txtCode.setText("["+item.getString("Code")+"]");
			holder.txtPrice.setText(item.getString("RetailPrice")+"/"+item.getString("UnitName"));
			// The box is reset before the stock check because a recycled cell may have been
			// disabled. If an earlier field read throws JSONException, the rest of the block is
			// skipped and the cell keeps whatever state it had.
			holder.rlTableBox.setSelected(false);
			holder.rlTableBox.setEnabled(true);
			// An OutQty of 0 disables the cell and marks it "[售清]". A positive value shows what is
			// left, printed as a double, so 3 gives "[剩3.0]". A negative value shows no label and
			// leaves the cell enabled.
			if(item.getDouble("OutQty")==0){
				holder.rlTableBox.setEnabled(false);
				holder.txtOutQty.setVisibility(View.VISIBLE);				
				holder.txtOutQty.setText("[售清]");
			}else if(item.getDouble("OutQty")>0) {
				holder.txtOutQty.setVisibility(View.VISIBLE);
				holder.txtOutQty.setText("[剩"+String.valueOf(item.getDouble("OutQty"))+"]");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(mDiningDishSum != null){
			// optString gives an empty key when ProductID is missing. The badge shows only for a
			// count above zero.
			Double num = mDiningDishSum.getProductSumKey().get(item.optString("ProductID"));
			if(num != null && num>0){
				holder.textNum.setText(Util.FormatIntQty(num));
				holder.textNum.setVisibility(View.VISIBLE);
			}else{
				holder.textNum.setVisibility(View.GONE);
			}
		}else{
			holder.textNum.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	protected class ViewHolder {
		RelativeLayout rlTableBox;
		TextView txtName;
		TextView txtCode;
		TextView txtPrice;
		TextView txtOutQty;
		TextView textNum;
	}
	
	public List<JSONObject> getDataItems() {
		return dataItems;
	}
	public void setDataItems(List<JSONObject> listItems) {
		// A null list is ignored and the current data stays.
		if(listItems != null)
		{
			this.dataItems = listItems;
			this.notifyDataSetChanged();
		}
	}
	public DiningDishSum getDiningDishSum() {
		return mDiningDishSum;
	}
	/**
	 * Does not call notifyDataSetChanged, so counts change on screen only at the next redraw.
	 */
	public void setDiningDishSum(DiningDishSum mDiningDishSum) {
		this.mDiningDishSum = mDiningDishSum;
	}


	
}
