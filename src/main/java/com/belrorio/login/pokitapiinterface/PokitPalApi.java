/*
 * Wraps a remote XML web service as a set of static calls that each return a Return holding a
 * success flag and a data payload. A public method reads the base address from Config, builds a
 * list of form fields, and sends them through HttpRequestor as a POST, or a GET for a few calls.
 * The reply text then goes to a matching private process method, which parses it with SaxParser
 * and chooses between success data and a failure message. Host-lookup and connect-timeout failures
 * are replaced by fixed sentinel strings, and those strings pass through a processor so they also
 * come back as failed Returns. Many calls that take a session detect an "Invalid Session Key"
 * fault, call Session.resetSession, read the fresh id stored under "sessionID" in SharedPrefMgr,
 * and then call themselves again. The class keeps no state of its own; the stored session id is
 * the only state its calls share.
 */
package com.belrorio.login.pokitapiinterface;

import android.content.Context;

import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.AboutUsXmlData;
import com.belrorio.login.xml.CalendarXmlData;
import com.belrorio.login.xml.CampusPinsXmlData;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.CommonXmlData;
import com.belrorio.login.xml.ContactUsXmlData;
import com.belrorio.login.xml.EventIdXmlData;
import com.belrorio.login.xml.EventXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.GetCommentsXmlData;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.GetOnlineOffersXmlData;
import com.belrorio.login.xml.LoginXmlData;
import com.belrorio.login.xml.NewsXmlData;
import com.belrorio.login.xml.OfferCategoryXmlData;
import com.belrorio.login.xml.SaxParser;
import com.belrorio.login.xml.UrlMapXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PokitPalApi {

	private static final String TAG = "PokitPalApi";
	/**
	 * Sentinel used in place of a server reply when the host cannot be resolved. The catch blocks
	 * hand it to a processor, and the processors spot it by exact equals and return it unchanged
	 * as failure data. So this text is both the detection key and the message callers show, and
	 * editing it changes both together.
	 */
	private static final String UNKNOWNHOST_MESSAGE = "Unable to communicate with the server, Please try Again.";
	/**
	 * Counterpart sentinel for ConnectTimeoutException. It follows the same path as the
	 * unknown-host text: it is compared by equals inside the processors and ends up as the data of
	 * a Return with status false.
	 */
	private static final String CONNECTIONTIMEOUT_MESSAGE = "The server is currently experiencing heavy usage. "
			+ "Please try your request in another time.";

	/**
	 * Registers an account by posting ten form fields to the resource looked up as RES.reg, then
	 * folds the reply into a Return. Nothing is validated here: empty or null strings are sent as
	 * given, and any rejection comes back as a server fault string. campusId is the only numeric
	 * input and is written in decimal, so 42 is sent as "42".
	 */
	public static Return doRegister(Context context, String email,
			String password, int campusId, String gender, String dob,
			String region, String demographic, String latitude, String longitude) {
		// The base address is read from Config on each call rather than cached, so a configuration
		// change applies to the next request.
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("email", email));

		nameValuePair.add(new BasicNameValuePair("password", password));
		nameValuePair.add(new BasicNameValuePair("encrypted", "Y"));
		nameValuePair.add(new BasicNameValuePair("campus_id",
				Integer.toString(campusId)));
		nameValuePair.add(new BasicNameValuePair("gender", gender));
		nameValuePair.add(new BasicNameValuePair("dob", dob));
		nameValuePair.add(new BasicNameValuePair("region", region));
		nameValuePair.add(new BasicNameValuePair("demographic", demographic));
		nameValuePair.add(new BasicNameValuePair("latitude", latitude));
		nameValuePair.add(new BasicNameValuePair("longitude", longitude));

		Return response;
		try {
			// The reply goes straight to the register processor. The two network exceptions below
			// are turned into sentinel strings and run through the same processor, so either path
			// produces a Return and no exception escapes for these two failures.
			response = processRegisterResponse(HttpRequestor.doPostRequest(
					requestUrl, Messages.getString("RES.reg"), nameValuePair));

		} catch (UnknownHostException unknownhost) {
			response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
		} catch (ConnectTimeoutException connErr) {
			response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
		}

		return response;
	}

	/**
	 * Three-way mapping from reply text to Return. Empty text fails with a fixed message. Text
	 * equal to a network sentinel fails with that text as data. Anything else is parsed as common
	 * XML: an empty fault code means success with a fixed confirmation string, and a non-empty one
	 * means failure carrying the server's fault string. Other methods reuse this processor only to
	 * wrap sentinels, which relies on the final else branch.
	 */
	private static Return processRegisterResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Register API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			// Any exception raised while parsing or reading the fault code is caught here,
			// including a NullPointerException from a null fault code. It becomes a generic
			// parse-error failure instead of propagating to the caller.
			try {
				CommonXmlData registerReturn = SaxParser
						.parseCommonXml(response);
				if (registerReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData("Registration Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(registerReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing register API response XML!");
			}

		}

		else {
			// Reached only for the two sentinels. The sentinel itself becomes the data, so a
			// caller can show the reason without mapping codes to text.
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Builds a Facebook registration from a JSON object that must contain all 23 keys listed
	 * below. Values are read with getString and sent as strings, in the order of the key list.
	 * Success or failure is judged by the same register processor as plain registration.
	 */
	public static Return doFacebookRegister(Context context,
			JSONObject fbUserObj) {

		// Each key serves as both the JSON field name read from fbUserObj and the form field name
		// sent to the server. Renaming one therefore has to match the caller's JSON and the
		// server's field at the same time.
		List<String> keysList = new ArrayList<String>();

		keysList.add("membership");
		keysList.add("dob");
		keysList.add("course");
		keysList.add("gender");
		keysList.add("year");
		keysList.add("country");
		keysList.add("campus_id");
		keysList.add("email");
		keysList.add("first_name");
		keysList.add("last_name");
		keysList.add("name");
		keysList.add("facebook_id");
		keysList.add("facebook_url");
		keysList.add("locale");
		keysList.add("timezone");
		keysList.add("updated_time");
		keysList.add("username");
		keysList.add("verified");
		keysList.add("region");
		keysList.add("demographic");
		keysList.add("age_range");
		keysList.add("latitude");
		keysList.add("longitude");

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		boolean requestValid = true;
		// Stays null until a missing key or the HTTP step assigns it. Because the key list is
		// never empty, the loop runs at least once, and one of those two paths sets a value before
		// the return.
		Return response = null;
		Iterator<String> keysIterator = keysList.iterator();
		while (keysIterator.hasNext()) {
			String key = keysIterator.next();
			try {
				nameValuePair
						.add(new BasicNameValuePair(key, fbUserObj
								.getString(key)));
			} catch (JSONException e) {
				// getString throws when a key is absent, so the first missing key stops the loop
				// and is named in the failure. For example, an object without dob yields
				// "Parameter: dob is required". No request is sent, and keys later in the list are
				// not checked.
				response = new Return();
				response.setStatus(false);
				response.setData("Parameter: " + key + " is required");

				requestValid = false;
				break;
			}
		}

		// Runs only when every key was found. Because the reply goes through
		// processRegisterResponse, a success carries the same "Registration Succesful!" text as
		// doRegister.
		if (requestValid) {

			try {

				response = processRegisterResponse(HttpRequestor
						.doPostRequest(requestUrl,
								Messages.getString("RES.fbReg"), nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Asks the server to recover the password for an email address. Success is reported through
	 * status alone, because processRetrievePassword sets no data when the fault code is empty.
	 * Callers should not read data when status is true.
	 */
	public static Return doRetrievePassword(Context context, String email) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("email", email));

		Return response;
		try {
			response = processRetrievePassword(HttpRequestor
					.doPostRequest(requestUrl,
							Messages.getString("RES.forgetPass"),
							nameValuePair));

		} catch (UnknownHostException unknownhost) {
			// Network failures are wrapped by processRegisterResponse rather than
			// processRetrievePassword. Both send a sentinel to their else branch, so the result is
			// the same: status false with the sentinel as data.
			response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
		} catch (ConnectTimeoutException connErr) {
			response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
		}

		return response;

	}

	/**
	 * Same branching as the register processor with different messages. On success data is left as
	 * new Return() created it, and no confirmation text is set.
	 */
	private static Return processRetrievePassword(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Retrieve password API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData registerReturn = SaxParser
						.parseCommonXml(response);
				if (registerReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
				} else {
					returnObj.setStatus(false);
					returnObj.setData(registerReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing retrieve password API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Logs in with email and password and sends the same encrypted=Y field as doRegister. On
	 * success the data is the whole parsed LoginXmlData, so callers can read the login fields from
	 * that object.
	 */
	public static Return doLogin(Context context, String email, String password) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("email", email));
		nameValuePair.add(new BasicNameValuePair("password", password));
		nameValuePair.add(new BasicNameValuePair("encrypted", "Y"));
		Return response;

		try {

			response = processLoginResponse(HttpRequestor.doPostRequest(
					requestUrl, Messages.getString("RES.login"), nameValuePair));
		} catch (UnknownHostException unknownhost) {
			// These failures go through processRegisterResponse, so the data is the bare sentinel
			// text. The "Login Failed: " prefix in processLoginResponse is added only when a
			// sentinel string reaches it as reply text.
			response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
		} catch (ConnectTimeoutException connErr) {
			response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
		}

		return response;
	}

	/**
	 * Unlike the other processors, this one tests for the sentinels before it tests for emptiness.
	 * A sentinel gives "Login Failed: " followed by the sentinel. Non-empty text is parsed as
	 * login XML, and success returns the LoginXmlData object. Empty text gives "Login Failed!".
	 */
	private static Return processLoginResponse(String response) {
		Return returnObj = new Return();

		if (response.equals(UNKNOWNHOST_MESSAGE)
				|| response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			returnObj.setStatus(false);

			returnObj.setData("Login Failed: " + response);
		} else if (response.length() != 0) {

			try {
				LoginXmlData loginReturn = SaxParser.parseLoginXml(response);
				if (loginReturn.getFaultCode().length() == 0) {

					returnObj.setStatus(true);
					returnObj.setData(loginReturn);

				} else {
					returnObj.setStatus(false);
					returnObj.setData(loginReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing Login API reponse XML");
			}

		} else {
			returnObj.setStatus(false);
			returnObj.setData("Login Failed!");
		}

		return returnObj;
	}

	/**
	 * Logs in by Facebook id alone. It shares processLoginResponse with doLogin, so a successful
	 * result has the same LoginXmlData shape whichever login was used.
	 */
	public static Return doFacebookLogin(Context context, String fbUserId) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("facebook_id", fbUserId));

		// Starts as null but is always assigned, either by the try or by one of the two catches,
		// before it is returned.
		Return response = null;
		try {

			response = processLoginResponse(HttpRequestor.doPostRequest(
					requestUrl, Messages.getString("RES.fbLogin"),
					nameValuePair));

		} catch (UnknownHostException unknownhost) {
			response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
		} catch (ConnectTimeoutException connErr) {
			response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
		}

		return response;

	}

	/**
	 * Ends the server session named by sessionKey. This call has no empty-key check and no
	 * session-reset retry: an empty key is posted unchanged, and a rejection comes back as the
	 * fault string.
	 */
	public static Return doLogout(Context context, String sessionKey) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("session_key", sessionKey));

		Return response;
		try {
			response = processLogoutResponse(HttpRequestor
					.doPostRequest(requestUrl, Messages.getString("RES.logout"),
							nameValuePair));

		} catch (UnknownHostException unknownhost) {
			response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
		} catch (ConnectTimeoutException connErr) {
			response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
		}

		return response;
	}

	/**
	 * Success is reported by status only, and data is left unset. Failures carry the empty-reply
	 * message, the fault string, the parse-error text or the sentinel.
	 */
	private static Return processLogoutResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Logout API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData logoutReturn = SaxParser
						.parseCommonXml(response);
				if (logoutReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);

				} else {
					returnObj.setStatus(false);
					returnObj.setData(logoutReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing Logout API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Fetches the campus list with no form fields, which is why null is passed in place of a
	 * parameter list. No session is involved, so this call does not depend on a login.
	 */
	public static Return getCampuses(Context context) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response;
		try {

			response = processGetCampusesResponse(HttpRequestor
					.doPostRequest(requestUrl, Messages.getString("RES.getCamp"),
							null));

		} catch (UnknownHostException unknownhost) {
			response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
		} catch (ConnectTimeoutException connErr) {
			response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
		}

		return response;
	}

	/**
	 * Turns the reply into a list of CampusXmlData. A server fault is recognised as a one-element
	 * list whose fault code is non-null and non-empty. Any other non-empty list is returned whole
	 * as data, including a single entry with a null or empty fault code. For example, three
	 * campuses give status true with a list of three.
	 */
	private static Return processGetCampusesResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get Campuses API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {

				List<CampusXmlData> campuses = SaxParser.parseCampusXml(response);

				if (campuses != null && campuses.size() > 0) {
					if (campuses.size() == 1
							&& campuses.get(0).getFaultcode() != null
							&& campuses.get(0).getFaultcode().length() > 0) {
						returnObj.setStatus(false);
						returnObj.setData(campuses.get(0).getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(campuses);
					}
				} else {
					// A null or empty list is handled like malformed XML. A reply with zero
					// campuses therefore fails with the same message as a parse error.
					returnObj.setStatus(false);
					returnObj
							.setData("Error in parsing get campuses API response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing get campuses API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;

	}

	/**
	 * Fetches the about-us content with no parameters and no session. Success carries one
	 * AboutUsXmlData object rather than a list.
	 */
	public static Return getAboutUs(Context context) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response;
		try {

			response = processGetAboutUsResponse(HttpRequestor
					.doPostRequest(requestUrl, Messages.getString("RES.about"),
							null));

		} catch (UnknownHostException unknownhost) {
			response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
		} catch (ConnectTimeoutException connErr) {
			response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
		}

		return response;
	}

	/**
	 * Processor for a single object. The fault code is read without a null test, so a null fault
	 * code throws inside the try and comes back as the About Us parse-error message.
	 */
	private static Return processGetAboutUsResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("About Us API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {

				AboutUsXmlData about = SaxParser.parseAboutUsXml(response);

				if (about.getFaultcode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData(about);
				} else {
					returnObj.setStatus(false);
					returnObj.setData(about.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing About Us API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Loads comments for one offer using an HTTP GET instead of a POST. Both inputs are checked
	 * before any request: the session must be non-empty and offerId must be positive. If both
	 * checks fail, the second message overwrites the first, so sessionId "" with offerId 0 returns
	 * "OfferId is required".
	 */
	public static Return getOfferComments(Context context, String sessionId,
			int offerId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		// Starts as success with empty data. The checks below can only switch it to failure, and
		// the request is sent only if the status is still true after them.
		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (offerId > 0) {
			nameValuePair.add(new BasicNameValuePair("offer_id", Integer
					.toString(offerId)));
		} else {
			response.setStatus(false);
			response.setData("OfferId is required");
		}

		// This call has no invalid-session retry. A server fault, including a rejected session, is
		// returned as the processor produced it.
		if (response.getStatus()) {
			try {
				response = processGetOfferComments(HttpRequestor
						.doGetRequest(requestUrl, Messages.getString("RES.getOfferComments"),
								nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * List processor with the single-fault rule used by campuses. The fault code length is read
	 * without a null test, so a lone entry with a null fault code throws and ends in the catch's
	 * parse-error text. An empty or null list fails with that same text.
	 */
	private static Return processGetOfferComments(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get offers comments API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<GetCommentsXmlData> getOfferCommentsReturn = SaxParser
						.parseOfferCommentsXml(response);
				if (getOfferCommentsReturn != null
						&& getOfferCommentsReturn.size() > 0) {

					if (getOfferCommentsReturn.size() == 1
							&& getOfferCommentsReturn.get(0).getFaultCode()
									.length() > 0) {
						returnObj.setStatus(false);
						returnObj.setData(getOfferCommentsReturn.get(0)
								.getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(getOfferCommentsReturn);
					}

				} else {
					returnObj.setStatus(false);
					returnObj
							.setData("Error in parsing get offer comments API response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing get offer comments API response XML!");
			}

		} else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Fetches the contact entries with no parameters and no session. The result data is a list of
	 * ContactUsXmlData.
	 */
	public static Return getContactUs(Context context) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response;
		try {

			response = processContactUsResponse(HttpRequestor
					.doPostRequest(requestUrl, Messages.getString("RES.contacts"),
							null));

		} catch (UnknownHostException unknownhost) {
			response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
		} catch (ConnectTimeoutException connErr) {
			response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
		}


		return response;
	}

	/**
	 * Follows the campus rules, including the null test on the lone entry's fault code. An empty
	 * list is reported with the contact-us parse-error message.
	 */
	private static Return processContactUsResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get Contact Us API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<ContactUsXmlData> campuses = SaxParser
						.parseContactUsXml(response);
				if (campuses != null && campuses.size() > 0) {
					if (campuses.size() == 1
							&& campuses.get(0).getFaultCode() != null
							&& campuses.get(0).getFaultCode().length() > 0) {
						returnObj.setStatus(false);
						returnObj.setData(campuses.get(0).getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(campuses);
					}
				} else {
					returnObj.setStatus(false);
					returnObj
							.setData("Error in parsing get contact us API response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing get contact us API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Fetches map pins for one campus. The id is not range-checked, so 0 or a negative value is
	 * sent to the server unchanged.
	 */
	public static Return getCampusPins(Context context, int campusId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("campus_id",
				Integer.toString(campusId)));

		Return response;
		try {
			response = processGetCampusPinsResponse(HttpRequestor
					.doPostRequest(requestUrl, Messages.getString("RES.getCampPins"),
							nameValuePair));

		} catch (UnknownHostException unknownhost) {
			response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
		} catch (ConnectTimeoutException connErr) {
			response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
		}


		return response;
	}

	/**
	 * List processor using the same single-entry fault rule as campuses, including the null guard.
	 * Success data is the list of CampusPinsXmlData.
	 */
	private static Return processGetCampusPinsResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get Campuses Pins API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<CampusPinsXmlData> campusPins = SaxParser
						.parseCampusPinsXml(response);
				if (campusPins != null && campusPins.size() > 0) {
					if (campusPins.size() == 1
							&& campusPins.get(0).getFaultcode() != null
							&& campusPins.get(0).getFaultcode().length() > 0) {
						returnObj.setStatus(false);
						returnObj.setData(campusPins.get(0).getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(campusPins);
					}
				} else {
					returnObj.setStatus(false);
					returnObj
							.setData("Error in parsing get campuses pins API response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing get campuses pins API response XML!");
			}

		} else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}


	/**
	 * Fetches offer categories for the current session and is the first call to recover from an
	 * expired session. When the processed reply fails with data equal to "Invalid Session Key",
	 * ignoring case, it resets the session, reads the new id and calls itself again with that id.
	 * Many of the session calls below use the same pattern.
	 */
	public static Return getOfferCategories(Context context, String sessionId) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {

				response = processGetOfferCategoriesResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.getOffCat"),
								nameValuePair));

				// The cast relies on failed processor results carrying String data, which these
				// processors set on every failure path. Because the comparison ignores case,
				// "invalid session key" also triggers a reset.
				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					// The reset's own Return replaces the response. If the reset fails, the caller
					// receives the reset result rather than the server's session fault.
					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						// The retry takes its id from shared preferences, not from the reset
						// result. It therefore uses whatever resetSession left under "sessionID".
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						// The retry runs the whole method again, including this check. A second
						// invalid-key reply starts another reset and another call.
						response = getOfferCategories(context, sessionId);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Its single-entry test differs from the other list processors. A one-element list counts as a
	 * fault whenever its fault code is non-null, even when that code is empty, and its fault
	 * string becomes the data. So a single category counts as success only if the parser leaves
	 * its fault code null, while two or more categories always count as success.
	 */
	private static Return processGetOfferCategoriesResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get offer categories API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<OfferCategoryXmlData> campuses = SaxParser
						.parseOfferCategoryXml(response);
				if (campuses != null && campuses.size() > 0) {
					String.valueOf(campuses.size());

					if (campuses.size() == 1
							&& campuses.get(0).getFaultcode() != null) {
						returnObj.setStatus(false);
						returnObj.setData(campuses.get(0).getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(campuses);
					}
				} else {
					returnObj.setStatus(false);
					returnObj
							.setData("Error in parsing get offer categories API response XML!");
				}

			} catch (Exception e) {
				e.toString();

				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing get offer categories API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Public version of processGetOfferCategoriesResponse with the same branching and messages. It
	 * lets code outside this class turn an already fetched reply into a Return.
	 */
	public static Return processGetOfferCategoriesResponse2(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get offer categories API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<OfferCategoryXmlData> campuses = SaxParser
						.parseOfferCategoryXml(response);
				if (campuses != null && campuses.size() > 0) {
					String.valueOf(campuses.size());

					if (campuses.size() == 1
							&& campuses.get(0).getFaultcode() != null) {
						returnObj.setStatus(false);
						returnObj.setData(campuses.get(0).getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(campuses);
					}
				} else {
					returnObj.setStatus(false);
					returnObj
							.setData("Error in parsing get offer categories API response XML!");
				}

			} catch (Exception e) {
				e.toString();

				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing get offer categories API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Fetches offers for several categories, limited to maxResults, with the ids joined into one
	 * comma-separated field. categoryIds must not be null, because its iterator is taken before
	 * any check. maxResults is sent unchecked.
	 */
	public static Return getOffers2(Context context, String sessionId,
			List<Integer> categoryIds, int maxResults) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		// The flag puts a comma before every id except the first. For example, [3, 7, 9] becomes
		// "3,7,9", and an empty list becomes "", which is still sent as category_ids.
		boolean first = true;
		String categoryIdsCommaSeparated = "";
		Iterator<Integer> iter = categoryIds.iterator();

		while (iter.hasNext()) {
			if (first == true) {
				categoryIdsCommaSeparated += iter.next().toString();

				first = false;
			} else {
				categoryIdsCommaSeparated += "," + iter.next().toString();
			}
		}

		// Fields are added before the session check. If the check fails, the list is simply
		// dropped, because no request is made.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("max_results",
				Integer.toString(maxResults)));
		nameValuePair.add(new BasicNameValuePair("category_ids",
				categoryIdsCommaSeparated));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {

				response = processGetOffers(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.getOff2"), nameValuePair));

				// Same invalid-session recovery as getOfferCategories. The retry passes the
				// original category list and limit unchanged.
				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getOffers2(context, sessionId, categoryIds,
								maxResults);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Fetches a single offer by id from the RES.getOffById resource. The reply goes through the
	 * offer-list processor, so success data is a List of GetOffersXmlData, usually with one entry,
	 * rather than a single object.
	 */
	public static Return getOffersByOfferId2(Context context, String sessionId,
			int offerId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("offer_id",
				Integer.toString(offerId)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {

				// The offer id is sent even when it is zero or negative. Only the session is
				// validated before this request.
				response = processGetOffers(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.getOffById"),
						nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getOffersByOfferId2(context, sessionId,
								offerId);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Fetches offers near a point within distance, filtered by categories and limited to
	 * maxResults. Coordinates are formatted with String.valueOf, so 51.5 is sent as "51.5", and
	 * distance and maxResults are sent as decimal ints.
	 */
	public static Return getOffersByLocation(Context context, String sessionId,
			List<Integer> categoryIds, double latitude, double longitude,
			int distance, int maxResults) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		// convert category ids from List to string
		String categoryIdsCommaSeparated = "";
		// Appends a comma after every id, so [3, 7] first becomes "3,7,". The trailing comma is
		// removed in the next step.
		for (Integer catId : categoryIds) {
			categoryIdsCommaSeparated += catId.toString() + ",";
		}
		// Removes the trailing comma: "3,7," becomes "3,7". An empty list leaves "" and skips this
		// step, because substring(0, -1) would throw StringIndexOutOfBoundsException.
		if (categoryIdsCommaSeparated != null
				&& !categoryIdsCommaSeparated.equals(""))
			categoryIdsCommaSeparated = categoryIdsCommaSeparated.substring(0,
					categoryIdsCommaSeparated.length() - 1);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("category_ids",
				categoryIdsCommaSeparated));
		nameValuePair.add(new BasicNameValuePair("latitude",
				String.valueOf(latitude)));
		nameValuePair.add(new BasicNameValuePair("longitude",
				String.valueOf(longitude)));
		nameValuePair.add(new BasicNameValuePair("distance",
				String.valueOf(distance)));
		nameValuePair.add(new BasicNameValuePair("max_results",
				String.valueOf(maxResults)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {

				response = processGetOffers(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.getOffLoc"), nameValuePair));

				// The retry passes the original categories, coordinates, distance and limit, so it
				// repeats the same query with the new session.
				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getOffersByLocation(context, sessionId,
								categoryIds, latitude, longitude, distance,
								maxResults);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Shared by the three offer fetches. A list with more than one entry is success. A lone entry
	 * fails when its fault code is non-empty, and a null fault code there throws into the
	 * parse-error branch. A null or empty list also gets the parse-error text, so the message
	 * alone cannot distinguish zero offers from a bad reply.
	 */
	private static Return processGetOffers(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get offers API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<GetOffersXmlData> getOffersReturn = SaxParser
						.parseGetOffersXml(response);
				if (getOffersReturn != null && getOffersReturn.size() > 0) {

					if (getOffersReturn.size() == 1
							&& getOffersReturn.get(0).getFaultcode().length() > 0) {
						returnObj.setStatus(false);
						returnObj.setData(getOffersReturn.get(0)
								.getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(getOffersReturn);
					}

				} else {
					returnObj.setStatus(false);
					returnObj
							.setData("Error in parsing get offers API response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing get offers API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Public version of processGetOffers with the same branching and messages, for callers that
	 * fetched offer XML themselves.
	 */
	public static Return processGetOffers2(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get offers API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<GetOffersXmlData> getOffersReturn = SaxParser
						.parseGetOffersXml(response);
				if (getOffersReturn != null && getOffersReturn.size() > 0) {

					if (getOffersReturn.size() == 1
							&& getOffersReturn.get(0).getFaultcode().length() > 0) {
						returnObj.setStatus(false);
						returnObj.setData(getOffersReturn.get(0)
								.getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(getOffersReturn);
					}

				} else {
					returnObj.setStatus(false);
					returnObj
							.setData("Error in parsing get offers API response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing get offers API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Deletes an event. mode is forwarded without checks, and the event id is sent in decimal.
	 * Success data is the parsed CommonXmlData object rather than a message string.
	 */
	public static Return doDeleteEvent(Context context, String sessionId,
			String mode, int eventId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("mode", mode));
		nameValuePair.add(new BasicNameValuePair("event_id",
				Integer.toString(eventId)));

		Integer.toString(eventId);

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processDeleteEventResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.delEv"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = doDeleteEvent(context, sessionId, mode,
								eventId);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Common-XML processor that returns the parsed object on success. A null fault code throws and
	 * gives the delete-event parse-error message.
	 */
	private static Return processDeleteEventResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Delete event API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData deleteEventReturn = SaxParser
						.parseCommonXml(response);

				if (deleteEventReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData(deleteEventReturn);
				} else {
					returnObj.setStatus(false);
					returnObj.setData(deleteEventReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing delete event API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Fetches one event by id. The reply is parsed as a single EventXmlData, which becomes the
	 * data on success.
	 */
	public static Return getEvent(Context context, String sessionId, int eventId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("event_id",
				Integer.toString(eventId)));

		Integer.toString(eventId);

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processGetEventResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.getEv"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getEvent(context, sessionId, eventId);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * A null fault code is treated like an empty one, so it counts as success. If the parser
	 * returns null, neither branch runs, and the Return is returned as its no-argument constructor
	 * left it.
	 */
	private static Return processGetEventResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get event API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				EventXmlData calendarEvent = SaxParser
						.parseGetEventXml(response);

				if (calendarEvent != null) {
					if (calendarEvent.getFaultCode() != null
							&& calendarEvent.getFaultCode().length() > 0) {
						returnObj.setStatus(false);
						returnObj.setData(calendarEvent.getFaultString());

					} else {
						returnObj.setStatus(true);
						returnObj.setData(calendarEvent);
					}

				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing get event API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Fetches events for the given calendars between two datetimes. calendarIds, startDateTime and
	 * endDateTime are passed through as strings, so the caller decides their format; nothing is
	 * parsed or checked here.
	 */
	public static Return getEventsByDates(Context context, String sessionId,
			String calendarIds, String startDateTime, String endDateTime) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("calendar_ids", calendarIds));
		nameValuePair.add(new BasicNameValuePair("start_datetime", startDateTime));
		nameValuePair.add(new BasicNameValuePair("end_datetime", endDateTime));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {

				response = processGetEventsByDatesResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.getEvByDate"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getEventsByDates(context, sessionId,
								calendarIds, startDateTime, endDateTime);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * A null or empty list fails with "No events added." rather than a parse error, so a range
	 * with no events yields a message that can be shown to the user. A lone entry with a non-empty
	 * fault code fails with its fault string.
	 */
	private static Return processGetEventsByDatesResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get events by dates API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {

				List<EventXmlData> calendarEvents = SaxParser
						.parseGetEventsByDatesXml(response);

				if (calendarEvents != null && calendarEvents.size() > 0) {
					if (calendarEvents.size() == 1
							&& calendarEvents.get(0).getFaultCode() != null
							&& calendarEvents.get(0).getFaultCode().length() > 0) {
						returnObj.setStatus(false);
						returnObj
								.setData(calendarEvents.get(0).getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(calendarEvents);
					}
				} else {
					returnObj.setStatus(false);
					returnObj.setData("No events added.");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing get events by dates API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Fetches ads near a location through the same RES.getAds resource as getAds, adding longitude
	 * and latitude fields. The parameters take longitude first, and the retry keeps that order.
	 */
	public static Return getAdsLoc(Context context, String sessionId,
			double longitude, double latitude) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("longitude",
				Double.toString(longitude)));
		nameValuePair.add(new BasicNameValuePair("latitude",
				Double.toString(latitude)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {

				response = processGetAdsResponse(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.getAds"), nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getAdsLoc(context, sessionId, longitude,
								latitude);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Fetches ads for the session with no location fields. It uses the same resource and processor
	 * as getAdsLoc.
	 */
	public static Return getAds(Context context, String sessionId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {

				response = processGetAdsResponse(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.getAds"), nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getAds(context, sessionId);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * The single-entry fault test uses length() != 0 without a null guard, so a lone entry with a
	 * null fault code produces the catch message. The empty-list failure and the exception failure
	 * use different texts.
	 */
	private static Return processGetAdsResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get ads API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {

				List<GetAdsXmlData> getAdsReturn = SaxParser
						.parseGetAdsXml(response);

				if (getAdsReturn != null && getAdsReturn.size() > 0) {
					if (getAdsReturn.size() == 1
							&& getAdsReturn.get(0).getFaultCode().length() != 0) {
						returnObj.setStatus(false);
						returnObj.setData(getAdsReturn.get(0).getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(getAdsReturn);
					}
				} else {
					returnObj.setStatus(false);
					returnObj.setData("Error in parsing get ads by dates API response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing get ads API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Fetches the profile for the current session. Success data is a single UserDetailsXmlData
	 * that can later be changed and passed to doSetUserDetails.
	 */
	public static Return getUserDetails(Context context, String sessionId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processGetUserDetailsResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.getUserD"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getUserDetails(context, sessionId);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * A null parse result is reported as a parse error. Otherwise a non-empty fault code fails
	 * with the fault string, and an empty one returns the parsed UserDetailsXmlData.
	 */
	private static Return processGetUserDetailsResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get user details API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				UserDetailsXmlData getUserDetails = SaxParser
						.parseUserDetailsXml(response);

				if (getUserDetails != null) {
					if (getUserDetails.getFaultCode().length() != 0) {
						returnObj.setStatus(false);
						returnObj.setData(getUserDetails.getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(getUserDetails);
					}
				} else {
					returnObj.setStatus(false);
					returnObj.setData("Error in parsing get user details API response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing get user details API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Updates the profile from a UserDetailsXmlData. Optional fields (email, country, region,
	 * demographic, year, course) are sent only when set. Required fields (name, date of birth,
	 * gender, campus, membership) are checked, and each missing one adds a line to the error text
	 * before any request is made.
	 */
	public static Return doSetUserDetails(Context context, String sessionId,
			UserDetailsXmlData userData) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response;
		// A null userData skips everything and returns a fixed failure without any network call.
		if (userData != null) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			// The session key is sent without the emptiness check that other calls apply.
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));

			response = new Return(true, "");

			// An empty string counts as unset, so this call cannot send a blank value to clear a
			// field. Only year and date of birth are null-tested; the other string getters must
			// return non-null values, or a NullPointerException escapes this method.
			if (userData.getEmail().length() > 0) {
				nameValuePair.add(new BasicNameValuePair("email",
						userData.getEmail()));
			}

			// country is an int and counts as set only when it is positive, so 0 leaves it out of
			// the request.
			if (userData.getCountry() > 0) {
				nameValuePair.add(new BasicNameValuePair("country",
						Integer.toString(userData.getCountry())));
			}

			if (userData.getRegion().length() > 0) {
				nameValuePair.add(new BasicNameValuePair("region",
						userData.getRegion()));
			}

			if (userData.getDemographic().length() > 0) {
				nameValuePair.add(new BasicNameValuePair("demographic",
						userData.getDemographic()));
			}

			if (userData.getYear() != null && userData.getYear().length() > 0) {
				nameValuePair.add(new BasicNameValuePair("year",
						userData.getYear()));
			}

			if (userData.getCourse().length() > 0) {
				nameValuePair.add(new BasicNameValuePair("course",
						userData.getCourse()));
			}

			// Name is the first required check, so its message is assigned directly with no
			// leading newline.
			if (userData.getName().length() > 0) {
				nameValuePair.add(new BasicNameValuePair("name",
						userData.getName()));
			} else {
				response.setStatus(false);
				response.setData("Name is required");
			}

			if (userData.getDateOfBirth() != null
					&& userData.getDateOfBirth().length() > 0) {
				nameValuePair.add(new BasicNameValuePair("dob",
						userData.getDateOfBirth()));
			} else {
				response.setStatus(false);
				// Later messages are appended to the current data, which starts as "". If name is
				// present but date of birth and gender are missing, data becomes "\nDate of Birth
				// is required\nGender is required", starting with a newline. If name is missing
				// too, it becomes "Name is required\nDate of Birth is required\nGender is
				// required".
				response.setData(response.getData()
						+ "\nDate of Birth is required");
			}

			if (userData.getGender().length() > 0) {
				nameValuePair.add(new BasicNameValuePair("gender",
						userData.getGender()));
			} else {
				response.setStatus(false);
				response.setData(response.getData()
						+ "\nGender is required");
			}

			// Campus counts as set only for a positive id, so 0 fails with "Campus is required".
			if (userData.getCampusId() > 0) {
				nameValuePair.add(new BasicNameValuePair("campus_id",
						Integer.toString(userData.getCampusId())));
			} else {
				response.setStatus(false);
				response.setData(response.getData()
						+ "\nCampus is required");
			}

			if (userData.getMembership().length() > 0) {
				nameValuePair.add(new BasicNameValuePair("membership",
						userData.getMembership()));
			} else {
				response.setStatus(false);
				response.setData(response.getData()
						+ "\nMembership is required");
			}

			// The request is sent only if every required check passed. Otherwise the accumulated
			// messages are returned with status false.
			if (response.getStatus()) {
				try {
					response = processSetUserDetailsResponse(HttpRequestor
							.doPostRequest(requestUrl,
									Messages.getString("RES.setUserD"), nameValuePair));

					// Same invalid-session recovery as the other calls. The retry resends the same
					// userData object, which is not changed between attempts.
					if (response != null && !response.getStatus()
							&& ((String) response.getData())
									.equalsIgnoreCase("Invalid Session Key")) {

						response = Session.resetSession(context);

						if (response != null && response.getStatus()) {
							sessionId = SharedPrefMgr.getString(context, "sessionID");
							response = doSetUserDetails(context, sessionId,
									userData);
						} else {
							response.getData();
						}

					}

				} catch (UnknownHostException unknownhost) {
					response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
				} catch (ConnectTimeoutException connErr) {
					response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
				}
			}

		}

		else {
			response = new Return(false, "Invalid Userdata paramater");
		}

		return response;
	}

	/**
	 * A null parse result gets its own message, without "API" in it. A non-empty fault code fails
	 * with the fault string. An empty fault code returns the fixed text "User Details Updated!".
	 */
	private static Return processSetUserDetailsResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Set user details API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData setUserDetails = SaxParser
						.parseCommonXml(response);
				if (setUserDetails != null) {
					if (setUserDetails.getFaultCode().length() == 0) {
						returnObj.setStatus(true);
						returnObj.setData("User Details Updated!");
					} else {
						returnObj.setStatus(false);
						returnObj.setData(setUserDetails.getFaultString());
					}
				} else {
					returnObj.setStatus(false);
					returnObj.setData("Error in parsing set user details response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing set user details API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Marks an offer as a favourite. The session is sent under session_id rather than session_key,
	 * and this call has no invalid-session retry, so an expired session comes back as the server's
	 * fault string.
	 */
	public static Return doSetFaveOffer(Context context, String sessionId,
			int offerId) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair
				.add(new BasicNameValuePair("offer_id", Integer
						.toString(offerId)));
		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processFaveOffer(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.setFaveOffer"), nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * Returns the fixed confirmation text on success; the parsed object itself is not passed on.
	 */
	private static Return processFaveOffer(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Fave Offers API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData favesReturn = SaxParser.parseCommonXml(response);
				if (favesReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData("Fave Offers Reporting Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(favesReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing fave offers API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Reports that an online offer was opened, sending offer id, userId and the session as
	 * session_id. userId is not checked and may be empty.
	 */
	public static Return doOnlineOfferOpen(Context context, String sessionId,
			int offerId, String userId) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair
				.add(new BasicNameValuePair("offer_id", Integer
						.toString(offerId)));
		nameValuePair.add(new BasicNameValuePair("user_id", userId));
		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processOnlineOfferOpen(HttpRequestor
						.doPostRequest(requestUrl,
								Messages.getString("RES.onlineOfferOpen"), nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * Common-XML processor that returns fixed confirmation text on success and the fault string
	 * otherwise.
	 */
	private static Return processOnlineOfferOpen(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Online Offers Open API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData favesReturn = SaxParser.parseCommonXml(response);
				if (favesReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj
							.setData("Online Offers Open Reporting Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(favesReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing Online Offers Open API response XML!");

			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Reports a click on an online offer link. url is sent unchanged under urlToRedirect, so any
	 * encoding of it is left to the request layer.
	 */
	public static Return doOnlineOfferLinkClick(Context context, String sessionId,
			int offerId, String userId, String url) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair
				.add(new BasicNameValuePair("offer_id", Integer
						.toString(offerId)));
		nameValuePair.add(new BasicNameValuePair("user_id", userId));
		nameValuePair.add(new BasicNameValuePair("urlToRedirect", url));
		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processOnlineOfferLinkClick(HttpRequestor
						.doPostRequest(requestUrl,
								Messages.getString("RES.onlineOfferLinkClick"), nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * Same shape as processOnlineOfferOpen, with the link-click confirmation and error texts.
	 */
	private static Return processOnlineOfferLinkClick(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Online Offer Url Link Click API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData favesReturn = SaxParser.parseCommonXml(response);
				if (favesReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj
							.setData("Online Offer Url Link Click Reporting Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(favesReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing Online Offer Url Link Click API response XML!");

			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Sends a search term under searchTerm with the session as session_id. The processor returns
	 * only a fixed success string, so no search results reach the caller through this Return.
	 */
	public static Return doUserSearch(Context context, String sessionId,
			String searchTxt) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("searchTerm", searchTxt));
		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processUserSearch(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.userSearch"), nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * Parses the reply as common XML and discards the parsed object. The caller learns only
	 * whether the fault code was empty.
	 */
	private static Return processUserSearch(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("User Search API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData favesReturn = SaxParser.parseCommonXml(response);
				if (favesReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData("User Search Reporting Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(favesReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing User Search API response XML!");

			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Unsubscribes the session from one calendar and retries once per reset on an invalid session.
	 */
	public static Return doUnsubscribeCalendar(Context context, String sessionId,
			int calendarId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("calendar_id",
				Integer.toString(calendarId)));

		Integer.toString(calendarId);

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processUnsubscribeCalendarResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.unsubCal"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = doUnsubscribeCalendar(context, sessionId, calendarId);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Success carries the parsed CommonXmlData. A null parse result sets nothing, so the Return
	 * comes back as its constructor left it.
	 */
	private static Return processUnsubscribeCalendarResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Delete event API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData deleteEventReturn = SaxParser
						.parseCommonXml(response);

				if (deleteEventReturn != null) {
					if (deleteEventReturn.getFaultCode().length() == 0) {
						returnObj.setStatus(true);
						returnObj.setData(deleteEventReturn);
					} else {
						returnObj.setStatus(false);
						returnObj
								.setData(deleteEventReturn.getFaultString());
						deleteEventReturn.getFaultString();
					}
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing unsubscribe calendar API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Subscribes the session to one calendar. It mirrors doUnsubscribeCalendar apart from the
	 * resource key and the processor.
	 */
	public static Return doSubscribeCalendar(Context context, String sessionId,
			int calendarId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("calendar_id",
				Integer.toString(calendarId)));

		Integer.toString(calendarId);

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processSubscribeCalendarResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.subCal"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = doSubscribeCalendar(context, sessionId, calendarId);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Same branching as the unsubscribe processor: parsed object on success, fault string on
	 * failure, and an untouched Return when the parse result is null.
	 */
	private static Return processSubscribeCalendarResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Delete event API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData deleteEventReturn = SaxParser
						.parseCommonXml(response);

				if (deleteEventReturn != null) {
					if (deleteEventReturn.getFaultCode().length() == 0) {
						returnObj.setStatus(true);
						returnObj.setData(deleteEventReturn);
					} else {
						returnObj.setStatus(false);
						returnObj
								.setData(deleteEventReturn.getFaultString());
						deleteEventReturn.getFaultString();
					}
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing delete event API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Searches calendars by keyword with a result limit, sent as a GET like getOfferComments. A
	 * search with no matches comes back from the processor as an empty list with status true.
	 */
	public static Return doSearchCalendars(Context context, String sessionId,
			String searchTerm, int maxRes) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("keyword", searchTerm));
		nameValuePair.add(new BasicNameValuePair("max_results", Integer
				.toString(maxRes)));
		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processSearchCalendarsResponse(HttpRequestor
						.doGetRequest(requestUrl,
								Messages.getString("RES.searchCal"), nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = doSearchCalendars(context, sessionId,
								searchTerm, maxRes);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Parses into CalendarXmlData entries. A null list sets nothing here. A first entry with a
	 * null fault code throws, and the result is the search-calendars parse-error text.
	 */
	private static Return processSearchCalendarsResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Search calendars API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<CalendarXmlData> searchCalendarsReturn = SaxParser
						.parseCalendarXml(response);

				if (searchCalendarsReturn != null) {
					// An empty list is returned as a successful empty result. Otherwise the fault
					// code is taken from the first element whatever the list size.
					if (!searchCalendarsReturn.isEmpty()
							&& searchCalendarsReturn.get(0).getFaultCode().length() != 0) {
						returnObj.setStatus(false);
						returnObj.setData(searchCalendarsReturn.get(0)
								.getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(searchCalendarsReturn);
					}
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing search calendars API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Lists the calendars for the session. The reply goes through the same calendar parser as the
	 * search, so success data is a List of CalendarXmlData.
	 */
	public static Return doListCalendars(Context context, String sessionId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processListCalendarsResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.listCal"),
								nameValuePair));

				// Calling equalsIgnoreCase on the literal makes null data yield false instead of
				// throwing, so a failed Return without data simply skips the reset.
				if (response != null && response != null
						&& !response.getStatus()
						&& "Invalid Session Key"
								.equalsIgnoreCase((String) response.getData())) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = doListCalendars(context, sessionId);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Parses with the same calendar parser as the search. A null list leaves the Return untouched,
	 * and a null fault code on the first entry ends in the list-calendars parse-error text.
	 */
	private static Return processListCalendarsResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("List calendars API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<CalendarXmlData> listCalendarsReturn = SaxParser
						.parseCalendarXml(response);

				if (listCalendarsReturn != null) {
					// Same first-element rule as processSearchCalendarsResponse: an empty list
					// is returned as a successful empty result.
					if (!listCalendarsReturn.isEmpty()
							&& listCalendarsReturn.get(0).getFaultCode().length() != 0) {
						returnObj.setStatus(false);
						returnObj.setData(listCalendarsReturn.get(0)
								.getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(listCalendarsReturn);
					}
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing list calendars API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * News fetch for a location. It posts to the same RES.getNews2 resource as the four-argument
	 * overload and adds longitude and latitude through Double.toString.
	 */
	public static Return getNews(Context context, String sessionId,
			String calendarIds, int maxResults, double longitude, double latitude) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("calendar_ids", calendarIds));
		nameValuePair.add(new BasicNameValuePair("max_results", Integer
				.toString(maxResults)));
		nameValuePair.add(new BasicNameValuePair("longitude", Double
				.toString(longitude)));
		nameValuePair.add(new BasicNameValuePair("latitude", Double
				.toString(latitude)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processGetNewsResponse(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.getNews2"), nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getNews(context, sessionId, calendarIds,
								maxResults, longitude, latitude);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * Overload without coordinates. Its request leaves out the longitude and latitude fields
	 * rather than sending zeros.
	 */
	public static Return getNews(Context context, String sessionId,
			String calendarIds, int maxResults) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("calendar_ids", calendarIds));
		nameValuePair.add(new BasicNameValuePair("max_results", Integer
				.toString(maxResults)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processGetNewsResponse(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.getNews2"), nameValuePair));

				// Putting the literal first keeps a null data value from throwing during the
				// session check.
				if (response != null && !response.getStatus()
						&& "Invalid Session Key"
								.equalsIgnoreCase((String) response.getData())) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getNews(context, sessionId, calendarIds,
								maxResults);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Fetches news attached to one event, limited to maxResults. The event id is sent with
	 * String.valueOf, which gives the same decimal text as Integer.toString.
	 */
	public static Return getNewsByEventId(Context context, String sessionId,
			int eventId, int maxResults) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("event_id",
				String.valueOf(eventId)));

		nameValuePair.add(new BasicNameValuePair("max_results",
				Integer.toString(maxResults)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processGetNewsResponse(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.getNewsEv"),
						nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = getNewsByEventId(context, sessionId,
								eventId, maxResults);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Shared by the three news fetches. A null or empty list fails with "No news to display.", so
	 * an empty feed reads as a normal message. A lone entry with a non-empty fault code fails with
	 * its fault string.
	 */
	private static Return processGetNewsResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get news API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<NewsXmlData> getNewsReturn = SaxParser
						.parseGetNewsXml(response);

				if (getNewsReturn != null && getNewsReturn.size() > 0) {

					if (getNewsReturn.size() == 1
							&& getNewsReturn.get(0).getFaultCode().length() > 0) {

						returnObj.setStatus(false);
						returnObj.setData(getNewsReturn.get(0)
								.getFaultString());
					} else {

						returnObj.setStatus(true);
						returnObj.setData(getNewsReturn);
					}

				} else {
					returnObj.setStatus(false);
					returnObj.setData("No news to display.");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing get news API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Creates a news item linked to eventId. Its fields are grouped under a news[...] prefix, and
	 * the created and modified timestamps are supplied by the caller as strings without checks.
	 */
	public static Return doCreateNews(Context context, String sessionId, String name, String content, String created, String modified, int eventId, String promptSetting) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("news[name]", name));
		nameValuePair.add(new BasicNameValuePair("news[content]", content));
		nameValuePair.add(new BasicNameValuePair("news[created]", created));
		nameValuePair.add(new BasicNameValuePair("news[modified]", modified));
		nameValuePair.add(new BasicNameValuePair("news[event_id]", String.valueOf(eventId)));
		nameValuePair.add(new BasicNameValuePair("news[prompt_setting]", promptSetting));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processCreateNewsResponse(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.createNews"), nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = doCreateNews(context, sessionId, name, content, created, modified, eventId, promptSetting);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * On success returns the fixed text "Done!"; the parsed object is not passed on.
	 */
	private static Return processCreateNewsResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Create news API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData getNewsReturn = SaxParser
						.parseCommonXml(response);

				if (getNewsReturn.getFaultCode().length() == 0) {
						returnObj.setStatus(true);
						returnObj.setData("Done!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(getNewsReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing create news API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Creates a reminder for one event. The id is sent under the reminder[event_id] field, and the
	 * call retries on an invalid session.
	 */
	public static Return doCreateReminder(Context context, String sessionId, int eventId) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("reminder[event_id]",
				Integer.toString(eventId)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}



		if (response.getStatus()) {
			try {
				response = processCreateReminderResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.createRem"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData()).equalsIgnoreCase("Invalid Session Key")) {

						response = Session.resetSession(context);

						if (response != null && response.getStatus()) {
							sessionId = SharedPrefMgr.getString(context, "sessionID");
							response = doCreateReminder(context, sessionId, eventId);
						} else {
							response.getData();
						}

					}


			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}



		return response;
	}

	/**
	 * Success leaves data unset, so callers should check status only. A failure carries the fault
	 * string or the create-reminder parse-error text.
	 */
	private static Return processCreateReminderResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Create reminder API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData favesReturn = SaxParser.parseCommonXml(response);

				if (favesReturn.getFaultCode().length() == 0) {
						returnObj.setStatus(true);
				} else {
					returnObj.setStatus(false);
					returnObj.setData(favesReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing create reminder API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Creates an event from EventXmlData, with mode fixed to "all" and the fields grouped under
	 * event[...]. The three recurrence fields are added only when hasRecurringOptions is true and
	 * are taken from the event's own type, frequency and end date. The session key is sent without
	 * an emptiness check.
	 */
	public static Return doCreateEvent(Context context, String sessionId,
			EventXmlData eventData, boolean hasRecurringOptions) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response;
		if (eventData != null) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
			Integer.toString(eventData.getEventCalendarId());
			eventData.getEventName();
			eventData.getEventContent();
			eventData.getEventLocation();
			eventData.getEventStartDateTime();
			eventData.getEventEndDateTime();
			nameValuePair.add(new BasicNameValuePair("mode", "all"));
			nameValuePair.add(new BasicNameValuePair("event[calendar_id]",
					Integer.toString(eventData.getEventCalendarId())));
			nameValuePair.add(new BasicNameValuePair("event[name]", eventData
					.getEventName()));
			nameValuePair.add(new BasicNameValuePair("event[content]", eventData
					.getEventContent()));
			nameValuePair.add(new BasicNameValuePair("event[location]", eventData
					.getEventLocation()));
			nameValuePair.add(new BasicNameValuePair("event[start_datetime]", eventData
					.getEventStartDateTime()));
			nameValuePair.add(new BasicNameValuePair("event[end_datetime]", eventData
					.getEventEndDateTime()));

			Integer.toString(eventData.getEventCalendarId());
			eventData.getEventName();
			eventData.getEventContent();
			eventData.getEventLocation();
			eventData.getEventStartDateTime();
			eventData.getEventEndDateTime();

			if (hasRecurringOptions) {
				nameValuePair.add(new BasicNameValuePair("event[recurring_type]",
						eventData.getEventRecurringType()));
				nameValuePair.add(new BasicNameValuePair("event[recurring_frequency]",
						eventData.getEventRecurringFrequency()));
				nameValuePair.add(new BasicNameValuePair("event[recurring_end_date]", eventData
						.getEventRecurringEndDate()));

				eventData.getEventRecurringType();
				eventData.getEventRecurringFrequency();
				eventData.getEventRecurringEndDate();

			}

			// The request is always attempted for non-null eventData, because no field is
			// validated here and the reply alone decides the outcome.
			try {
				response = processCreateEventResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.createEv"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData()).equalsIgnoreCase("Invalid Session Key")) {

						response = Session.resetSession(context);

						if (response != null && response.getStatus()) {
							sessionId = SharedPrefMgr.getString(context, "sessionID");
							response = doCreateEvent(context, sessionId, eventData, hasRecurringOptions);
						} else {
							response.getData();
						}

					}


			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}

		}

		else {
			// A null eventData returns this fixed failure without any request.
			response = new Return(false, "Invalid Userdata parameter");
		}

		return response;
	}

	/**
	 * Parses with parseCreateEventXml. On success the whole EventIdXmlData becomes the data; on
	 * failure the data is its fault string.
	 */
	private static Return processCreateEventResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Create event API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				EventIdXmlData favesReturn = SaxParser
						.parseCreateEventXml(response);
				if (favesReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData(favesReturn);
				} else {
					returnObj.setStatus(false);
					returnObj.setData(favesReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing create event API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Edits an event. The layout matches doCreateEvent, plus an event[id] field taken from
	 * eventData. When recurrence is requested, recurring_type is sent as the literal "1" rather
	 * than the event's own type, while frequency and end date still come from eventData.
	 */
	public static Return doEditEvent(Context context, String sessionId,
			EventXmlData eventData, boolean hasRecurringOptions) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response;
		if (eventData != null) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));

			Integer.toString(eventData.getEventId());
			Integer.toString(eventData.getEventCalendarId());
			eventData.getEventName();
			eventData.getEventContent();
			eventData.getEventLocation();
			eventData.getEventStartDateTime();
			eventData.getEventEndDateTime();

			nameValuePair.add(new BasicNameValuePair("mode", "all"));
			nameValuePair.add(new BasicNameValuePair("event[id]", Integer.toString(eventData.getEventId())));
			nameValuePair.add(new BasicNameValuePair("event[calendar_id]", Integer.toString(eventData.getEventCalendarId())));
			nameValuePair.add(new BasicNameValuePair("event[name]", eventData
					.getEventName()));
			nameValuePair.add(new BasicNameValuePair("event[content]", eventData
					.getEventContent()));
			nameValuePair.add(new BasicNameValuePair("event[location]", eventData
					.getEventLocation()));
			nameValuePair.add(new BasicNameValuePair("event[start_datetime]", eventData
					.getEventStartDateTime()));
			nameValuePair.add(new BasicNameValuePair("event[end_datetime]", eventData
					.getEventEndDateTime()));

			if (hasRecurringOptions) {
				nameValuePair.add(new BasicNameValuePair("event[recurring_type]", "1"));
				nameValuePair.add(new BasicNameValuePair("event[recurring_frequency]",
						eventData.getEventRecurringFrequency()));
				nameValuePair.add(new BasicNameValuePair("event[recurring_end_date]", eventData
						.getEventRecurringEndDate()));

			}

			try {
				response = processEditEventResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.editEv"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData()).equalsIgnoreCase("Invalid Session Key")) {

						response = Session.resetSession(context);

						if (response != null && response.getStatus()) {
							sessionId = SharedPrefMgr.getString(context, "sessionID");
							response = doEditEvent(context, sessionId, eventData, hasRecurringOptions);
						} else {
							response.getData();
						}

					}


			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}

		}

		else {
			// A null eventData returns the same fixed failure text as doCreateEvent, without any
			// request.
			response = new Return(false, "Invalid Userdata parameter");
		}

		return response;
	}

	/**
	 * Shares parseCreateEventXml with the create processor, so a successful edit also returns an
	 * EventIdXmlData.
	 */
	private static Return processEditEventResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Edit event API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				EventIdXmlData editEventReturn = SaxParser
						.parseCreateEventXml(response);
				if (editEventReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData(editEventReturn);
				} else {
					returnObj.setStatus(false);
					returnObj.setData(editEventReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing edit event API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Records an ad impression. The session is sent as session_id, yet the call retries on an
	 * invalid session in the same way as the session_key calls.
	 */
	public static Return doAdImpression(Context context, String sessionId,
			int adId) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("ad_id",
				Integer.toString(adId)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}


		if (response.getStatus()) {
			try {
				response = processAdImpressionResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.adImpression"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData()).equalsIgnoreCase("Invalid Session Key")) {

						response = Session.resetSession(context);

						if (response != null && response.getStatus()) {
							sessionId = SharedPrefMgr.getString(context, "sessionID");
							response = doAdImpression(context, sessionId, adId);
						} else {
							response.getData();
						}

					}


			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}



		return response;
	}

	/**
	 * Success returns the parsed CommonXmlData. A failure carries the fault string, the
	 * empty-reply text or the ad-impression parse-error text.
	 */
	private static Return processAdImpressionResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Process Ad API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData editEventReturn = SaxParser
						.parseCommonXml(response);
				if (editEventReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData(editEventReturn);
				} else {
					returnObj.setStatus(false);
					returnObj.setData(editEventReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing ad impression response API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Records an ad click. It has the same fields and retry as doAdImpression and differs only in
	 * its resource key and processor.
	 */
	public static Return doAdClick(Context context, String sessionId,
			int adId) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("ad_id",
				Integer.toString(adId)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}


		if (response.getStatus()) {
			try {
				response = processAdClickResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.adClick"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData()).equalsIgnoreCase("Invalid Session Key")) {

						response = Session.resetSession(context);

						if (response != null && response.getStatus()) {
							sessionId = SharedPrefMgr.getString(context, "sessionID");
							response = doAdClick(context, sessionId, adId);
						} else {
							response.getData();
						}

					}


			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}



		return response;
	}

	/**
	 * Uses the same logic and texts as processAdImpressionResponse, including its empty-reply and
	 * parse-error messages.
	 */
	private static Return processAdClickResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Process Ad API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData editEventReturn = SaxParser
						.parseCommonXml(response);
				if (editEventReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData(editEventReturn);
				} else {
					returnObj.setStatus(false);
					returnObj.setData(editEventReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing ad impression response API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}


	/**
	 * Records that an offer was shown, with the session as session_id, and retries after a
	 * successful reset.
	 */
	public static Return doOfferImpression(Context context, String sessionId,
			int offerId) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("offer_id",
				Integer.toString(offerId)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processOfferImpressionResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.offerImpression"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = doOfferImpression(context, sessionId, offerId);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * Success returns the parsed object. Failures carry the fault string or the offer-impression
	 * error texts.
	 */
	private static Return processOfferImpressionResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Offers Impression API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData editEventReturn = SaxParser
						.parseCommonXml(response);
				if (editEventReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData(editEventReturn);
				} else {
					returnObj.setStatus(false);
					returnObj.setData(editEventReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing offer impression response API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Claims an offer at the given coordinates. They are formatted with Double.toString, so
	 * -0.1276 is sent as "-0.1276". Success carries no data.
	 */
	public static Return doOfferClaim(Context context, String sessionId, int offerId,double longitude, double latitude) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("offer_id",
				Integer.toString(offerId)));
		nameValuePair.add(new BasicNameValuePair("longitude",
				Double.toString(longitude)));
		nameValuePair.add(new BasicNameValuePair("latitude",
				Double.toString(latitude)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processOfferClaimResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.offerClaim"),
								nameValuePair));

				if (response != null && !response.getStatus()
						&& ((String) response.getData())
								.equalsIgnoreCase("Invalid Session Key")) {

					response = Session.resetSession(context);

					if (response != null && response.getStatus()) {
						sessionId = SharedPrefMgr.getString(context, "sessionID");
						response = doOfferClaim(context, sessionId, offerId, longitude, latitude);
					} else {
						response.getData();
					}

				}

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * Success leaves data unset. A failure carries the fault string or the offer-claim parse-error
	 * text.
	 */
	private static Return processOfferClaimResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Offer Claim Response API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData editEventReturn = SaxParser
						.parseCommonXml(response);
				if (editEventReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
				} else {
					returnObj.setStatus(false);
					returnObj.setData(editEventReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing offer claim response API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Posts one tracking record for an offer view: how and when it was opened and closed, where
	 * (coordinates as caller-formatted strings), and the facebook, twitter and map counters as
	 * decimal ints. This call has no invalid-session retry.
	 */
	public static Return doOfferTrack(Context context, String sessionId,
			String openType, int offerId, String openDt, String closeDt,
			String closeType, String openLong, String openLat,
			String closeLong, String closeLat, int facebookCount,
			int twitterCount, int mapCount) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("open_type", openType));
		nameValuePair.add(new BasicNameValuePair("offer_id",
				Integer.toString(offerId)));
		nameValuePair.add(new BasicNameValuePair("open_dt", openDt));
		nameValuePair.add(new BasicNameValuePair("close_dt", closeDt));
		nameValuePair.add(new BasicNameValuePair("close_type", closeType));
		nameValuePair.add(new BasicNameValuePair("open_long", openLong));
		nameValuePair.add(new BasicNameValuePair("open_lat", openLat));
		nameValuePair.add(new BasicNameValuePair("close_long", closeLong));
		nameValuePair.add(new BasicNameValuePair("close_lat", closeLat));
		nameValuePair.add(new BasicNameValuePair("facebook_count",
				Integer.toString(facebookCount)));
		nameValuePair.add(new BasicNameValuePair("twitter_count",
				Integer.toString(twitterCount)));
		nameValuePair.add(new BasicNameValuePair("map_count",
				Integer.toString(mapCount)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				// The reply goes to processOfferTrack, which returns a fixed confirmation string
				// on success.
				response = processOfferTrack(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.offerTrack"), nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Common-XML processor with fixed success text. Its parse-error message reads "track claim",
	 * so that text can be matched when searching logs or UI strings.
	 */
	private static Return processOfferTrack(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Offer Track Response API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData offerTrackReturn = SaxParser
						.parseCommonXml(response);
				if (offerTrackReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData("Offer Track Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(offerTrackReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing track claim response API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Stores device and push settings for the session: app name and version, device identifiers
	 * and token, and three push flags, all forwarded as the given strings. Only the session is
	 * checked, and the call does not retry on an invalid key.
	 */
	public static Return doSetAndroidDetail(Context context, String sessionId, String app_name, String app_version, String device_uid, String device_name, String device_model, String device_version, String device_token, String push_badging, String push_notification, String push_sound) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("app_name", app_name));
		nameValuePair.add(new BasicNameValuePair("app_version", app_version));
		nameValuePair.add(new BasicNameValuePair("device_uid", device_uid));
		nameValuePair.add(new BasicNameValuePair("device_name", device_name));
		nameValuePair.add(new BasicNameValuePair("device_model", device_model));
		nameValuePair.add(new BasicNameValuePair("device_version", device_version));
		nameValuePair.add(new BasicNameValuePair("device_token", device_token));
		nameValuePair.add(new BasicNameValuePair("push_badging", push_badging));
		nameValuePair.add(new BasicNameValuePair("push_notification",
				push_notification));
		nameValuePair.add(new BasicNameValuePair("push_sound", push_sound));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processSetAndroidDetail(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.setAndroidDetail"),
								nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Returns the fixed text "Set Android Detail (Push Noti) Succesful!" on success and the fault
	 * string otherwise.
	 */
	private static Return processSetAndroidDetail(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Set Android Details API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData notiDetailReturn = SaxParser
						.parseCommonXml(response);
				if (notiDetailReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData("Set Android Detail (Push Noti) Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(notiDetailReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing set android details API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Claims an offer by id alone, with the session as session_key and no coordinates. An invalid
	 * session is returned as a fault without a reset.
	 */
	public static Return doOfferClaimOnce(Context context, String sessionId, int offerId) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("offer_id",
				Integer.toString(offerId)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processOfferClaimOnce(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.offerClaimOnce"),
								nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Returns the fixed text "Offer Claim Once Succesful!" on success. The parse-error text does
	 * not mention "once".
	 */
	private static Return processOfferClaimOnce(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Offer Claim Once API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData offerClaimSingleReturn = SaxParser
						.parseCommonXml(response);
				if (offerClaimSingleReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData("Offer Claim Once Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(offerClaimSingleReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing offer claim API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Records a click on a news item, with the session sent as session_id. It has no
	 * invalid-session retry.
	 */
	public static Return doNewsClick(Context context, String sessionId, int newsId) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("news_id",
				Integer.toString(newsId)));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processNewsClick(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.newsClick"), nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * Common-XML processor returning "News Click Succesful!" on success and the fault string
	 * otherwise.
	 */
	private static Return processNewsClick(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("News Click API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData newsClickReturn = SaxParser
						.parseCommonXml(response);
				if (newsClickReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData("News Click Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(newsClickReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing news click API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Records a click on a link inside a news item. The target is sent unchanged under
	 * urlToRedirect, the same field name doOnlineOfferLinkClick uses.
	 */
	public static Return doNewsLinkClick(Context context, String sessionId,
			int newsId, String urlToRedirect) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("news_id",
				Integer.toString(newsId)));
		nameValuePair.add(new BasicNameValuePair("urlToRedirect", urlToRedirect));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processNewsLinkClick(HttpRequestor.doPostRequest(
						requestUrl, Messages.getString("RES.newsLinkClick"), nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * Same shape as processNewsClick, with link-click texts.
	 */
	private static Return processNewsLinkClick(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("News Link Click API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData newsLinkClickReturn = SaxParser
						.parseCommonXml(response);
				if (newsLinkClickReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData("News Link Click Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(newsLinkClickReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing news link click API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Fetches online offers from RES.getOnlineOffer. There is no invalid-session retry, so an
	 * expired key comes back as the fault string.
	 */
	public static Return getOnlineVouchers(Context context, String sessionId) {
		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processGetOnlineVouchersResponse(HttpRequestor
						.doPostRequest(requestUrl,
								Messages.getString("RES.getOnlineOffer"), nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}

		return response;
	}

	/**
	 * Uses the campus list rules: a lone entry with a non-null, non-empty fault code fails, any
	 * other non-empty list succeeds, and a null or empty list gets the parse-error text.
	 */
	private static Return processGetOnlineVouchersResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get OnlineVouchers API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<GetOnlineOffersXmlData> editEventReturn = SaxParser
						.parseGetOnlineOffersXml(response);
				if (editEventReturn != null && editEventReturn.size() > 0) {
					if (editEventReturn.size() == 1
							&& editEventReturn.get(0).getFaultcode() != null
							&& editEventReturn.get(0).getFaultcode().length() > 0) {
						returnObj.setStatus(false);
						returnObj.setData(editEventReturn.get(0).getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(editEventReturn);
					}
				} else {
					returnObj.setStatus(false);
					returnObj
							.setData("Error in parsing get online vouchers API response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing get online vouchers API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Submits a rating for an offer, together with a username and comment. rating is sent as a
	 * decimal int with no range check here, so the server decides which values are accepted.
	 */
	public static Return doOfferRating(Context context, String sessionId, int offId, int rating, String username, String comment) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("offer_id",
				Integer.toString(offId)));
		nameValuePair.add(new BasicNameValuePair("rating",
				Integer.toString(rating)));
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("comment", comment));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processOfferRatingResponse(HttpRequestor
						.doPostRequest(requestUrl, Messages.getString("RES.offerRating"),
								nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * Returns the fixed confirmation on success and the fault string otherwise. A null fault code
	 * ends in the offer-rating parse-error text.
	 */
	private static Return processOfferRatingResponse(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Offer Rating API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				CommonXmlData offerRatingReturn = SaxParser
						.parseCommonXml(response);
				if (offerRatingReturn.getFaultCode().length() == 0) {
					returnObj.setStatus(true);
					returnObj.setData("Offer Rating Submission Succesful!");
				} else {
					returnObj.setStatus(false);
					returnObj.setData(offerRatingReturn.getFaultString());
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj.setData("Error in parsing offer rating API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}

	/**
	 * Fetches URL mappings for a named section using an HTTP GET. section is sent unchecked, and
	 * the call has no invalid-session retry.
	 */
	public static Return getURLMapping(Context context, String sessionId,
			String section) {

		String requestUrl = com.belrorio.login.utils.Config.getUrlApi(context);

		Return response = new Return(true, "");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("section", section));

		if (sessionId.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("session_key", sessionId));
		} else {
			response.setStatus(false);
			response.setData("Session Key is required");
		}

		if (response.getStatus()) {
			try {
				response = processGetURLMapping(HttpRequestor.doGetRequest(
						requestUrl, Messages.getString("RES.getURLMapping"),
						nameValuePair));

			} catch (UnknownHostException unknownhost) {
				response = processRegisterResponse(UNKNOWNHOST_MESSAGE);
			} catch (ConnectTimeoutException connErr) {
				response = processRegisterResponse(CONNECTIONTIMEOUT_MESSAGE);
			}
		}


		return response;
	}

	/**
	 * List processor for UrlMapXmlData. A lone entry fails when its fault code is non-empty, a
	 * null fault code there throws into the catch, and an empty list gets the url-mapping
	 * parse-error text.
	 */
	private static Return processGetURLMapping(String response) {
		Return returnObj = new Return();
		if (response.length() == 0) {
			returnObj.setStatus(false);
			returnObj.setData("Get URL Mapping API returned nothing!");
		} else if (!response.equals(UNKNOWNHOST_MESSAGE)
				&& !response.equals(CONNECTIONTIMEOUT_MESSAGE)) {
			try {
				List<UrlMapXmlData> getURLMapping = SaxParser
						.parseURLMappingXML(response);
				if (getURLMapping != null && getURLMapping.size() > 0) {
					if (getURLMapping.size() == 1
							&& getURLMapping.get(0).getFaultcode().length() > 0) {
						returnObj.setStatus(false);
						returnObj.setData(getURLMapping.get(0).getFaultString());
					} else {
						returnObj.setStatus(true);
						returnObj.setData(getURLMapping);
					}
				} else {
					returnObj.setStatus(false);
					returnObj
							.setData("Error in parsing get url mapping API response XML!");
				}

			} catch (Exception e) {
				e.toString();
				returnObj.setStatus(false);
				returnObj
						.setData("Error in parsing get url mapping API response XML!");
			}

		}

		else {
			returnObj.setStatus(false);
			returnObj.setData(response);
		}

		return returnObj;
	}


}
