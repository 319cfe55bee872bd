/*
 * Serializable data holder for one line of a dining bill: its product and category, quantities,
 * prices, unit, status flags and, for a package, its items in lineAssembles. Every field has a
 * plain getter and setter. The only logic is calculateAmount, which derives addAmount and amount
 * from quantity, price, addPrice, discount and isWeight, so it must be rerun after any of those
 * change. Strings start empty and numbers start at zero, while diningTime and lineAssembles start
 * as null.
 */
package obmevex.dining.service.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One dish on a dining bill. isNew marks a line ordered on this device and not yet sent.
 */
public class DiningBillLine implements Serializable {

	private String lineID = "";
	private String productID = "";
	private String productCode = "";
	private String productProp = "";
	private String productShortCode = "";
	private String productName = "";
	private String categoryID = "";
	private String categoryCode = "";
	private String categoryName = "";
	/**
	 * When true, the line's items live in lineAssembles.
	 */
	private boolean isPackage;
	/**
	 * Discount is on a scale of 10, where 10 is full price and 8 pays eight tenths. Left at its
	 * default of 0, it makes calculateAmount produce an amount of 0.
	 */
	private double discount;
	private double quantity;
	private double qtyOrigMin;
	private double giveQty;
	private double returnQty;
	/**
	 * Derived by calculateAmount, so a value set here is overwritten by the next calculation.
	 */
	private double amount;
	private double price;
	/**
	 * Charged once per unit of quantity into addAmount, or only once in total for a weighed line.
	 */
	private double addPrice;
	private double addAmount;
	/**
	 * Null until it is set.
	 */
	private Date diningTime;
	private String diningNotes = "";
	private String returnNotes = "";
	private boolean isCurrentPrice;
	private boolean isMultilUnit;
	private String unitName = "";
	private String unitID = "";
	/**
	 * A whole number of base units, matching the int factor of Unit.
	 */
	private int unitFactor;
	private String statusID = "";
	private boolean isTempProduct;
	private String tempProductName = "";
	private boolean isNeedWeight;
	/**
	 * Changes how calculateAmount counts addPrice: for a weighed line, quantity holds a weight
	 * rather than a count.
	 */
	private boolean isWeight;
	private String weightUnitName = "";
	private boolean isCheckout;
	/**
	 * Null until set, and also null on lines that are not packages unless a caller fills it.
	 */
	private List<DiningBillLineAssemble> lineAssembles;
	private boolean isNew;

	public String getLineID() {
		return lineID;
	}

	public void setLineID(String lineID) {
		this.lineID = lineID;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductProp() {
		return productProp;
	}

	public void setProductProp(String productProp) {
		this.productProp = productProp;
	}

	public String getProductShortCode() {
		return productShortCode;
	}

	public void setProductShortCode(String productShortCode) {
		this.productShortCode = productShortCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isPackage() {
		return isPackage;
	}

	public void setPackage(boolean isPackage) {
		this.isPackage = isPackage;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getQtyOrigMin() {
		return qtyOrigMin;
	}

	public void setQtyOrigMin(double qtyOrigMin) {
		this.qtyOrigMin = qtyOrigMin;
	}

	public double getGiveQty() {
		return giveQty;
	}

	public void setGiveQty(double giveQty) {
		this.giveQty = giveQty;
	}

	public double getReturnQty() {
		return returnQty;
	}

	public void setReturnQty(double returnQty) {
		this.returnQty = returnQty;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getAddPrice() {
		return addPrice;
	}

	public void setAddPrice(double addPrice) {
		this.addPrice = addPrice;
	}

	public double getAddAmount() {
		return addAmount;
	}

	public void setAddAmount(double addAmount) {
		this.addAmount = addAmount;
	}

	public Date getDiningTime() {
		return diningTime;
	}

	public void setDiningTime(Date diningTime) {
		this.diningTime = diningTime;
	}

	public String getDiningNotes() {
		return diningNotes;
	}

	public void setDiningNotes(String diningNotes) {
		this.diningNotes = diningNotes;
	}

	public String getReturnNotes() {
		return returnNotes;
	}

	public void setReturnNotes(String returnNotes) {
		this.returnNotes = returnNotes;
	}

	public boolean isCurrentPrice() {
		return isCurrentPrice;
	}

	public void setCurrentPrice(boolean isCurrentPrice) {
		this.isCurrentPrice = isCurrentPrice;
	}

	public boolean isMultilUnit() {
		return isMultilUnit;
	}

	public void setMultilUnit(boolean isMultilUnit) {
		this.isMultilUnit = isMultilUnit;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getUnitID() {
		return unitID;
	}

	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}

	public int getUnitFactor() {
		return unitFactor;
	}

	public void setUnitFactor(int unitFactor) {
		this.unitFactor = unitFactor;
	}

	public String getStatusID() {
		return statusID;
	}

	public void setStatusID(String statusID) {
		this.statusID = statusID;
	}

	public boolean isTempProduct() {
		return isTempProduct;
	}

	public void setTempProduct(boolean isTempProduct) {
		this.isTempProduct = isTempProduct;
	}

	public String getTempProductName() {
		return tempProductName;
	}

	public void setTempProductName(String tempProductName) {
		this.tempProductName = tempProductName;
	}

	public boolean isNeedWeight() {
		return isNeedWeight;
	}

	public void setNeedWeight(boolean isNeedWeight) {
		this.isNeedWeight = isNeedWeight;
	}

	public boolean isWeight() {
		return isWeight;
	}

	public void setWeight(boolean isWeight) {
		this.isWeight = isWeight;
	}

	public String getWeightUnitName() {
		return weightUnitName;
	}

	public void setWeightUnitName(String weightUnitName) {
		this.weightUnitName = weightUnitName;
	}

	public boolean isCheckout() {
		return isCheckout;
	}

	public void setCheckout(boolean isCheckout) {
		this.isCheckout = isCheckout;
	}

	public List<DiningBillLineAssemble> getLineAssembles() {
		return lineAssembles;
	}

	public void setLineAssembles(List<DiningBillLineAssemble> lineAssembles) {
		this.lineAssembles = lineAssembles;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * The same rule as DiningBill.calculateAmount: discount is on a scale of 10, and a weighed
	 * line's add price counts once. Example: quantity 2, price 10, add price 3, discount 8 gives an
	 * add amount of 6 and an amount of 20.8.
	 */
	public void calculateAmount() {
		// A weighed line counts its add price once whenever any weight is set: a weight of 0.75
		// with an add price of 3 gives 3, and a weight of 0 gives 0. Other lines scale it, so a
		// quantity of 2 gives 6.
		addAmount = (isWeight ? (quantity == 0 ? 0 : 1) : quantity) * addPrice;
		// The discount also applies to the add amount. Quantity 2, price 10, add amount 6 and
		// discount 10 give 26. A weighed 0.75 at price 20 with add amount 3 and discount 10 gives
		// 18.
		amount = (quantity * price + addAmount) * (discount / 10D);
	}

}
