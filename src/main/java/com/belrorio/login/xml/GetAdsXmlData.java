/*
 * Stores one ad's id, name, image and video strings and three URL strings. Setters fill it and
 * getters read it back with no conversion in either direction.
 */
package com.belrorio.login.xml;

/**
 * One ad, or a fault when faultCode is set. The fault fields start as "" so they need no null
 * check. The video field holds the media_file URL.
 */
public class GetAdsXmlData
{
	
	private String	faultCode	= "";
	private String	faultString	= "";
	/**
	 * id is a primitive int, so an ad whose id was never set reads as 0, not null.
	 */
	private int		id;
	private String	name;
	private String	url;
	private String	image;
	private String	video;
	/**
	 * plainUrl and gotoSiteUrl are kept apart from url; nothing in this class derives one from
	 * another.
	 */
	private String	plainUrl;
	private String	gotoSiteUrl;
	
	public String getFaultCode()
	{
		return faultCode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public String getImage()
	{
		return image;
	}
	
	public String getVideo()
	{
		return video;
	}
	
	public String getPlainUrl()
	{
		return plainUrl;
	}
	
	public String getGotoSiteUrl()
	{
		return gotoSiteUrl;
	}
	
	/**
	 * Setting null here undoes the "" default, so callers would need a null check again.
	 */
	public void setFaultCode(String faultCode)
	{
		this.faultCode = faultCode;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public void setImage(String image)
	{
		this.image = image;
	}
	
	public void setVideo(String video)
	{
		this.video = video;
	}
	
	public void setPlainUrl(String plainUrl)
	{
		this.plainUrl = plainUrl;
	}
	
	public void setGotoSiteUrl(String gotoSiteUrl)
	{
		this.gotoSiteUrl = gotoSiteUrl;
	}
}
