/*
 * A mutable holder for seven row fields, each with a plain getter and setter that checks nothing,
 * so every field keeps its Java default of 0, 0.0 or null until its setter runs.
 */
package com.belrorio.login.utils;

/**
 * One row of pokitpal_offers_location, kept by PokitpalDBHelper while it rebuilds the tables.
 */
public class OfferLocation {

	private int id;
	private int offers_id;
	private String address;
	/**
	 * Longitude and latitude are doubles here but floats in LocationXmlData, so a value copied
	 * from there widens without loss, while a value copied back narrows to float precision.
	 */
	private double longitude;
	private double latitude;
	private int offerLocationID;
	/**
	 * isUpdated is an int and is stored as given; no range is checked.
	 */
	private int isUpdated;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOffers_id() {
		return offers_id;
	}

	public void setOffers_id(int offers_id) {
		this.offers_id = offers_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getOfferLocationID() {
		return offerLocationID;
	}

	public void setOfferLocationID(int offerLocationID) {
		this.offerLocationID = offerLocationID;
	}

	public int getIsUpdated() {
		return isUpdated;
	}

	public void setIsUpdated(int isUpdated) {
		this.isUpdated = isUpdated;
	}
}
