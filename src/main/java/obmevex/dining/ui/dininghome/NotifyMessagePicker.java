/*
 * Shows the notification messages in a full-width popup list and marks a message as read when its
 * row is tapped. The rows come from a NotifyMessageAdapter built at the end of the constructor.
 * The close button only dismisses the popup.
 */
package obmevex.dining.ui.dininghome;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import obmevex.common.service.notify.NotifyMessage;
import obmevex.dining.R;

public class NotifyMessagePicker extends PopupWindow {
	private Context mContext = null;
	private LinearLayout mLayout;
	
	private ListView lvMessage = null;
	private Button btnClose = null;
	private NotifyMessageAdapter adapter = null;
	
	private AdapterView.OnItemClickListener onMessageItemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("static-access")
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			NotifyMessage item = (NotifyMessage) parent.getItemAtPosition(position);
			// Only unread messages change. The flag is set on the shared message object and the
			// row's icon is swapped at once instead of redrawing the list. The adapter also shows
			// the gray icon for read messages, so a later redraw agrees.
			if(!item.isViewed()){
				item.setViewed(true);
				ImageView imgMessageIcon = (ImageView)view.findViewById(R.id.imgMessageIcon);
				imgMessageIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_mail_gray));
			}
		}
	};
	
	private View.OnClickListener onBtnCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NotifyMessagePicker.this.dismiss();
		}
	};
	
	public NotifyMessagePicker(Context context) {
		super(context);
		
		mContext = context;
		mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.notify_message_popup, null);
		
		lvMessage = (ListView) mLayout.findViewById(R.id.lvMessage);
		lvMessage.setOnItemClickListener(this.onMessageItemClickListener);
		btnClose = (Button) mLayout.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(onBtnCloseClickListener);
		setContentView(mLayout);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a tap outside the popup close
		// it.
		Drawable drawable = mContext.getResources().getDrawable(R.color.untransparent);
		setBackgroundDrawable(drawable); 
		setOutsideTouchable(true);
		setFocusable(true);
		
		// The context is cast to Activity, so the picker must be created from an Activity.
		adapter = new NotifyMessageAdapter((Activity)mContext);
		lvMessage.setAdapter(adapter);
	}

	public ListView getListViewMessage() {
		return lvMessage;
	}

	public NotifyMessageAdapter getAdapter() {
		return adapter;
	}

	
}
