/*
 * Drives NotifyListener against the stub server and collects every delivered message in a
 * thread-safe queue, because the listener calls back from its own threads. One test races stop()
 * against the reconnect thread restarting the listener. The other moves the listener to a second
 * server and expects offline, online and then ordinary notices, in that order.
 */
package obmevex.dining.service.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obmevex.dining.AppTestBase;
import obmevex.stub.DiningServer;

import org.json.JSONObject;
import org.junit.Test;

public class NotifyListenerTest extends AppTestBase {

	private final BlockingQueue<String> notices = new LinkedBlockingQueue<String>();
	private final NotifyListener listener = new NotifyListener();

	private String next() throws InterruptedException {
		// Returns null after five seconds, so a missing notice fails the assertion instead of
		// hanging the test.
		return notices.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void stopsWhileTheReconnectThreadIsStartingAgain() throws Exception {
		login("admin", "123");
		listener.setOnNotifyListener(notices::add);
		assertTrue(listener.start());
		// Reads private fields by name, so renaming reConnectThread or connectWaitLock breaks this
		// test.
		Thread reconnect = field(listener, "reConnectThread");
		Object lock = field(reconnect, "connectWaitLock");
		// Holds the listener while the reconnect thread wakes and reaches start(), then stops it.
		Thread stopper = new Thread(() -> {
			synchronized (listener) {
				synchronized (lock) {
					lock.notify();
				}
				long end = System.currentTimeMillis() + 5000;
				// BLOCKED means the reconnect thread is waiting for the listener's monitor, which
				// the stopper holds. The five-second cap keeps the loop from spinning forever.
				while (reconnect.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < end)
					Thread.yield();
				listener.stop();
			}
		});
		stopper.start();
		// If stop() and the reconnect thread deadlock, the stopper is still alive after the join
		// and the test fails.
		stopper.join(5000);
		assertFalse(stopper.isAlive());
		assertFalse(listener.getIsRunning());
	}

	@Test
	public void aDroppedLinkReconnectsAndKeepsReceiving() throws Exception {
		login("admin", "123");
		listener.setOnNotifyListener(message -> {
			notices.add(message);
			// Holds the old receive thread here, as a slow receiver would, while the link comes back.
			if (message.contains("notifyNetOffline"))
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
		});
		listener.start();
		assertEquals("{NotifyType:\"notifyNetOnline\"}", next());

		DiningServer second = new DiningServer(DiningServer.loadSeed());
		// The second server listens on a new port. Saving that port and reloading the preferences
		// points the next reconnect at it before the first server is stopped.
		app.getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE).edit()
				.putString("obmevex.pad.setting.serverport", String.valueOf(second.start())).commit();
		app.LoadFromPreferences();
		server.stop();
		server = second;
		assertEquals("{NotifyType:\"notifyNetOffline\"}", next());
		assertEquals("{NotifyType:\"notifyNetOnline\"}", next());

		// Lets the one-second hold in the offline callback run out before the open-table call, so
		// the notice checks the link that survived.
		Thread.sleep(1000);
		server.call(new JSONObject().put("ServiceName", "DiningOpenTable")
				.put("DataValue", new JSONObject().put("TableID", "A02").put("Persons", 3).put("OperatorID", "U02")));
		assertTrue(next().contains("notifyOpenTable"));
		assertTrue(listener.getIsRunning());
		listener.stop();
	}
}
