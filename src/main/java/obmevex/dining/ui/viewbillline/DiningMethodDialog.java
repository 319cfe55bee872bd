/*
 * Lets the user build a semicolon-separated cooking instruction by typing or by tapping remembered
 * notes loaded from DiningService for the current category. Tapping a note appends it to the edit
 * box, or selects it when the box already contains it, and a text watcher turns a trailing space
 * into a separator. Search reloads the grid with a filtered list. OK saves the memo, asks the
 * service for the resulting surcharge and passes both to the registered listener before closing.
 */
package obmevex.dining.ui.viewbillline;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import obmevex.common.Util;
import obmevex.dining.R;
import obmevex.dining.service.DiningService;
import obmevex.dining.service.entity.CookNote;

/**
 * 烹饪说明对话框
 */
public class DiningMethodDialog extends Dialog{

	/**
	 * 烹饪说明
	 */
	private EditText editMemo = null;
	
	/**
	 * 搜索文本框
	 */
	private EditText editSearch = null;
	
	/**
	 * 烹饪说明列表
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
	 * 搜索按钮
	 */
	private Button btnSearch = null;
	
	/**
	 * 清空按钮
	 */
	private Button btnClear = null;
	
	/**
	 * 烹饪说明适配器
	 */
	private CookNoteAdapter cookNoteAdapter = null;
	
	/***
	 * 记忆数据列表
	 */
	private List<CookNote> mCookNotes = null;
	
	/**
	 * 上下文
	 * */
	private Context mContext = null;
	
	/**
	 * 当前菜品分类
	 */
	private String mCategoryID="";
	
	/**  保存成功事件**/
	private OnMemoSuccessListener onMemoSuccessListener = null;
	
	/**  列表项点击事件 **/
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// mCookNotes must be the same list the grid's adapter shows, because the tapped
			// position indexes it directly; the search handler replaces both together to keep them
			// in step.
			CookNote note = mCookNotes.get(position);
			
