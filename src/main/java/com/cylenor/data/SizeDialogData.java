/*
 * Holds one size option with its id, name, selection flag and price text.
 */
package com.cylenor.data;

public class SizeDialogData {
	int ID;
    String SizeName;
    /**
     * isSelect is a boxed Boolean, so it is null until set. Assigning getIsSelect() to a plain
     * boolean then throws NullPointerException.
     */
    Boolean isSelect;
    /**
     * Price is a String here, unlike the float prices elsewhere, so callers must parse it before
     * doing arithmetic.
     */
    String Price;
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getSizeName() {
		return SizeName;
	}
	public void setSizeName(String sizeName) {
		SizeName = sizeName;
	}
	public Boolean getIsSelect() {
		return isSelect;
	}
	public void setIsSelect(Boolean isSelect) {
		this.isSelect = isSelect;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
    
}
