package com.belrorio.login.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.belrorio.login.TwitterApplication;
import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.database.datasource.OffersCategoryDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.xml.CalendarXmlData;
import com.belrorio.login.xml.EventXmlData;
import com.belrorio.login.xml.OfferCategoryXmlData;

import java.util.Calendar;
import java.util.List;

/**
 * Runs a chain: offer categories, then calendars, then events. Each task starts the next one from
 * its onPostExecute.
 */
public class DownloadEventsService extends IntentService{

    private final String TAG = "DownloadEventService";

    /**
     * Read once when the service object is created. LoadEvents sends this sessionID, while the
     * other tasks read it afresh.
     */
    final Context context = TwitterApplication.getContext();
    final String sessionID = SharedPrefMgr.getString(context, "sessionID");
    String calendarIds;


    public DownloadEventsService() {
        super("DownloadEventsService");
    }


    @Override
    protected void onHandleIntent(Intent arg0) {

        // This flag goes back to false at the end of LoadEvents, or where the chain stops earlier.
        SharedPrefMgr.setBool(context, "isDownloadEventsServiceRunning", true);
        new GetOfferCategoryTask().execute();
    }

    //calendar
    private class LoadCalendars extends AsyncTask<Object, Void, Return> {

        private static final String TAG = "DownloadEventService.LoadCalendars";

        private CalendarDb calDb = new CalendarDb(DownloadEventsService.this);		//class that contains table

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Return doInBackground(Object... params) {
            Return calendarsReturn = null;

            // Calendars are downloaded only when the local table is empty. Otherwise null is
            // returned and the stored ids are used.
            if(calDb.isEmpty()) {
                calendarsReturn = PokitPalApi.doListCalendars(getApplicationContext(), SharedPrefMgr.getString(DownloadEventsService.this, "sessionID"));
            }

            return(calendarsReturn);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Return result) {
            List<CalendarXmlData> rtnData = null;



            // The table is checked again here, so with a non-empty table the null result is never
            // read.
            if(calDb.isEmpty()) {
                if(result != null && result.getStatus()) {
                    rtnData = (List<CalendarXmlData>)result.getData();
                    for(CalendarXmlData data : rtnData) {

                        calDb.create(data);
                    }

                }
                else {
                    String msg = "calendarsReturn = " + result;
                }
            }

            //sets calendarIds variable to all the corresponding calendar ids in the db

            calendarIds = calDb.getAllCalendarIds();

            // LoadEvents reads the calendarIds field, so it is started only after the field is set
            // and only when at least one id is stored.
            if(!"".equals(calendarIds)) {
                SharedPrefMgr.setString(DownloadEventsService.this, "calendarIds", calendarIds);
                new LoadEvents().execute();

            } else {
                SharedPrefMgr.setBool(context, "isDownloadEventsServiceRunning", false);
            }
        }
    }
    //downloading the Offer categories, the result of the offer categories is in this text form
    // "<Return><status>true</status><data><OfferCategory><Name>home</Name><Id>325018972</Id></OfferCategory><OfferCategory><Name>clothing</Name><Id>325018973</Id></OfferCategory>

    //finished getting categories, execute load calendars
    private class GetOfferCategoryTask extends AsyncTask<Void, Void, Void> {
        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... params) {
            boolean doCreate = false;
            OffersCategoryDb ctgDb = new OffersCategoryDb(context);
            Return calRtn = new Return();


            // If the table already has rows or the request throws, doCreate stays false and
            // nothing is inserted.
            try {



                //if database is empty
                if (ctgDb.isEmpty()) {

                    String msg = "Retrieveing Offers category data from " + Config.getUrlApi(context);

                    calRtn = PokitPalApi.getOfferCategories(getApplicationContext(), SharedPrefMgr.getString(context, "sessionID"));
                    doCreate = true;

                }

            }

            catch (Exception e) {
                // a failed download leaves the categories empty
            }
            // getData() is cast to a list of offer categories only when the status is true.
            if (calRtn.getStatus()) {
                List<OfferCategoryXmlData> rtnData = (List<OfferCategoryXmlData>) calRtn.getData();

                for(OfferCategoryXmlData data : rtnData) {
                    //insert data in the offers category table in database
                    if (doCreate) {ctgDb.create(data);}
                }

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            boolean isPokitPalOffers = Config.isPokitPalOffers(context);
            String urlApi = Config.getUrlApi(context);
            // Calendars and events load only when offers mode is off and the API URL contains
            // neither "vocation" nor "base"; otherwise the chain ends here.
            if( !isPokitPalOffers && !urlApi.contains("vocation") && !urlApi.contains("base")) {
                new LoadCalendars().execute();
            } else {
                SharedPrefMgr.setBool(context, "isDownloadEventsServiceRunning", false);
            }

        }
    }

