/*
 * Holds one server notification parsed from its JSON text. The constructor fills site, device
 * type, text, type and time from the JSON, and setters let callers change them later. The raw JSON
 * stays available through getNotifyJss, and isViewed records whether the user has read the
 * message.
 */
package obmevex.common.service.notify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import obmevex.dining.service.notify.NotifyConst;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessage {

    public NotifyMessage(String messageJss) {
        JSONObject notifyJso;
        try {
            // On malformed JSON the error is logged and every field, notifyJss included, keeps its
            // initializer value; Java runs those initializers before this body even though they
            // appear below.
            notifyJso = new JSONObject(messageJss);
            notifyJss = messageJss;
            // optString returns "" for a missing key.
            posSiteID = notifyJso.optString("PosSiteID");
            posSiteName = notifyJso.optString("PosSiteName");
            deviceType = notifyJso.optString("DeviceType");
            notifyText = notifyJso.optString("NotifyText");
            // A missing NotifyType becomes "", which notifyTypeToEnum maps to -1, the same code as
            // an error message.
            notifyType = NotifyConst.notifyTypeToEnum(notifyJso.optString("NotifyType"));
            try {
                // Time must match "yyyy-MM-dd HH:mm:ss" in the default time zone; a missing or
                // malformed value leaves time null.
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(notifyJso.optString("Time"));
            } catch (ParseException e) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 分店ID
    private String posSiteID = "";

    public String getPosSiteID() {
        return posSiteID;
    }

    public void setPosSiteID(String posSiteID) {
        this.posSiteID = posSiteID;
    }

    // 分店名称
    private String posSiteName = "";

    public String getPosSiteName() {
        return posSiteName;
    }

    public void setPosSiteName(String posSiteName) {
        this.posSiteName = posSiteName;
    }

    // 终端设备类型
    private String deviceType = "";

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    // 消息产生的时间
    private Date time;

    public String getNotifyText() {
        return notifyText;
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    // 消息内容
    private String notifyText = "";

    /**
     * One of the NotifyConst codes, or -1 for an unknown type.
     */
    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    // 消息类型
    private int notifyType = 0;

    public String getNotifyJss() {
        return notifyJss;
    }

    // json 格式 消息
    private String notifyJss = "";

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean isViewed) {
        this.isViewed = isViewed;
    }

    // 消息是否被阅读
    private boolean isViewed = false;

}
