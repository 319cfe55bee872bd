/*
 * Feeds a list view with the notification messages held by the application context, one row per
 * message. Each row shows the message text, post site, device type, time and a mail icon. The
 * message list is fetched once in the constructor and read on every getCount, getItem and getView
 * call. Messages added to that same list therefore appear once the view is refreshed.
 */
package obmevex.dining.ui.dininghome;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import obmevex.common.service.notify.NotifyMessage;
import obmevex.common.service.notify.NotifyMessageList;
import obmevex.dining.R;
import obmevex.dining.common.ObmevexAppContext;

public class NotifyMessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private NotifyMessageList messageList;
	private Activity activity;
	private Drawable drawIconMail;
	private Drawable drawIconMailGray; 
	
	 public NotifyMessageAdapter(Activity activity){
		 this.activity = activity;
		 this.inflater = this.activity.getLayoutInflater();
		 // Both icons are loaded once and shared by every row.
		 drawIconMail = activity.getResources().getDrawable(R.drawable.icon_mail);
		 drawIconMailGray = activity.getResources().getDrawable(R.drawable.icon_mail_gray);
		 // The current context must be a ObmevexAppContext, or this cast throws.
		 ObmevexAppContext appContext = ObmevexAppContext.getCurrentContext();
		 this.messageList = appContext.getNotifyMessageList();
	 }
	 
	@Override
	public int getCount() {
		return this.messageList.getMessages().size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of throwing.
		return position < this.messageList.getMessages().size()?this.messageList.getMessages().get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notify_message_listitem, null);
			holder = new ViewHolder();
			holder.rlTableBox = (RelativeLayout) convertView.findViewById(R.id.rlTableBox);
			holder.imgMessageIcon = (ImageView) convertView.findViewById(R.id.imgMessageIcon);
			holder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
			holder.txtPossite = (TextView) convertView.findViewById(R.id.txtPossite);
			holder.txtDeviceType = (TextView) convertView.findViewById(R.id.txtDeviceType);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Items are read straight from the shared list, so it must not shrink between getCount and
		// this call.
		NotifyMessage item = this.messageList.getMessages().get(position);
		holder.txtMessage.setText(item.getNotifyText());
		holder.txtPossite.setText(item.getPosSiteName());
		holder.txtDeviceType.setText("["+item.getDeviceType()+"]");
		// The pattern puts the time before the date, hours-minutes-seconds followed by
		// year-month-day.
		SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss yyyy-MM-dd"); 
		holder.txtTime.setText(formatter.format(item.getTime()));
		// Unread messages get icon_mail and read ones icon_mail_gray. Setting the icon on every
		// bind keeps recycled rows from showing a stale state.
		if(!item.isViewed()){
			holder.imgMessageIcon.setBackgroundDrawable(drawIconMail);
		}else{
			holder.imgMessageIcon.setBackgroundDrawable(drawIconMailGray);
		}
		return convertView;
	}
	
	protected class ViewHolder {
		RelativeLayout rlTableBox;
		ImageView imgMessageIcon;
		TextView txtMessage;
		TextView txtPossite;
		TextView txtDeviceType;
		TextView txtTime;
	}
	
	
}
