package com.belrorio.login.xml;

/**
 * One offer category from a reply, or a holder for a fault. Plain fields with no checks.
 */
public class OfferCategoryXmlData {
	
	
	/**
	 * Fault fields default to null here, unlike NewsXmlData, where they start as "".
	 */
	private String faultcode;
	private String faultString;
	private int offerCategoryId;
	private int offerCategoryOrder;
	private String offerCategoryName;
	/**
	 * Kept as an int. isSelected returns the number as received, not a boolean.
	 */
	private int is_selected;
	/**
	 * @return the faultcode
	 */
	public String getFaultcode() {
		return faultcode;
	}
	/**
	 * @return the faultString
	 */
	public String getFaultString() {
		return faultString;
	}
	/**
	 * @return the offerCategoryId
	 */
	public int getOfferCategoryId() {
		return offerCategoryId;
	}
	/**
	 * @return the offerCategoryOrder
	 */
	public int getOfferCategoryOrder() {
		return offerCategoryOrder;
	}
	/**
	 * @return the offerCategoryName
	 */
	public String getOfferCategoryName() {
		return offerCategoryName;
	}
	/**
	 * @param faultcode the faultcode to set
	 */
	public void setFaultcode(String faultcode) {
		this.faultcode = faultcode;
	}
	/**
	 * @param faultString the faultString to set
	 */
	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}
	/**
	 * @param offerCategoryId the offerCategoryId to set
	 */
	public void setOfferCategoryId(int offerCategoryId) {
		this.offerCategoryId = offerCategoryId;
	}
	/**
	 * @param offerCategoryOrder the offerCategoryOrder to set
	 */
	public void setOfferCategoryOrder(int offerCategoryOrder) {
		this.offerCategoryOrder = offerCategoryOrder;
	}
	/**
	 * @param offerCategoryName the offerCategoryName to set
	 */
	public void setOfferCategoryName(String offerCategoryName) {
		this.offerCategoryName = offerCategoryName;
	}
	/**
	 * @return the is_selected
	 */
	public int isSelected() {
		return is_selected;
	}
	/**
	 * @param is_selected the is_selected to set
	 */
	public void setSelected(int is_selected) {
		this.is_selected = is_selected;
	}
	

}
