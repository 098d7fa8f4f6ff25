/*
 * Shows the user's news feed, a searchable copy of it, and a rotating ad banner. onCreate resolves
 * the calendar ids and starts LoadCalendars or LoadNews. LoadNews runs loadNewsData on a
 * background thread; loadNewsData fetches news through PokitPalApi, stores linked offers and their
 * locations, and builds the SimpleAdapters that LoadNews then attaches to the lists. Banner ads
 * come from a CircularQueue kept in Session; onResume posts a Runnable that calls updateAds, which
 * flips between two ImageViews. Tapping an item marks it read and opens an offer via
 * FetchOffersTask, a NewsDialog, or an EventViewActivity2. Preference flags such as
 * isNeedToReload, isPullNews and justClaimedAndNeedToReload carry reload requests between this
 * screen and others.
 */
package com.belrorio.login;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.database.datasource.NewsDb;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.EventsAdapter;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.NewsAdapter;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CalendarXmlData;
import com.belrorio.login.xml.EventXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationIdXmlData;
import com.belrorio.login.xml.LocationXmlData;
import com.belrorio.login.xml.LocationsXmlData;
import com.belrorio.login.xml.NewsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The package-private fields (the db helpers, calendarIds, the lists, the adapters,
 * id_offer_click, mNewsClickedHandler, fetchOffersTask) are read and written directly by LoadNews,
 * LoadCalendars, FetchOffersTask and LogImpression. Making them private or renaming them breaks
 * those classes. Some of them, such as the adapters and calendarIds, are written from a task's
 * background thread and read on the UI thread.
 */
