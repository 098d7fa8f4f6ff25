/*
 * Keeps the app's local SQLite cache of calendars, events, news, offers with their categories and
 * locations, map pins, contacts, ads, online offers, hashtag responses and a key/value URL map.
 * One helper instance is shared through getInstance. On a fresh install onCreate runs each CREATE
 * statement. When the stored version differs from DATABASE_VERSION, onUpgrade copies the starred
 * offers, their locations and all news into memory, drops every table named in tables, rebuilds
 * the schema through onCreate and inserts the saved rows back with their original ids.
 */
package com.belrorio.login.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrorio.login.TwitterApplication;
import com.belrorio.login.utils.News;
import com.belrorio.login.utils.Offer;
import com.belrorio.login.utils.OfferLocation;
import com.belrorio.login.utils.SharedPrefMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the database is opened lazily on the first getReadableDatabase or
 * getWritableDatabase call, and onCreate or onUpgrade runs inside that open.
 */
public class PokitpalDBHelper extends SQLiteOpenHelper {

	// Database Info
	private static final String DATABASE_NAME = "pokitpal.db";
	/**
	 * Raising this number makes every existing install run onUpgrade on its next open, which wipes
	 * all cached data except starred offers, their locations and news.
	 */
	private static final int DATABASE_VERSION = 46; 
	
	/**
	 * The one helper shared by all callers, created on the first getInstance call and kept for the
	 * life of the process.
	 */
	private static PokitpalDBHelper mInstance = null;
	 
	/**
	 * Only the first call's context is used; later calls return the existing helper whatever
	 * context they pass.
	 */
	public static PokitpalDBHelper getInstance(Context ctx) {
		if (mInstance == null) {
			// Holding the application context rather than the caller's context keeps a long-lived
			// singleton from pinning an Activity in memory.
			mInstance = new PokitpalDBHelper(ctx.getApplicationContext());
		}
        return mInstance;
    }
	
	// Context Variable
	private Context mCtx;
	
	// Constructor & Helper Method
	private PokitpalDBHelper(Context context) {
		// A null cursor factory makes queries return the default cursor type; the name and version
		// decide whether onCreate or onUpgrade fires.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mCtx = context;
	}
	
	// calendar table
	private static final String CREATE_TABLE_CALENDAR =
		    "CREATE TABLE pokitpal_calendar( _id INTEGER PRIMARY KEY,calendarName TEXT,calendarSummary TEXT,calendarDescription TEXT,calendarAuthor TEXT,calendarLastUpdated REAL,calendarLocation TEXT,calendarDefault INTEGER,calendarPrivate INTEGER, isUpdated INTEGER)";
	
	// events table
	private static final String CREATE_TABLE_EVENTS =
		    "CREATE TABLE pokitpal_events( _id INTEGER PRIMARY KEY,eventLocation TEXT,eventStartDateTime REAL,eventEndDateTime REAL,eventRecurringEndDate TEXT,eventDescription TEXT,eventRecurringType TEXT,eventRecurringFrequency TEXT,eventName TEXT,eventHasReminder INTEGER,eventContent TEXT,eventLatitude REAL,eventLongitude REAL,eventCalendarId INTEGER,eventColorR INTEGER,eventColorG INTEGER,eventColorB INTEGER,eventReminderDateTime REAL, isUpdated INTEGER)";
	
	// news table
	private static final String CREATE_TABLE_NEWS = 
			"CREATE TABLE pokitpal_news( _id INTEGER PRIMARY KEY,newsContent TEXT,newsCreated REAL,newsModified REAL,newsExpiry TEXT,newsTitle TEXT,newsSubtitle TEXT,newsName TEXT,newsUserRole TEXT,newsEventId INTEGER,newsCalendarId INTEGER,newsUserId INTEGER,newsRssFeedId INTEGER,newsPromptSetting INTEGER,newsUrl TEXT, newsImageFile TEXT, newsOfferId INTEGER, isRead INTEGER, isUpdated INTEGER)";
	

