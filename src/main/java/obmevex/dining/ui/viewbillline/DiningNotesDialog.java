/*
 * Lets the user pick or type a free-text dining remark. Remembered remarks stored under the
 * "DINING_MEMO" key are loaded from DiningService into a grid. Tapping one replaces the edit box
 * content outright, unlike the cooking-note dialog, which appends. OK stores the text under the
 * same key, reports it through OnMemoChangeListener and closes; Cancel closes without saving or
 * reporting.
 */
package obmevex.dining.ui.viewbillline;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import obmevex.common.Util;
import obmevex.dining.R;
import obmevex.dining.service.DiningService;

/**
 * 就餐备注对话框
 */
public class DiningNotesDialog extends Dialog {

	/**
	 * 就餐备注
	 */
	private EditText editMemo = null;

	/**
	 * 就餐备注列表
	 */
	private GridView gvDiningMemo = null;

	/**
	 * 取消按钮
	 */
	private Button btnCancel = null;

	/**
	 * 确定按钮
	 */
	private Button btnOk = null;

	/**
	 * 清空按钮
	 */
	private Button btnClear = null;

	/**
	 *  就餐备注适配器
	 */
	private ArrayAdapter<String> arrayAdapter = null;

	/**
	 * 就餐备注列表
	 */
	private List<String> mMemos = null;

	/**
	 * 上下文对象
	 */
	private Context mContext = null;

	/**
	 *  就餐备注改变事件
	 */
	private OnMemoChangeListener onMemoChangeListener = null;

	/**
	 * 列表项点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The ArrayAdapter wraps mMemos itself, so the tapped position indexes the list that
			// is shown. A remark that Util.IsEmpty rejects leaves the box unchanged.
			String noteText = mMemos.get(position);
			if(!Util.IsEmpty(noteText)){
				editMemo.setText(noteText);
			}
		}
	};
	
	
	/**
	 * 关闭按钮点击事件
	 */
	private android.view.View.OnClickListener onBtnCloseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DiningNotesDialog.this.dismiss();
		}
	};

	/**
	 *             确定按钮单击事件
	 */
	private android.view.View.OnClickListener onBtnOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String memo = editMemo.getText().toString();
			DiningService diningService = new DiningService();
			// The key matches the one used for getMemos in the constructor. Saving happens before
			// the listener is told.
			diningService.SaveMemo(memo, "DINING_MEMO");
			if (onMemoChangeListener != null) {
				onMemoChangeListener.onChanged(memo);
			}
			DiningNotesDialog.this.dismiss();
		}
	};

	/**
	 * 清除按钮点击事件
	 */
	private android.view.View.OnClickListener onClearClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only empties the box; nothing is stored until OK is pressed.
			editMemo.setText("");
		}
	};

	/**
	 * 构造函数
	 * @param context
	 */
	public DiningNotesDialog(Context context) {
		super(context, R.style.NoTitleDialog);

		this.mContext = context;

		setContentView(R.layout.viewbillline_diningnotes_dialog);

		editMemo = (EditText) findViewById(R.id.editMemo);
		gvDiningMemo = (GridView) findViewById(R.id.gvMemo);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onBtnCloseClickListener);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(onBtnOkClickListener);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(onClearClickListener);

		gvDiningMemo.setOnItemClickListener(onItemClickListener);

		DiningService diningService = new DiningService();
		// A null list means the service returned no remarks. The grid then has no adapter and the
		// window is not resized.
		mMemos = diningService.getMemos("DINING_MEMO");
		if (mMemos == null) {
			Toast.makeText(mContext, "网络已断开，请查看Wifi信号是否正常！",
					Toast.LENGTH_SHORT).show();
		} else {
			// Reuses the cooking-note cell layout and writes each string into its txtNote view
			// only.
			arrayAdapter = new ArrayAdapter<String>(context,
					R.layout.viewbillline_diningmethodlistitem,
					R.id.txtNote, mMemos);
			gvDiningMemo.setAdapter(arrayAdapter);
			
			WindowManager m = getWindow().getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = getWindow().getAttributes(); 
			// 96% of the display width and 80% of its height, with fractions dropped: a 1080x1920
			// display gives 1036 by 1536.
			p.width = (int) (d.getWidth() * 0.96);
			p.height = (int) (d.getHeight() * 0.8);
			getWindow().setAttributes(p);
		}
	}

	/**
	 * 设置就餐备注改变事件
	 * @param onChangeListener
	 */
	public void setOnMemoChangeListener(OnMemoChangeListener onChangeListener) {
		// Only one listener is kept, and a later call replaces it. With none set, OK still saves
		// and closes.
		this.onMemoChangeListener = onChangeListener;
	}

	/**
	 * 设置就餐备注
	 * @param memo
	 */
	public void setMemo(String memo) {
		// Sets the starting text without saving it; the remark is stored only when OK is pressed.
		editMemo.setText(memo);
	}

	/**
	 * 就餐备注改变事件接口
	 */
	public interface OnMemoChangeListener {
		public void onChanged(String memo);
	}

}