			if (note != null &&!Util.IsEmpty(note.Note)){
				String newNote = note.Note;
				String tempNote = "";
				String oldNote = editMemo.getText().toString();
				// Walks the existing entries and rebuilds in tempNote the text that comes before
				// each one, so a match can be found by its offset. Split drops trailing empty
				// pieces but keeps inner and leading ones.
				String[] notes = oldNote.split(";");

				for (int i = 0; i < notes.length; i++) {
					// An empty piece comes from a doubled or leading separator. Adding ';' for it
					// (except at index 0) keeps tempNote's length equal to the real offset in the
					// box.
					if ("".equals(notes[i])) {
						if (i > 0)
							tempNote += ";";
						continue;
					}
					
					//编辑框有相同记忆
					if (newNote.equalsIgnoreCase(notes[i])){
						// The +1 skips the separator in front of the match. Example: the box holds
						// "a;;b" and the user taps "b". After the empty piece tempNote is "a;", so
						// selStart is 3 and the selection covers "b".
						int selStart = tempNote.length();
						if (i > 0){
							selStart = tempNote.length() + 1;
						}
						editMemo.setSelection(selStart , selStart+notes[i].length());
						return;
					}
					
					if(i > 0){
						tempNote+=";";
					}
					tempNote+=notes[i];
				}
				
				//编辑框没有相同记忆
				String noteText="";
				// A separator goes in only when the box already holds text whose trimmed form does
				// not end in ';'. For example, "a" plus "b" gives "a;b", and "a;" plus "b" also
				// gives "a;b".
				if (!Util.IsEmpty(oldNote) && ( oldNote.trim().length()<=0 || !";".equalsIgnoreCase(oldNote.trim().substring(oldNote.trim().length() - 1)))){
					noteText= oldNote + ';' + newNote;
				}
				else{
					noteText= oldNote + newNote;
				}
				
				editMemo.setText(noteText);
				// 选中新加入的说明
				
				editMemo.setSelection(noteText.length()-newNote.length(), noteText.length());
			}
		}
	};
	
	/**
	 * 分号过滤
	 */
	public TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, including those made by setText. It acts only when the
			// trimmed text is non-empty and does not already end in ';'.
			String trims = s.toString().trim();
			if (trims.length() > 0 && trims.charAt(trims.length() - 1) != ';') {
				// 取出光标左侧字符
				char ch = s.charAt(s.length() - 1);
				// A trailing space becomes ';' only when the cursor is at the end, so spaces typed
				// in the middle of the text stay. Example: typing a space after "a" yields "a;".
				// The delete and insert call this watcher again, but each nested pass finds no
				// trailing space, or a trailing ';', and changes nothing.
				if (' ' == ch) {
					if (editMemo.getSelectionStart() == s.length()) {
						// 删除刚刚输入的字符（英文空格）：
						s.delete(s.length() - 1, s.length());
						// 换成我自定义的
						s.insert(s.length(), ";");
						// 光标自动定位到尾部
						editMemo.setSelection(editMemo.getText().length());
					}
				}
			}
		}
	};

	/***  关闭按钮单击事件   **/
	private android.view.View.OnClickListener onBtnCloseClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DiningMethodDialog.this.dismiss();
		}
	};
	
	/**  确定按钮点击事件 **/
	private android.view.View.OnClickListener onBtnOkClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The memo is saved before the listener runs. The surcharge is worked out only when a
			// listener is set.
			String memo =editMemo.getText().toString();
			DiningService diningService = new DiningService();
			diningService.SaveDiningMethodMemo(memo);
			if (onMemoSuccessListener!=null){
				double addPrice = getCookNoteAddPrice();
				onMemoSuccessListener.onSuccess(memo,addPrice);
			}
			DiningMethodDialog.this.dismiss();
		}
	};
	
	/**  搜索按钮点击事件**/
	private android.view.View.OnClickListener onSearchClickListener = new android.view.View.OnClickListener() {


		@Override
		public void onClick(View v) {
			String memo = editSearch.getText().toString();
			DiningService diningService = new DiningService();
			// The search text filters within the same category the dialog was opened with.
			List<CookNote> cookNotes = diningService.getDiningMethodMemos(memo,mCategoryID);
			// A null result is shown as a lost network connection, and the grid keeps its list.
			if(cookNotes == null){
				Toast.makeText(mContext, "网络已断开，请查看Wifi信号是否正常！",Toast.LENGTH_SHORT).show();
			}else{
				mCookNotes = cookNotes;
				// 适配器需要绑定新的搜索结果列表
				cookNoteAdapter = new CookNoteAdapter(mCookNotes, mContext);
				gvDiningMemo.setAdapter(cookNoteAdapter);
				Toast.makeText(mContext, "搜索完成",Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**  清除按钮点击事件 **/
	private android.view.View.OnClickListener onClearClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			editMemo.setText("");
		}
	};
	
	/**
	 * Binds the layout and handlers, then loads the remembered notes for the category with an
	 * empty search text.
	 */
	public DiningMethodDialog(Context context, String categoryID) {
		super(context,R.style.NoTitleDialog);
		
		this.mContext = context;
		this.mCategoryID = categoryID;
		
		setContentView(R.layout.viewbillline_diningmethoddialog);
		
		editMemo = (EditText)findViewById(R.id.editMemo);
		editMemo.addTextChangedListener(textWatcher);
		editSearch = (EditText) findViewById(R.id.editSearch);
		gvDiningMemo = (GridView) findViewById(R.id.gvMemo);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onBtnCloseClickListener);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(onBtnOkClickListener);
		btnSearch =(Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(onSearchClickListener);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(onClearClickListener);
		gvDiningMemo.setOnItemClickListener(onItemClickListener);

		DiningService diningService = new DiningService();
		mCookNotes = diningService.getDiningMethodMemos("",mCategoryID);
		// On a null result the grid gets no adapter and the window keeps the default size from the
		// dialog style. A later successful search still fills the grid.
		if(mCookNotes ==null){
			Toast.makeText(mContext, "网络已断开，请查看Wifi信号是否正常！",Toast.LENGTH_SHORT).show();
		}else{
			cookNoteAdapter = new CookNoteAdapter(mCookNotes, mContext);
			gvDiningMemo.setAdapter(cookNoteAdapter);
			
			WindowManager m = getWindow().getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = getWindow().getAttributes(); 
			// Sizes the window to 96% of the display width and 80% of its height, with fractions
			// dropped: a 1280x800 display gives 1228 by 640.
			p.width = (int) (d.getWidth() * 0.96);
			p.height = (int) (d.getHeight() * 0.8);
			getWindow().setAttributes(p);
		}
	}
	
	/**
	 * 获取加价
	 * @return
	 */
	private double getCookNoteAddPrice(){
		// Reads the box again instead of taking the memo as a parameter; when called from OK, both
		// hold the same text.
		String memo =editMemo.getText().toString();
		DiningService diningService = new DiningService();
		double addPrice =diningService.CalculateAddPrice(memo);
		return addPrice;
	}
	
	/**
	 * 设置保存成功事件
	 * @param onSuccessListener
	 */
	public void setOnMemoSuccessListener(OnMemoSuccessListener onSuccessListener){
		this.onMemoSuccessListener = onSuccessListener;
	}
	
	/**  保存成功事件接口  **/
	public interface OnMemoSuccessListener{
		public void onSuccess(String Memo,double addPrice);
	}
	
	/**
	 * 设置烹饪说明
	 * @param memo
	 */
	public void setMemo(String memo){
		// Replacing the text also runs the semicolon watcher.
		editMemo.setText(memo);
	}
}
