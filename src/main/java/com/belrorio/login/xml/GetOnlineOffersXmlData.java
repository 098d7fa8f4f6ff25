/*
 * Holds one voucher's int id and nine text fields (title, category, banner URL, promo code, offer
 * and tracking URLs, description, advertiser and terms), plus a fault code and string. Each field
 * has a plain getter and setter.
 */
package com.belrorio.login.xml;

/**
 * One online offer (voucher), or a fault when faultcode is set.
 */
public class GetOnlineOffersXmlData
{
	
	/**
	 * Unlike the fault fields in AboutUsXmlData and GetAdsXmlData, these have no "" initializer,
	 * so a normal offer reports null for both.
	 */
	private String	faultcode;
	private String	faultString;
	/**
	 * id reads as 0 until setId runs.
	 */
	private int		id;
	private String	title;
	private String	category;
	private String	bannerURL;
	private String	promoCode;
	/**
	 * offerURL and trackingURL are stored as separate strings; this class does not choose between
	 * them.
	 */
	private String	offerURL;
	private String	trackingURL;
	private String	description;
	private String	advertiser;
	private String	terms;
	
	/**
	 * Returns null rather than "" when no fault was set, so test for null before comparing or
	 * trimming.
	 */
	public String getFaultcode()
	{
		return faultcode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getCategory()
	{
		return category;
	}
	
	public String getBannerURL()
	{
		return bannerURL;
	}
	
	public String getPromoCode()
	{
		return promoCode;
	}
	
	public String getOfferURL()
	{
		return offerURL;
	}
	
	public String getTrackingURL()
	{
		return trackingURL;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getAdvertiser()
	{
		return advertiser;
	}
	
	public String getTerms()
	{
		return terms;
	}
	
	public void setFaultcode(String faultcode)
	{
		this.faultcode = faultcode;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setCategory(String category)
	{
		this.category = category;
	}
	
	public void setBannerURL(String bannerURL)
	{
		this.bannerURL = bannerURL;
	}
	
	public void setPromoCode(String promoCode)
	{
		this.promoCode = promoCode;
	}
	
	public void setOfferURL(String offerURL)
	{
		this.offerURL = offerURL;
	}
	
	public void setTrackingURL(String trackingURL)
	{
		this.trackingURL = trackingURL;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public void setAdvertiser(String advertiser)
	{
		this.advertiser = advertiser;
	}
	
	public void setTerms(String terms)
	{
		this.terms = terms;
	}
}
