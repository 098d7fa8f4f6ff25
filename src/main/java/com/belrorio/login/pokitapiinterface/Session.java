package com.belrorio.login.pokitapiinterface;

import android.content.Context;
import android.location.Location;

import com.belrorio.login.TwitterApplication;
import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.utils.AES256Cipher;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CalendarXmlData;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;
import com.belrorio.login.xml.LoginXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The Session used for storing variables and objects in memory for the app.
 */
public class Session
{

	/** TAG. */
	private static final String TAG = "Session";

	/** a reference to the Facebook session */
	private static com.facebook.Session fbSession = null;

	/** The ads data. */
	private static CircularQueue adsData = new CircularQueue();

	/** The user data. */
	private static UserDetailsXmlData userData = new UserDetailsXmlData();

	/** The geo location of device */
	private static Location geoLoc = null;

	public static String AND_MARKER = "AND_MARKER_XYZ";
	public static String CRLF_MARKER = "CRLF_MARKER";

	/**
	 * Gets the ads data.
	 * 
	 * @return the ads data
	 */
	public static CircularQueue getAdsData()
	{
		return adsData;
	}

	/**
	 * Sets the ads data.
	 * 
	 * @param adsData
	 *            the new ads data
	 */
	public static void setAdsData(CircularQueue adsData)
	{
		Session.adsData = adsData;
	}

	/**
	 * Gets the email address.
	 * 
	 * @return the email address
	 */
	public static String getEmailAddress(Context context)
	{
		String emailAddress = SharedPrefMgr.getString(context, "emailAddress");

		if (emailAddress != null)
		{
			if ("".equalsIgnoreCase(emailAddress) && Session.userData != null)
			{
				if (!"".equalsIgnoreCase(Session.userData.getEmail()))
				{
					emailAddress = Session.userData.getEmail();
				}
				else
				{
					emailAddress = "";
				}

			}
		}
		else
		{
			if (Session.userData != null)
			{
				if (!"".equalsIgnoreCase(Session.userData.getEmail()))
				{
					emailAddress = Session.userData.getEmail();
				}
				else
				{
					emailAddress = "";
				}
			}
		}

		return emailAddress;
	}

	/**
	 * Sets the email address.
	 * 
	 * @param emailAddress
	 *            the new email address
	 */
	public static void setEmailAddress(Context context, String emailAddress)
	{
		SharedPrefMgr.setString(context, "emailAddress", emailAddress);
	}

	/** Events dl service variable */
	private static List<CalendarXmlData> list_CalendarXmlData;

	/**
	 * Gets the aboutUs string.
	 * 
	 * @return the aboutUs
	 */
	public static String getAboutUs(Context context)
	{
		return SharedPrefMgr.getString(context, "aboutUs");
	}

	/**
	 * Sets the aboutUs string.
	 * 
	 * @param dd
	 *            the new aboutUs string
	 */
	public static void setAboutUs(Context context, String dd)
	{
		SharedPrefMgr.setString(context, "aboutUs", dd);
	}

	/**
	 * Gets the password.
	 * 
	 * @return the password
	 */
	public static String getPassword(Context context)
	{
		return SharedPrefMgr.getString(context, "password");
	}

	/**
	 * Sets the password.
	 * 
	 * @param password
	 *            the new password
	 */
	public static void setPassword(Context context, String password)
	{
		SharedPrefMgr.setString(context, "password", password);
	}

	/**
	 * saves information about the status of server communication. success or failed
	 * */
	private static String sessionServerStat;

	/**
	 * Gets the status of the server connection.
	 * 
	 * @return the server status
	 */
	public static String getServerStatus()
	{
		return Session.sessionServerStat;
	}

	/**
	 * Sets the sessionServerStat variable.
	 * 
	 * @param sessionServerStat
	 *            the new sessionServerStat
	 */
	public static void setServerStatus(String sessionServerStat)
	{
		Session.sessionServerStat = sessionServerStat;
	}

	/**
	 * Gets the server message.
	 * 
	 * @return the server message
	 */
	public static String getServerMessage(Context context)
	{
		return SharedPrefMgr.getString(context, "sessionServerMessage");
	}

	/**
	 * Sets the server message.
	 * 
	 * @param pass
	 *            the new server message
	 */
	public static void setServerMessage(Context context, String pass)
	{
		SharedPrefMgr.setString(context, "sessionServerMessage", pass);
	}

