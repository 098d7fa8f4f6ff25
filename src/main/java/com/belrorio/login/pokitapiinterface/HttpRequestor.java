package com.belrorio.login.pokitapiinterface;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * The Class HttpRequestor contains all of the SDK helper methods for retrieving
 * data from the server.
 */
public class HttpRequestor
{

	/**
	 * Do post request.
	 * 
	 * @param baseUrl
	 *            the base url
	 * @param apiMethodpath
	 *            the api method path
	 * @param params
	 *            the params
	 * @return the string
	 */
	public static String doPostRequest(String baseUrl, String apiMethodpath, List<NameValuePair> params)
			throws UnknownHostException, ConnectTimeoutException
	{
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
		String postUrl = baseUrl + apiMethodpath;
		HttpPost post = new HttpPost(postUrl);
		String recievedPostReponse = "";

		try
		{
			if (params != null)
				post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse postResponse = httpClient.execute(post);
			HttpEntity entity = postResponse.getEntity();
			if (entity != null)
			{
				recievedPostReponse = new String(EntityUtils.toString(entity));
			}
			recievedPostReponse = recievedPostReponse.replace("&amp;", Session.AND_MARKER);
			recievedPostReponse = recievedPostReponse.replace("&#xA;", Session.CRLF_MARKER);
		}

		catch (UnknownHostException | ConnectTimeoutException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			// on failure the response read so far is returned
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return recievedPostReponse;
	}

	/**
	 * Do get request.
	 * 
	 * @param baseUrl
	 *            the base url
	 * @param apiMethodpath
	 *            the api method path
	 * @param params
	 *            the params
	 * @return the string
	 */
	public static String doGetRequest(String baseUrl, String apiMethodpath, List<NameValuePair> params)
			throws UnknownHostException, ConnectTimeoutException
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
		String requestedUrl = "";
		String requestGetReponse = "";
		String postUrl = baseUrl + apiMethodpath;
		try
		{
			requestedUrl = postUrl;
			if (params != null)
			{
				Iterator<NameValuePair> i = params.iterator();
				requestedUrl += "?";
				NameValuePair temp = null;
				while (i.hasNext())
				{
					temp = i.next();
					requestedUrl += URLEncoder.encode(temp.getName(), "UTF-8") + "=" + URLEncoder.encode(temp.getValue(), "UTF-8") + "&";
				}
				requestedUrl = requestedUrl.substring(0, requestedUrl.length() - 1);
			}
			HttpGet request = new HttpGet(requestedUrl);
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			requestGetReponse = EntityUtils.toString(entity);
		}
		catch (UnknownHostException | ConnectTimeoutException e)
		{
			throw e;
		}
		catch (ClientProtocolException e)
		{
			// an empty response is returned
		}
		catch (IOException e)
		{
			// an empty response is returned
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}

		return requestGetReponse;
	}
}
