/*
 * Extends the shared context with a shopping-cart bill and a notification list, and sets the
 * device type to the Android POS value.
 */
package obmevex.dining.common;

import obmevex.common.ObmevexContext;
import obmevex.common.service.notify.NotifyMessageList;
import obmevex.dining.service.entity.DiningBill;

public class ObmevexAppContext extends ObmevexContext{

	/**
	 * Stays null until a cart bill is set.
	 */
	private DiningBill shopCartBill = null;
	
	public ObmevexAppContext(){
		DeviceType = "POS_ANDROID";
	}

	
	public DiningBill getShopCartBill() {
		return shopCartBill;
	}
	public void setShopCartBill(DiningBill shopCartBill) {
		this.shopCartBill = shopCartBill;
	}
	private NotifyMessageList notifyMessageList = new NotifyMessageList();

	public NotifyMessageList getNotifyMessageList() {
		return notifyMessageList;
	}
	
	
}
