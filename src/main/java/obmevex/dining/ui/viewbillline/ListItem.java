/*
 * Holds one row of the bill-line list, which is either a category header or a dish row.
 * ListViewBillLineAdapter picks the layout from isCategory: a header shows the category name and
 * quantity, and a dish row shows the fields of billLine.
 */
package obmevex.dining.ui.viewbillline;

import java.io.Serializable;

import obmevex.dining.service.entity.DiningBillLine;

public class ListItem implements Cloneable,Serializable {
	
	
	/**
	 * Defaults to false, so a new item is a dish row unless it is marked as a category.
	 */
	private boolean isCategory = false;

	private String categoryID = "";
	private String categoryCode = "";
	private String categoryName = "";
	/**
	 * Shown by the adapter followed by the portion unit character.
	 */
	private double categoryQty = 0d;
	private double categoryAmt = 0;
	/**
	 * Stays null for category headers; the adapter fills a dish row only when this is set.
	 */
	private DiningBillLine billLine = null;

	public boolean isCategory() {
		return isCategory;
	}

	public void setCategory(boolean isCategory) {
		this.isCategory = isCategory;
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

	public double getCategoryQty() {
		return categoryQty;
	}

	public void setCategoryQty(double categoryQty) {
		this.categoryQty = categoryQty;
	}

	public double getCategoryAmt() {
		return categoryAmt;
	}

	public void setCategoryAmt(double categoryAmt) {
		this.categoryAmt = categoryAmt;
	}

	public DiningBillLine getBillLine() {
		return billLine;
	}

	public void setBillLine(DiningBillLine billLine) {
		this.billLine = billLine;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

}
