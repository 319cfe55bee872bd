/*
 * Fills the bill-line ListView from a list of ListItem rows of two kinds. getItemViewType returns
 * 1 for category headers and 0 for dish rows, and getView inflates and fills a different layout
 * for each. Each kind caches its child views in a holder stored as the row's tag. Dish rows show
 * name, price, quantity, amount, notes and a short status tag from getStatusShortName, with
 * colours set by status, new and checked-out flags. The selected row is found by asking the
 * hosting ViewBillLineActivity, so the context must be that activity.
 */
package obmevex.dining.ui.viewbillline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import obmevex.common.Util;
import obmevex.dining.R;
import obmevex.dining.service.entity.DiningBillLine;

public class ListViewBillLineAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference; setListItems swaps it and refreshes.
	 */
	private List<ListItem> listItems;

	/**
	 * Leaves context, inflater and listItems all null.
	 */
	public ListViewBillLineAdapter(){
		
	}
	public ListViewBillLineAdapter(Context context, List<ListItem> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listItems = list;
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null instead of throwing.
		return position < this.getListItems().size() ? this.listItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position ;
	}
	
	/**
	 * Builds the short status tag: one character for a known status ID, then gift and return
	 * quantity parts, with a comma added only when text comes before. For example, JIJI_QI with
	 * gift 0 and return 1 gives the urgent character, a comma, then the return label and
	 * FormatQty(1).
	 */
	public String getStatusShortName(DiningBillLine billline){
		String sn="";
		if("JIAO_QI".equals(billline.getStatusID())){//菜品状态 叫起
			sn="叫";
		}
		else if("QI_CAI".equals(billline.getStatusID())){//菜品状态 起菜
			sn="起";
		}
		else if("JIJI_QI".equals(billline.getStatusID())){//菜品状态 急起
			sn="急";
		}
		if(billline.getGiveQty()>0){
			String gv=Util.FormatQty(billline.getGiveQty());
			sn+=Util.IsEmpty(sn)? "" :",";
			sn+="赠:"+gv;
		}
		if(billline.getReturnQty()>0){
			String gv=Util.FormatQty(billline.getReturnQty());
			sn+=Util.IsEmpty(sn)? "" :",";
			sn+="退:"+gv;
		}
		return sn;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolderItem item_holder;
		ViewHolderCate cate_holder;
		
		ListItem item = this.listItems.get(position);
		// The type picks the layout; ListView passes back only a convertView of the same type, so
		// the tag cast matches the holder kind.
		int type = getItemViewType(position);
		
		switch(type) {
		
		case 0:
			// Inflating and calling findViewById happen only for a new row; recycled rows reuse
			// the cached holder.
			if (convertView == null) { // 第一次加载该item，setTag为item_holder
				item_holder = new ViewHolderItem();
				convertView = inflater.inflate(R.layout.viewbillline_listitem_item,null);
				item_holder.line_rlItemBox = (RelativeLayout)convertView.findViewById(R.id.rlItemBox);
				item_holder.line_txtName  = (TextView) convertView.findViewById(R.id.txtName);
				item_holder.line_txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
				item_holder.line_txtQty = (TextView) convertView.findViewById(R.id.txtQty);
				item_holder.line_txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
				item_holder.line_txtIsNew = (TextView) convertView	.findViewById(R.id.txtIsNew);
				item_holder.line_txtNotes = (TextView) convertView.findViewById(R.id.txtNotes);
				item_holder.line_txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
				item_holder.line_txtAddAmount = (TextView) convertView.findViewById(R.id.txtAddAmount);
				convertView.setTag(item_holder);
			} else {  // 不是第一次加载本item，找到item_holder
				item_holder = (ViewHolderItem) convertView.getTag();
			}
			DiningBillLine billLine = item.getBillLine();
			if (billLine != null) {
				if (billLine.isTempProduct()) {
					item_holder.line_txtName.setText(billLine.getProductName()+"("+billLine.getTempProductName()+")");
				} else {
					item_holder.line_txtName.setText(billLine.getProductName());
				}
				// Adds the return notes after the dining notes, with a comma only if dining notes
				// are present.
				String sn = billLine.getDiningNotes();
				if(!Util.IsEmpty(billLine.getReturnNotes())){
					sn+=Util.IsEmpty(sn) ? "":",";
					sn+=billLine.getReturnNotes();
				}
				item_holder.line_txtNotes.setText(sn);
				// The extra-charge label must be hidden explicitly, because a recycled row may
				// still show it from an earlier line.
				if (billLine.getAddAmount() > 0) {
					item_holder.line_txtAddAmount.setText("加价:"+Util.FormatCurrency(billLine.getAddAmount()));
					item_holder.line_txtAddAmount.setVisibility(View.VISIBLE);
				} else {
					item_holder.line_txtAddAmount.setVisibility(View.GONE);
					
				}
				item_holder.line_txtStatus.setText("");
				sn=getStatusShortName(billLine);
				item_holder.line_txtStatus.setText(sn);
				// Red marks urgent lines or lines with any returned quantity; all others are dark
				// green.
				if("JIJI_QI".equals(billLine.getStatusID())||//急起/退菜
					(billLine.getReturnQty()>0)){ 
					item_holder.line_txtStatus.setTextColor(context.getResources().getColorStateList(R.color.red));
				} else {
					item_holder.line_txtStatus.setTextColor(context.getResources().getColorStateList(R.color.darkgreen));
				}
				
				item_holder.line_txtPrice.setText("价:"+ NumberFormat.getCurrencyInstance(Locale.CHINA).format(billLine.getPrice()));
				
				String unitname=billLine.getUnitName();
				// For weighed lines the unit reads as the weight unit followed by the sale unit in
				// brackets, built with the "%s[%s]" format.
				if(billLine.isNeedWeight()){
					unitname=String.format("%s[%s]", billLine.getWeightUnitName(),billLine.getUnitName());
				}
				item_holder.line_txtQty.setText(Util.FormatQty(billLine.getQuantity())+unitname);
				item_holder.line_txtAmount.setText(NumberFormat.getCurrencyInstance(Locale.CHINA).format(billLine.getAmount()));
				// New lines show the marker and a dark name; INVISIBLE hides the marker for other
				// lines but keeps its space in the layout.
				if (billLine.isNew()) {
					item_holder.line_txtIsNew.setVisibility(View.VISIBLE);
					item_holder.line_txtName.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
				} else {
					item_holder.line_txtIsNew.setVisibility(View.INVISIBLE);
					item_holder.line_txtName.setTextColor(context.getResources().getColorStateList(R.color.grey));
				}
				// Runs after the new-line colouring, so checked-out lines always end up grey, with
				// a prefix on the name.
				if(billLine.isCheckout()){
					item_holder.line_txtName.setText("[已结]"+item_holder.line_txtName.getText());
					item_holder.line_txtName.setTextColor(context.getResources().getColorStateList(R.color.lightgray));
					item_holder.line_txtPrice.setTextColor(context.getResources().getColorStateList(R.color.lightgray));
					item_holder.line_txtQty.setTextColor(context.getResources().getColorStateList(R.color.lightgray));
					item_holder.line_txtAmount.setTextColor(context.getResources().getColorStateList(R.color.lightgray));
				} else {
					item_holder.line_txtPrice.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
					item_holder.line_txtQty.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
					item_holder.line_txtAmount.setTextColor(context.getResources().getColorStateList(R.color.darkorange));
				}
				// Clears the selection first because the view may be recycled. It then highlights
				// the row only if its bill line is the same object as the activity's selection and
				// this adapter is the activity's selected adapter, so with several lists just one
				// row lights up. The row's view is also handed back to the activity.
				item_holder.line_rlItemBox.setSelected(false);
				if(((ViewBillLineActivity)context).getSelectedBillLine() == item.getBillLine() && 
						((ViewBillLineActivity)context).getSelectedListViewAdapter() == this){	
					item_holder.line_rlItemBox.setSelected(true);
					((ViewBillLineActivity)context).setSelectedBillLineView(convertView);
				}
			}
			break;
		case 1:
			if (convertView == null) { // 第一次加载该item，setTag为cate_holder
				cate_holder = new ViewHolderCate();
				convertView = inflater.inflate(R.layout.viewbillline_listitem_cate, null);
				cate_holder.cate_rlCateItemBox = (RelativeLayout) convertView.findViewById(R.id.rlCateItemBox);
				cate_holder.cate_txtCateName = (TextView) convertView.findViewById(R.id.txtCateName);
				cate_holder.cate_txtCateQty = (TextView) convertView.findViewById(R.id.txtCateQty);
				convertView.setTag(cate_holder);
			} else {  // 不是第一次加载本item，找到cate_holder
				cate_holder = (ViewHolderCate) convertView.getTag();
			}

			cate_holder.cate_txtCateName.setText(item.getCategoryName());
			// The category quantity is followed by the portion unit character.
			cate_holder.cate_txtCateQty.setText(Util.FormatQty(item.getCategoryQty()) + "份");
			
			break;
		}
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover both values that getItemViewType returns, 0 and 1.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return this.listItems.get(position).isCategory() ? 1 : 0;
	}

	public List<ListItem> getListItems() {
		return listItems;
	}

	public void setListItems(List<ListItem> listItems) {
		
		// A null list is ignored, so the current rows are kept.
		if(listItems!=null){
			this.listItems = listItems;
			this.notifyDataSetChanged();
		}	
	}
	
	/**
	 * Caches the child views of a dish row; it is stored as the row view's tag.
	 */
	protected class ViewHolderItem {
		RelativeLayout line_rlItemBox;
		TextView line_txtName;
		TextView line_txtPrice;
		TextView line_txtQty;
		TextView line_txtAmount;
		TextView line_txtIsNew;
		TextView line_txtNotes;
		TextView line_txtStatus;
		TextView line_txtAddAmount;
	}
	
	/**
	 * Caches the child views of a category header row.
	 */
	protected class ViewHolderCate {
		RelativeLayout cate_rlCateItemBox;
		TextView cate_txtCateName;
		TextView cate_txtCateQty;
	}

	
}
