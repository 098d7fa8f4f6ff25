package com.belrorio.login.pokitapiinterface;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A simple text helper class to assist with obtaining strings defined within
 * the API resource bundle file.
 */
public class Messages
{

	/** The Constant BUNDLE_NAME. */
	private static final String BUNDLE_NAME = "com.belrorio.login.pokitapiinterface.messages";
	
	/** The Constant RESOURCE_BUNDLE. */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Instantiates a new messages.
	 */
	private Messages()
	{

	}

	/**
	 * Gets the string.
	 * 
	 * @param key
	 *            the key
	 * @return the string
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
