/*
 * Feeds a ListView with a mixed list of bill-line rows and category header rows. getItemViewType
 * picks the row type from ListItem.isCategory, and getView inflates the matching layout. getView
 * keeps the child views in a holder stored as the row's tag, so recycled rows skip the lookups.
 * Bill rows show the product's name, notes, status, price, quantity, amount and a new-item marker.
 * The highlight depends on selection state read from the hosting context, cast to
 * ViewBillLineActivity, which is also given the highlighted row's view.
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

import obmevex.dining.R;
import obmevex.dining.common.Util;
import obmevex.dining.service.entity.DiningBillLine;

public class ListViewAdapter extends BaseAdapter {
	private Context context;
    private LayoutInflater inflater;
    
    /**
     * Held by reference, not copied, and replaced only through setListItems.
     */
    private List<ListItem> listItems;
    
    /**
     * Leaves context, inflater and listItems unset, so setListItems and a usable context are
     * needed before the list can draw rows.
     */
    public ListViewAdapter(){    	
    }
    
    public ListViewAdapter(Context context, List<ListItem> items){
    	this.context = context;
        // Built once from the context and reused to inflate every row.
        this.inflater = LayoutInflater.from(this.context);
        listItems = items;
    }
    
	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing, but a negative position
		// still reaches List.get.
		return position < getListItems().size() ? listItems.get(position): null;
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the items
		// themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolderItem holderItem;
		ViewHolderCate holderCate;
		
		ListItem item = listItems.get(position);
		
		// Returns 0 for a bill line and 1 for a category, so a recycled convertView always comes
		// from the same layout and its tag casts to the matching holder.
		int type = getItemViewType(position);
		switch (type) {
		
		case 0: {	
			if(convertView==null){
				holderItem = new ViewHolderItem();
				convertView = this.inflater.inflate(R.layout.viewbillline_listitem_item, null);
				
				holderItem.line_rlItemBox = (RelativeLayout)convertView.findViewById(R.id.rlItemBox);
				holderItem.line_txtName = (TextView)convertView.findViewById(R.id.txtName);
				holderItem.line_txtPrice = (TextView)convertView.findViewById(R.id.txtPrice);
				holderItem.line_txtQty = (TextView)convertView.findViewById(R.id.txtQty);
				holderItem.line_txtAmount = (TextView)convertView.findViewById(R.id.txtAmount);
				holderItem.line_txtIsNew = (TextView)convertView.findViewById(R.id.txtIsNew);
				holderItem.line_txtNotes = (TextView)convertView.findViewById(R.id.txtNotes);
				holderItem.line_txtStatus = (TextView)convertView.findViewById(R.id.txtStatus);
				convertView.setTag(holderItem);
			}
			else {
				holderItem = (ViewHolderItem)convertView.getTag();
			}	
			
			DiningBillLine itemEntity = item.getBillLine();
			// When the bill line is null, a recycled row keeps whatever text it last showed.
			if(itemEntity!=null) {
				holderItem.line_txtName.setText(itemEntity.getProductName());
				holderItem.line_txtNotes.setText(itemEntity.getDiningNotes());
				
				// Cleared first because a recycled row may still hold another line's status; for
				// status "JI_QI" it stays blank and its colour is left unchanged.
				holderItem.line_txtStatus.setText("");
				if(!"JI_QI".equals(itemEntity.getStatusID())) {
					
					holderItem.line_txtStatus.setText(itemEntity.getStatusShortName());
					if("JIJI_QI".equals(itemEntity.getStatusID()) || 
							"RETURN".equals(itemEntity.getStatusID()) ) {
						
						holderItem.line_txtStatus.setTextColor(context.getResources().getColorStateList(R.color.red));
					} else {
						holderItem.line_txtStatus.setTextColor(context.getResources().getColorStateList(R.color.darkgreen));
					}
				}
				
				// Uses the China-locale currency format, so a price of 12.5 shows as the prefix
				// followed by the yuan symbol and 12.50.
				holderItem.line_txtPrice.setText("价:" + NumberFormat.getCurrencyInstance(Locale.CHINA).format(itemEntity.getPrice()));
				// The unit name is appended straight after the formatted quantity with no space
				// between them.
				holderItem.line_txtQty.setText(Util.FormatQty(itemEntity.getQuantity()) + itemEntity.getUnitName());
				holderItem.line_txtAmount.setText(NumberFormat.getCurrencyInstance(Locale.CHINA).format(itemEntity.getAmount()));
				if(itemEntity.isNew()) {
					holderItem.line_txtIsNew.setVisibility(View.VISIBLE);
					holderItem.line_txtName.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
				}
				else {
					// INVISIBLE rather than GONE keeps the marker's space, so the layout of new
					// and old rows matches.
					holderItem.line_txtIsNew.setVisibility(View.INVISIBLE);
					holderItem.line_txtName.setTextColor(context.getResources().getColorStateList(R.color.grey));
				}
				
				// Highlight the row if it is the bill line currently selected in this adapter
				holderItem.line_rlItemBox.setSelected(false);
				// Compares by reference, so only the exact selected object matches, and the
				// adapter check stops other adapters in the same activity from highlighting an
				// equal row.
				if(((ViewBillLineActivity)context).getSelectedBillLine() == item.getBillLine() 
						&& ((ViewBillLineActivity)context).getSelectedListViewAdapter() == this
				) {
					// The activity keeps this view as the current selected row view.
					holderItem.line_rlItemBox.setSelected(true);
					((ViewBillLineActivity)context).setSelectedBillLineView(convertView);
				}
			}
			break;
		}
		
		case 1: {
			if(convertView==null){
				holderCate = new ViewHolderCate();
				convertView = this.inflater.inflate(R.layout.viewbillline_listitem_cate, null);
				
				holderCate.cate_rlCateItemBox = (RelativeLayout)convertView.findViewById(R.id.rlCateItemBox);
				holderCate.cate_txtCateName = (TextView)convertView.findViewById(R.id.txtCateName);
				holderCate.cate_txtCateQty = (TextView)convertView.findViewById(R.id.txtCateQty);
				
				convertView.setTag(holderCate);
			}
			else {
				holderCate = (ViewHolderCate)convertView.getTag();
			}	
			
			holderCate.cate_txtCateName.setText(item.getCategoryName());
			// The category quantity is formatted the same way as line quantities, with a fixed
			// suffix appended.
			holderCate.cate_txtCateQty.setText(Util.FormatQty(item.getCategoryQty()) + "份");
			break;
		}
	    } // end of switch
		
		return convertView;
	}
	
	@Override 
    public int getViewTypeCount() { 
       // Two layouts, matching the values 0 and 1 returned by getItemViewType.
       return 2; 
    } 	
	
	@Override 
    public int getItemViewType(int position) { 
		ListItem item = listItems.get(position);
		return item.isCategory() ? 1 : 0 ;	
    }
	
	public List<ListItem> getListItems() {
		return listItems;
	}
	
	public void setListItems(List<ListItem> listItems) {
        // A null list is ignored, so the previous items stay shown.
        if(listItems != null) {
        	this.listItems = listItems;
            this.notifyDataSetChanged();
        }
	}
	
	////////////////////////////////////////////////////////////////////////
    //    Inner Class                                                     //
    ////////////////////////////////////////////////////////////////////////
	protected class ViewHolderItem {
		/**
		 * Filled once when a row layout is inflated, then reused each time the row is recycled.
		 */
		RelativeLayout line_rlItemBox;
		TextView line_txtName;
		TextView line_txtPrice;
		TextView line_txtQty;
		TextView line_txtAmount;
		TextView line_txtIsNew;
		TextView line_txtNotes;
		TextView line_txtStatus;
	}
	
	protected class ViewHolderCate {
		RelativeLayout cate_rlCateItemBox;
		TextView cate_txtCateName;
		TextView cate_txtCateQty;
	}
	
}
