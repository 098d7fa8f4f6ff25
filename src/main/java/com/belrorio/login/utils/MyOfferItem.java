/*
 * Holds one offer row's values (name, company, category name, id, the isOffers flag, and the ints
 * drwReadStatus and clrCategory), each set in full by the constructor and each readable and
 * replaceable through its own getter and setter.
 */
package com.belrorio.login.utils;

public class MyOfferItem {
	
	String Name;
	String Company;
	String CatName;
	int Id;
	boolean isOffers;
	int drwReadStatus;
	int clrCategory;
	
	/**
	 * Stores every argument as given, with no checks, so null strings stay null.
	 */
	public MyOfferItem(String Name, String Company, 
			String CatName, int Id, boolean isOffers, int drwReadStatus, int clrCategory) {
		
		this.Name = Name;
		this.Company = Company;
		this.CatName = CatName;
		this.Id = Id;
		this.isOffers = isOffers;
		this.drwReadStatus = drwReadStatus;
		this.clrCategory = clrCategory;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String Company) {
		this.Company = Company;
	}

	public String getCatName() {
		return CatName;
	}

	public void setCatName(String CatName) {
		this.CatName = CatName;
	}

	public int getId() {
		return Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public boolean isOffers() {
		return isOffers;
	}

	/**
	 * Writes the isOffers field, whose getter is isOffers().
	 */
	public void setOffers(boolean isOffers) {
		this.isOffers = isOffers;
	}

	public int getDrwReadStatus() {
		return drwReadStatus;
	}

	public void setDrwReadStatus(int drwReadStatus) {
		this.drwReadStatus = drwReadStatus;
	}

	public int getClrCategory() {
		return clrCategory;
	}

	public void setClrCategory(int clrCategory) {
		this.clrCategory = clrCategory;
	}

}
