/*
 * Holds one about-us reply: the about text, five gallery image strings, two URL strings and a
 * price-book type, next to the fault code and string. Values arrive only through the setters, and
 * the class does no parsing or validation of its own.
 */
package com.belrorio.login.xml;

/**
 * The about-us record, or a fault. The fault fields start as "" so callers need no null check.
 */
public class AboutUsXmlData
{
	
	private String	faultcode	= "";
	private String	faultString	= "";
	/**
	 * aboutus and the gallery fields have no initializer, so they read as null until their setter
	 * runs, unlike the two fault fields.
	 */
	private String	aboutus;
	private String	gallery_img1;
	private String	gallery_img2;
	private String	gallery_img3;
	private String	gallery_img4;
	private String	gallery_img5;
	private String	facebook_url;
	private String	website_url;
	private String	pricebook_type;
	
	public String getFaultcode()
	{
		return faultcode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public String getAboutus()
	{
		return aboutus;
	}
	
	/**
	 * The five gallery images are separate fields rather than an array, so each slot from 1 to 5
	 * has its own getter and setter.
	 */
	public String getGallery_img1()
	{
		return gallery_img1;
	}
	
	public String getGallery_img2()
	{
		return gallery_img2;
	}
	
	public String getGallery_img3()
	{
		return gallery_img3;
	}
	
	public String getGallery_img4()
	{
		return gallery_img4;
	}
	
	public String getGallery_img5()
	{
		return gallery_img5;
	}
	
	/**
	 * Passing null here replaces the "" default, and getFaultcode then returns null again.
	 */
	public void setFaultcode(String faultcode)
	{
		this.faultcode = faultcode;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
	
	public void setAboutus(String aboutus)
	{
		this.aboutus = aboutus;
	}
	
	public void setGallery_img1(String gallery_img1)
	{
		this.gallery_img1 = gallery_img1;
	}
	
	public void setGallery_img2(String gallery_img2)
	{
		this.gallery_img2 = gallery_img2;
	}
	
	public void setGallery_img3(String gallery_img3)
	{
		this.gallery_img3 = gallery_img3;
	}
	
	public void setGallery_img4(String gallery_img4)
	{
		this.gallery_img4 = gallery_img4;
	}
	
	public void setGallery_img5(String gallery_img5)
	{
		this.gallery_img5 = gallery_img5;
	}
	
	public void setFacebook_url(String facebook_url)
	{
		this.facebook_url = facebook_url;
	}
	
	public void setWebsite_url(String website_url)
	{
		this.website_url = website_url;
	}
	
	public void setPricebook_type(String pricebook_type)
	{
		this.pricebook_type = pricebook_type;
	}
}
