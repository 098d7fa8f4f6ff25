package com.belrorio.login.xml;

/**
 * One offer comment, or a fault when faultCode is set. The fault fields start as "" so they
 * need no null check. created is the raw d/M/yyyy text.
 */
public class GetCommentsXmlData
{
	
	private String	faultCode	= "";
	private String	faultString	= "";
	private int		id;
	private int		user_id;
	private String	user_name;
	private String	user_comment;
	private float	rating;
	private String	created;
	
	public String getFaultCode()
	{
		return faultCode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public String getUser_name()
	{
		return user_name;
	}
	
	public String getUser_comment()
	{
		return user_comment;
	}
	
	public float getRating()
	{
		return rating;
	}
	
	public String getCreated()
	{
		return created;
	}
	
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
	
	public void setUser_id(int user_id)
	{
		this.user_id = user_id;
	}
	
	public void setUser_name(String user_name)
	{
		this.user_name = user_name;
	}
	
	public void setUser_comment(String user_comment)
	{
		this.user_comment = user_comment;
	}
	
	public void setRating(float rating)
	{
		this.rating = rating;
	}
	
	public void setCreated(String created)
	{
		this.created = created;
	}
}
