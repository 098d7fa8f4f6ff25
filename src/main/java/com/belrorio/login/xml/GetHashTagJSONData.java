package com.belrorio.login.xml;

/**
 * The cached JSON reply for one hashtag, with the time it was fetched.
 */
public class GetHashTagJSONData
{
	
	private int		id;
	private String	name;
	private String	response;
	private long	lastupdated;
	
	public String getName()
	{
		return name;
	}
	
	public String getResponse()
	{
		return response;
	}
	
	public long getLastupdated()
	{
		return lastupdated;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setResponse(String response)
	{
		this.response = response;
	}
	
	public void setLastupdated(long lastupdated)
	{
		this.lastupdated = lastupdated;
	}
}
