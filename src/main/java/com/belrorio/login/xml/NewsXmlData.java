package com.belrorio.login.xml;

/**
 * One news record or one fault reply, filled by NewsXmlDataHandler through its setters. The
 * setters do no checks, so any value passed in, null included, is stored as is.
 */
public class NewsXmlData {
	
	/**
	 * Fault fields start as "" rather than null, so callers can call equals or length on them for
	 * an ordinary news record. In the handler only the faultcode and faultstring end tags set
	 * them.
	 */
	private String faultCode = "";
	private String faultString = "";
	/**
	 * Text fields stay null when their element is absent. Dates are kept as the raw text received
	 * and are not parsed.
	 */
	private String newsContent;
	private String newsCreated;
	private String newsModified;
	private String newsExpiry;
	private String newsTitle;
	private String newsSubtitle;
	private String newsName;
	private String newsUserRole;
	/**
	 * Numeric fields default to 0. The handler also stores 0 for an empty id, event_id,
	 * rss_feed_id or offer_id element.
	 */
	private int newsId;
	private int newsEventId;
	private int newsCalendarId;
	private int newsUserId; 
	private int newsRssFeedId;
	private int newsPromptSetting;
	private String newsUrl; 
	private String newsImageFile;  
	private int newsOfferId; 
	/**
	 * Stays null unless the news item held an offer element.
	 */
	private GetOffersXmlData newsOfferData;
	
	
	
	
	
	/**
	 * @return the newsOfferData
	 */
	public GetOffersXmlData getNewsOfferData() {
		return newsOfferData;
	}

	/**
	 * @param newsOfferData the newsOfferData to set
	 */
	public void setNewsOfferData(GetOffersXmlData newsOfferData) {
		this.newsOfferData = newsOfferData;
	}

	/**
	 * @return the newsImageFile
	 */
	public String getNewsImageFile() {
		return newsImageFile;
	}
	/**
	 * @param newsImageFile the newsImageFile to set
	 */
	public void setNewsImageFile(String newsImageFile) {
		this.newsImageFile = newsImageFile;
	}


	/**
	 * @return the newsOfferId
	 */
	public int getNewsOfferId() {
		return newsOfferId;
	}
	/**
	 * @param newsOfferId the newsOfferId to set
	 */
	public void setNewsOfferId(int newsOfferId) {
		this.newsOfferId = newsOfferId;
	}
	/**
	 * @return the faultCode
	 */
	public String getFaultCode() {
		return faultCode;
	}
	/**
	 * @return the faultString
	 */
	public String getFaultString() {
		return faultString;
	}
	/**
	 * @return the newsContent
	 */
	public String getNewsContent() {
		return newsContent;
	}
	/**
	 * @return the newsCreated
	 */
	public String getNewsCreated() {
		return newsCreated;
	}
	/**
	 * @return the newsModified
	 */
	public String getNewsModified() {
		return newsModified;
	}
	/**
	 * @return the newsExpiry
	 */
	public String getNewsExpiry() {
		return newsExpiry;
	}
	/**
	 * @return the newsTitle
	 */
	public String getNewsTitle() {
		return newsTitle;
	}
	/**
	 * @return the newsSubtitle
	 */
	public String getNewsSubtitle() {
		return newsSubtitle;
	}
	/**
	 * @return the newsName
	 */
	public String getNewsName() {
		return newsName;
	}
	/**
	 * @return the newsUserRole
	 */
	public String getNewsUserRole() {
		return newsUserRole;
	}
	/**
	 * @return the newsId
	 */
	public int getNewsId() {
		return newsId;
	}
	/**
	 * @return the newsEventId
	 */
	public int getNewsEventId() {
		return newsEventId;
	}
	/**
	 * @return the newsCalendarId
	 */
	public int getNewsCalendarId() {
		return newsCalendarId;
	}
	/**
	 * @return the newsUserId
	 */
	public int getNewsUserId() {
		return newsUserId;
	}
	/**
	 * @return the newsRssFeedId
	 */
	public int getNewsRssFeedId() {
		return newsRssFeedId;
	}
	
	/**
	 * Holds the parsed prompt_setting value. It is 0 when the element was absent or its text was
	 * not a whole number.
	 */
	public int getNewsPromptSetting() {
		return newsPromptSetting;
	}
	
	/**
	 * @param faultCode the faultCode to set
	 */
	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}
	/**
	 * @param faultString the faultString to set
	 */
	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}
	/**
	 * @param newsContent the newsContent to set
	 */
	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}
	/**
	 * @param newsCreated the newsCreated to set
	 */
	public void setNewsCreated(String newsCreated) {
		this.newsCreated = newsCreated;
	}
	/**
	 * @param newsModified the newsModified to set
	 */
	public void setNewsModified(String newsModified) {
		this.newsModified = newsModified;
	}
	/**
	 * @param newsExpiry the newsExpiry to set
	 */
	public void setNewsExpiry(String newsExpiry) {
		this.newsExpiry = newsExpiry;
	}
	/**
	 * @param newsTitle the newsTitle to set
	 */
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	/**
	 * @param newsSubtitle the newsSubtitle to set
	 */
	public void setNewsSubtitle(String newsSubtitle) {
		this.newsSubtitle = newsSubtitle;
	}
	/**
	 * @param newsName the newsName to set
	 */
	public void setNewsName(String newsName) {
		this.newsName = newsName;
	}
	/**
	 * @param newsUserRole the newsUserRole to set
	 */
	public void setNewsUserRole(String newsUserRole) {
		this.newsUserRole = newsUserRole;
	}
	/**
	 * @param newsId the newsId to set
	 */
	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}
	/**
	 * @param newsEventId the newsEventId to set
	 */
	public void setNewsEventId(int newsEventId) {
		this.newsEventId = newsEventId;
	}
	/**
	 * @param newsCalendarId the newsCalendarId to set
	 */
	public void setNewsCalendarId(int newsCalendarId) {
		this.newsCalendarId = newsCalendarId;
	}
	/**
	 * @param newsUserId the newsUserId to set
	 */
	public void setNewsUserId(int newsUserId) {
		this.newsUserId = newsUserId;
	}
	/**
	 * @param newsRssFeedId the newsRssFeedId to set
	 */
	public void setNewsRssFeedId(int newsRssFeedId) {
		this.newsRssFeedId = newsRssFeedId;
	}
	
	public void setNewsPromptSetting(int newsPromptSetting) {
		this.newsPromptSetting = newsPromptSetting;
	}

	/**
	 * @return the newsUrl
	 */
	public String getNewsUrl() {
		return newsUrl;
	}

	/**
	 * @param newsUrl the newsUrl to set
	 */
	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}
	
	
	

}
