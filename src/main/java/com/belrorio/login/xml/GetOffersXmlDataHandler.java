/*
 * Builds a list of GetOffersXmlData from a SAX parse of an offers response: one entry per closed
 * offer element, plus one for each closed faultstring. startElement resets the shared buffer sb
 * and raises the flag of a recognised element. characters appends text only while a flag is up,
 * and endElement trims that text, converts it and stores it on the current offer or location
 * before clearing the flag. Nested locations, location-id and Location elements build a
 * LocationsXmlData tree, which is attached to the current offer when locations closes. Callers
 * read the list with getData once parsing has ended.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GetOffersXmlDataHandler extends DefaultHandler {
	/**
	 * Results of the current parse; startDocument replaces it, so each parse starts with an empty
	 * list and earlier results are not kept in it.
	 */
	private List<GetOffersXmlData> _data;
	/**
	 * Text of the element now open; a new buffer is made at every start tag, so it holds only text
	 * read since the latest one, and it stays null until the first.
	 */
	StringBuilder sb;
	private static final String TAG = "GetOffersXmlDataHandler";

	/**
	 * Returns the list itself, not a copy; it is null until a parse has called startDocument, and
	 * for a fault response it holds the entry built from faultcode and faultstring.
	 */
	public List<GetOffersXmlData> getData() {
        return _data;
    }

	/**
	 * Each flag is true between the start and end tag of one element; characters appends text only
	 * while at least one is true, and endElement clears the flag when it stores the value.
	 */
	private boolean _inFaultCode = false;
	private boolean _inFaultString = false;
	private boolean _inId = false;
	private boolean _inIsPokitpalOffer = false;
	private boolean _inOfferCatId = false;
	private boolean _inTerms = false;
	private boolean _inCampus = false;
	private boolean _inOfferCatName = false;
	private boolean _inLogoUrl = false;
	private boolean _inClaimUrl = false;
	private boolean _inCoverShot = false;
	private boolean _inCompany = false;
	private boolean _inName = false;
	private boolean _inContent = false;
	private boolean _inBarcodeUrl = false;
	private boolean _inBarcodeData = false;
	private boolean _inCreated = false;
	private boolean _inClaimOnce = false;
	private boolean _inRatingAverage = false;
	private boolean _inHashTag = false;
	private boolean _inFeaturePriority = false;
	private boolean _inAnimationUrl = false;
	private boolean _inLocations = false;
	private boolean _inAddress = false;
	private boolean _inLatitude = false;
	private boolean _inLongitude = false;
	private boolean _inLocId = false;
	private boolean _inOfferLocationId = false;
	private boolean _inDistance = false;
	private boolean _inBearing = false;

	/**
	 * Offer being filled; created on an offer start tag (or on faultcode) and added to the list on
	 * the matching end tag, so every field setter below writes into the most recent one.
	 */
	private GetOffersXmlData _tempData;
	/**
	 * Location tree of the current offer, created when locations opens and handed to _tempData
	 * when it closes.
	 */
	private LocationsXmlData _locData;
	/**
	 * Entries of the current locations element, one per closed location-id.
	 */
	private  List<LocationIdXmlData> _locationIdXmlData;	
	private LocationIdXmlData _tempLocationIdXmlData;
	/**
	 * Location entries collected for the current location-id; a new list is made at each
	 * location-id start tag.
	 */
	private List<LocationXmlData> _locationXmlData;
	/**
	 * Location being filled by the address, latitude, longitude, id and offerLocationID tags
	 * inside one Location element.
	 */
	private LocationXmlData _tempLocationXmlData;
	
	
	@Override
	public void startDocument() {
		// Fresh list per parse, so reusing the handler for a second document drops the results of
		// the first.
		_data = new ArrayList<GetOffersXmlData>();
	}

	@Override
	public void endDocument() {
		// Nothing to do
	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		// A new buffer at every start tag discards text read before it, including whitespace
		// between elements and any text of a parent that comes before a child tag.
		sb = new StringBuilder();
        if (localName.equals("faultcode")) {
        	 // A fault response gets its own entry object, which is added to the list when
        	 // faultstring closes, not when faultcode closes.
        	 _tempData = new GetOffersXmlData();
	        _inFaultCode = true;	        
	    } else if (localName.equals("faultstring")) {
	        _inFaultString = true;
	    } else if (localName.equals("offer")) {
			_tempData = new GetOffersXmlData();	
	    } else if (localName.equals("id") && !_inLocations) {
	        _inId = true;
	    } else if (localName.equals("is_pokitpal_offer")) {
	        _inIsPokitpalOffer = true;
	    } else if (localName.equals("offer_category_id")) {
	        _inOfferCatId = true;
	    } else if (localName.equals("terms")) {
	        _inTerms = true;
	    } else if (localName.equals("campus")) {
	        _inCampus = true;
	    } else if (localName.equals("offer_category_name")) {
	        _inOfferCatName = true;
	    } else if (localName.equals("logo_url")) {
	        _inLogoUrl = true;
	    } else if (localName.equals("claim_url")) {
	        _inClaimUrl = true;
	    } else if (localName.equals("cover_shot")) {
	        _inCoverShot = true;
	    } else if (localName.equals("company")) {
	        _inCompany = true;
	    } else if (localName.equals("name")) {
	        _inName = true;
	    } else if (localName.equals("content")) {
	        _inContent = true;
	    } else if (localName.equals("barcode_image")) {
	        _inBarcodeUrl = true;
	    } else if (localName.equals("barcode_data")) {
	        _inBarcodeData = true;
	    } else if (localName.equals("created")) {
	        _inCreated = true;
	    } else if (localName.equals("claim_once")) {
	        _inClaimOnce = true;
	    } else if (localName.equals("rating_average")) {
	        _inRatingAverage = true;
	    } else if (localName.equals("hashtag")) {
	        _inHashTag = true;
	    } else if (localName.equals("feature_priority")) {
	        _inFeaturePriority = true;
	    } else if (localName.equals("animation_url")) {
	        _inAnimationUrl = true;
	    } else if (localName.equals("locations")) {	
	    	// Creating _locData and a new id list starts the location tree for this offer;
	    	// _inLocations stays true until locations closes, which redirects id tags.
	    	_locData = new LocationsXmlData();	    	
	        _locationIdXmlData = new  ArrayList<LocationIdXmlData>();
	        _inLocations = true;
	    } else if (localName.equals("location-id")) {	    	
	    	// Each location-id gets its own entry and its own list of Location objects, filled by
	    	// Location end tags before location-id closes.
	    	_tempLocationIdXmlData = new LocationIdXmlData();
	    	_locationXmlData = new ArrayList<LocationXmlData>();    

	    } else if (localName.equals("Location")) {
	    	  
	    	// A new LocationXmlData per Location start tag; the address, coordinate and id tags
	    	// that follow write into it.
	    	_tempLocationXmlData = new LocationXmlData();
	 
	    } else if (localName.equals("address")) {
	        _inAddress = true;

	    } else if (localName.equals("latitude")) {
	        _inLatitude = true;
	    } else if (localName.equals("longitude")) {
	        _inLongitude = true;	       
	    } else if (localName.equals("distance")) {	    
	    } else if (localName.equals("id") && _inLocations) {
	        // Reached only inside locations, because the earlier id branch takes id tags outside
	        // it.
	        _inLocId = true;
	    } else if (localName.equals("offerLocationID")) {
	        _inOfferLocationId = true;	        
	    } else if (localName.equals("distance")) {
	        _inDistance = true;	    	
	    } else if (localName.equals("bearing")) {
	        _inBearing = true;
	    } 

	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	{
		// Shared step for every end tag: surrounding whitespace is trimmed and each
		// Session.AND_MARKER becomes &, so a terms body of "  Buy one " is stored as "Buy one".
		String s = sb.toString().trim().replace(Session.AND_MARKER, "&");
		if (localName.equals("faultcode")) {
	        _inFaultCode = false;	       
	        try {
	        _tempData.setFaultcode(s);            
	        } catch (Exception e){
			}
	    } else if (localName.equals("faultstring")) {
	        _inFaultString = false;	           
	        try {
	        _tempData.setFaultString(s);            
	        } catch (Exception e){
			}
	        // Closing faultstring completes the fault entry and adds it, so a fault response
	        // yields an entry carrying the fault code and string.
	        _data.add(_tempData);
	    }
		// A separate if rather than else if: faultcode and faultstring pass through this chain
		// without matching, and every other tag is handled only here.
		if (localName.equals("offer")) {	
				// The offer enters the list only at its end tag, after its child elements have set
				// their fields.
				_data.add(_tempData);
		    } else if (localName.equals("id") && !_inLocations) {
		        _inId = false;
		        try {
		        // Text that is not an integer, including an empty body, raises
		        // NumberFormatException, which is swallowed, so the id keeps whatever value the
		        // object already held.
		        _tempData.setId(Integer.parseInt(s));
		        } catch (NumberFormatException nfe){
		        } catch (Exception e){
				}
		    } else if (localName.equals("is_pokitpal_offer")) {
		        _inIsPokitpalOffer = false;
		        try {
		        // Stored as the raw text, with no conversion.
		        _tempData.setIsOfferFromPokitpal(s);
		        } catch (Exception e){
					String ex =  "is_pokitpal_offer error = " + e.getMessage();
				}
		    } else if (localName.equals("offer_category_id")) {
		        _inOfferCatId = false;
		        try {
		        _tempData.setOfferCatId(Integer.parseInt(s));
		        } catch (NumberFormatException nfe){
		        } catch (Exception e){
				}
		    } else if (localName.equals("terms")) {
		        _inTerms = false;
		        try {
		        _tempData.setTerms(s);
		        } catch (Exception e){
				}
		    } else if (localName.equals("campus")) {
		        _inCampus = false;
		        try {
		        _tempData.setCampus(Integer.parseInt(s));
		        } catch (NumberFormatException nfe){
		        } catch (Exception e){
				}
		    } else if (localName.equals("offer_category_name")) {
		        _inOfferCatName = false;
		        try {
		        _tempData.setOfferCatName(s);
		        } catch (Exception e){
				}
		    } else if (localName.equals("logo_url")) {
		        _inLogoUrl = false;
		        try {
		        _tempData.setLogoUrl(s);
		        } catch (Exception e){
				}
		    } else if (localName.equals("claim_url")) {
		        _inClaimUrl = false;	
		        try {
		        _tempData.setClaimUrl(s);
	            } catch (Exception e){
				}		
		    } else if (localName.equals("cover_shot")) {
		        _inCoverShot = false;	
		        try {
		        _tempData.setCover_shotUrl(s);
	            } catch (Exception e){
				}
				String ex =  "cover_shot " + s;
		    } else if (localName.equals("company")) {
		        _inCompany = false;	
		        try {
		        _tempData.setCompany(s);
	            } catch (Exception e){
				}	
		    } else if (localName.equals("name")) {
		        _inName = false;
		        try {
		        _tempData.setName(s);
	            } catch (Exception e){
				}	
		    } else if (localName.equals("content")) {
		        _inContent = false;		   
		        try {
		        _tempData.setContent(s);
	            } catch (Exception e){
				}
		    } else if (localName.equals("barcode_image")) {
		        _inBarcodeUrl = false;	
		        try {
		        _tempData.setBarcodeUrl(s);
	            } catch (Exception e){
				}		
		    } else if (localName.equals("barcode_data")) {
		        _inBarcodeData = false;	
		        try {
		        _tempData.setBarcodeData(s);
	            } catch (Exception e){
				}			      
		    } else if (localName.equals("created")) {
		        _inCreated = false;
		        try {
		        _tempData.setCreated(s);
	            } catch (Exception e){
				}
		    } else if (localName.equals("claim_once")) {
		        _inClaimOnce = false;
		        try {
		        _tempData.setClaim_once(s);
	            } catch (Exception e){
				}
		    } else if (localName.equals("rating_average")) {
		        _inRatingAverage = false;	
		        try {
		        // Parsed as float, so "4.5" becomes 4.5f; text that is not a number is ignored and
		        // leaves the rating unchanged.
		        _tempData.setRating_average(Float.parseFloat(s));
	            } catch (NumberFormatException nfe){
	            } catch (Exception e){
				}
				String ex =  "rating_average= " + s;
		    } else if (localName.equals("hashtag")) {
		        _inHashTag = false;	
		        try {
		        _tempData.setHashtag(s);
	            } catch (Exception e){
				}
				String ex =  "hashtag= " + s;
		    } else if (localName.equals("feature_priority")) {
		        _inFeaturePriority = false;
		        try {
		        // Same integer rule as id: a body of "3" sets 3, and anything unparsable is
		        // dropped without changing the field.
		        _tempData.setFeaturePriority(Integer.parseInt(s));
            } catch (NumberFormatException nfe){
            	String ex =  "feature_priority error = " + nfe.getMessage();
            } catch (Exception e){
				String ex =  "feature_priority error = " + e.getMessage();
			}
		    } else if (localName.equals("animation_url")) {
		        _inAnimationUrl = false;	
		        try {
		        _tempData.setAnimationUrl(s);
	            } catch (Exception e){
				}
				String ex =  "animated url " + s;
		    } else if (localName.equals("locations")) {	   		
		    	// When locations closes, the collected id list is attached and the tree is handed
		    	// to the current offer; clearing the flag then lets later id tags set the offer id
		    	// again.
		    	_locData.setLocationIdXmlData(_locationIdXmlData);
		    	_tempData.setLocations(_locData);
		        _inLocations = false;
		    } else if (localName.equals("location-id")) {	  
		    	 // The Location list is attached before the entry is added, so each location-id
		    	 // entry holds the list created at its own start tag.
		    	 _tempLocationIdXmlData.setLocationXmlData(_locationXmlData);
		    	 _locationIdXmlData.add(_tempLocationIdXmlData); 
		    } else if (localName.equals("Location")) {
		    	 // A Location is appended only at its end tag, after its fields are set.
		    	 _locationXmlData.add(_tempLocationXmlData);
		    } else if (localName.equals("address")) {
		        _inAddress = false;	
		        try {
		        _tempLocationXmlData.setAddress(s);
	            } catch (Exception e){
				}
		    } else if (localName.equals("latitude")) {
		        _inLatitude = false;
		        try {
		        // Latitude and longitude are parsed as float; unparsable text leaves the
		        // coordinate unchanged.
		        _tempLocationXmlData.setLatitude(Float.parseFloat(s));
          } catch (NumberFormatException nfe){
          } catch (Exception e){
				}
		    } else if (localName.equals("longitude")) {
		        _inLongitude = false;	
		        try {
		        _tempLocationXmlData.setLongitude(Float.parseFloat(s));
          } catch (NumberFormatException nfe){
          } catch (Exception e){
				}	      
		    } else if (localName.equals("distance")) {
		    	 // distance and bearing only clear their flags; their text is not stored on any
		    	 // object.
		    	 _inDistance = false; 
		    } else if (localName.equals("id") && _inLocations) {
		        _inLocId = false;	     
		        try {
		        // Inside locations, id is the id of the current Location, not of the offer.
		        _tempLocationXmlData.setId(Integer.parseInt(s));
          } catch (NumberFormatException nfe){
          } catch (Exception e){
				}              
		    } else if (localName.equals("offerLocationID")) {
		        _inOfferLocationId = false; 
		        try {
		        	 // offerLocationID is stored on the Location being built, parsed as an
		        	 // integer, with failures ignored.
		        	 _tempLocationXmlData.setOfferLocationID(Integer.parseInt(s));
          } catch (NumberFormatException nfe){
          } catch (Exception e){
				}	        
		    } else if (localName.equals("bearing")) {
		        _inBearing = false;		    	 
		    } 

	
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char ch[], int start, int length) {
		// sb is null only before the handler's first start tag, so text before any element is
		// skipped.
		if (sb != null) {
			// Every branch appends the same way, so in effect text is kept whenever any tracked
			// flag is up, and text of untracked elements such as offer or Location is dropped.
			if(_inFaultCode){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			} else if(_inFaultString){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			} else if(_inId){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inIsPokitpalOffer){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inOfferCatId){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inTerms){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inCampus){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inOfferCatName){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inLogoUrl){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inClaimUrl){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}	else if(_inCoverShot){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inCompany){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inName){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inContent){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}	else if(_inBarcodeUrl){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}	else if(_inBarcodeData){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inCreated){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inClaimOnce){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inRatingAverage){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inHashTag){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}

			}else if(_inFeaturePriority){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inAnimationUrl){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);	
				}
			}else if(_inAddress){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inLatitude){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inLongitude){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);			
				}
			}else if(_inLocId){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);			
				}
			}else if(_inOfferLocationId){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}	
			}else if(_inDistance){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}	
			}else if(_inBearing){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}	
			} 

		}
	}
	

}