	/**
	 * Destroy session.
	 * 
	 * @param context
	 *            the context
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public static void destroySession(Context context) throws IOException, ClassNotFoundException
	{
		SharedPrefMgr.setBool(TwitterApplication.getContext(), "hasRunDownloadEvents", false);
		SharedPrefMgr.setBool(TwitterApplication.getContext(), "isDownloadEventsServiceRunning", false);

		CalendarDb calendarDb = new CalendarDb(TwitterApplication.getContext()); // destroy calendar
		calendarDb.isEmpty();
		calendarDb.delete(null, null);
		calendarDb.isEmpty();

		EventsDb eventsDb = new EventsDb(TwitterApplication.getContext()); //destroy events
		eventsDb.isEmpty();
		eventsDb.delete(null, null);
		eventsDb.isEmpty();
		
		// get offer data and write it out to file
		String emailAddress = SharedPrefMgr.getString(context, "emailAddress");
		OffersDb offersDb = new OffersDb(TwitterApplication.getContext()); //destroy offer with fav marked as false
		offersDb.isEmpty();
		offersDb.deleteAllNotStarred();
		offersDb.isEmpty();
		
			Return offersReturn = offersDb.getAll();
			if (offersReturn != null)
			{
				if (offersReturn.getStatus())
				{
					List<GetOffersXmlData> existingOffer = (List<GetOffersXmlData>) offersReturn.getData(); // get existing starred from db
					existingOffer.size();

						// store the starred offers of the user in a file.
						FileOutputStream offerfos = TwitterApplication.getContext().openFileOutput(emailAddress + "_offers", Context.MODE_PRIVATE);
						
						ObjectOutputStream offeroos = new ObjectOutputStream(offerfos);
						offeroos.writeObject(existingOffer);
						offeroos.close();
						offerfos.close();

				}
			}
				
				ObjectOutputStream offerslocoos ;
				FileOutputStream offerslocfos ;
				
				if (offersReturn != null)
				{
					if (offersReturn.getStatus())
					{
						OffersLocationDb offerslocDb = new OffersLocationDb(TwitterApplication.getContext());
						
						List<LocationXmlData> locationList = new ArrayList<LocationXmlData>();
						
						List<GetOffersXmlData> existingOffer = (List<GetOffersXmlData>) offersReturn.getData(); // get existing starred from db
						locationOffersMap = new HashMap<Integer, List<LocationXmlData>>();
						
						for(GetOffersXmlData loffer : existingOffer){
							Return r = offerslocDb.getLocationByOffersId(loffer.getId());
							if (r != null)
							{
								if (r.getStatus())
								{
									locationList = (List<LocationXmlData>) r.getData();
									locationOffersMap.put(loffer.getId(), locationList);
								}
							}
						}
						
							// store the locations of the starred offers in a file.
							offerslocfos = TwitterApplication.getContext().openFileOutput(emailAddress + "_offersloc", Context.MODE_PRIVATE);
							
							offerslocoos = new ObjectOutputStream(offerslocfos);
							offerslocoos.writeObject(locationOffersMap);
							offerslocoos.close();
							offerslocfos.close();
							
					}
				}
				
				
			
			SharedPrefMgr.setString(context, "emailAddress", "");
			SharedPrefMgr.setString(context, "password", "");
		adsData.clear();
		
		campusDataSession = null;
		
		SharedPrefMgr.setString(context, "sessionID", "");
		
		userData = null;
		fbSession = null;

		
		// read the saved offers back from file
		if (offersReturn != null && offersReturn.getStatus())
		{
		ObjectInputStream offerois = null;
		FileInputStream offerfis = context.openFileInput(emailAddress + "_offers");
		offerois = new ObjectInputStream(offerfis);
		offerois.readObject();
		offerois.close();
		offerfis.close();
		
		
		// read the saved offer locations back from file
		ObjectInputStream offerslocois = null;
		FileInputStream offerslocfis = context.openFileInput(emailAddress + "_offersloc");
		offerslocois = new ObjectInputStream(offerslocfis);
		offerslocois.readObject();
		offerslocois.close();
		offerslocfis.close();
		}
		
		
	}

	/**
	 * Logs in again with the stored credentials.
	 * 
	 * @param context
	 *            the context
	 */
	public static Return resetSession(Context context)
	{
		Return temp;
		String email = getEmailAddress(context);
		String password = getPassword(context);
		if (email.length() > 0 && password.length() > 0)
		{
			temp = PokitPalApi.doLogin(context, AES256Cipher.Encrypt(email), AES256Cipher.Encrypt(password));

			if (temp.getStatus())
			{
				SharedPrefMgr.setString(context, "sessionID", ((LoginXmlData) temp.getData()).getSession_key());
			}
			else
			{
				temp = new Return(false, "Session expired, failed to automatically log you in.");
			}
		}
		else
		{
			temp = new Return(false, "Session expired, unable to automatically log you in.");
		}
		return temp;
	}

	/**
	 * Clear ads.
	 * 
	 * @param context
	 *            the context
	 */
	public static void clearAds(Context context)
	{
		adsData.clear();
	}

	/** The campus data session. */
	private static Hashtable<Integer, CampusXmlData> campusDataSession;

	/**
	 * Gets the campus data session.
	 * 
	 * @return the campus data session
	 */
	public static Hashtable<Integer, CampusXmlData> getCampusDataSession()
	{
		return campusDataSession;
	}

	/**
	 * Sets the campus data session.
	 * 
	 * @param data
	 *            the data
	 */
	public static void setCampusDataSession(Hashtable<Integer, CampusXmlData> data)
	{
		if (campusDataSession != null)
			campusDataSession.clear();
		else
			campusDataSession = new Hashtable<Integer, CampusXmlData>();

		Set<Integer> keys = data.keySet();

		for (Integer key : keys)
		{
			CampusXmlData obj = data.get(key);
			campusDataSession.put(key, obj);
		}

	}

