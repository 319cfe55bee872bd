/*
 * Renders the components of a package dish as list rows and lets the user choose which components
 * to include and how many. Each row shows a checkbox, name, quantity, unit and amount from a
 * DiningBillLineAssemble. Click handlers read the row position from the view tag, change the item
 * in the shared list in place and call notifyDataSetChanged so that getView redraws.
 * mSelectPosition marks the single row that shows the minus and plus buttons, and view-only mode
 * turns editing off. getNeededAssembleList gives the caller the items currently marked as
 * included.
 */
package obmevex.dining.ui.viewbillline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.common.Util;
import obmevex.dining.R;
import obmevex.dining.service.entity.DiningBillLineAssemble;

/**
 * 商品套餐Adapter
 */
public class DishPackageAdapter extends BaseAdapter {

	/**
	 * Held by reference, so edits made here change the caller's items.
	 */
	private List<DiningBillLineAssemble> mAssembleList;
	private LayoutInflater inflater = null;
	/**
	 * Position of the row whose quantity buttons show, with -1 meaning none. It is set when a
	 * checkbox is ticked or through setSelectPosition.
	 */
	private int mSelectPosition = -1;
	/**
	 * When true the list is read-only: the checkbox and name are disabled and the quantity buttons
	 * are hidden.
	 */
	private boolean mIsView = false;
	
	private Context context = null;
	
	public DishPackageAdapter(List<DiningBillLineAssemble> list, boolean isView, Context context) {
		this.context = context;
		mAssembleList = list;
		mIsView = isView;
		inflater = LayoutInflater.from(context);
	}
	
	//region 重载事件
	