    //enter dates and search the events calendars within the specified dates
    private class LoadEvents extends AsyncTask<String, Void, Return> {

        private static final String TAG = "DownloadEventsService.LoadEvents";

        private EventsDb eventsDb = new EventsDb(DownloadEventsService.this);
        /**
         * Set when the task object is created, just before execute(), so mins_passed covers this
         * task only, in whole minutes rounded down.
         */
        private long timeonStart = System.currentTimeMillis();  //time the task was created
        private long mins_passed=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Return doInBackground(String... sArr) {
            Return rtnDataReturn;
            EventsDb eventsDb = new EventsDb(context);
            // Every stored event is removed after a successful download, so afterwards the table
            // holds only the newly fetched window.


            {
                String startDate;
                String endDate;

                Calendar calendarStart = Calendar.getInstance();
                Calendar calendarEnd = Calendar.getInstance();


                if (true) {           //stored events are replaced, so always fetch the full window
                    calendarStart.add(Calendar.MONTH, -6);   //get 6 months back
                    calendarEnd.add(Calendar.MONTH, 6);
                    this.getClass().getName();
                }else{
                    calendarStart.add(Calendar.MONTH, 0);
                    calendarEnd.add(Calendar.MONTH, 3);
                    this.getClass().getName();

                }
                // Calendar.MONTH is zero-based, hence the +1. The window starts at 00:00:00 of its
                // first day and ends at 23:59:59 of its last.
                startDate = String.format("%02d-%02d-%02d %02d:%02d:%02d", calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH) + 1, calendarStart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                endDate = String.format("%02d-%02d-%02d %02d:%02d:%02d", calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH) + 1, calendarEnd.get(Calendar.DAY_OF_MONTH), 23, 59, 59);




                //set the next day to where there are events
                String startDateWithNoEvents = String.format("%02d-%02d-%02d", calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH) + 1,
                        calendarEnd.get(Calendar.DAY_OF_MONTH)+1);

                SharedPrefMgr.setString(context, "startDateWithNoEvents", startDateWithNoEvents);



                String date = "startdatewithnoevents here is = " + SharedPrefMgr.getString(context, "startDateWithNoEvents");


                //downloads the events of the calendars between the dates
                rtnDataReturn = PokitPalApi.getEventsByDates(context, sessionID, calendarIds, startDate, endDate);
            }

            return rtnDataReturn;   //returns return events array

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Return result) {



            List<EventXmlData> rtnData = null;

            // Rows go into the eventsDb field opened on the service, which first clears the old
            // rows.
            if(result != null && result.getStatus()) {       //return if getEventsbydates is true
                eventsDb.delete(null, null);        //delete all events
                rtnData = (List<EventXmlData>)result.getData();
                for(EventXmlData data : rtnData) {
                    String creating = "hey i see you event and am creating you = " +data.getEventName();
                    String starting = "hey and you are starting on  = " +data.getEventStartDateTime();
                    String ending = "hey and you are ending on  = " +data.getEventEndDateTime();
                    eventsDb.create(data);
                    //put the event into the database, this will complete the download events

                }

            }

            mins_passed = (System.currentTimeMillis()-timeonStart)/(60*1000);


            String time = "duration in minutes for service to complete = " +mins_passed;



            // Both flags are set whether or not any events were downloaded.
            SharedPrefMgr.setBool(context, "isDownloadEventsServiceRunning", false);
            SharedPrefMgr.setBool(context, "hasRunDownloadEvents", true);
        }

    }

}