public class WhatsOnActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so it outlives a single activity instance. onCreate fills it from AdsDb only when
	 * the Session queue is empty, then hands it to Session.setAdsData and reads the queue back
	 * from Session.
	 */
	private static CircularQueue adsData = new CircularQueue();
	CalendarDb calDb;
	NewsDb newsDb;
	OffersDb offersDb;
	private AdsDb adsDb;
	/**
	 * The queue obtained from Session.getAdsData in onCreate. updateAds takes the next ad from it
	 * with dequeue and casts each element to GetAdsXmlData, so it must hold only that type.
	 */
	private CircularQueue adsQueue;
	private EventsDb eventsDb;
	OffersLocationDb offersLocDb;
	/**
	 * Static handle to the most recent LoadNews task. onResume and LoadCalendars.onPostExecute
	 * start a new load only when this is null or its status is not RUNNING, so two loads do not
	 * overlap through those paths.
	 */
	static AsyncTask<Object, Void, Return> loadNews;
	/**
	 * An empty string means the ids are not known yet. They are then taken from the "calendarIds"
	 * preference or, failing that, from CalendarDb.getAllCalendarIds, and a non-empty result is
	 * cached in the preference. The string is passed as is to PokitPalApi.getNews.
	 */
	String calendarIds = ""; // storage for all calendarids
	/**
	 * imageView1 and imageView2 take turns: the new ad is drawn into whichever one is hidden, and
	 * FlipAnimator swaps them. Which one is hidden is read from imageView2's GONE state.
	 */
	private ImageView imageView1;
	private ImageView imageView2;
	/**
	 * Static refresh request. It is set from the "doRefresh" intent extra or from preferences in
	 * onCreate and onResume, and cleared again by loadNewsData and LoadNews.onPostExecute once a
	 * load succeeds.
	 */
	static boolean doRefresh = false;
	/**
	 * Progress dialog that FetchOffersTask shows while it looks an offer up, and dismisses and
	 * nulls when it is cancelled or the offer lookup fails.
	 */
	public static ProgressDialog pd;
	private String apiURL;
	ListView lstNews, lstSearchNews, lstEvents;
	/**
	 * Row maps for the main news list, one HashMap per item, keyed by the strings listed in the
	 * NewsAdapter constructor. loadNewsData replaces the list on each successful load and nulls
	 * the field at the end; the adapter built from it keeps its own reference, so the rows stay
	 * shown.
	 */
	private ArrayList<HashMap<String, String>> newHashMapList = new ArrayList<HashMap<String, String>>();
	/**
	 * Backs adapterForListNewsCopy for the search view. textWatcher clears and refills this same
	 * list in place and then calls notifyDataSetChanged, so the field must never be reassigned or
	 * the adapter would stop seeing the matches.
	 */
	final ArrayList<HashMap<String, String>> newHashMapListCopy = new ArrayList<HashMap<String, String>>();
	EditText search_text;
	private boolean isOffers = false;
	/**
	 * Set true in onCreate. The first updateAds call uses the head of the queue without comparing
	 * it to the stored "AdId", then clears the flag.
	 */
	private boolean first_run;
	SimpleAdapter adapterForListNews = null;
	SimpleAdapter adapterForListNewsCopy = null;
	SimpleAdapter adapterForListEvents = null;

	/**
	 * Index equals the Calendar.MONTH value, so 0 gives "January" and 11 gives "December".
	 * getArrayIndex maps a name back to that index.
	 */
	final String months[] = { "January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November",
			"December" };

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1. For
	 * example, 4 gives days[3] = "Wednesday".
	 */
	private final String days[] = new String[] { "Sunday", "Monday", "Tuesday",
			"Wednesday", "Thursday", "Friday", "Saturday" };

	TextView txtNewsEmpty;
	/**
	 * Runs the banner runnable on the UI thread. onResume posts it with a 200 ms delay, and
	 * onPause and onStop remove any pending post so no flip happens while the screen is away.
	 */
	private final Handler adsHandler = new Handler();

	private static final String TAG = "WhatsOnActivity";

	LinearLayout llyoffersoff;
	LinearLayout llyofferson;
	LinearLayout llyofferdetails;

	/**
	 * Each run calls updateAds once and does not repost itself. In the shown code the banner
	 * therefore advances once per onResume.
	 */
	private final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			updateAds();
		}

	};
	/**
	 * Offer id of the most recently tapped news item. FetchOffersTask's lookup threads read it,
	 * and a value of 0 or below sends the tap to NewsDialog or EventViewActivity2 instead of the
	 * offer screen.
	 */
	int id_offer_click;

	/**
	 * Picks the next ad and shows it with a flip. After the first call it compares each dequeued
	 * ad's id to the stored "AdId" and dequeues again, at most three extra times, while they
	 * match. With the queue order 7, 7, 9 and a stored id of 7, it skips both 7s and shows 9. It
	 * then stores the new id and the video preferences, re-saves the image for onResume, flips the
	 * banner, and logs an impression.
	 */
	final void updateAds() {

		Object objAdsQueue = null;

		final RelativeLayout bannerView = (RelativeLayout) findViewById(R.id.bannerView);

		try {

			// On the first call after onCreate the head of the queue is taken as is, with no
			// comparison to whatever "AdId" holds from before.
			if (first_run) {
				objAdsQueue = adsQueue.dequeue();
				first_run = false;
			} else {
				int current_ad_id = SharedPrefMgr.getInt(
						this.getApplicationContext(), "AdId");
				objAdsQueue = adsQueue.dequeue();
				int onqueue_ad_id = ((GetAdsXmlData) objAdsQueue).getId();
				String message = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;

				// ctr caps the retries at three. If every element equals the current ad, the loop
				// still ends and that ad is shown again, instead of the loop spinning forever.
				int ctr = 0;
				while (current_ad_id == onqueue_ad_id && ctr < 3) {
					objAdsQueue = adsQueue.dequeue();
					onqueue_ad_id = ((GetAdsXmlData) objAdsQueue).getId();
					message = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;
					ctr++;
				}
			}

		}

		catch (Exception ex) {
			getClass().getName();
			ex.toString();
		}

		if (objAdsQueue != null) {

			GetAdsXmlData getAdsXmlData = (GetAdsXmlData) objAdsQueue;
			FileInputStream fis = null;
			try {
				// getImage names a file in the app's private storage, read through openFileInput.
				// Any failure to open, decode or compress it falls into the empty catch below,
				// which also skips the impression logging.
				fis = openFileInput(getAdsXmlData.getImage());
				Bitmap mybitmap = BitmapFactory.decodeStream(fis);

				// save to sharedpref bitmap
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The bitmap is re-encoded as a quality-100 JPEG and stored Base64 under
				// BannerImage_BitMap, with the ad URL under BannerImage_Tag. onResume decodes
				// these to redraw the last banner without touching the file.
				mybitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				// Stored once the image has decoded, so the next updateAds can skip repeating this
				// ad and clicks and LogImpression use the id of the ad that is drawn.
				SharedPrefMgr.setInt(this.getApplicationContext(), "AdId",
						getAdsXmlData.getId());
				SharedPrefMgr.setString(this, "BannerImage_BitMap",
						Base64.encodeBytes(stream.toByteArray()));
				SharedPrefMgr.setString(this, "BannerImage_Tag",
						getAdsXmlData.getUrl());

				// imageView2 being GONE means imageView1 is showing, so the new bitmap goes into
				// imageView2. FlipAnimator receives the showing view, the view holding the new ad,
				// and half of the new view's width and height. The else branch mirrors this with
				// the roles swapped.
				if (imageView2.getVisibility() == View.GONE) {

					imageView2.setImageBitmap(mybitmap);
					imageView2.setTag(getAdsXmlData.getUrl());

					String msg = "" + getAdsXmlData.getUrl();

					bannerView.startAnimation(new FlipAnimator(imageView1,
							imageView2, imageView2.getWidth() / 2, imageView2
									.getHeight() / 2));
				}

				else {
					imageView1.setImageBitmap(mybitmap);
					imageView1.setTag(getAdsXmlData.getUrl());

					String msg = "" + getAdsXmlData.getUrl();
					
					bannerView.startAnimation(new FlipAnimator(imageView2,
							imageView1, imageView1.getWidth() / 2, imageView1
									.getHeight() / 2));
				}

				if (getAdsXmlData.getVideo() != null) {

					String message1 = "and the video link for this is: "
							+ getAdsXmlData.getVideo();
					String message2 = "and the video title for this is: "
							+ getAdsXmlData.getName();
					SharedPrefMgr.setString(this.getApplicationContext(),
							"BannerVideoURL", getAdsXmlData.getVideo());
					SharedPrefMgr.setString(this.getApplicationContext(),
							"BannerVideoTitle", getAdsXmlData.getName());
				} else {

					String message1 = "this is null video: "
							+ getAdsXmlData.getVideo();
					String message2 = "and the video title for this is: "
							+ getAdsXmlData.getName();
					SharedPrefMgr.setString(this.getApplicationContext(),
							"BannerVideoURL", "");
					SharedPrefMgr.setString(this.getApplicationContext(),
							"BannerVideoTitle", "");
				}

				fis.close();
				// Impressions go to Flurry and, through LogImpression, to the server, unless the
				// app label equals "PP-Test Account". LogImpression reads "AdId", which was set
				// above for this ad.
				if (!(this.getString(getApplication().getApplicationInfo().labelRes)).equals("PP-Test Account")) {
					FlurryAgent.logEvent("Ad_Impressions");
					new LogImpression(this).execute();
				}
			} catch (Exception ex) {

			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Linear search with equals, returning the first matching index or -1 when the value is
	 * absent. Every element of arr must be non-null. For example, months with "March" returns 2.
	 */
	final int getArrayIndex(Object[] arr, Object value) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equals(value))
				return i;
		}
		return -1;
	}

	/**
	 * Runs on the LoadNews background thread and returns the Return that LoadNews checks to decide
	 * whether to attach the adapters. It restores a location if Session has none, resolves
	 * calendarIds, records unread ids, then fetches news. It saves the offers and locations linked
	 * to the news, sorts and trims the list, builds one row map per unclaimed item, and finally
	 * creates the news and events adapters.
	 */
	final Return loadNewsData() {
		List<NewsXmlData> listnews;
		String message = "ANOTHER testing testing location here = "
				+ Session.getCurrentLocation();
		// onCreate does not open offersDb, so it is created here on first use. FetchOffersTask
		// dereferences activity.offersDb and activity.offersLocDb, so a load that stores at least
		// one offer must run before an offer tap can be served.
		offersDb = offersDb == null ? new OffersDb(this) : offersDb;

		String message2 = "a check if there is offersdb content here: offersDb.isEmpty() = "
				+ offersDb.isEmpty();

		// Fallback location built from the "currentLatitude" and "currentLongitude" preferences
		// under the provider name "restoredLoc", so the getNews call below can send coordinates.
		// onResume applies the same fallback.
		if (Session.getCurrentLocation() == null) {
			Location locrestored = new Location("restoredLoc");
			locrestored.setLatitude(SharedPrefMgr.getDouble(this,
					"currentLatitude"));
			locrestored.setLongitude(SharedPrefMgr.getDouble(this,
					"currentLongitude"));
			Session.setCurrentLocation(locrestored);
			String message1 = "testing location here againlast na lang ka = "
					+ Session.getCurrentLocation();
		}

		// Same resolution order as onCreate and LoadNews.onPreExecute: the preference first, then
		// CalendarDb. A non-empty result is cached in the preference.
		if ("".equals(calendarIds)) {
			if (!"".equals(SharedPrefMgr.getString(this, "calendarIds"))) {
				calendarIds = SharedPrefMgr.getString(this, "calendarIds");
			} else {
				calendarIds = calDb.getAllCalendarIds();
				if (!"".equals(calendarIds))
					SharedPrefMgr.setString(this, "calendarIds", calendarIds);
			}
		}

		String message1 = "calendarids montiroed here = " + calendarIds;
		String message02 = "dorefresh = " + doRefresh;
		// Before anything is fetched, saveUnreadNews copies the ids of cached unread rows into the
		// unopened list, so createNewsEntries can later keep those rows unread. doRefresh is then
		// set to true, so the check below takes the branch that calls PokitPalApi.getNews.
		Return ret = null;

		boolean doLoadOnline = true; // true when the news is fetched online

		// Always save unread news here
		saveUnreadNews();

		// This flag qill be used to identify online ctual call compare to
		// retrieving all
		doRefresh = true;

		// The cached branch reads newsDb.getAll and clears doLoadOnline. This means
		// createNewsEntries is skipped later, and the rows are rebuilt from the database alone.
		if ((!newsDb.isEmpty()) && doRefresh == false) {
			ret = newsDb.getAll();
			doLoadOnline = false;
		} else {
			// With an empty cache, isFirstNewsLoading makes createNewsEntries store every item
			// with a plain create. Otherwise newsDb.unUpdate runs before the fetch and is paired
			// with newsDb.deleteAllNotUpdated after a successful load, so this order must be kept.
			if (newsDb.isEmpty()) {
				SharedPrefMgr.setBool(this, "isFirstNewsLoading", true);
			} else {
				newsDb.unUpdate();

			}

			// Sends coordinates only when Session has a location. The session id comes from the
			// "sessionID" preference.
			if (Session.getCurrentLocation() == null) {
				ret = PokitPalApi.getNews(this.getApplicationContext(),
						SharedPrefMgr.getString(this, "sessionID"),
						calendarIds, 100);
			} else {
				ret = PokitPalApi.getNews(this.getApplicationContext(),
						SharedPrefMgr.getString(this, "sessionID"),
						calendarIds, 100, Session.getCurrentLocation()
								.getLongitude(), Session.getCurrentLocation()
								.getLatitude());
			}
		}

		// Only a non-null Return with a true status is turned into rows. Any other result is
		// handed back unchanged for LoadNews to report.
		if (ret != null && ret.getStatus()) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			newHashMapList = new ArrayList<HashMap<String, String>>();
			ArrayList<HashMap<String, String>> newHashMapEventList = new ArrayList<HashMap<String, String>>();
			listnews = (List<NewsXmlData>) ret.getData();

			// collect the returned news and store the offers linked to them
			List<NewsXmlData> listnews2 = new ArrayList<NewsXmlData>();

			// Every returned item is copied into listnews2. Items that carry offer data and an
			// offer id above 0 also have the offer written to OffersDb, and every location under
			// it written to OffersLocationDb keyed by the news' offer id. FetchOffersTask later
			// finds both by id_offer_click.
			for (NewsXmlData news : listnews) {
				List<Integer> unopenedNewsId = TwitterApplication
						.getUnopenedNewsId();

				for (Integer unreadNewsId : unopenedNewsId) {
					String message3 = "an unopened news id " + unreadNewsId;
				}

				String message3 = "and the news id here is = "
						+ news.getNewsId();

				listnews2.add(news);

				GetOffersXmlData offerInNews = new GetOffersXmlData();
				offerInNews = news.getNewsOfferData();
				if (offerInNews != null && news.getNewsOfferId() > 0) {
					int offersId = news.getNewsOfferId();

					String offerLogoUrl = offerInNews.getLogoUrl();
					String message4 = "offerLogoUrl = " + offerLogoUrl;

					String offerClaimUrl = offerInNews.getClaimUrl();
					String message5 = "offerClaimUrl = " + offerClaimUrl;

					String offerCovershotUrl = offerInNews.getCover_shotUrl();
					String message6 = "offerCovershotUrl = "
							+ offerCovershotUrl;

					String offerName = offerInNews.getName();
					String message7 = "offerName = " + offerName;

					String offerCompany = offerInNews.getCompany();
					String message8 = "offerCompany = " + offerCompany;

					String offerCatName = offerInNews.getOfferCatName();
					String message9 = "offerCatName = " + offerCatName;

					String offerCatId = Integer.toString(offerInNews
							.getOfferCatId());
					String message10 = "offerCatId = " + offerCatId;

					String offerTerms = offerInNews.getTerms();
					String message11 = "offerTerms = " + offerTerms;

					String offerDescription = offerInNews.getContent();
					String message12 = "offerDescription = " + offerDescription;

					String offerBarcodeData = offerInNews.getBarcodeData();
					String message13 = "offerBarcodeData = " + offerBarcodeData;

					String offerBarcodeURL = offerInNews.getBarcodeUrl();
					String message14 = "offerBarcodeURL = " + offerBarcodeURL;

					String offerClaimOnce = offerInNews.getClaim_once();
					String message15 = "offerClaimOnce = " + offerClaimOnce;

					String offerRatingAvg = String.valueOf(offerInNews.getRating_average());
					String message16 = "offerRatingAvg = " + offerRatingAvg;

					String offerHashtag = offerInNews.getHashtag();
					String message17 = "offerHashtag = " + offerHashtag;

					String offerAnimationUrl = offerInNews.getAnimationUrl();
					String message18 = "offerAnimationUrl = "
							+ offerAnimationUrl;

					offersDb = offersDb == null ? new OffersDb(this) : offersDb;
					offersDb.create(offerInNews);

					LocationsXmlData locxmldata = offerInNews == null ? null
							: offerInNews.getLocations();

					if (locxmldata != null) {
						List<LocationIdXmlData> listlocIdXmlData = locxmldata
								.getLocationIdXmlData();

						if (listlocIdXmlData != null
								&& listlocIdXmlData.size() > 0) {

							String message19 = "number of offers for this news "
									+ listlocIdXmlData.size();
							String message20 = "this newsname = "
									+ news.getNewsName();

							for (LocationIdXmlData locIdData : listlocIdXmlData) {
								List<LocationXmlData> listlocData = locIdData
										.getLocationXmlData();

								for (LocationXmlData locData : listlocData) {
									String message21 = "locData.address "
											+ locData.getAddress();
									String message22 = "locData.getLatitude "
											+ locData.getLatitude();
									String message23 = "locData.getLongitude "
											+ locData.getLongitude();
									String message24 = "locData.getId "
											+ locData.getId();
									String message25 = "locData.getOfferLocationID "
											+ locData.getOfferLocationID();
									offersLocDb = offersLocDb == null ? new OffersLocationDb(
											this) : offersLocDb;
									offersLocDb.create(locData,
											news.getNewsOfferId());
								}
							}
						}
					}
				} else {
					String nomsg = "either offerInNews = " + offerInNews
							+ " or news.getNewsOfferId() > "
							+ news.getNewsOfferId();
				}
			}

			// Sorts newest first: the parsed created times are compared and the result is
			// multiplied by -1, so an item created a day later sorts ahead. Items whose time is
			// null or cannot be parsed with the yyyy-MM-dd HH:mm:ss pattern sort after the
			// rest.
			Collections.sort(listnews2, new Comparator<NewsXmlData>() {

				public int compare(NewsXmlData o1, NewsXmlData o2) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					int result = -1;
					Date d1 = parseCreated(df, o1.getNewsCreated());
					Date d2 = parseCreated(df, o2.getNewsCreated());

					if (d1 != null && d2 != null) {
						result = d1.compareTo(d2) * -1;
					} else {
						result = d1 != null ? -1 : (d2 != null ? 1 : 0);
					}

					return result;
				}

				private Date parseCreated(DateFormat df, String created) {
					try {
						return created == null ? null : df.parse(created);
					} catch (ParseException e) {
						return null;
					}
				}
			});

			// Keeps at most the 30 newest items: 45 items give the first 30, and 12 items give all
			// 12. subList is a view over listnews2.
			List<NewsXmlData> listnews3;
			if (listnews2.size() > 0) {
				listnews3 = listnews2.subList(
						0,
						listnews2.size() < 30 ? listnews2.size() : 30);

			} else {
				listnews3 = listnews2;
			}

			// The claim key below uses this user name. It comes from the "emailAddress"
			// preference, with Session.getEmailAddress as the fallback when that is null or empty.
			String username = SharedPrefMgr.getString(this, "emailAddress");
			String message03 = "logging what delivers the username here using SharedPrefMgr.getString(OffersListActivity4.this, 'emailAddress') ==> "
					+ SharedPrefMgr.getString(this,
							"emailAddress");
			String message04 = "logging what delivers the username here using Session.getEmailAddress(OffersListActivity4.this) ==> "
					+ Session.getEmailAddress(this);

			if (username == null || "".equalsIgnoreCase(username)) {
				username = Session.getEmailAddress(this);
			}
			String message05 = "and logging the uname here  = " + username;

			String datatxtCalendarName = null;
			for (NewsXmlData news : listnews3) {

				String message06 = "claimed??? =  "
						+ SharedPrefMgr.getBool(this, news.getNewsOfferId()
								+ "_" + username);
				// A true preference under "<offerId>_<username>" marks an offer as claimed. Such
				// an item gets no row, and on the online path it is also not passed to
				// createNewsEntries.
				if ((SharedPrefMgr.getBool(this, news.getNewsOfferId() + "_"
						+ username))) {
					// already claimed offers are not listed
				} else {
					// Set to false only when the item's event cannot be found in EventsDb or
					// through PokitPalApi.getEvent; the row is then dropped.
					boolean is_valid = true;
					HashMap<String, String> map = new HashMap<String, String>();

					// mNewsClickedHandler parses txtNewsId to find the matching NewsXmlData among
					// the newsDb rows, so every row must carry it.
					map.put("txtNewsId", String.valueOf(news.getNewsId())); // for
																			// searching
					map.put("txtTitleColor",
							Integer.toString(getResources().getColor(
									R.color.Grey_red_4)));

					Calendar newsCal = Calendar.getInstance();
					String txtCalendarName = null;
					// The calendar label becomes "from <calendar name>", with whole-word matches
					// of the pattern below removed case-insensitively together with any trailing
					// whitespace. When the calendar is not in CalendarDb, the label is "no
					// calendar data found!".
					Return retV = calDb.getData(news.getNewsCalendarId());
					if (retV != null && retV.getStatus()) {
						CalendarXmlData calXml = (CalendarXmlData) retV
								.getData();
						if (calXml != null) {
							txtCalendarName = String.format("from %s",
									calXml.getCalendarName());
						} else
							txtCalendarName = null;
					} else {
						txtCalendarName = null;
					}

					if (txtCalendarName != null) {
						Pattern pattern = Pattern.compile(
								"\\b(?:calendar|...)\\b\\s*",
								Pattern.CASE_INSENSITIVE);
						String afterApplyingPattern = pattern.matcher(
								txtCalendarName).replaceAll("");
						map.put("txtCalendarName", afterApplyingPattern);
						txtCalendarName = null;
						datatxtCalendarName = txtCalendarName;
					} else {
						map.put("txtCalendarName", "no calendar data found!");
						datatxtCalendarName = null;
					}
					map.put("txtTitle", news.getNewsTitle());
					map.put("txtName", news.getNewsSubtitle());
					// RSS items, those with a non-zero feed id, show their subtitle as the content
					// text. Other items show the full news content.
					if (news.getNewsRssFeedId() != 0)
						map.put("txtContent", news.getNewsSubtitle());
					else
						map.put("txtContent", news.getNewsContent());

					map.put("txtUrl", news.getNewsUrl());
					map.put("txtNewsEventId",
							Integer.toString(news.getNewsEventId()));
					map.put("txtRssId",
							Integer.toString(news.getNewsRssFeedId()));
					String message07 = "txtImagefileUrl = "
							+ news.getNewsImageFile();
					map.put("txtImageFileUrl", news.getNewsImageFile());
					try {

						Date eventDate;
						// Plain news is dated by its created time. Event news is dated by the
						// event's start time, taken from EventsDb or else fetched with
						// PokitPalApi.getEvent and then cached with eventsDb.create. A parse
						// failure anywhere leaves all four date fields empty.
						if (news.getNewsEventId() == 0) {
							eventDate = news.getNewsCreated() == null ? null : df.parse(news.getNewsCreated());
						} else {
							Return retval = eventsDb.getData(news
									.getNewsEventId());
							if (retval != null && retval.getStatus()) {
								EventXmlData eventXml = (EventXmlData) retval
										.getData();
								eventDate = df.parse(eventXml
										.getEventStartDateTime());
							} else {
								getClass().getName();
								retval = PokitPalApi.getEvent(this,
										SharedPrefMgr.getString(this,
												"sessionID"),
										news.getNewsEventId());
								if (retval != null && retval.getStatus()) {
									EventXmlData eventXml = (EventXmlData) retval
											.getData();
									eventDate = df.parse(eventXml
											.getEventStartDateTime());
									eventsDb.create(eventXml);
								} else {

									is_valid = false;
									getClass().getName();
									String errorMessage = (retval == null ? null : (String) retval
											.getData())
											+ "EVENT_ID "
											+ news.getNewsEventId();
									eventDate = null;
								}
							}
						}
						if (eventDate != null) {
							newsCal.setTime(eventDate);
							// Fills the day, date, month and year fields from the parsed date. For
							// example, a date whose DAY_OF_WEEK is 4 and MONTH is 0 gives
							// "Wednesday" and "January".
							map.put("txtDay",
									days[newsCal.get(Calendar.DAY_OF_WEEK) - 1]);
							map.put("txtDate",
									Integer.toString(newsCal
											.get(Calendar.DAY_OF_MONTH)));
							map.put("txtMonth",
									months[newsCal.get(Calendar.MONTH)]);
							map.put("txtYear",
									Integer.toString(newsCal
											.get(Calendar.YEAR)));
						} else {
							map.put("txtDay", "");
							map.put("txtDate", "");
							map.put("txtMonth", "");
							map.put("txtYear", "");
						}
					} catch (ParseException e) {
						map.put("txtDay", "");
						map.put("txtDate", "");
						map.put("txtMonth", "");
						map.put("txtYear", "");
						e.toString();
					}

					List<Integer> unopenedNewsId = TwitterApplication
							.getUnopenedNewsId();

					String message08 = "does unopened list contain xxxx now = "
							+ unopenedNewsId
									.contains(new Integer(news.getNewsId()));

					// Rows are written to newsDb only on the online path. Cached loads just
					// redisplay what is already stored.
					if (doLoadOnline) {
						createNewsEntries(news, unopenedNewsId);
					}

					// isNew is "false" when the stored read status is "1" and "true" for any other
					// value, such as "0". The key is absent when getReadStatus fails, so the
					// adapter must tolerate a missing value.
					String txtValue = "false";
					int newsid = news.getNewsId();
					Return ret2 = newsDb.getReadStatus(newsid);
					if (ret2 != null && ret2.getStatus()) {
						String status = (String) ret2.getData();
						String message10 = "" + status;
						if (status != null && status.equals("1"))
							txtValue = "false";
						else
							txtValue = "true";
						map.put("isNew", txtValue);
					}

					String nicedate = Integer.toString(newsCal
							.get(Calendar.YEAR))
							+ " "
							+ months[newsCal.get(Calendar.MONTH)]
							+ " "
							+ Integer.toString(newsCal.get(Calendar.DAY_OF_MONTH));

					String message11 = "news name: " + news.getNewsTitle();

					if (is_valid) {
						try {
							newHashMapList.add(map);
						} catch (Exception ex) {

							String message12 = "Error in adding news here = "
									+ ex.getMessage();

						}
					}
				}
			}

			// After the first full pass, later calls to createNewsEntries use the existing/unread
			// logic instead of a plain create.
			SharedPrefMgr.setBool(this, "isFirstNewsLoading", false);
			newsDb.deleteAllNotUpdated();

			String[] strFieldValues = null;
			int[] intFieldViews = null;

			// SimpleAdapter pairs from[i] with to[i]. The first seven keys map to the seven view
			// ids in order; the remaining keys stay in each row map for NewsAdapter and the click
			// handler.
			adapterForListNews = new NewsAdapter(
					this,
					newHashMapList,
					R.layout.news_list,
					strFieldValues = new String[] { "txtTitle",
							"txtCalendarName", "txtName", "txtContent",
							"txtDay", "txtDate", "txtMonth", "txtUrl",
							"txtRssId", "txtNewsEventId", "isNew",
							"txtTitleColor" },
					intFieldViews = new int[] { R.id.txtTitle,
							R.id.txtCalendarName, R.id.txtName, R.id.txtContent,
							R.id.txtDay, R.id.txtDate, R.id.txtMonth });

			
			// Shares the key and view arrays assigned just above. It is backed by
			// newHashMapListCopy, which textWatcher fills with search matches.
			adapterForListNewsCopy = new NewsAdapter(this, newHashMapListCopy,
					R.layout.news_list, strFieldValues, intFieldViews);

			// The events adapter is built only when isPullNews is false. Rows are sorted ascending
			// by a date rebuilt from txtYear, the month index plus one, and txtDate. For example,
			// year Y, "March" and "5" give "Y-3-5 00:00:00". A row whose date fails to parse makes
			// the comparator return -1.
			if (!SharedPrefMgr.getBool(this, "isPullNews")) {
				Collections.sort(newHashMapEventList,
						new Comparator<HashMap<String, String>>() {

							public int compare(HashMap<String, String> o1,
									HashMap<String, String> o2) {

								DateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");

								int result = -1;
								String sdate_o1 = String
										.format("%s-%d-%s 00:00:00", o1
												.get("txtYear"),
												getArrayIndex(months,
														o1.get("txtMonth")) + 1,
												o1.get("txtDate"));
								String sdate_o2 = String
										.format("%s-%d-%s 00:00:00", o2
												.get("txtYear"),
												getArrayIndex(months,
														o2.get("txtMonth")) + 1,
												o2.get("txtDate"));
								try {
									result = (df.parse(sdate_o1))
											.compareTo(df.parse(sdate_o2));
								} catch (ParseException e) {
									getClass().getName();
									e.toString();
								}

								return result;
							}
						});

				adapterForListEvents = new EventsAdapter(this, newHashMapEventList,
						R.layout.events_list, new String[] { "txtTitle",
								"txtName", "txtContent", "txtDay", "txtDate",
								"txtMonth", "txtUrl", "txtRssId",
								"txtNewsEventId" }, new int[] { R.id.dbtxtTitle,
								R.id.txtName, R.id.txtContent, R.id.txtDay,
								R.id.txtDate, R.id.txtMonth });
			}
			// isPullNews is a one-shot flag: a tap that marks an item read sets it, onResume
			// reloads on it, and a successful load clears it here.
			SharedPrefMgr.setBool(this, "isPullNews", false);

			listnews = null;
			newHashMapList = null;

			if (doRefresh) {
				doRefresh = false;
			}

		} else if (ret != null) {
			ret.getData();
		}
		return ret;
	}

	/**
	 * Decides how one fetched item is stored. During the first load it uses a plain create. An
	 * existing id that is in the unopened list is stored with create_unread, and any other
	 * existing id with create. A new id is stored unread and appended once to TwitterApplication's
	 * unopened list; for example, an unseen id 42 is stored unread and 42 is added.
	 */
	private void createNewsEntries(NewsXmlData news,
			List<Integer> unopenedNewsId) {
		if (SharedPrefMgr.getBool(this, "isFirstNewsLoading"))
			newsDb.create(news);
		else {
			if (newsDb.isExisting(news.getNewsId())) {

				if (unopenedNewsId.contains(new Integer(news.getNewsId()))) {

					String message1 = news.getNewsId()
							+ " exists but is in unopenedlist so we are creating it as unread";
					newsDb.create_unread(news);
				} else {

					newsDb.create(news);
				}

			} else {
				String message1 = news.getNewsId()
						+ " does not exist so we are creating it as unread";
				newsDb.create_unread(news);

				String message2 = news.getNewsId()
						+ " and add it too in the remembered items of unread list";
				unopenedNewsId = TwitterApplication.getUnopenedNewsId();
				for (Integer unreadNewsId : unopenedNewsId) {
					String message3 = "an unopened news id " + unreadNewsId;
				}
				if (!unopenedNewsId.contains(new Integer(news.getNewsId()))) {
					unopenedNewsId.add(new Integer(news.getNewsId()));
					TwitterApplication.setUnopenedNewsId(unopenedNewsId);
				}
				unopenedNewsId = TwitterApplication.getUnopenedNewsId();
				for (Integer unreadNewsId : unopenedNewsId) {
					String message3 = "an unopened news id " + unreadNewsId;
				}
			}
		}
	}

	/**
	 * Guarantees that TwitterApplication holds an unopened list, seeding it with a single 0 entry
	 * when it is null. It then scans every cached row whose read status is "0" and appends that id
	 * if it is absent, so repeated calls add no duplicates. Any exception during the scan is
	 * swallowed.
	 */
	private void saveUnreadNews() {
		if (TwitterApplication.getUnopenedNewsId() == null) {
			List<Integer> unopenedNewsId = new ArrayList<Integer>();
			unopenedNewsId.add(0);
			TwitterApplication.setUnopenedNewsId(unopenedNewsId);
		}

		List<Integer> unopenedNewsId = TwitterApplication.getUnopenedNewsId();

		String message6 = "value here of unopenedNewList = " + unopenedNewsId;

		try {
			String message1 = "pila ka book ang unopenedNewList = "
					+ unopenedNewsId.size();

			for (Integer unreadNewsId : unopenedNewsId) {
				String message2 = "an unopened news id " + unreadNewsId;
			}

			Return ret = newsDb.getAll();
			if (ret != null && ret.getStatus()) {
				List<NewsXmlData> listnews = (List<NewsXmlData>) ret.getData();
				for (NewsXmlData news : listnews) {

					Return ret2 = newsDb.getReadStatus(news.getNewsId());
					if (ret2 != null && ret2.getStatus()) {
						String status = (String) ret2.getData();
						String message3 = "" + status;
						if (status != null && status.equals("0")) {

							String message4 = "and here we have an unread newsId = "
									+ news.getNewsId();

							unopenedNewsId = TwitterApplication
									.getUnopenedNewsId();
							if (!unopenedNewsId.contains(new Integer(news
									.getNewsId()))) {
								unopenedNewsId.add(new Integer(news.getNewsId()));
								TwitterApplication.setUnopenedNewsId(unopenedNewsId);
							} else {
								String mymsg5 = news.getNewsId()
										+ " has already been added so we are not adding it anymore";
							}

						}
					}
				}
			}

		} catch (Exception iex) {
		}
	}

	/**
	 * Starts the Flurry session that onStop ends with onEndSession.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Config.getFlurryId(this));
		getClass().getName();
	}

	/**
	 * Each database is closed in its own try block, so a failure closing one still lets the others
	 * close.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getClass().getName();

		try {
			if (calDb != null) {
				calDb.close();
			}
		} catch (Exception ex) {
			getClass().getName();
			ex.toString();
		}

		try {
			if (eventsDb != null) {
				eventsDb.close();
			}
		} catch (Exception ex) {
			getClass().getName();
			ex.toString();
		}

		try {
			if (newsDb != null) {
				newsDb.close();
			}
		} catch (Exception ex) {
			getClass().getName();
			ex.toString();
		}

		try {
			if (offersDb != null) {
				offersDb.close();
			}
		} catch (Exception ex) {
			getClass().getName();
			ex.toString();
		}

		try {
			if (offersLocDb != null) {
				offersLocDb.close();
			}
		} catch (Exception ex) {
			getClass().getName();
			ex.toString();
		}

		try {
			if (adsDb != null) {
				adsDb.close();
			}
		} catch (Exception ex) {
			getClass().getName();
			ex.toString();
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancels a pending banner flip so it does not run after the screen stops. onPause does
		// the same.
		if (runnable != null) {
			adsHandler.removeCallbacks(runnable);
		}

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on every pause. onResume reloads news only when this flag and isNeedToReload are
		// both true, or when justClaimedAndNeedToReload or isPullNews is set.
		SharedPrefMgr.setBool(this, "fromNewsListBackGrounded", true);

		if (runnable != null) {
			adsHandler.removeCallbacks(runnable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		String message = "testing testing location here = "
				+ Session.getCurrentLocation();

		// Same location fallback as loadNewsData, so screens reached from here see a location in
		// Session.
		if (Session.getCurrentLocation() == null) {
			Location locrestored = new Location("restoredLoc");
			locrestored.setLatitude(SharedPrefMgr.getDouble(this,
					"currentLatitude"));
			locrestored.setLongitude(SharedPrefMgr.getDouble(this,
					"currentLongitude"));
			Session.setCurrentLocation(locrestored);
			String message1 = "testing location here again = "
					+ Session.getCurrentLocation();
		}

		AppEventsLogger.activateApp(this);


		 String message05 =
		  "in Onresume logging value of isNeedtoRelaod = " +
				 SharedPrefMgr.getBool(this, "isNeedToReload");
		  String message006 =
		  "in Onresume logging value of justClaimedAndNeedToReload = " +
				  SharedPrefMgr.getBool(this, "justClaimedAndNeedToReload");
		  String message05223 =
		  "in Onresume logging value of isPullNews = " +
				 SharedPrefMgr.getBool(this, "isPullNews");
		  String message07 =
		  "in Onresume logging value of fromNewsListBackGrounded = " +
		  SharedPrefMgr.getBool(this, "fromNewsListBackGrounded");

		// The second assignment wins, so doRefresh ends up holding the justClaimedAndNeedToReload
		// value.
		doRefresh = SharedPrefMgr.getBool(this, "isNeedToReload");
		doRefresh = SharedPrefMgr.getBool(this, "justClaimedAndNeedToReload");

		try {

			// The three flags are cleared before the load starts, so the next resume does not
			// reload again unless they are set anew. isFromResume is set here and cleared in
			// LoadNews.onPostExecute. A new LoadNews starts only if none is RUNNING.
			if (SharedPrefMgr.getBool(this, "justClaimedAndNeedToReload")
					|| SharedPrefMgr.getBool(this, "isPullNews")
					|| (SharedPrefMgr.getBool(this, "fromNewsListBackGrounded") && SharedPrefMgr
							.getBool(this, "isNeedToReload"))) {
				SharedPrefMgr.setBool(this, "fromNewsListBackGrounded", false);
				SharedPrefMgr.setBool(this, "isNeedToReload", false);
				 SharedPrefMgr.setBool(this, "justClaimedAndNeedToReload", false);
				SharedPrefMgr.setBool(this, "isFromResume", true);
				if (loadNews == null
						|| loadNews.getStatus() != AsyncTask.Status.RUNNING)
					loadNews = new LoadNews(this).execute();
			}
		} catch (Exception ex) {
			getClass().getName();
			ex.toString();
		}

		// Redraws the last banner from the Base64 preference into the currently visible view; an
		// empty stored string leaves the view untouched. It then posts the runnable 200 ms later
		// so updateAds flips to the next ad. Decode failures are swallowed and the post still
		// happens.
		if (!adsQueue.isEmpty()) {
			try {

				byte[] decodedString;

				String bannerImage_BitMapStringTemp = SharedPrefMgr.getString(
						this, "BannerImage_BitMap");
				String bannerImage_BitMapTagTemp = SharedPrefMgr.getString(
						this, "BannerImage_Tag");

				decodedString = Base64.decode(bannerImage_BitMapStringTemp);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(
						decodedString, 0, decodedString.length);

				if (imageView2.getVisibility() == View.GONE) { // if imageview2
																// is gone (=
																// imageview1 is
																// showing)
					if (!bannerImage_BitMapStringTemp.equalsIgnoreCase("")) {
						imageView1.setImageBitmap(decodedByte);
						imageView1.setTag(bannerImage_BitMapTagTemp);
					}
				} else {
					if (!bannerImage_BitMapStringTemp.equalsIgnoreCase("")) {
						imageView2.setImageBitmap(decodedByte);
						imageView2.setTag(bannerImage_BitMapTagTemp);
					}
				}
			} catch (Exception x) {
				getClass().getName();
				x.toString();
			}

			adsHandler.postDelayed(runnable, 200);
		}
	}

	/**
	 * Order matters: calDb, eventsDb and newsDb must exist before LoadCalendars or LoadNews
	 * starts, because both tasks read them at once. The list views must be found before
	 * LoadNews.onPostExecute sets their adapters, although that method also rebuilds them if they
	 * are null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatson);

		Constants.checkAndRestoreCurentLocation("WhatsOnActivity");

		getClass().getName();

		apiURL = Config.getUrlApi(this);
		adsDb = new AdsDb(this);
		first_run = true;

		// Clears the flags left over from an earlier run of this screen.
		SharedPrefMgr.setBool(this, "isFromRefresh", false);
		SharedPrefMgr.setBool(this, "isFromResume", false);
		SharedPrefMgr.setBool(this, "isPullNews", false);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);

		findViewById(R.id.bailout).setOnClickListener(this);

		findViewById(R.id.bannerView).setBackgroundResource(R.color.Grey_red_4);
		findViewById(R.id.bailoutheader).setBackgroundResource(
				R.color.Grey_red_4);

		isOffers = Config.isPokitPalOffers(this);
		// The layout variant depends on Config.isPokitPalOffers and on substrings of the API URL.
		// Offers builds and "vocation" URLs hide the offers row. "base" URLs also show the home
		// row, hide the home button row and wire the home view to this listener. "urbanest" URLs
		// retitle the screen.
		if ((isOffers) || (apiURL.contains("vocation"))) {
			findViewById(R.id.llyofferson).setVisibility(View.GONE);
		} else if (apiURL.contains("base")) {
			findViewById(R.id.homeRow).setVisibility(View.VISIBLE);
			findViewById(R.id.homeButtonRow).setVisibility(View.GONE);
			findViewById(R.id.llyofferson).setVisibility(View.GONE);
			findViewById(R.id.home).setOnClickListener(this);
		}

		if (apiURL.contains("urbanest")) {
			((TextView) findViewById(R.id.title)).setText("uReward");
		}

		Bundle b = getIntent().getExtras();

		calDb = new CalendarDb(this);
		eventsDb = new EventsDb(this);
		newsDb = new NewsDb(this);

		if (!"".equals(SharedPrefMgr.getString(this, "calendarIds"))) {
			calendarIds = SharedPrefMgr.getString(this, "calendarIds");
		} else {
			calendarIds = calDb.getAllCalendarIds();
			if (!"".equals(calendarIds))
				SharedPrefMgr.setString(this, "calendarIds", calendarIds);
		}

		String message = "monitoring value of calendarIds here in oncreate= "
				+ calendarIds;

		// With extras present, a missing "doRefresh" key reads as false through Bundle.getBoolean.
		// Without extras, the "isNeedToReload" preference is used.
		if (b != null) {
			doRefresh = b.getBoolean("doRefresh");
		} else {
			doRefresh = SharedPrefMgr.getBool(this, "isNeedToReload");
		}

		String message1 = "Now should refresh news since doRefresh = "
				+ doRefresh;

		lstNews = (ListView) findViewById(R.id.lstNews);
		lstNews.setClickable(true);
		lstNews.setOnItemClickListener(mNewsClickedHandler);
		lstNews.setEmptyView(findViewById(R.id.txtNewsEmpty));

		lstSearchNews = (ListView) findViewById(R.id.lstSearchNews);
		lstSearchNews.setClickable(true);
		lstSearchNews.setOnItemClickListener(mNewsClickedHandler);
		lstSearchNews.setEmptyView(findViewById(R.id.txtSearchEmpty));

		lstEvents = (ListView) findViewById(R.id.listEvents);
		lstEvents.setClickable(true);
		lstEvents.setOnItemClickListener(mNewsClickedHandler);
		lstEvents.setEmptyView(findViewById(R.id.txtNewsEmpty2));
		lstEvents.setVisibility(View.GONE);

		// An empty preference means no calendars are cached yet. In that case LoadCalendars
		// fetches them and then starts LoadNews itself; otherwise LoadNews starts straight away.
		calendarIds = SharedPrefMgr.getString(this, "calendarIds");
		if ("".equalsIgnoreCase(calendarIds)) {
			new WhatsOnLoadCalendars(this).execute();
		} else {
			loadNews = new LoadNews(this).execute();
		}

		// On the first display the queue is filled from AdsDb. If AdsDb returns nothing, the
		// banner is hidden and any pending flip is removed.
		adsQueue = Session.getAdsData();
		if (adsQueue.isEmpty()) // first time to show marquee
		{
			Return ret = adsDb.getAll();

			if (ret != null && ret.getStatus()) {
				List<GetAdsXmlData> listAds = (List<GetAdsXmlData>) ret
						.getData();
				for (GetAdsXmlData ads : listAds) {
					adsData.enqueue(ads);
				}
				Session.setAdsData(adsData);
				adsQueue = Session.getAdsData();
			} else {
				adsHandler.removeCallbacks(runnable);
				findViewById(R.id.bannerView).setVisibility(View.GONE);
			}
		}

		search_text = (EditText) findViewById(R.id.searchText);
		search_text.addTextChangedListener(textWatcher);
	}

	/**
	 * Non-empty text filters the main adapter's rows by a case-insensitive substring match on
	 * txtTitle into newHashMapListCopy, then shows the search view. For example, "fair" matches
	 * "Spring Fair". Empty text hides the keyboard and shows the main list again.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

			if (s.length() > 0) {
				int l = adapterForListNews == null ? 0 : adapterForListNews
						.getCount();
				if (l > 0) {
					newHashMapListCopy.clear();
					for (int i = 0; i < l; i++) {
						String txtTitle = ((Map) adapterForListNews.getItem(i))
								.get("txtTitle").toString();
						String message = "the txtcontactarea here is = "
								+ txtTitle;

						HashMap<String, String> map = new HashMap<String, String>();
						if (txtTitle.toLowerCase().contains(
								s.toString().toLowerCase())) {
							System.out.println("Found a match!");
							String message1 = "txtContactArea matched = "
									+ txtTitle;
							map = (HashMap<String, String>) adapterForListNews
									.getItem(i);
							newHashMapListCopy.add(map);
						}
					}
				}

				if (adapterForListNewsCopy != null) {
					adapterForListNewsCopy.notifyDataSetChanged();
				}
				searchViews();
			} else {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
				setViews();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Sets FromDashBailOut and opens LoginActivity2 for offers or "base" builds, and
	 * DashboardActivity3 otherwise. FLAG_ACTIVITY_CLEAR_TOP clears the activities above the target
	 * if it is already in the stack, and this screen then finishes.
	 */
	private void bailOut() {
		SharedPrefMgr.setBool(this.getApplicationContext(), "FromDashBailOut",
				true);
		Intent myIntent;

		if ((isOffers) || (apiURL.contains("base")))
			myIntent = new Intent(this, LoginActivity2.class);
		else
			myIntent = new Intent(this, DashboardActivity3.class);

		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(myIntent);
		overridePendingTransition(R.anim.pull_in_left, 0);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			getClass().getName();
			// offers_click mirrors the hasOffersRun preference on every back press.
			boolean hasOffersRun = SharedPrefMgr.getBool(
					this.getApplicationContext(), "hasOffersRun");
			String message3 = "value of hasOffersRun = " + hasOffersRun;

			if (!hasOffersRun) {
				SharedPrefMgr.setBool(this.getApplicationContext(),
						"offers_click", false);
			} else {

				SharedPrefMgr.setBool(this.getApplicationContext(),
						"offers_click", true);

			}

			// reset the back press counter after two seconds
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					SharedPrefMgr.setInt(WhatsOnActivity.this.getApplicationContext(),
							"backpressCount", 0);
				}
			}, 2000);

			// Each back press adds one to backpressCount and schedules a reset to 0 after 2000 ms.
			// A second press within two seconds brings it to 2: presses at 0 s and 1 s reach 2,
			// while presses 3 s apart only ever reach 1. The key is still passed to
			// super.onKeyDown afterwards.
			SharedPrefMgr.setInt(this, "backpressCount",
					SharedPrefMgr.getInt(this, "backpressCount") + 1);

			String message4 = "backpresscount = "
					+ SharedPrefMgr.getInt(this, "backpressCount");

			if (SharedPrefMgr.getInt(this, "backpressCount") == 2) {
				SharedPrefMgr.setInt(this, "backpressCount", 0);

				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

				// A 28 ms vibration marks the double press before bailOut runs.
				vibrator.vibrate(28);

				bailOut();
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by all three lists. It finds the tapped row's NewsXmlData by txtNewsId among the
	 * newsDb rows, falling back to a fresh NewsXmlData when none matches. For an id above 0 it
	 * cancels the notification, records the offer id, and marks the item read. It then opens
	 * FetchOffersTask when the offer id is above 0, NewsDialog when the event id is 0, or
	 * EventViewActivity2 otherwise.
	 */
	final AdapterView.OnItemClickListener mNewsClickedHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			HashMap<String, String> data;
			data = (HashMap<String, String>) parent.getItemAtPosition(position);

			Return ret = newsDb.getAll(); // Return of news
			NewsXmlData newsXmlData = new NewsXmlData();

			if (ret != null && ret.getStatus()) {

				List<NewsXmlData> listnews = (List<NewsXmlData>) ret.getData();
				boolean isExisting = false;
				for (NewsXmlData x : listnews) {

					String message3 = "newsXmlData.getNewsId() here =  "
							+ x.getNewsId();
					String message4 = "newsXmlData.getNewsTitle() here =  "
							+ x.getNewsTitle();
					String message5 = "datatxtNewsId =  "
							+ data.get("txtNewsId");

					if (Integer.parseInt(data.get("txtNewsId")) == x
							.getNewsId()) {
						String message6 = "we have a match and we are using this newsxmldata = "
								+ data.get("txtTitle");

						newsXmlData = x;
						isExisting = true;
						break;
					}

				}

				if (!isExisting) {
					newsXmlData = new NewsXmlData();
				}

			} else {
				newsXmlData = new NewsXmlData();
			}

			try {
				if (newsXmlData.getNewsId() > 0) {

					String message3 = "this is the NEEEEWWSSS id = "
							+ newsXmlData.getNewsId();

					// dismiss the notification of this news
					try {
						// The news id doubles as the notification id, so opening an item dismisses
						// its notification.
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(newsXmlData.getNewsId());
					} catch (Exception x) {
						String mymsg3 = "error dismissing/cancelling a notificatin here = "
								+ x.getMessage();
					}


					String newsIdMao = newsXmlData.getNewsId() + " mao ni ang id";
					String message4 = "testing if this has an offer_id = "
							+ newsXmlData.getNewsOfferId();
					id_offer_click = newsXmlData.getNewsOfferId();

					String message5 = "testing if this has an news image = "
							+ newsXmlData.getNewsImageFile();

					// mark NEWS as READ
					Return ret2 = newsDb.getReadStatus(newsXmlData.getNewsId());
					String message6 = " "+ret2.getStatus() + "mao ni value sa ret.getstatus()";
					String message7 = " "+ret2.getData() + "mao ni value saret.getData()";
					String status = (String) ret2.getData();

					// Only an unread row (status "0") is updated. It is then dropped from the
					// unopened list, and isPullNews is set so the next onResume reloads the list
					// with the new read state.
					if (status != null && status.equals("0")) { // do not update
																// if already
																// read
						newsDb.setReadStatus(newsXmlData, true);
						List<Integer> unreadNewsId = TwitterApplication
								.getUnopenedNewsId();
						for (Integer unread : unreadNewsId) {
							String message8 = "an unopened news id " + unread;
						}

						if (unreadNewsId.contains(new Integer(
								newsXmlData.getNewsId()))) {
							// Wrapping the id in an Integer makes List.remove remove by value;
							// remove(int) would remove by position.
							unreadNewsId.remove(new Integer(newsXmlData
									.getNewsId()));
							TwitterApplication.setUnopenedNewsId(unreadNewsId);
						}

						unreadNewsId = TwitterApplication.getUnopenedNewsId();
						for (Integer unread : unreadNewsId) {
							String message9 = "an unopened news id " + unread;
						}

						SharedPrefMgr.setBool(WhatsOnActivity.this, "isPullNews", true);
					}

					Return ret02 = newsDb.getReadStatus(newsXmlData.getNewsId());
					String message8xxxx = "updatedxxx"+ret02.getStatus() + "mao ni value sa ret.getstatus()";
					String message7xxx = "updatedxxx"+ret02.getData() + "mao ni value saret.getData()";

				} else {
					String message8 = "logging the ret.getData here = "
							+ ret.getData();
				}

			} catch (Exception ex) {

				String message9 = "news event id is invalid error "
						+ ex.getMessage();
			}

			// Items with an offer go to FetchOffersTask and skip both dialogs. FetchOffersTask
			// reads id_offer_click, which was set just above.
			if (id_offer_click > 0) {
				fetchOffersTask = new FetchOffersTask(WhatsOnActivity.this);
				fetchOffersTask.execute();
			} else {
				int newsEventId = 0;
				try {
					newsEventId = newsXmlData.getNewsEventId();
				} catch (Exception ex) {

				}

				// Plain news opens NewsDialog with the row's strings and the news id. Event news
				// opens EventViewActivity2 with only the event id.
				if (newsEventId == 0) {
					Intent i = new Intent(v.getContext(), NewsDialog.class);
					i.putExtra("txtCalendarName",
							data.get("txtCalendarName"));
					i.putExtra("txtTitle", data.get("txtTitle"));
					i.putExtra("txtContent", data.get("txtContent"));
					i.putExtra("txtUrl", data.get("txtUrl"));
					i.putExtra("txtDay", data.get("txtDay"));
					i.putExtra("txtDate", data.get("txtDate"));
					i.putExtra("txtMonth", data.get("txtMonth"));
					i.putExtra("RssId",
							Integer.parseInt(data.get("txtRssId")));

					String message10 = "logging the news Id here = "
							+ newsXmlData.getNewsId();
					i.putExtra("NewsId", newsXmlData.getNewsId());
					i.putExtra("txtImageFileUrl",
							data.get("txtImageFileUrl"));
					startActivityForResult(i, 0);
				} else {
					Intent i = new Intent(v.getContext(),
							EventViewActivity2.class);
					i.putExtra("eventId", newsEventId);
					startActivityForResult(i, 0);
				}

				overridePendingTransition(R.anim.pull_in_left, 0);
			}
		}
	};

	/**
	 * The task started by the last offer tap. FetchOffersTask sets this back to null in its
	 * onPostExecute.
	 */
	FetchOffersTask fetchOffersTask;

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Shows the search list (viewPart2) over the main list. INVISIBLE keeps each part's layout
	 * space, so switching back and forth does not shift the layout. setViews reverses this.
	 */
	final void searchViews() {
		findViewById(R.id.viewPart1).setVisibility(View.INVISIBLE);
		findViewById(R.id.viewPart2).setVisibility(View.VISIBLE);
	}

	final void setViews() {
		findViewById(R.id.viewPart1).setVisibility(View.VISIBLE);
		findViewById(R.id.viewPart2).setVisibility(View.INVISIBLE);
	}
}