	@Override
	public int getCount() {
		return mAssembleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAssembleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. Listeners are attached once when a row is inflated, and the holder is
		// stored as the row's tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listitem_dish_pacakge, null);

			holder.llayItemBox = (LinearLayout)convertView.findViewById(R.id.llayItemBox);
			holder.checkNeeded = (CheckBox) convertView.findViewById(R.id.checkNeeded);
			holder.textName = (TextView) convertView.findViewById(R.id.textName);
			holder.textQty = (TextView) convertView.findViewById(R.id.textQty);
			holder.textUnit = (TextView) convertView.findViewById(R.id.textUnit);
			holder.textAmount = (TextView) convertView.findViewById(R.id.textAmount);
			holder.btnQtyDel = (Button) convertView.findViewById(R.id.btnQtyDel);
			holder.btnQtyAdd = (Button) convertView.findViewById(R.id.btnQtyAdd);

			holder.textName.setOnClickListener(mOnTextNameClickListener);
			holder.checkNeeded.setOnClickListener(mOnCheckNeededClickListener);
			holder.btnQtyDel.setOnClickListener(mOnQtyDelClickListener);
			holder.btnQtyAdd.setOnClickListener(mOnQtyAddClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are reset on every bind because a recycled row may now show a different position;
		// the click handlers read the index from these tags.
		holder.textName.setTag(position);
		holder.btnQtyDel.setTag(position);
		holder.btnQtyAdd.setTag(position);
		holder.checkNeeded.setTag(position);

		DiningBillLineAssemble assembleViewDb = mAssembleList.get(position);
		// A null entry leaves the row as it was last bound, with only its tags updated.
		if(assembleViewDb == null){
			return convertView;
		}else{
			
			// Items with getIsNeeded true always show as ticked and cannot be toggled. The rest
			// show getNeeded and let the user change it.
			if(assembleViewDb.getIsNeeded()){
				holder.checkNeeded.setEnabled(false);
				holder.checkNeeded.setChecked(true);
			}else{
				holder.checkNeeded.setEnabled(true);
				boolean isNeed = assembleViewDb.getNeeded();
				holder.checkNeeded.setChecked(isNeed);
			} 
			
			// Colours follow getNeeded: included items use blue, green and orange, and excluded
			// ones are grey.
			if(assembleViewDb.getNeeded()){
				holder.textName.setTextColor(context.getResources().getColorStateList(R.color.dodgerblue));
				holder.textQty.setTextColor(context.getResources().getColorStateList(R.color.green));
				holder.textUnit.setTextColor(context.getResources().getColorStateList(R.color.green));
				holder.textAmount.setTextColor(context.getResources().getColorStateList(R.color.darkorange));
			}else{
				holder.textName.setTextColor(context.getResources().getColorStateList(R.color.gray));
				holder.textQty.setTextColor(context.getResources().getColorStateList(R.color.gray));
				holder.textUnit.setTextColor(context.getResources().getColorStateList(R.color.gray));
				holder.textAmount.setTextColor(context.getResources().getColorStateList(R.color.gray));
			}
			
			// Buttons are hidden first and shown again only on the selected row when its item is
			// included, since recycled rows keep their old visibility.
			holder.btnQtyDel.setVisibility(View.GONE);
			holder.btnQtyAdd.setVisibility(View.GONE);
			
			if(mSelectPosition == position){	
				holder.llayItemBox.setSelected(true);
				if(assembleViewDb.getNeeded()){
					holder.btnQtyDel.setVisibility(View.VISIBLE);
					holder.btnQtyAdd.setVisibility(View.VISIBLE);
				}
			}else{
				holder.llayItemBox.setSelected(false);
			}
			holder.textName.setText(assembleViewDb.getProductName());
			holder.textQty.setText(Util.FormatQty(assembleViewDb.getQuantity()));
			holder.textUnit.setText(assembleViewDb.getUnitName());
			holder.textAmount.setText(Util.FormatCurrency(assembleViewDb.getAmount()));
			
			// View-only mode runs last, so it overrides the enabled states and button visibility
			// set above.
			if(mIsView){
				holder.checkNeeded.setEnabled(false);
				holder.textName.setEnabled(false);			
				holder.btnQtyDel.setVisibility(View.GONE);
				holder.btnQtyAdd.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	//endregion
	
	//region 自定义事件
	
	private View.OnClickListener mOnQtyAddClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			DiningBillLineAssemble assembleViewDb = mAssembleList.get(position);
			if (assembleViewDb != null) {
				// Each press adds 1 and recomputes the amount before the redraw.
				assembleViewDb.setQuantity(assembleViewDb.getQuantity() + 1);
				assembleViewDb.calculateAmount();
				DishPackageAdapter.this.notifyDataSetChanged();
			}
		}
	};
	
	private View.OnClickListener mOnQtyDelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			DiningBillLineAssemble assembleViewDb = mAssembleList.get(position);
			if (assembleViewDb != null) {
				assembleViewDb.setQuantity(assembleViewDb.getQuantity() - 1);
				// Clamps at 0: pressing at 0 gives -1, which is reset to 0 before the amount is
				// recomputed.
				if (assembleViewDb.getQuantity() < 0) {
					assembleViewDb.setQuantity(0);
				}
				assembleViewDb.calculateAmount();
				DishPackageAdapter.this.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 操作菜品名称
	 */
	public View.OnClickListener mOnTextNameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			DiningBillLineAssemble assembleViewDb = mAssembleList.get(position);
			// Tapping the name toggles inclusion for items not fixed by getIsNeeded. Unlike the
			// checkbox, it does not move mSelectPosition.
			if(!assembleViewDb.getIsNeeded()){
				assembleViewDb.setNeeded(!(assembleViewDb.getNeeded()));
				DishPackageAdapter.this.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 操作选择事件
	 */
	public View.OnClickListener mOnCheckNeededClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			Integer position = (Integer) v.getTag();
			CheckBox checkNeeded = (CheckBox) v;
			DiningBillLineAssemble assembleViewDb = mAssembleList.get(position);	
			if(!assembleViewDb.getIsNeeded()){
				// The CheckBox has already flipped its state when onClick runs, so its checked
				// state is copied to the item. Ticking also selects that row and shows its
				// quantity buttons.
				assembleViewDb.setNeeded(checkNeeded.isChecked());
				if(assembleViewDb.getNeeded()){
					mSelectPosition = position;
				}
				DishPackageAdapter.this.notifyDataSetChanged();
			}			
		}
	};

	//endregion
	
	//region 自定义类
	
	public class ViewHolder {
		LinearLayout llayItemBox;
		CheckBox checkNeeded = null;
		TextView textName = null;
		TextView textQty = null;
		TextView textUnit = null;
		TextView textAmount = null;
		Button btnQtyDel = null;
		Button btnQtyAdd = null;
	}

	//endregion
	
	//region 获取和设置
	
	public List<DiningBillLineAssemble> getAssembleList() {
		return mAssembleList;
	}

	public List<DiningBillLineAssemble> getNeededAssembleList() {
		// Builds a new list on each call. It holds the same item objects, so changes to them also
		// show in the adapter's list.
		List<DiningBillLineAssemble> assembles = Collections.synchronizedList(new ArrayList<DiningBillLineAssemble>());
		for(DiningBillLineAssemble assemble : mAssembleList){
			if(assemble.getNeeded()){
				assembles.add(assemble);
			}
		}
		return assembles;
	}

	public int getSelectPosition() {
		return mSelectPosition;
	}

	/**
	 * Does not redraw; the caller must call notifyDataSetChanged for a new selection to show.
	 */
	public void setSelectPosition(int mSelectPosition) {
		this.mSelectPosition = mSelectPosition;
	}

	
	//endregion

}
