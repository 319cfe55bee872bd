/*
 * Holds a dining bill: header fields such as table, waiter, persons and dates, plus an ordered
 * list of bill lines. Lines are appended directly or merged into a matching new line.
 * calculateAmount derives the gross, discount, payable and quantity totals from lines not yet
 * checked out, and clearCheckoutLines drops checked-out lines. The totals are stored fields, so
 * they stay stale until calculateAmount runs again after the lines change.
 */
package obmevex.dining.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiningBill implements Cloneable, Serializable{
	/**
	 * getBilllines returns this same list, so a caller that edits it changes the bill.
	 */
	private List<DiningBillLine> billlines = new ArrayList<DiningBillLine>();
	
	/**
	 * Appends without merging and returns the bill so calls can be chained.
	 */
	public DiningBill AddBillline(DiningBillLine model){
		billlines.add(model);
		return this;
	}
	
	/**
	 * Merges only into a line that is new and matches on product, price, unit, notes, status and
	 * temporary name. The first match gets the added quantity and recomputes its own amount; with
	 * no match, the line is appended. Example: a new line of 2 of product A plus an identical line
	 * of 1 becomes one line of 3.
	 */
	public DiningBill AddBilllineAutoMerge(DiningBillLine line){

		for (DiningBillLine billline: billlines) {
			if(billline.isNew() && billline.getProductID().equals(line.getProductID()) && billline.getPrice() == line.getPrice() && billline.getUnitID().equals(line.getUnitID())
					&& billline.getDiningNotes().equals(line.getDiningNotes()) && billline.getStatusID().equals(line.getStatusID()) && billline.getTempProductName().equals(line.getTempProductName())){
				billline.setQuantity(line.getQuantity() + billline.getQuantity());
				billline.calculateAmount();
				return this;
			}
		}
		
		billlines.add(line);
		
		return this;
	}
	
	public void calculateAmount(){
		double Amount = 0.0D;
		double discountAmount = 0.0D;
		double qty = 0.0D;
		
		for (DiningBillLine line : billlines) {
			// Checked-out lines are left out of every total.
			if(!line.isCheckout()){
				qty += line.getQuantity();
				
				// The add-on price counts once for a weighed line with a nonzero quantity;
				// otherwise it is multiplied by the quantity.
				double addAmount = (line.isWeight() ? (line.getQuantity() == 0 ? 0 : 1) : line.getQuantity()) * line.getAddPrice() ;
				// Discount is in tenths, so 8 means paying 80 percent, and discountAmount collects
				// the part taken off. Example: quantity 2, price 10, discount 8, no add-on: gross
				// 20, discounted 16, so 4 goes to the discount and 16 is payable.
				double addAmountDiscount = addAmount * (line.getDiscount() / 10D);
				double lineAmt = (line.getQuantity() * line.getPrice());
				double lineAmountDiscount =  lineAmt * (line.getDiscount() / 10D);
				Amount += lineAmt + addAmount;
				discountAmount += (lineAmt - lineAmountDiscount + (addAmount - addAmountDiscount));
			}
		}
		
		this.expendAmount = Amount;
		this.discountAmount = discountAmount;
		this.payableAmount = Amount - discountAmount;
		
		this.totalQty = qty;
	}
	
	/**
	 * Object.clone makes a shallow copy, so the clone shares the same line list and line objects
	 * with the original. On failure it prints the error and returns null.
	 */
	@Override
	  public Object clone() {
		DiningBill o = null;
	    try {
	      o = (DiningBill)super.clone();
	    } catch(CloneNotSupportedException e) {
	      System.out.println(e.toString());
	    }
	    return o;
	  }
	
	/**
	 * 清除结帐状态的明细
	 */
	public void clearCheckoutLines(){
		// The index advances only when nothing is removed, so the element that shifts into a freed
		// slot is still checked.
		int index = 0;
		while (index < billlines.size()) {
			DiningBillLine line = billlines.get(index);
			if(line.isCheckout())
				billlines.remove(index);
			else
				index++;
		}
	}
	
	public List<DiningBillLine> getBilllines() {
		return billlines;
	}

	public void setBilllines(List<DiningBillLine> billlines) {
		this.billlines = billlines;
	}

	public String getBillID() {
		return billID;
	}

	public void setBillID(String billID) {
		this.billID = billID;
	}


	public Date getDocDate() {
		return docDate;
	}


	public void setDocDate(Date docDate) {
		this.docDate = docDate;
	}


	public String getDocNo() {
		return docNo;
	}


	public void setDocNo(String docNo) {
		this.docNo = docNo;
	}


	public String getTableID() {
		return tableID;
	}


	public void setTableID(String tableID) {
		this.tableID = tableID;
	}


	public int getPersons() {
		return persons;
	}


	public void setPersons(int persons) {
		this.persons = persons;
	}


	public String getCheckOutNotes() {
		return checkOutNotes;
	}


	public void setCheckOutNotes(String checkOutNotes) {
		this.checkOutNotes = checkOutNotes;
	}


	public String getWaiterID() {
		return waiterID;
	}


	public void setWaiterID(String waiterID) {
		this.waiterID = waiterID;
	}


	public String getTimeID() {
		return timeID;
	}


	public void setTimeID(String timeID) {
		this.timeID = timeID;
	}


	private String billID = "";
	private String docNo = "";
	private Date docDate;
	private String dataVersion = "";
	
	
	public String getDataVersion() {
		return dataVersion;
	}


	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}


	private String tableID = "";

	
	public String getTableCode() {
		return TableCode;
	}


	public void setTableCode(String tableCode) {
		TableCode = tableCode;
	}
	
	public String getTableName() {
		return TableName;
	}


	public void setTableName(String tableName) {
		TableName = tableName;
	}


	private String TableCode = "";
	private String TableName = "";

	private int persons = 0;

	private String billNotes = "";
	public String getBillNotes() {
		return billNotes;
	}


	public void setBillNotes(String billNotes) {
		this.billNotes = billNotes;
	}

	public String getOperatorID() {
		return operatorID;
	}


	public void setOperatorID(String operatorID) {
		this.operatorID = operatorID;
	}

	private String checkOutNotes = "";
	
	
	private String waiterID = "";
	private String waiterName = "";
	private String operatorID = "";
	private String timeID = "";
	private String timeName = "";

	public String getWaiterName() {
		return waiterName;
	}


	public void setWaiterName(String waiterName) {
		this.waiterName = waiterName;
	}


	public String getTimeName() {
		return timeName;
	}


	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}


	public double getExpendAmount() {
		return expendAmount;
	}


	public void setExpendAmount(double expendAmount) {
		this.expendAmount = expendAmount;
	}


	public double getDiscountAmount() {
		return discountAmount;
	}


	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}


	public double getPayableAmount() {
		return payableAmount;
	}


	public void setPayableAmount(double payableAmount) {
		this.payableAmount = payableAmount;
	}


	public double getTotalQty() {
		return totalQty;
	}


	public void setTotalQty(double totalQty) {
		this.totalQty = totalQty;
	}


	private double expendAmount = 0.0D;
	private double discountAmount = 0.0D;
	private double payableAmount = 0.0D;
	private double totalQty = 0.0D;

	public Date getDiningDate() {
		return DiningDate;
	}


	public void setDiningDate(Date diningDate) {
		DiningDate = diningDate;
	}

	private Date DiningDate;

}
