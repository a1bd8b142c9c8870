package com.velvolix.wheelview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	
	/** 
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
    /**
     * get the max length
     * @return the maximum item length
     */
    public int getMaximumLength();
    
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
    
}
