/*
 * Tallies the quantities on a dining bill's lines into two maps, one keyed by product ID and one
 * by category ID. The getters return these maps directly.
 */
package obmevex.dining.common;

import java.util.HashMap;

import obmevex.dining.service.entity.DiningBill;
import obmevex.dining.service.entity.DiningBillLine;

public class DiningDishSum {
	private HashMap<String,Double> mProductSumKey = new HashMap<String,Double>(); 
	private HashMap<String,Double> mCategorySumKey = new HashMap<String,Double>(); 
	public HashMap<String, Double> getProductSumKey() {
		return mProductSumKey;
	}
	public HashMap<String, Double> getCategorySumKey() {
		return mCategorySumKey;
	}
	
	/**
	 * Both maps are cleared first, so each call replaces the earlier totals, and a null bill
	 * leaves them empty. Example: product A with 2 and product A with 1.5 gives A → 3.5.
	 */
	public void calculateDining(DiningBill diningBill){
		mProductSumKey.clear();
		mCategorySumKey.clear();
		
		if(diningBill != null){
			for (DiningBillLine billLine : diningBill.getBilllines()) {
				if(!mProductSumKey.containsKey(billLine.getProductID()))
					mProductSumKey.put(billLine.getProductID(), 0D);
				
				Double num = mProductSumKey.get(billLine.getProductID());
				num += billLine.getQuantity();
				mProductSumKey.put(billLine.getProductID(), num);
				
				if(!mCategorySumKey.containsKey(billLine.getCategoryID()))
					mCategorySumKey.put(billLine.getCategoryID(), 0D);
				
				num = mCategorySumKey.get(billLine.getCategoryID());
				num += billLine.getQuantity();
				mCategorySumKey.put(billLine.getCategoryID(), num);
			}
		 }
		
	}
}
