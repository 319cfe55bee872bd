/*
 * Android service that owns one NotifyListener and sends each message it reports as a broadcast
 * limited to this app's package, with action BroadcastAction and the JSON text in the
 * "NofityMessage" extra. Clients bind, get the instance through NotifyBinder, and call
 * startListener or stopListener. The listener is created in onCreate, and onDestroy stops it and
 * drops it.
 */
package obmevex.common.service.notify;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import obmevex.dining.service.notify.NotifyListener;

/**
 * Returns START_STICKY, so the system recreates the service after killing it. Listening begins
 * only when a bound client calls startListener.
 */
public class NotifyService extends Service {

    public static final String BroadcastAction = "obmevex.dining.service.notify";

    private IBinder binder = new NotifyBinder();

    private NotifyListener notifyListener = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        notifyListener = new NotifyListener();
        // The callback is set before any start, so the first online or offline report already goes
        // out as a broadcast.
        notifyListener.setOnNotifyListener(onNotifyListener);
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (notifyListener != null) {
            notifyListener.stop();
        }
        // After this, startListener, stopListener and getIsRunning throw NullPointerException.
        notifyListener = null;
        super.onDestroy();
    }

    public void startListener() {
        notifyListener.start();
    }

    public void stopListener() {
        notifyListener.stop();
    }

    public boolean getIsRunning() {
        return notifyListener.getIsRunning();
    }

    public String getErrReason() {
        return notifyListener.getErrReason();
    }

    /**
     * Returns this service object directly, so only clients in the same process can use the
     * binding.
     */
    public class NotifyBinder extends Binder {
        public NotifyService getService() {
            return NotifyService.this;
        }
    }

    private NotifyListener.OnNotifyListener onNotifyListener = new NotifyListener.OnNotifyListener() {

        @Override
        public void onNotify(String notifyMessage) {
            Intent myIntent = new Intent(BroadcastAction);
            // Limits delivery to receivers inside this app's package.
            myIntent.setPackage(getPackageName());
            // Receivers must read the extra with exactly this key, "NofityMessage".
            myIntent.putExtra("NofityMessage", notifyMessage);
            sendBroadcast(myIntent);
        }

    };

    private static final String TAG = "Obmevex.NotifyService";
}