	/**
	 * Retrieves a reference to user's location
	 * 
	 * @return the current geo location of user
	 */
	public static Location getCurrentLocation()
	{
		return geoLoc;
	}
	
	private static HashMap<Integer, List<LocationXmlData>> locationOffersMap = null;
	/**
	 * 
	 * @param loc
	 *            geolocation
	 */
	public static void setCurrentLocation(Location loc)
	{
		geoLoc = loc;
	}

	/**
	 * Gets a Userdetailsxmldata object of the currently login user
	 * 
	 * @return a reference of session pertaining to the current user
	 */
	public static UserDetailsXmlData getUserData()
	{
		return userData;
	}

	/**
	 * sets the user profile pertaining to the current user of session
	 * 
	 * @param data
	 *            the user details
	 */
	public static void setUserData(UserDetailsXmlData data)
	{
		userData = data;
	}

	/**
	 * Gets the fb session of the currently login user
	 * 
	 * @return a reference to facebook session
	 */
	public static com.facebook.Session getFbSession()
	{
		return fbSession;
	}

	/**
	 * sets the facebook session of the currently login user
	 * 
	 * @param session
	 *            the facebook session
	 */
	public static void setFbSession(com.facebook.Session session)
	{
		fbSession = session;
	}

	/**
	 * Gets the imgUrl1 of aboutUS
	 * 
	 * @return the imgUrl1 of aboutUS
	 */
	public static String getAboutUsImgUrl1(Context context)
	{
		return SharedPrefMgr.getString(context, "aboutUsImgUrl1");
	}

	/**
	 * Sets the aboutUsImgUrl1
	 * 
	 * @param imgUS
	 *            img URl of AboutUsImg1
	 */
	public static void setAboutUsImgUrl1(Context context, String imgUS)
	{
		SharedPrefMgr.setString(context, "aboutUsImgUrl1", imgUS);
	}

	/**
	 * Gets the imgUrl2 of aboutUS
	 * 
	 * @return the imgUrl2 of aboutUS
	 */
	public static String getAboutUsImgUrl2(Context context)
	{
		return SharedPrefMgr.getString(context, "aboutUsImgUrl2");
	}

	/**
	 * Sets the AboutUsImgUrl2
	 * 
	 * @param imgUS
	 *            img URl of AboutUsImg2
	 */
	public static void setAboutUsImgUrl2(Context context, String imgUS)
	{
		SharedPrefMgr.setString(context, "aboutUsImgUrl2", imgUS);
	}

	/**
	 * Gets the imgUrl3 of aboutUS
	 * 
	 * @return the imgUrl3 of aboutUS
	 */
	public static String getAboutUsImgUrl3(Context context)
	{
		return SharedPrefMgr.getString(context, "aboutUsImgUrl3");
	}

	/**
	 * Sets the AboutUsImgUrl3
	 * 
	 * @param imgUS
	 *            img URl of AboutUsImg3
	 */
	public static void setAboutUsImgUrl3(Context context, String imgUS)
	{
		SharedPrefMgr.setString(context, "aboutUsImgUrl3", imgUS);
	}

	/**
	 * Gets the imgUrl4 of aboutUS
	 * 
	 * @return the imgUrl4 of aboutUS
	 */
	public static String getAboutUsImgUrl4(Context context)
	{
		return SharedPrefMgr.getString(context, "aboutUsImgUrl4");
	}

	/**
	 * Sets the AboutUsImgUrl4
	 * 
	 * @param imgUS
	 *            img URl of AboutUsImg4
	 */
	public static void setAboutUsImgUrl4(Context context, String imgUS)
	{
		SharedPrefMgr.setString(context, "aboutUsImgUrl4", imgUS);
	}

	/**
	 * Gets the imgUrl5 of aboutUS
	 * 
	 * @return the imgUrl5 of aboutUS
	 */
	public static String getAboutUsImgUrl5(Context context)
	{
		return SharedPrefMgr.getString(context, "aboutUsImgUrl5");
	}

	/**
	 * Sets the AboutUsImgUrl5
	 * 
	 * @param imgUS
	 *            img URl of AboutUsImg5
	 */
	public static void setAboutUsImgUrl5(Context context, String imgUS)
	{
		SharedPrefMgr.setString(context, "aboutUsImgUrl5", imgUS);
	}

	/**
	 * 
	 * Gets the List_calendarXmlData of events download service
	 * 
	 * @return the calendarxmlData list
	 */
	public static List<CalendarXmlData> getList_CalendarXmlData()
	{
		return list_CalendarXmlData;
	}

	/**
	 * Sets the Calendar download list
	 * 
	 * @param data
	 *            Calendar Xml data list
	 */

	public static void setList_CalendarXmlData(List<CalendarXmlData> data)
	{
		list_CalendarXmlData = data;
	}

}
