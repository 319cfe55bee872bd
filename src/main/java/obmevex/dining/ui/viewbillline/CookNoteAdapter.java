/*
 * Supplies grid cells for a list of CookNote entries. Each cell shows the note text and, only when
 * the entry carries a surcharge, the amount formatted by Util.FormatCurrency. Rows are recycled
 * through a ViewHolder kept in the view's tag, so getView inflates a layout only when Android
 * passes no reusable view. Beside the list it keeps a checked flag for each position and a lookup
 * from note text back to its list index.
 */
package obmevex.dining.ui.viewbillline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import obmevex.common.Util;
import obmevex.dining.R;
import obmevex.dining.service.entity.CookNote;

/**
 * 烹饪说明数据列表适配器
 */
public class CookNoteAdapter extends BaseAdapter{
	
	private LayoutInflater inflater =null;
	
	private Context context = null;
	
	/**
	 * 烹饪说明数据列表
	 */
	private List<CookNote> mCookList = null;
	
	/**
	 * 记录选择情况
	 */
	private HashMap<Integer,Boolean> mCheckedValue = null;
	
	public CookNoteAdapter(List<CookNote> cookList,Context context){
		this.context=context;
		this.mCookList= cookList;
		this.inflater=LayoutInflater.from(context);
		
		// Keyed by list position rather than by note, and it starts empty, so every position reads
		// as unchecked until setIsChecked stores a value for it.
		mCheckedValue = new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return mCookList.size();
	}

	@Override
	public Object getItem(int position) {
		return  mCookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id keeps its meaning only while the list order
		// stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		 if(convertView==null){
			 holder= new ViewHolder();
			 convertView=inflater.inflate(R.layout.viewbillline_diningmethodlistitem, null);
			 holder.txtNote=(TextView)convertView.findViewById(R.id.txtNote);
			 holder.txtAddPrice=(TextView)convertView.findViewById(R.id.txtAddPrice);
			 convertView.setTag(holder);
		 }else{
			 holder=(ViewHolder)convertView.getTag();
		 }
		 
		 CookNote cookNote=mCookList.get(position);
		 //烹饪说明
		 holder.txtNote.setText(cookNote.Note);
		 
		 //加价
		 if(cookNote.IsAddPrice){
			 // Both branches set the visibility because a recycled row may still carry the state
			 // of the entry it showed last. Without the GONE branch, an entry with no surcharge
			 // could show a stale price.
			 holder.txtAddPrice.setText(Util.FormatCurrency(cookNote.AddPrice));
			 holder.txtAddPrice.setVisibility(View.VISIBLE);
		 }else{
			 holder.txtAddPrice.setVisibility(View.GONE);
		 }
		
		return convertView;
	}
	
	/**
	 * 获取烹饪说明数据列表
	 * @return
	 */
	public List<CookNote> getCookList(){
		return mCookList;
	}
	
	/**
	 * 获取烹饪说明是否选中
	 * @param position
	 * @return
	 */
	public Boolean getIsChecked(int position){
		// A position that was never set reads as FALSE; a position stored with null returns null.
		return mCheckedValue.containsKey(position)?mCheckedValue.get(position):Boolean.FALSE;
	}
	
	/**
	 * 设置烹饪说明是否选中
	 * @param position
	 * @param isChecked
	 */
	public void setIsChecked(int position,Boolean isChecked){
		mCheckedValue.put(position, isChecked);
	}
	
	public int getPositionByNote(String note){
		if(!Util.IsEmpty(note)){
			// A linear search that returns the first index whose Note equals the text exactly,
			// case included. It gives -1 when Util.IsEmpty rejects the argument or when no entry
			// matches.
			for(int i=0;i<mCookList.size();i++){
				CookNote cookNoteDb=mCookList.get(i);
				if(note.equals(cookNoteDb.Note)){
					return i;
				}
			}
		}
		return -1;
	}
	
	public class ViewHolder{
		TextView txtNote = null;
		TextView txtAddPrice = null;
	}

}
