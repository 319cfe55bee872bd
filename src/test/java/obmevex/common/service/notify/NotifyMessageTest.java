/*
 * Checks that NotifyMessage maps its NotifyType text to NotifyConst codes, falls back to the error
 * code for an unknown type and to 0 for text that is not JSON, and that NotifyMessageList keeps
 * only the newest 100 messages, newest first.
 */
package obmevex.common.service.notify;

import static org.junit.Assert.assertEquals;

import obmevex.dining.service.notify.NotifyConst;

import org.junit.Test;

public class NotifyMessageTest {

	@Test
	public void readsTheNoticeAndItsType() {
		NotifyMessage message = new NotifyMessage("{NotifyType:\"notifyAddBill\",PosSiteName:\"总店\",NotifyText:\"加单\","
				+ "Time:\"2026-12-15 18:30:00\",Value:{TableID:\"A01\"}}");
		assertEquals(NotifyConst.Notify_AddBill, message.getNotifyType());
		assertEquals("加单", message.getNotifyText());
		assertEquals(NotifyConst.Notify_NetOffline, new NotifyMessage("{NotifyType:\"notifyNetOffline\"}").getNotifyType());
		assertEquals(NotifyConst.Notify_ERRORMSG, new NotifyMessage("{NotifyType:\"other\"}").getNotifyType());
		assertEquals(0, new NotifyMessage("not json").getNotifyType());
	}

	@Test
	public void keepsTheNewestHundred() {
		NotifyMessageList list = new NotifyMessageList();
		for (int i = 0; i < 101; i++)
			list.add(new NotifyMessage("{NotifyText:\"" + i + "\"}"));
		assertEquals(100, list.getMessages().size());
		// The loop added 0 to 100, so index 0 holds the last one added and the first one, "0", has
		// been dropped.
		assertEquals("100", list.getMessages().get(0).getNotifyText());
		assertEquals("1", list.getMessages().get(99).getNotifyText());
	}
}