	/**
	 * is_selected defaults to 1, so a category row inserted without that column counts as
	 * selected.
	 */
	private static final String CREATE_TABLE_OFFERS_CATEGORY =
		    "CREATE TABLE pokitpal_offers_category( _id INTEGER PRIMARY KEY,offerCategoryOrder INTEGER,offerCategoryName TEXT,is_selected INTEGER DEFAULT 1, isUpdated INTEGER)";
	
	/**
	 * The offers table and the two custom offer tables below share exactly the same columns, so a
	 * row built for one fits the others.
	 */
	private static final String CREATE_TABLE_OFFERS = 
			"CREATE TABLE pokitpal_offers( _id INTEGER PRIMARY KEY,offerIsPokitpal TEXT,offerCatId TEXT,terms TEXT,campus INTEGER,offerCatName TEXT,logoUrl TEXT,claimUrl TEXT,covershotUrl TEXT,company TEXT,name TEXT,content TEXT,barcodeUrl TEXT,barcodeData TEXT,created TEXT,claimOnce TEXT,ratingAvg INTEGER,hashTag TEXT,featurePriority INTEGER,animationUrl TEXT,isUpdated INTEGER,isStarred INTEGER,isRead INTEGER,isClaimed INTEGER,rating INTEGER)";
	
	
	private static final String CREATE_TABLE_CUSTOM_OFFERS = 
			"CREATE TABLE pokitpal_custom_offers( _id INTEGER PRIMARY KEY,offerIsPokitpal TEXT,offerCatId TEXT,terms TEXT,campus INTEGER,offerCatName TEXT,logoUrl TEXT,claimUrl TEXT,covershotUrl TEXT,company TEXT,name TEXT,content TEXT,barcodeUrl TEXT,barcodeData TEXT,created TEXT,claimOnce TEXT,ratingAvg INTEGER,hashTag TEXT,featurePriority INTEGER,animationUrl TEXT,isUpdated INTEGER,isStarred INTEGER,isRead INTEGER,isClaimed INTEGER,rating INTEGER)";
	
	private static final String CREATE_TABLE_CUSTOM_OFFERS2 = 
			"CREATE TABLE pokitpal_custom_offers2( _id INTEGER PRIMARY KEY,offerIsPokitpal TEXT,offerCatId TEXT,terms TEXT,campus INTEGER,offerCatName TEXT,logoUrl TEXT,claimUrl TEXT,covershotUrl TEXT,company TEXT,name TEXT,content TEXT,barcodeUrl TEXT,barcodeData TEXT,created TEXT,claimOnce TEXT,ratingAvg INTEGER,hashTag TEXT,featurePriority INTEGER,animationUrl TEXT,isUpdated INTEGER,isStarred INTEGER,isRead INTEGER,isClaimed INTEGER,rating INTEGER)";

	
	/**
	 * offers_id holds the _id of the owning row in pokitpal_offers; onUpgrade relies on this link
	 * to find the locations of starred offers.
	 */
	private static final String CREATE_TABLE_OFFERS_LOCATION = 
			"CREATE TABLE pokitpal_offers_location( _id INTEGER PRIMARY KEY ,offers_id INTEGER,address TEXT,longitude REAL,latitude REAL,offerLocationID INTEGER,isUpdated INTEGER)";
	
	private static final String CREATE_TABLE_CUSTOM_LOCATION = 
			"CREATE TABLE pokitpal_custom_location( _id INTEGER PRIMARY KEY ,offers_id INTEGER,address TEXT,longitude REAL,latitude REAL,offerLocationID INTEGER,isUpdated INTEGER)";
	
	private static final String CREATE_TABLE_CUSTOM_LOCATION2 = 
			"CREATE TABLE pokitpal_custom_location2( _id INTEGER PRIMARY KEY ,offers_id INTEGER,address TEXT,longitude REAL,latitude REAL,offerLocationID INTEGER,isUpdated INTEGER)";
	

	// map pins table
	private static final String CREATE_TABLE_MAP_PINS =
		    "CREATE TABLE pokitpal_map_pins( _id INTEGER PRIMARY KEY,latitude REAL,longitude REAL,pinname TEXT,pincat TEXT,pinsecname TEXT,pindesc TEXT,isupdated INTEGER,isselected INTEGER)";

