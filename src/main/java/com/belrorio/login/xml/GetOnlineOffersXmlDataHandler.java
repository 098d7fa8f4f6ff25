/*
 * Turns a SAX parse of an online-offers response into a list of GetOnlineOffersXmlData: one entry
 * per closed OnlineOffers element, plus one for each closed faultstring. startElement resets the
 * text buffer and raises the flag of a recognised element, and characters collects text while a
 * flag is up. endElement trims the text, restores & from Session.AND_MARKER and passes it to the
 * setter of the current entry. Element names are matched on the local name with String.equals, so
 * Id and id are different tags.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GetOnlineOffersXmlDataHandler extends DefaultHandler{
	/**
	 * Replaced by a new list in startDocument; getData returns this same list, or null before any
	 * parse.
	 */
	private List<GetOnlineOffersXmlData> _data;
	/**
	 * Text read since the latest start tag; replaced at every start tag.
	 */
	StringBuilder sb;
	private static final String TAG = "GetOnlineOffersXmlDataHandler";

	public List<GetOnlineOffersXmlData> getData() {
        return _data;
    }

	private boolean _inFaultCode = false;
	private boolean _inFaultString = false;
	private boolean _inId = false;
	private boolean _inTitle = false;
	private boolean _inCategory = false;
	private boolean _inCoverArt = false;
	private boolean _inPromoCode = false;
	private boolean _inUrl = false;
	private boolean _inTrackingUrl = false;  
	private boolean _inDescription = false;
	private boolean _inAdvertiser = false;
	private boolean _inTermsAndConditions = false;

	/**
	 * Entry being filled; created at an OnlineOffers start tag (or at faultcode) and added to the
	 * list at the matching end tag.
	 */
	private GetOnlineOffersXmlData _tempData;

	@Override
	public void startDocument() {
		_data = new ArrayList<GetOnlineOffersXmlData>();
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
		// Resetting here means the next end tag sees only text read after the latest start tag.
		sb = new StringBuilder();
        if (localName.equals("faultcode")) {
        	 _tempData = new GetOnlineOffersXmlData();
	        _inFaultCode = true;	        
	    } else if (localName.equals("faultstring")) {
	        _inFaultString = true;
	    } else if (localName.equals("OnlineOffers")) {
			_tempData = new GetOnlineOffersXmlData();	
	    } else if (localName.equals("Id")) {
	        _inId = true;	     
	    } else if (localName.equals("Title")) {
	        _inTitle = true;	     
	    } else if (localName.equals("Category")) {
	        _inCategory = true;
	    } else if (localName.equals("CoverArt")) {
	        _inCoverArt = true;
	    } else if (localName.equals("PromoCode")) {
	        _inPromoCode = true;
	    } else if (localName.equals("Url")) {
	        _inUrl = true;
	    } else if (localName.equals("TrackingUrl")) {
	        _inTrackingUrl = true;
	    } else if (localName.equals("Description")) {
	        _inDescription = true;
	    } else if (localName.equals("Advertiser")) {
	        _inAdvertiser = true;
	    } else if (localName.equals("TermsAndConditions")) {
	        _inTermsAndConditions = true;
	    } 
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	{
		// For example "  Summer sale " inside Title becomes "Summer sale".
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
	        // The entry added is the one created at faultcode, or whatever _tempData held before
	        // if no faultcode came first.
	        _data.add(_tempData);
	    }
		// A separate if: fault tags pass through this chain unmatched, and all offer fields are
		// handled only here.
		if (localName.equals("OnlineOffers")) {	
				_data.add(_tempData);
		    }  else if (localName.equals("Id")) {
		        _inId = false;
		        try {
		        // Non-integer text, such as an empty Id, is swallowed and leaves the id unchanged.
		        _tempData.setId(Integer.parseInt(s));
		        } catch (NumberFormatException nfe){
		        } catch (Exception e){
				}		   
		    } else if (localName.equals("Title")) {
		        _inTitle = false;		   
		        try {
		        _tempData.setTitle(s);
	            } catch (Exception e){
				}	
		    } else if (localName.equals("Category")) {
		        _inCategory = false;
		        try {
		        _tempData.setCategory(s);
	            } catch (Exception e){
				}	
		    } else if (localName.equals("CoverArt")) {
		        _inCoverArt = false;
		        try {
		        // CoverArt text is stored as the banner URL.
		        _tempData.setBannerURL(s);
	            } catch (Exception e){
				}
		    } else if (localName.equals("PromoCode")) {
		        _inPromoCode = false;
		        try {
		        _tempData.setPromoCode(s);
	            } catch (Exception e){
				}
		   } else if (localName.equals("Url")) {
				_inUrl = false;
				try {
					// Url is stored as the offer URL, and TrackingUrl separately as the tracking
					// URL.
					_tempData.setOfferURL(s);
				} catch (Exception e){
				}
					
		   } else if (localName.equals("TrackingUrl")) {
		        _inTrackingUrl = false;
		        try {
		        _tempData.setTrackingURL(s);
	            } catch (Exception e){
				}
		    } else if (localName.equals("Description")) {
		        _inDescription = false;	
		        try {
		        _tempData.setDescription(s);
	            } catch (Exception e){
				}
		    } else if (localName.equals("Advertiser")) {
		        _inAdvertiser = false;	
		        try {
		        _tempData.setAdvertiser(s);
	            } catch (Exception e){
				}	
		    } else if (localName.equals("TermsAndConditions")) {
		        _inTermsAndConditions = false;	
		        try {
		        // TermsAndConditions maps to the terms field.
		        _tempData.setTerms(s);
	            } catch (Exception e){
				}  	
		    }
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char ch[], int start, int length) {
		// Null only before the first start tag, so any text before it is skipped.
		if (sb != null) {
			// All branches append alike: text is kept while any flag is up and dropped otherwise.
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
			}else if(_inTitle){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inCategory){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inCoverArt){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inPromoCode){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inUrl){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}	else if(_inTrackingUrl){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inDescription){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inAdvertiser){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			}else if(_inTermsAndConditions){
				for (int i = start; i < start + length; i++) {
					sb.append(ch[i]);
				}
			} 
		}
	}
}
