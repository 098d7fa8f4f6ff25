/*
 * Plain holder for one offer. Each field starts at Java's default and changes only through its
 * setter, which stores the value as given with no checks or conversion. Nothing here ties fields
 * together, so for example isClaimed and claimOnce can be set independently, and a partly filled
 * offer is allowed.
 */
package com.belrorio.login.utils;

public class Offer {

	private int id;
	/**
	 * The category id is a String here, so callers that need a number must parse it themselves.
	 */
	private String offerCatId;
	private String terms;
	private int campus;
	private String offerCatName;
	private String logoUrl;
	private String claimUrl;
	private String company;
	private String name;
	private String content;
	/**
	 * Barcode URL and barcode data are held side by side; nothing here fills one from the other.
	 */
	private String barcodeUrl;
	private String barcodeData;
	/**
	 * The creation time is a plain string with no parsing or format check.
	 */
	private String created;
	/**
	 * claimOnce is a String, not a boolean, and nothing here reads its value.
	 */
	private String claimOnce;
	/**
	 * These four states are ints that default to 0. Any value that is set is kept; it is not
	 * limited to 0 or 1.
	 */
	private int isUpdated;
	private int isStarred;
	private int isRead;
	private int isClaimed;
	private String covershotUrl;
	/**
	 * This is an int, so any fractional average must be rounded or cut before setRatingAvg.
	 */
	private int ratingAvg;
	private String hashTag;
	/**
	 * Separate from ratingAvg; nothing here derives one from the other.
	 */
	private int rating;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOfferCatId() {
		return offerCatId;
	}

	public void setOfferCatId(String offerCatId) {
		this.offerCatId = offerCatId;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public int getCampus() {
		return campus;
	}

	public void setCampus(int campus) {
		this.campus = campus;
	}

	public String getOfferCatName() {
		return offerCatName;
	}

	public void setOfferCatName(String offerCatName) {
		this.offerCatName = offerCatName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getClaimUrl() {
		return claimUrl;
	}

	public void setClaimUrl(String claimUrl) {
		this.claimUrl = claimUrl;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBarcodeUrl() {
		return barcodeUrl;
	}

	public void setBarcodeUrl(String barcodeUrl) {
		this.barcodeUrl = barcodeUrl;
	}

	public String getBarcodeData() {
		return barcodeData;
	}

	public void setBarcodeData(String barcodeData) {
		this.barcodeData = barcodeData;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getClaimOnce() {
		return claimOnce;
	}

	public void setClaimOnce(String claimOnce) {
		this.claimOnce = claimOnce;
	}

	public int getIsUpdated() {
		return isUpdated;
	}

	public void setIsUpdated(int isUpdated) {
		this.isUpdated = isUpdated;
	}

	public int getIsStarred() {
		return isStarred;
	}

	public void setIsStarred(int isStarred) {
		this.isStarred = isStarred;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsClaimed() {
		return isClaimed;
	}

	public void setIsClaimed(int isClaimed) {
		this.isClaimed = isClaimed;
	}

	public String getCovershotUrl() {
		return covershotUrl;
	}

	public void setCovershotUrl(String covershotUrl) {
		this.covershotUrl = covershotUrl;
	}

	public int getRatingAvg() {
		return ratingAvg;
	}

	public void setRatingAvg(int ratingAvg) {
		this.ratingAvg = ratingAvg;
	}

	public String getHashTag() {
		return hashTag;
	}

	public void setHashTag(String hashTag) {
		this.hashTag = hashTag;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}
}