	// contact information table
	private static final String CREATE_TABLE_CONTACTS =
		    "CREATE TABLE pokitpal_contacts( _id INTEGER PRIMARY KEY,area TEXT,contact_name TEXT,phone TEXT,email TEXT,isupdated INTEGER)";
	
	// Ad banner images
	private static final String CREATE_TABLE_ADS =
		    "CREATE TABLE pokitpal_ads( _id INTEGER PRIMARY KEY,name TEXT,url TEXT,image TEXT,media_file TEXT,plain_url TEXT,goto_site_url TEXT)";

	// online offers table
	  private static final String CREATE_TABLE_ONLINE_OFFERS =
			    "CREATE TABLE pokitpal_online_offers( _id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,category TEXT,bannerURL TEXT,promoCode TEXT,offerURL TEXT,trackingURL TEXT,description TEXT,advertiser TEXT,terms TEXT,isUpdated INTEGER,onlineOffersID INTEGER)";
	  

	  
	  /**
	   * AUTOINCREMENT here and in the URL map table means SQLite assigns ids that are not reused
	   * after deletes.
	   */
	  private static final String CREATE_TABLE_INSTAGRAM_HASH = 
			    "CREATE TABLE pokitpal_instagram_hashtags( _id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,response TEXT,lastupdated REAL)";
	  
	  private static final String CREATE_TABLE_URL_MAP = 
			    "CREATE TABLE pokitpal_url_map( _id INTEGER PRIMARY KEY AUTOINCREMENT,category TEXT,key TEXT,value TEXT)";
	
	// Creating tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No foreign keys are declared, so the order of these statements does not matter; each
		// must succeed, or the open fails.
		db.execSQL(CREATE_TABLE_CALENDAR);
		db.execSQL(CREATE_TABLE_EVENTS);
		db.execSQL(CREATE_TABLE_NEWS);
		
		db.execSQL(CREATE_TABLE_OFFERS_CATEGORY);
		db.execSQL(CREATE_TABLE_OFFERS);
		db.execSQL(CREATE_TABLE_CUSTOM_OFFERS);
		db.execSQL(CREATE_TABLE_CUSTOM_OFFERS2);

		db.execSQL(CREATE_TABLE_OFFERS_LOCATION);
		db.execSQL(CREATE_TABLE_CUSTOM_LOCATION);
		db.execSQL(CREATE_TABLE_CUSTOM_LOCATION2);

		db.execSQL(CREATE_TABLE_MAP_PINS);
		db.execSQL(CREATE_TABLE_CONTACTS);

		db.execSQL(CREATE_TABLE_ADS);

		db.execSQL(CREATE_TABLE_ONLINE_OFFERS);

