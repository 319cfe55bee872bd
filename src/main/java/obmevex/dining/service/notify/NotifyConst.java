/*
 * Maps the server's NotifyType strings to the integer codes that NotifyMessage stores.
 */
package obmevex.dining.service.notify;

public class NotifyConst {

    /**
     * The positive codes are single distinct bits (1, 4, 8, 16, 32); -1 covers both error messages
     * and unknown types.
     */
    public static final int Notify_ERRORMSG = -1;
    public static final int Notify_OpenTable = 1;
    public static final int Notify_AddBill = 4;
    public static final int Notify_CheckBill = 8;
    public static final int Notify_NetOnline = 16;
    public static final int Notify_NetOffline = 32;

    /**
     * Same value as NotifyService.BroadcastAction.
     */
    public static final String BroadcastAction = "obmevex.dining.service.notify";

    /**
     * Matching ignores case, so "notifyNetOnline", as NotifyListener sends it, gives 16; unknown
     * text gives -1, and null throws NullPointerException.
     */
    public static int notifyTypeToEnum(String notifyType) {
        int myNotifyType = -1;
        if (notifyType.equalsIgnoreCase("notifyopentable")) {
            myNotifyType = Notify_OpenTable;
        } else if (notifyType.equalsIgnoreCase("notifyaddbill")) {
            myNotifyType = Notify_AddBill;
        } else if (notifyType.equalsIgnoreCase("notifycheckbill")) {
            myNotifyType = Notify_CheckBill;
        } else if (notifyType.equalsIgnoreCase("notifynetonline")) {
            myNotifyType = Notify_NetOnline;
        } else if (notifyType.equalsIgnoreCase("notifynetoffline")) {
            myNotifyType = Notify_NetOffline;
        } else if (notifyType.equalsIgnoreCase("notifyerrormsg")) {
            myNotifyType = Notify_ERRORMSG;
        }
        return myNotifyType;
    }
}
