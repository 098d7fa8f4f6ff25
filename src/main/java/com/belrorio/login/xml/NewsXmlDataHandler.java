/*
 * Turns a news XML response into a list of NewsXmlData records, one per news element, plus one
 * record per SOAP-style fault. A SAX parser drives it in this order: startDocument resets the
 * result list, startElement opens holders and sets flags, characters collects the element text,
 * and endElement converts that text and stores it on the current holder. Everything between a news
 * (or faultcode) start and the next one goes into the shared _tempData record. Offer, locations,
 * location-id and Location elements build a nested GetOffersXmlData tree, which is attached to the
 * news record when the offer closes. Results are read with getData and getOfferData once parsing
 * has finished.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps all parse state in instance fields, and only startDocument resets any of it, and then only
 * the result list.
 */
public class NewsXmlDataHandler extends DefaultHandler {

    // Log cat tag
    private static final String TAG = "NewsXmlDataHandler";

    // Data to return
    private List<NewsXmlData> _data;

    // Temp holder for current news data while parsing
    private NewsXmlData _tempData;

    // Getters
    public GetOffersXmlData getOfferData() {
        // Returns the offer built by the most recent offer element in any parse run by this
        // handler. It is not cleared per news record, so with several news items it is the last
        // one. It is null until an offer element has been seen.
        return _offerData;
    }

    /**
     * Null before the first parse. Each parse replaces the list, so after a second parse only that
     * document's records are returned.
     */
    public List<NewsXmlData> getData() {
        return this._data;
    }

    // Booleans to track parsing state
    private boolean _inFaultCode = false;
    private boolean _inFaultString = false;
    private boolean _inContent = false;
    private boolean _inCreated = false;
    private boolean _inModified = false;
    private boolean _inExpiry = false;
    private boolean _inTitle = false;
    private boolean _inSubtitle = false;
    private boolean _inName = false;
    private boolean _inNewsUserRole = false;
    private boolean _inId = false;
    private boolean _inEventId = false;
    private boolean _inCalendarId = false;
    private boolean _inNewsUserId = false;
    private boolean _inRssFeedId = false;
    private boolean _inPromptSetting = false;
    private boolean _inUrl = false;
    private boolean _inImageFile = false;
    private boolean _inOfferId = false;

    /**
     * Only this flag and _inNewsOfferLocations are read in endElement, where they decide whether
     * id, name, content and created go to the news record, the offer or a location.
     */
    private boolean _inOffer = false;

    private boolean _inNewsOfferId = false;
    private boolean _inNewsOfferCatId = false;
    private boolean _inNewsOfferTerms = false;
    private boolean _inNewsOfferCampus = false;
    private boolean _inNewsOfferCatName = false;
    private boolean _inNewsOfferLogoUrl = false;
    private boolean _inNewsOfferClaimUrl = false;
    private boolean _inCoverShot = false;
    private boolean _inNewsOfferCompany = false;
    private boolean _inNewsOfferName = false;
    private boolean _inNewsOfferContent = false;
    private boolean _inNewsOfferBarcodeUrl = false;
    private boolean _inNewsOfferBarcodeData = false;
    private boolean _inNewsOfferAllLocations = false;
    private boolean _inNewsOfferCreated = false;
    private boolean _inNewsOfferClaimOnce = false;
    private boolean _inRatingAverage = false;
    private boolean _inHashTag = false;
    private boolean _inFeaturePriority = false;
    private boolean _inNewsOfferAnimationUrl = false;

    /**
     * Set while inside locations, so that an id there becomes a location id rather than the
     * offer's id.
     */
    private boolean _inNewsOfferLocations = false;
    private boolean _inNewsOfferAddress = false;
    private boolean _inNewsOfferLatitude = false;
    private boolean _inNewsOfferLongitude = false;
    private boolean _inNewsOfferLocId = false;
    private boolean _inNewsOfferLocationId = false;


    // Temp holders for data while parsing
    private String elementData = null;
    /**
     * Undecoded text of the current element, built up across characters calls; elementData is
     * recomputed from it on each chunk.
     */
    private String rawElementData = null;