		db.execSQL(CREATE_TABLE_INSTAGRAM_HASH);
		db.execSQL(CREATE_TABLE_URL_MAP);
		

	}
	
	private static final String[] CREATE_ALL_TABLES = {
		CREATE_TABLE_CALENDAR,
		CREATE_TABLE_EVENTS,
		CREATE_TABLE_NEWS,

		CREATE_TABLE_OFFERS_CATEGORY,
		CREATE_TABLE_OFFERS,
		CREATE_TABLE_CUSTOM_OFFERS,
		CREATE_TABLE_CUSTOM_OFFERS2,

		CREATE_TABLE_OFFERS_LOCATION,
		CREATE_TABLE_CUSTOM_LOCATION,
		CREATE_TABLE_CUSTOM_LOCATION2,

		CREATE_TABLE_MAP_PINS,
		CREATE_TABLE_CONTACTS,
		CREATE_TABLE_ADS,

		CREATE_TABLE_ONLINE_OFFERS,
		
		CREATE_TABLE_INSTAGRAM_HASH,
		CREATE_TABLE_URL_MAP
		

	};
	
	/**
	 * Must name every table onCreate creates, because onUpgrade drops only these names before
	 * calling onCreate; a table left off this list would survive the drop, and its CREATE TABLE
	 * would then fail because it already exists.
	 */
	private static String[] tables = {
	    "pokitpal_calendar",
	    "pokitpal_events",
	    "pokitpal_news",

	    "pokitpal_offers_category",
	    "pokitpal_offers",
	    "pokitpal_custom_offers",
	    "pokitpal_custom_offers2",

	    "pokitpal_offers_location",
	    "pokitpal_custom_location",
	    "pokitpal_custom_location2",

	    "pokitpal_map_pins",
	    "pokitpal_contacts",
	    "pokitpal_ads",

	    "pokitpal_online_offers",
	    
	    "pokitpal_instagram_hashtags",
	    "pokitpal_url_map"
	};
	
	// Upgrading tables: starred offers, their locations and the news are kept, everything else is recreated
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Flag the upgrade for the rest of the app
		SharedPrefMgr.setBool(TwitterApplication.getContext(), "isAnUpgrade", true);
		
		// One cursor variable is reused for the three reads below, each closed in its own finally
		// before the next query reassigns it.
		Cursor csr = null;
		
		// Starred offers to be retained
		List<Offer> starredOffers = new ArrayList<Offer>();
		
		// Values are read by position, so the column order here must match the getter indexes 0 to
		// 17 below. Columns not selected, such as offerIsPokitpal, covershotUrl, ratingAvg,
		// hashTag or rating, come back NULL in the reinserted rows.
		String sql = "SELECT _id,offerCatId,terms,campus,offerCatName,logoUrl,claimUrl,company,name,content,barcodeUrl,barcodeData,created,claimOnce,isUpdated,isStarred,isRead,isClaimed"
				+" FROM pokitpal_offers WHERE isStarred=1";
		
		
		// Grows into an OR chain of offer ids. For starred ids 5 and 9 it becomes "offers_id=5 OR
		// offers_id=9". If it stays empty, no offers were starred and the location query is
		// skipped.
		String offersidWhereClause = ""; //The where clause for offerslocation
	    try { 
	        csr = db.rawQuery(sql, null);
	 
	        // moveToFirst returns false on an empty result, so the loop body never runs when
	        // nothing is starred.
	        if (csr.moveToFirst()) { 
	            do { 
	            	Offer singleOffer = new Offer();
	            	singleOffer.setId(csr.getInt(0));
					singleOffer.setOfferCatId(csr.getString(1));
					singleOffer.setTerms(csr.getString(2));
					singleOffer.setCampus(csr.getInt(3));
					singleOffer.setOfferCatName(csr.getString(4));
					singleOffer.setLogoUrl(csr.getString(5));
					singleOffer.setClaimUrl(csr.getString(6));
					singleOffer.setCompany(csr.getString(7));
					singleOffer.setName(csr.getString(8));
					singleOffer.setContent(csr.getString(9));
					singleOffer.setBarcodeUrl(csr.getString(10));
					singleOffer.setBarcodeData(csr.getString(11));
					singleOffer.setCreated(csr.getString(12));
					singleOffer.setClaimOnce(csr.getString(13));
					singleOffer.setIsUpdated(csr.getInt(14));
					singleOffer.setIsStarred(csr.getInt(15));
					singleOffer.setIsRead(csr.getInt(16));
					singleOffer.setIsClaimed(csr.getInt(17));
	            	
	            	starredOffers.add(singleOffer);
	            	
	            	//record the offerId
	            	if (offersidWhereClause.length() == 0) {
	            		//First time
	            		offersidWhereClause = "offers_id=" + csr.getInt(0);
	                }
	            	else {
	                        // Subsequent text (=concatenation of conditions)
	                        offersidWhereClause = String.format("%s OR %s", offersidWhereClause, "offers_id=" + csr.getInt(0));
	                 }
	            } while(csr.moveToNext()); 
	        } 
	    }
	    catch (Exception e) {
	    	// extracting the starred offers failed, continue without them
	    }
	    finally {
	    	// The null check covers rawQuery throwing before it assigns the cursor.
	    	if (csr != null) {
	            csr.close();
	        }
	    }
		
		// Locations of the starred offers to be retained
		List<OfferLocation> retainedOfferLocation = new ArrayList<OfferLocation>();
		
		// Without this guard, an empty clause would leave a bare "WHERE" and the query would fail.
		if (offersidWhereClause.length()>0){
			// The clause is built only from integers read out of the _id column, so only digits
			// and OR terms are joined into the SQL.
			String sqlOfferLocation = "SELECT _id,offers_id,address,longitude,latitude,offerLocationID,isUpdated"
					+" FROM pokitpal_offers_location WHERE "+offersidWhereClause;
			
			try { 
		        csr = db.rawQuery(sqlOfferLocation, null);
		 
		        if (csr.moveToFirst()) { 
		            do { 
		            	OfferLocation retainOfferLocation = new OfferLocation();
		            	retainOfferLocation.setId(csr.getInt(0));
		            	retainOfferLocation.setOffers_id(csr.getInt(1));
		            	retainOfferLocation.setAddress(csr.getString(2));
						// Longitude and latitude are stored as REAL, so they are read as doubles
						// to keep their precision.
						retainOfferLocation.setLongitude(csr.getDouble(3));
						retainOfferLocation.setLatitude(csr.getDouble(4));
						retainOfferLocation.setOfferLocationID(csr.getInt(5));
						retainOfferLocation.setIsUpdated(csr.getInt(6));
	            	
		            	retainedOfferLocation.add(retainOfferLocation);
		            } while(csr.moveToNext()); 
		        } 
		    }
		    catch (Exception e) {
		    	// extracting the offer locations failed, continue without them
		    }
		    finally {
		    	if (csr != null) {
		            csr.close();
		        }
		    }
		}
		
		// News to be retained
		List<News> retainedNews = new ArrayList<News>();
		
		String tableCols = "_id,newsContent,newsCreated,newsModified,newsExpiry,newsTitle,newsSubtitle,newsName,newsUserRole,newsEventId,newsCalendarId,newsUserId,newsRssFeedId,newsPromptSetting,newsUrl,newsImageFile,newsOfferId,isRead,isUpdated";
		
		// Has no WHERE clause, so every news row is kept, whatever its read or expiry state.
		String retainNewsSQL = "SELECT "+tableCols+" FROM pokitpal_news ";
		
		try { 
	        csr = db.rawQuery(retainNewsSQL, null);
	 
	        if (csr.moveToFirst()) { 
	            do { 
	            	News knews = new News();
	            	knews.setId(csr.getInt(0));
	            	knews.setNewsContent(csr.getString(1));
	            	// newsCreated and newsModified are REAL columns read as strings; the REAL
	            	// affinity of the rebuilt columns turns that numeric text back into numbers on
	            	// insert.
	            	knews.setNewsCreated(csr.getString(2));
	            	knews.setNewsModified(csr.getString(3));
	            	knews.setNewsExpiry(csr.getString(4));
	            	knews.setNewsTitle(csr.getString(5));
	            	knews.setNewsSubtitle(csr.getString(6));
	            	knews.setNewsName(csr.getString(7));
	            	knews.setNewsUserRole(csr.getString(8));
	            	knews.setNewsEventId(csr.getInt(9));
	            	knews.setNewsCalendarId(csr.getInt(10));
	            	knews.setNewsUserId(csr.getInt(11));
	            	knews.setNewsRssFeedId(csr.getInt(12));
	            	knews.setNewsPromptSetting(csr.getInt(13));
	            	knews.setNewsUrl(csr.getString(14));
	            	knews.setNewsImageFile(csr.getString(15));
	            	knews.setNewsOfferId(csr.getInt(16));
	            	knews.setIsRead(csr.getInt(17));
	            	knews.setIsUpdated(csr.getInt(18));
	            	
	            	retainedNews.add(knews);
	            	
	            } while(csr.moveToNext()); 
	        } 
	    }
	    catch (Exception e) {
	    	// extracting the news failed, continue without them
	    }
	    finally {
	    	if (csr != null) {
	            csr.close();
	        }
	    }
		
		
		//And after we retrieve the offers we will drop the tables as usual
		for (String name : tables) {
		    // IF EXISTS lets the drop succeed even when an older schema never had one of these
		    // tables.
		    db.execSQL("DROP TABLE IF EXISTS " + name);
		}
		// Rebuilds the current schema, so every table exists with its new columns before the saved
		// rows go back in.
		onCreate(db);
		
		//Insert back the retained offer locations
		if (retainedOfferLocation.size()>0) {
			// Locations go back before their offers; this works because no foreign key links the
			// two tables.
			for (OfferLocation oft : retainedOfferLocation) {
				ContentValues values = new ContentValues(); 
				// The original _id and offers_id are reused, so each location still points at the
				// reinserted offer with the same _id.
				values.put("_id",oft.getId());
				values.put("offers_id",oft.getOffers_id());
	        	values.put("address",oft.getAddress());
				values.put("longitude",oft.getLongitude());
				values.put("latitude",oft.getLatitude());
				values.put("offerLocationID",oft.getOfferLocationID());
				values.put("isUpdated",oft.getIsUpdated());
				
				// SQLiteDatabase.insert returns -1 when a row cannot be written instead of
				// throwing; that result is not checked, so such a row is silently lost.
				db.insert("pokitpal_offers_location", null, values);
			}
		}
	    
	    //Insert back the retained starred offers
	    if (starredOffers.size()>0) {
			for (Offer oft : starredOffers) {
				ContentValues values = new ContentValues(); 
				// Reusing the saved _id keeps the offer matching the offers_id values of the
				// locations restored above.
				values.put("_id",oft.getId());
				values.put("offerCatId", oft.getOfferCatId());
				values.put("terms", oft.getTerms());
				values.put("campus", oft.getCampus());
				values.put("offerCatName",oft.getOfferCatName());
				values.put("logoUrl",oft.getLogoUrl());
				values.put("claimUrl",oft.getClaimUrl());
				values.put("company", oft.getCompany());
				values.put("name",oft.getName());
				values.put("content", oft.getContent());
				values.put("barcodeUrl", oft.getBarcodeUrl());
				values.put("barcodeData",oft.getBarcodeData());
				values.put("created",oft.getCreated());
				values.put("claimOnce",oft.getClaimOnce());
				values.put("isUpdated", oft.getIsUpdated());
				values.put("isStarred", oft.getIsStarred());
				values.put("isRead", oft.getIsRead());
				values.put("isClaimed", oft.getIsClaimed());
				
				db.insert("pokitpal_offers", null, values);
			}
		}
	    
	    //then we add the news as well
	    if (retainedNews.size()>0) {
			for (News knews : retainedNews) {
				ContentValues values = new ContentValues(); 
				// News keep their original ids, so anything referring to a news _id still finds
				// the same item after the upgrade.
				values.put("_id",knews.getId());
				values.put("newsContent",knews.getNewsContent());
				values.put("newsCreated",knews.getNewsCreated());
				values.put("newsModified",knews.getNewsModified());
				values.put("newsExpiry",knews.getNewsExpiry());
				values.put("newsTitle",knews.getNewsTitle());
				values.put("newsSubtitle", knews.getNewsSubtitle());
				values.put("newsName", knews.getNewsName());
				values.put("newsUserRole", knews.getNewsUserRole());
				values.put("newsEventId", knews.getNewsEventId());
				values.put("newsCalendarId", knews.getNewsCalendarId());
				values.put("newsUserId", knews.getNewsUserId());
				values.put("newsRssFeedId", knews.getNewsRssFeedId());
				values.put("newsPromptSetting", knews.getNewsPromptSetting());
				
				values.put("newsUrl",knews.getNewsUrl());
				values.put("newsImageFile", knews.getNewsImageFile());
				values.put("newsOfferId",knews.getNewsOfferId());
				values.put("isRead",knews.getIsRead());
				values.put("isUpdated",knews.getIsUpdated());
				
				
				// Inserts run one row at a time inside the upgrade's open of the database, after
				// all three in-memory lists were filled before the drop.
				db.insert("pokitpal_news", null, values);
			}
		}
	}
}
