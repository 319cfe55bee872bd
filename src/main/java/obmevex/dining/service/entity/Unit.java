/*
 * Data holder for one sales unit of a product, tied to its product by productID, with its own
 * retail price and a default flag. Fields start as empty strings, zero and false, and change only
 * through their setters.
 */
package obmevex.dining.service.entity;

/**
 * A sales unit of a product; Factor is how many base units it holds.
 */
public class Unit {

	private String unitID = "";
	private String productID = "";
	private String name = "";
	private double retailPrice;
	/**
	 * An int, so a unit always holds a whole number of base units.
	 */
	private int factor;
	private boolean isDefault;

	public String getUnitID() {
		return unitID;
	}

	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(double retailPrice) {
		this.retailPrice = retailPrice;
	}

	public int getFactor() {
		return factor;
	}

	public void setFactor(int factor) {
		this.factor = factor;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

}