    private GetOffersXmlData _offerData;
    /**
     * Built between the locations start and end tags, then handed to the current offer.
     */
    private LocationsXmlData _locData;
    private LocationIdXmlData _tempLocationIdXmlData;
    /**
     * Groups from each location-id inside the current locations element, in document order.
     */
    private List<LocationIdXmlData> _locationIdXmlData;
    private LocationXmlData _tempLocationXmlData;
    /**
     * Location entries of the current location-id; a new list is made at each location-id start.
     */
    private List<LocationXmlData> _locationXmlData;

    @Override
    public void startDocument () {
        // Only the result list is reset here; the offer, location and record holders keep whatever
        // the previous parse left in them.
        _data = new ArrayList<NewsXmlData>();
    }

    @Override
    public void endDocument () {
        // Nothing to do
    }

    /**
     * startElement - marks which element is being parsed and creates holders for new records
     */
    @Override
    public void startElement (String namespaceURI, String localName, String qName, Attributes atts) {
        // Text between tags belongs to no element, so it is dropped when the next element opens.
        elementData = null;
        rawElementData = null;

        // A fault starts its own record. faultcode must come before faultstring, because the
        // record is created here and is only added to the list when faultstring closes.
        if(localName.equals("faultcode")){
            _tempData = new NewsXmlData();
            _inFaultCode = true;
        }else if(localName.equals("faultstring")){
            _inFaultString = true;
        }
        else if(localName.equals("news")){
            // Every child element closed after this, up to the next news or faultcode, is written
            // to this record.
            _tempData = new NewsXmlData();
        }else if(localName.equals("id")){
            // Matches id at any depth; endElement then uses _inOffer and _inNewsOfferLocations to
            // decide which record receives the value.
            _inId = true;
        }else if(localName.equals("content")){
            _inContent = true;
        }else if(localName.equals("created")){
            _inCreated = true;
        }else if(localName.equals("modified")){
            _inModified = true;
        }else if(localName.equals("event_id")){
            _inEventId = true;
        }else if(localName.equals("title")){
            _inTitle = true;
        }else if(localName.equals("subtitle")){
            _inSubtitle = true;
        }else if(localName.equals("expiry")){
            _inExpiry = true;
        }else if(localName.equals("calendar_id")){
            _inCalendarId = true;
        }else if(localName.equals("prompt_setting")){
            _inPromptSetting = true;
        }else if(localName.equals("name")){
            _inName = true;
        }else if(localName.equals("news_user_id")){
            _inNewsUserId = true;
        }else if(localName.equals("news_user_role")){
            _inNewsUserRole = true;
        }else if(localName.equals("rss_feed_id")){
            _inRssFeedId = true;
        }else if(localName.equals("url")){
            _inUrl = true;
        }else if(localName.equals("image_file")){
            _inImageFile = true;
        }
        else if(localName.equals("offer_id")){
            _inOfferId = true;
        }
        else if(localName.equals("offer")){
            // _inOffer stays true until the offer closes, and each offer gets a fresh holder.
            _inOffer = true;
            _offerData = new GetOffersXmlData();
        }
        else if((localName.equals("id")) && _inOffer){
            _inNewsOfferId = true;
        }
        else if(localName.equals("offer_category_id")){
            _inNewsOfferCatId = true;
        }
        else if(localName.equals("terms")){
            _inNewsOfferTerms = true;
        }
        else if(localName.equals("campus")){
            _inNewsOfferCampus = true;
        }
        else if(localName.equals("offer_category_name")){
            _inNewsOfferCatName = true;
        }
        else if(localName.equals("logo_url")){
            _inNewsOfferLogoUrl = true;
        }
        else if(localName.equals("claim_url")){
            _inNewsOfferClaimUrl = true;
        }
        else if(localName.equals("cover_shot")){
            _inCoverShot = true;
        }
        else if(localName.equals("company")){
            _inNewsOfferCompany = true;
        }
        else if((localName.equals("name")) && _inOffer){
            _inNewsOfferName = true;
        }
        else if((localName.equals("content")) && _inOffer){
            _inNewsOfferContent = true;
        }
        else if(localName.equals("barcode_image")){
            _inNewsOfferBarcodeUrl = true;
        }
        else if(localName.equals("barcode_data")){
            _inNewsOfferBarcodeData = true;
        }
        else if(localName.equals("all_locations")){
            _inNewsOfferAllLocations = true;
        }
        else if((localName.equals("created")) && _inOffer){
            _inNewsOfferCreated = true;
        }
        else if(localName.equals("claim_once")){
            _inNewsOfferClaimOnce = true;
        }
        else if(localName.equals("rating_average")){
            _inRatingAverage = true;
        }
        else if(localName.equals("hashtag")){
            _inHashTag = true;
        }
        else if(localName.equals("feature_priority")){
            _inFeaturePriority = true;
        }
        else if(localName.equals("animation_url")){
            _inNewsOfferAnimationUrl = true;
        }
        else if(localName.equals("locations")){
            // Each locations element starts an empty group list, so groups from an earlier offer
            // are not carried over.
            _locData = new LocationsXmlData();
            _locationIdXmlData = new ArrayList<LocationIdXmlData>();
            _inNewsOfferLocations = true;
        }
        else if(localName.equals("location-id")){
            // Each location-id gets its own Location list, which is attached when the location-id
            // closes.
            _tempLocationIdXmlData = new LocationIdXmlData();
            _locationXmlData = new ArrayList<LocationXmlData>();
        }
        else if(localName.equals("Location")){
            // The match is case-sensitive: only "Location" with a capital L creates an entry.
            _tempLocationXmlData = new LocationXmlData();
        }
        else if(localName.equals("address")){
            _inNewsOfferAddress = true;
        }
        else if(localName.equals("latitude")){
            _inNewsOfferLatitude = true;
        }
        else if(localName.equals("longitude")){
            _inNewsOfferLongitude = true;
        }
        else if((localName.equals("id")) && _inNewsOfferLocations){
            _inNewsOfferLocId = true;
        }
        else if(localName.equals("offerLocationID")){
            _inNewsOfferLocationId = true;
        }
    }

