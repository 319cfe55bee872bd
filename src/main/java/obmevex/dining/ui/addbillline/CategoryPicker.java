/*
 * Shows a full-width popup holding a grid of category JSON objects and reports which one the user
 * taps. The constructor inflates the layout, wires the grid and close-button listeners, and builds
 * the grid adapter from the given list. Tapping a cell closes the popup and passes that cell's
 * object to the OnCategorySelectListener, if one is set. A DiningDishSum handed to the picker is
 * kept and forwarded to the grid adapter.
 */
package obmevex.dining.ui.addbillline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import obmevex.dining.R;
import obmevex.dining.common.DiningDishSum;

import org.json.JSONObject;

public class CategoryPicker extends PopupWindow {

	private Context mContext = null;
	private LinearLayout mLayout;

	private TextView txtName = null;
	private GridView gvCategory = null;
	private Button btnClose = null;

	List<JSONObject> categorysJo = null;
	private DiningDishSum mDiningDishSum = null;
	private CategoryGridViewAdapter mAdapter = null;
	//分类选择监听
	private OnCategorySelectListener onCategorySelectListener = null;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("static-access")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// If the adapter returns null for this cell, nothing happens: the popup stays open and
			// no callback fires.
			JSONObject itemJso = (JSONObject) parent.getItemAtPosition(position);
			if(itemJso != null){
				// The popup closes before the callback, so the listener runs with the popup
				// already gone.
				CategoryPicker.this.dismiss();
				if(onCategorySelectListener != null){
					onCategorySelectListener.onChanged(itemJso);
				}	
			}	
		}
	};
	
	private View.OnClickListener onBtnCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CategoryPicker.this.dismiss();
		}
	};
	
	public CategoryPicker(Context context,List<JSONObject> categorysJo) {
		super(context);
		mContext = context;
		mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.addbillline_categorypopup, null);
		txtName = (TextView) mLayout.findViewById(R.id.txtName);
		gvCategory = (GridView) mLayout.findViewById(R.id.gvCategory);
		btnClose = (Button) mLayout.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(onBtnCloseClickListener);
		gvCategory.setOnItemClickListener(onItemClickListener);
		this.categorysJo = categorysJo;
		mAdapter = new CategoryGridViewAdapter(context,this.categorysJo);
		gvCategory.setAdapter(mAdapter);
		
		setContentView(mLayout);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a tap outside the popup close
		// it. Focusable lets the popup receive key events.
		Drawable drawable = mContext.getResources().getDrawable(R.color.untransparent);
		setBackgroundDrawable(drawable); 
		setOutsideTouchable(true);
		setFocusable(true);
	}

	
	//设置分类选择监听
	public void setOnCategorySelectListener(OnCategorySelectListener onCategorySelectListener){
		this.onCategorySelectListener = onCategorySelectListener;
	}


	public DiningDishSum getDiningDishSum() {
		return mDiningDishSum;
	}


	public void setDiningDishSum(DiningDishSum diningDishSum) {
		this.mDiningDishSum = diningDishSum;
		// Stores the sum and forwards it to the grid adapter. The picker itself does not refresh
		// the grid.
		if(mAdapter != null){
			mAdapter.setDiningDishSum(this.mDiningDishSum);
		}
	}


	public CategoryGridViewAdapter getAdapter() {
		return mAdapter;
	}

	
}
