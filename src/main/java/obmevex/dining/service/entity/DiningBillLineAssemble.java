/*
 * Serializable, cloneable holder for one item inside a package bill line, tied to that line by
 * billLineID. Its amount is derived by calculateAmount from price, quantity and a discount on a
 * scale of 10. clone gives a field-by-field copy, so an item can be duplicated and then edited on
 * its own.
 */
package obmevex.dining.service.entity;

import java.io.Serializable;

/**
 * One item of a package line. IsNeeded marks an item the package always holds; Needed marks an
 * item chosen for this line.
 */
public class DiningBillLineAssemble implements Cloneable, Serializable {

	private double quantity;

	/**
	 * This getter autoboxes the primitive field, so the value it returns is never null.
	 */
	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	private String productName = "";
	private String unitName = "";
	private double price;
	private double discount;
	private double giveQty;
	private double amount;
	private String productID = "";
	private String unitID = "";
	private String billLineID = "";
	private String lineAssembleID = "";
	private boolean isNeeded;
	private boolean needed;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getGiveQty() {
		return giveQty;
	}

	public void setGiveQty(double giveQty) {
		this.giveQty = giveQty;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getUnitID() {
		return unitID;
	}

	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}

	public String getBillLineID() {
		return billLineID;
	}

	public void setBillLineID(String billLineID) {
		this.billLineID = billLineID;
	}

	public String getLineAssembleID() {
		return lineAssembleID;
	}

	public void setLineAssembleID(String lineAssembleID) {
		this.lineAssembleID = lineAssembleID;
	}

	public boolean getIsNeeded() {
		return isNeeded;
	}

	public void setIsNeeded(boolean isNeeded) {
		this.isNeeded = isNeeded;
	}

	public boolean getNeeded() {
		return needed;
	}

	public void setNeeded(boolean needed) {
		this.needed = needed;
	}

	/**
	 * Amount = price × quantity × discount / 10.
	 */
	public void calculateAmount() {
		// A discount of 0 gives 0. As an example, price 12, quantity 2 and discount 5 give 12 × 2
		// × 0.5 = 12.
		amount = price * quantity * (discount / 10D);
	}

	@Override
	public Object clone() {
		DiningBillLineAssemble o = null;
		try {
			// Every field is a primitive or a String, so the copy made by Object.clone shares
			// nothing that can change.
			o = (DiningBillLineAssemble) super.clone();
		} catch (CloneNotSupportedException e) {
			// This is reached only if Cloneable were absent, and the method then returns null.
			System.out.println(e.toString());
		}
		return o;
	}

}
