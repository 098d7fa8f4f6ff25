/*
 * Plain holder for one news record. Every field starts at Java's default (null strings, zero ints)
 * and changes only through its setter, which stores the value as given without checks. No method
 * reads another field, so values can be set in any order and a partly filled record is allowed.
 */
package com.belrorio.login.utils;

public class News {
	
	private int id;
	private String newsContent;
	/**
	 * Created, modified and expiry times are kept as strings. Nothing here parses or compares
	 * them, so their format is whatever the caller stores.
	 */
	private String newsCreated;
	private String newsModified;
	private String newsExpiry;
	private String newsTitle;
	private String newsSubtitle;
	private String newsName;
	private String newsUserRole;
	private String newsUrl;
	/**
	 * The image file is held as a string. Nothing here loads it.
	 */
	private String newsImageFile;
	/**
	 * Links to related records are plain ints. Each is 0 until its setter is called, and nothing
	 * here checks that the target exists.
	 */
	private int newsEventId;
	private int newsCalendarId;
	private int newsUserId;
	private int newsRssFeedId;
	private int newsPromptSetting;
	private int newsOfferId;
	/**
	 * Read and updated states are ints, not booleans. Any value that is set is kept; it is not
	 * limited to 0 or 1.
	 */
	private int isRead;
	private int isUpdated;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public String getNewsContent() {
		return newsContent;
	}
	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}
	public String getNewsCreated() {
		return newsCreated;
	}
	public void setNewsCreated(String newsCreated) {
		this.newsCreated = newsCreated;
	}
	public String getNewsModified() {
		return newsModified;
	}
	public void setNewsModified(String newsModified) {
		this.newsModified = newsModified;
	}
	public String getNewsExpiry() {
		return newsExpiry;
	}
	public void setNewsExpiry(String newsExpiry) {
		this.newsExpiry = newsExpiry;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public String getNewsSubtitle() {
		return newsSubtitle;
	}
	public void setNewsSubtitle(String newsSubtitle) {
		this.newsSubtitle = newsSubtitle;
	}
	public String getNewsName() {
		return newsName;
	}
	public void setNewsName(String newsName) {
		this.newsName = newsName;
	}
	public String getNewsUserRole() {
		return newsUserRole;
	}
	public void setNewsUserRole(String newsUserRole) {
		this.newsUserRole = newsUserRole;
	}
	public String getNewsUrl() {
		return newsUrl;
	}
	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}
	public String getNewsImageFile() {
		return newsImageFile;
	}
	public void setNewsImageFile(String newsImageFile) {
		this.newsImageFile = newsImageFile;
	}
	public int getNewsEventId() {
		return newsEventId;
	}
	public void setNewsEventId(int newsEventId) {
		this.newsEventId = newsEventId;
	}
	public int getNewsCalendarId() {
		return newsCalendarId;
	}
	public void setNewsCalendarId(int newsCalendarId) {
		this.newsCalendarId = newsCalendarId;
	}
	public int getNewsUserId() {
		return newsUserId;
	}
	public void setNewsUserId(int newsUserId) {
		this.newsUserId = newsUserId;
	}
	public int getNewsRssFeedId() {
		return newsRssFeedId;
	}
	public void setNewsRssFeedId(int newsRssFeedId) {
		this.newsRssFeedId = newsRssFeedId;
	}
	public int getNewsPromptSetting() {
		return newsPromptSetting;
	}
	public void setNewsPromptSetting(int newsPromptSetting) {
		this.newsPromptSetting = newsPromptSetting;
	}
	public int getNewsOfferId() {
		return newsOfferId;
	}
	public void setNewsOfferId(int newsOfferId) {
		this.newsOfferId = newsOfferId;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public int getIsUpdated() {
		return isUpdated;
	}
	public void setIsUpdated(int isUpdated) {
		// The class has no equals or hashCode, so two News objects holding the same values still
		// compare by identity.
		this.isUpdated = isUpdated;
	}

}
