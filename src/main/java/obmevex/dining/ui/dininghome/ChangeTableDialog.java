/*
 * Lets the user move a bill from its current table to another table picked from a grid. The
 * constructor loads the list from DiningTableService.getWaitingTable and shows it in the grid.
 * setData then supplies the source table and bill, and reads the bill's data version. Tapping a
 * cell marks it as the target, and OK sends source, target, bill ID and data version to
 * DiningService.DiningChangeTable, telling the OnTableChangeListener on success.
 */
package obmevex.dining.ui.dininghome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import obmevex.common.service.ServiceValue;
import obmevex.dining.R;
import obmevex.dining.service.DiningService;
import obmevex.dining.service.DiningTableService;
import obmevex.dining.service.entity.DiningBill;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTableDialog extends Dialog {
	private GridView gvDiningTable = null;
	private Button btnCancel = null;
	private Button btnOk = null;
	private TextView textTableName = null;
	private TableGridViewAdapter adapter = null;
	private View selectTableItemView = null;
	private JSONObject selectedTableItemJso = null;
	/**
	 * Stays empty until setData finds the bill, and is sent unchanged with the change request.
	 */
	private String dataVersion = "";
	private JSONArray waitingTables = null;
	
	private Context mContext = null;
	private String sourceTableID = "";
	private String billID = "";
	private OnTableChangeListener onTableChangeListener = null;
	
	private AdapterView.OnItemClickListener onTableItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Only one cell is highlighted at a time: the previously tapped view's box is
			// deselected before the new one is selected.
			if(ChangeTableDialog.this.selectTableItemView != null){
				ChangeTableDialog.this.selectTableItemView.findViewById(R.id.rlTableBox).setSelected(false);
			}
			view.findViewById(R.id.rlTableBox).setSelected(true);
			ChangeTableDialog.this.selectTableItemView = view;
			JSONObject itemJso = (JSONObject) parent.getItemAtPosition(position);
			ChangeTableDialog.this.selectedTableItemJso = itemJso;
		}
	};
	
	private View.OnClickListener onBtnCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChangeTableDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener onBtnOkClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no table selected, a toast is shown and the dialog stays open.
			if(selectedTableItemJso == null){
				Toast.makeText(mContext, "请选择一个需要换台的餐台！", Toast.LENGTH_LONG).show();
			}else{
				try {
					String targetTableID = selectedTableItemJso.getString("TableID");
					ServiceValue serviceValue = new DiningService().DiningChangeTable(sourceTableID, targetTableID, billID, dataVersion);
					// On failure the service's message is shown and the dialog stays open, so
					// another table can be picked.
					if(!serviceValue.Success){
						Toast.makeText(mContext, serviceValue.ErrMessage, Toast.LENGTH_LONG).show();
						return ;
					}
					// The listener is told before the success toast and before the dialog closes.
					if(onTableChangeListener != null){
						onTableChangeListener.onChanged(sourceTableID, targetTableID);
					}
					Toast.makeText(mContext, "您已成功的更换餐台到["+selectedTableItemJso.getString("Name")+"]", Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ChangeTableDialog.this.dismiss();
			}
		}
	};
	
	public ChangeTableDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		mContext = context;
		setContentView(R.layout.dininghome_changetabledialog);
		
		gvDiningTable = (GridView) this.findViewById(R.id.gvTable);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onBtnCloseClickListener);
		btnOk = (Button) this.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(onBtnOkClickListener);
		gvDiningTable.setOnItemClickListener(onTableItemClickListener);
		textTableName = (TextView) findViewById(R.id.textTableName);
		
		DiningTableService diningTableService = new DiningTableService();
		// The list is loaded synchronously while the dialog is built. A null result is reported as
		// a lost network connection and leaves the grid empty and the window at its default size.
		waitingTables = diningTableService.getWaitingTable("");
		if(waitingTables != null){
			List<JSONObject> tablejoList = new ArrayList<JSONObject>();
			for (int i = 0; i < waitingTables.length(); i++) {
				try {
					JSONObject jso = waitingTables.getJSONObject(i);
					tablejoList.add(jso);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}  
			// The context is cast to Activity, so the dialog must be created from an Activity.
			adapter = new TableGridViewAdapter((Activity)mContext,tablejoList);
			gvDiningTable.setAdapter(adapter);
			
			WindowManager m = getWindow().getWindowManager();  
		    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高   
		    android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值   
		    // For example, a 1080×1920 display gives a 1036×1536 window after truncation to int.
		    p.width = (int) (d.getWidth() * 0.96);    //宽度设置为屏幕的0.96
		    p.height = (int) (d.getHeight()*0.8);   //高度设置为屏幕的0.8
		    getWindow().setAttributes(p);     //设置生效
		}else{
			Toast.makeText(mContext, "网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Must be called before OK is pressed, or the change request carries empty source table and
	 * bill IDs. If the bill can't be found, the table label and data version keep their previous
	 * values.
	 */
	public void setData(String tableID , String billID)
	{
		this.sourceTableID = tableID;
		this.billID = billID;
		DiningBill diningBill = new DiningService().GetDiningBillByID(billID);
		if(diningBill!=null){
			this.dataVersion = diningBill.getDataVersion();
			textTableName.setText("[" + diningBill.getTableName() + "]");
		}
		
		
	}
	
	
	public void setOnTableChangeListener(OnTableChangeListener onChangeListener){
		this.onTableChangeListener = onChangeListener;
	}
	
	public interface OnTableChangeListener{
		/**
		 * 换台成功后回调
		 */
		void onChanged(String sourceTableID,String targetTableID);
	}
	
}