    /**
     * endelement - retrieves the data from message
     */
    @Override
    public void endElement (String namespaceURI, String localName, String qName) {
        if(localName.equals("faultcode")){
            // Stores the text on the record created when faultcode opened. Empty content leaves
            // elementData null.
            _tempData.setFaultCode(elementData);
            _inFaultCode = false;
        }
        else if(localName.equals("faultstring")){
            _inFaultString = false;
            _tempData.setFaultString(elementData);
            // Only the closing faultstring adds a fault record to the list, so a fault with no
            // faultstring is never returned.
            _data.add(_tempData);
        }
        else if(localName.equals("news")){
            // The record added here stays in _tempData until the next news or faultcode start
            // replaces it.
            _data.add(_tempData);
        }
        else if((localName.equals("id")) && (!_inOffer)){
            String nid = "NewsID =  wa pa ge set pa  am assigning newsid here as = " +elementData;
            // Missing or empty text becomes "0", and surrounding whitespace is trimmed, so "\n
            // 42" gives 42. Length is checked before trimming, so whitespace-only text turns into
            // "" and parseInt throws. In that case the id keeps its previous value, which is 0 for
            // a new record.
            if((elementData != null) && (elementData.length() > 0)){
                elementData = elementData.trim();
            }else{
                elementData = "0";
            }
            String log = "logging value of elementDataTrimmed here = " +elementData;
            try{
            _tempData.setNewsId(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
                String error = this.getClass().getName()+"."+ex.toString();
            }
            _inId = false;
            
        }else if((localName.equals("content")) && (!_inOffer)){
            // Outside an offer, content, created and name go to the news record; inside one they
            // fall through to the offer branches further down.
            _tempData.setNewsContent(elementData);
            _inContent = false;
        }else if((localName.equals("created")) && (!_inOffer)){
            _tempData.setNewsCreated(elementData);
            _inCreated = false;
        }else if(localName.equals("modified")){
            // modified has no offer variant, so it is always written to the news record, even when
            // it appears inside an offer.
            _tempData.setNewsModified(elementData);
            _inModified = false;
        }else if(localName.equals("event_id")){
            // Same empty-to-"0" and trim handling as the news id. A parse failure keeps the
            // previous event id.
            if((elementData != null) && (elementData.length() > 0)){
                elementData = elementData.trim();
            }else{
                elementData = "0";
            }
            String log = "logging value of elementDataTrimmed here = " +elementData;
            try{
            _tempData.setNewsEventId(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
                String error = this.getClass().getName()+"."+ex.toString();
            }
            _inEventId = false;
        }else if(localName.equals("title")){
            _tempData.setNewsTitle(elementData);
            _inTitle = false;
        }else if(localName.equals("subtitle")){
            _tempData.setNewsSubtitle(elementData);
            _inSubtitle = false;
        }else if(localName.equals("expiry")){
            _tempData.setNewsExpiry(elementData);
            _inExpiry = false;
        }else if(localName.equals("calendar_id")){

            try{
            // The text is parsed untrimmed, so " 5" or missing text (null) throws
            // NumberFormatException. That is caught, and the calendar id stays at its previous
            // value, which is 0 for a new record.
            _tempData.setNewsCalendarId(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
                String error = this.getClass().getName()+"."+ex.toString();
            }
            _inCalendarId = false;
        }else if(localName.equals("prompt_setting")){
            try{
            // Trimming here means "\n 2 " parses as 2. Null is passed straight to parseInt, which
            // throws NumberFormatException, and the setting is left unchanged.
            _tempData.setNewsPromptSetting(Integer.parseInt(elementData != null ? elementData.trim() : null));
            }catch(NumberFormatException ex){
                String error = this.getClass().getName()+"."+ex.toString();
            }
            _inPromptSetting = false;
        }else if((localName.equals("name")) && (!_inOffer)){
            _tempData.setNewsName(elementData);
            _inName = false;
        }else if(localName.equals("news_user_id")){
            try{
            // Parsed untrimmed, like calendar_id, so padded or missing text leaves the user id
            // unchanged.
            _tempData.setNewsUserId(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
                String error = this.getClass().getName()+"."+ex.toString();
            }
            _inNewsUserId = false;
        }else if(localName.equals("news_user_role")){
            _tempData.setNewsUserRole(elementData);
            _inNewsUserRole = false;
        }else if(localName.equals("rss_feed_id")){
            // Uses the same empty-to-"0" and trim handling as the news id.
            if((elementData != null) && (elementData.length() > 0)){
                elementData = elementData.trim();
            }else{
                elementData = "0";
            }
            String log = "logging value of elementDataTrimmed here = " +elementData;
            try{
            _tempData.setNewsRssFeedId(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
                String error = this.getClass().getName()+"."+ex.toString();
            }
            _inRssFeedId = false;
        }else if(localName.equals("url")){
            _tempData.setNewsUrl(elementData);
            _inUrl = false;
        }else if(localName.equals("image_file")){
            _tempData.setNewsImageFile(elementData);
            _inImageFile = false;
        }
        else if(localName.equals("offer_id")){
            // Stored on the news record itself, separately from the id inside the nested offer
            // element.
            if((elementData != null) && (elementData.length() > 0)){
                elementData = elementData.trim();
            }else{
                elementData = "0";
            }
            String log = "logging value of elementDataTrimmed here = " +elementData;
            try{
            _tempData.setNewsOfferId(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
                String error = this.getClass().getName()+"."+ex.toString();
            }
            _inOfferId = false;
        }
        else if(localName.equals("offer")){
            // The flag is cleared before the holder is attached, so any id, name or content after
            // this point goes back to the news record. _offerData is kept, which is what
            // getOfferData returns.
            _inOffer = false;
            _tempData.setNewsOfferData(_offerData);
        }
        else if((localName.equals("id")) && (_inOffer) && (!_inNewsOfferLocations)){
            String ni= "NewsID = "+_tempData.getNewsId()+" am assigning newsofferid here as = " +elementData;
            _inNewsOfferId = false;
            try{
                // Parsed untrimmed. NumberFormatException and any other exception are swallowed,
                // so the offer id keeps its previous value.
                _offerData.setId(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
            }catch(Exception ef){
            }

        }
        else if(localName.equals("offer_category_id")){
            _inNewsOfferCatId = false;
            try{
                // Same untrimmed parse as the offer id; a failure leaves the category id unset.
                _offerData.setOfferCatId(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
            }catch(Exception ef){
            }
        }
        else if(localName.equals("terms")){
            _inNewsOfferTerms = false;
            try{
                // Each string setter is wrapped so that any exception is swallowed and the field
                // keeps its previous value.
                _offerData.setTerms(elementData);
            }catch(Exception ef){
            }
        }
        else if(localName.equals("campus")){
            _inNewsOfferCampus = false;
            try{
                // Integer parse like offer_category_id; text that is not an integer leaves campus
                // unchanged.
                _offerData.setCampus(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
            }catch(Exception ef){
            }
        }
        else if(localName.equals("offer_category_name")){
            _inNewsOfferCatName = false;
            try{
                _offerData.setOfferCatName(elementData);
            }catch(Exception ef){
            }
        }
        else if(localName.equals("logo_url")){
            _inNewsOfferLogoUrl = false;
            try{
                _offerData.setLogoUrl(elementData);
            }catch(Exception ef){
            }
        }
        else if(localName.equals("claim_url")){
            _inNewsOfferClaimUrl = false;
            try{
                _offerData.setClaimUrl(elementData);
            }catch(Exception ef){
            }
        }else if(localName.equals("cover_shot")){
              _inCoverShot = false;
              try{
                   _offerData.setCover_shotUrl(elementData);
              }catch(Exception ef){
              }
        }
        else if(localName.equals("company")){
            _inNewsOfferCompany = false;
            try{
                _offerData.setCompany(elementData);
            }catch(Exception ef){
            }
        }
        else if((localName.equals("name")) && (_inOffer)){
            _inNewsOfferName = false;
            try{
                _offerData.setName(elementData);
            }catch(Exception ef){
            }
        }
        else if((localName.equals("content")) && (_inOffer)){
            _inNewsOfferContent = false;
            try{
                _offerData.setContent(elementData);
            }catch(Exception ef){
            }
        }
        else if(localName.equals("barcode_image")){
            _inNewsOfferBarcodeUrl = false;
            try{
                _offerData.setBarcodeUrl(elementData);
            }catch(Exception ef){
            }
        }
        else if(localName.equals("barcode_data")){
            _inNewsOfferBarcodeData = false;
            try{
                _offerData.setBarcodeData(elementData);
            }catch(Exception ef){
            }
        }
        else if((localName.equals("created")) && (_inOffer)){
            _inNewsOfferCreated = false;
            try{
                _offerData.setCreated(elementData);
            }catch(Exception ef){
            }
        }
        else if(localName.equals("claim_once")){
            _inNewsOfferClaimOnce = false;
            try{
                _offerData.setClaim_once(elementData);
            }catch(Exception ef){
            }
        }
        else if(localName.equals("rating_average")){
            _inRatingAverage = false;
            try{
                // Float.parseFloat trims whitespace itself, so " 4.5 " gives 4.5f. It throws
                // NullPointerException on null text, which the general catch absorbs.
                _offerData.setRating_average(Float.parseFloat(elementData));
            }catch(NumberFormatException ex){
            }catch(Exception ef){
            }
        }
        else if(localName.equals("hashtag")){
            _inHashTag = false;
            try{
                _offerData.setHashtag(elementData);
            }catch(Exception ef){
            }
        }
        else if(localName.equals("feature_priority")){
            _inFeaturePriority = false;
            try{
                // Untrimmed integer parse; padded or missing text leaves the priority unchanged.
                _offerData.setFeaturePriority(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
                String error = "feature_priority error = "+ex.getMessage();
            }catch(Exception ef){
                String error;
                error = "feature_priority error = "+ef.getMessage();
            }
        }
        else if(localName.equals("animation_url")){
            _inNewsOfferAnimationUrl = false;
            try{
                _offerData.setAnimationUrl(elementData);
            }catch(Exception ef){
            }
            String an = "animation_url "+elementData;
        }
        else if(localName.equals("locations")){
            // Attaches the group list to the holder, then the holder to the current offer. This
            // relies on an offer start having set _offerData first.
            _locData.setLocationIdXmlData(_locationIdXmlData);
            _offerData.setLocations(_locData);
            _inNewsOfferLocations = false;
        }
        else if(localName.equals("location-id")){
            // Attaches the Location entries collected since this location-id opened, then adds the
            // group to the locations list.
            _tempLocationIdXmlData.setLocationXmlData(_locationXmlData);
            _locationIdXmlData.add(_tempLocationIdXmlData);
        }
        else if(localName.equals("Location")){
            // Child fields such as address, latitude, longitude, id and offerLocationID have
            // already been set, because they close before their Location does.
            _locationXmlData.add(_tempLocationXmlData);
        }
        else if(localName.equals("address")){
            _inNewsOfferAddress = false;
            try{
                // Fields of a location are always written to the latest Location created in
                // startElement.
                _tempLocationXmlData.setAddress(elementData);
            }catch(Exception ef){
            }
        }
        else if(localName.equals("latitude")){
            _inNewsOfferLatitude = false;
            try{
                // Same float handling as rating_average: surrounding whitespace is tolerated, and
                // null text is swallowed by the general catch.
                _tempLocationXmlData.setLatitude(Float.parseFloat(elementData));
            }catch(NumberFormatException ex){
            }catch(Exception ef){
            }
        }
        else if(localName.equals("longitude")){
            _inNewsOfferLongitude = false;
            try{
                // Same float handling as latitude.
                _tempLocationXmlData.setLongitude(Float.parseFloat(elementData));
            }catch(NumberFormatException ex){
            }catch(Exception ef){
            }
        }
        else if((localName.equals("id")) && (_inNewsOfferLocations)){
            _inNewsOfferLocId = false;
            try{
                String nl = "NewsID = "+_tempData.getNewsId()+" am assigning offerlocid here = " +elementData;
                // Parsed untrimmed; a failure leaves the location id unset.
                _tempLocationXmlData.setId(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
            }catch(Exception ef){

            }
        }
        else if(localName.equals("offerLocationID")){
            _inNewsOfferLocationId = false;
            try{
                // Untrimmed integer parse; a failure leaves the value unset.
                _tempLocationXmlData.setOfferLocationID(Integer.parseInt(elementData));
            }catch(NumberFormatException ex){
            }catch(Exception ef){
            }
        }

        // Clearing the text here stops a parent's closing tag from seeing its last child's text.
        // For example, in <offer><name>X</name></offer> the offer end finds no stale "X".
        elementData = null;
        rawElementData = null;
    }

    /**
     * characters - collects element text, restoring '&' from the session marker
     */
    @Override
    public void characters (char ch[], int start, int length) {
        // SAX can deliver one element's text in several chunks, so each chunk is appended rather
        // than replacing the previous text.
        String indata = new String(ch, start, length);
        
        // Session.AND_MARKER is turned back into '&' in the whole text collected so far, so a
        // marker split across chunks is still found.
        if (rawElementData != null) {
            rawElementData += indata;
        }
        else {
            rawElementData = indata;
        }
        // Recomputed over the whole buffer on every call. For example, chunks "a" +
        // Session.AND_MARKER and then "b" end as "a&b".
        elementData = rawElementData.replace(Session.AND_MARKER,"&");
    }
    
    
}
