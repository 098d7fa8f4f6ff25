/*
 * Holds one offer as a serializable bean. It covers identifiers, category, display text, image and
 * claim links, barcode values, a nested locations object, a rating and a feature priority. Each
 * field is read and written through a plain getter and setter pair, with no checks or conversion.
 * The two fault fields start as empty strings, every other reference field starts null, and every
 * number starts at zero until it is set.
 */
package com.belrorio.login.xml;

import java.io.Serializable;

/**
 * Java serialization of an instance also writes the locations object, so LocationsXmlData must be
 * serializable whenever that field is non-null.
 */
public class GetOffersXmlData implements Serializable {
    /**
     * Empty rather than null, so an offer built without a fault reads as an empty string here;
     * calling the setter with null still replaces it.
     */
    private String faultcode = "";
    private String faultString = "";
    /**
     * Zero until setId runs, so an unset id looks the same as an id of 0.
     */
    private int id;
    private int offerCatId;
    private String offerCatName;
    private String logoUrl;
    private String claimUrl;
    private String cover_shotUrl;
    private String company;
    private String name;
    private String all_locations;
    private String created;
    private String content;
    private String terms;
    private LocationsXmlData locations;

    private int campus;
    private String barcodeImage;
    private String barcodeData;
    private String claim_once;
    /**
     * Defaults to 0.0, which cannot be told apart from an offer that is actually rated zero.
     */
    private float rating_average;
    private String hashtag;
    private String isOfferFromPokitpal;
    private int featurePriority;
    private String animationUrl;

    public String getFaultcode() {
        return faultcode;
    }

    public void setFaultcode(String _faultcode) {
        faultcode = _faultcode;
    }

    public String getFaultString() {
        return faultString;
    }

    public void setFaultString(String _faultString) {
        faultString = _faultString;
    }

    public int getId() {
        return id;
    }

    public void setId(int _id) {
        id = _id;
    }

    public int getOfferCatId() {
        return offerCatId;
    }

    public void setOfferCatId(int _offerCatId) {
        offerCatId = _offerCatId;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String _terms) {
        terms = _terms;
    }

    public int getCampus() {
        return campus;
    }

    public void setCampus(int _campusId) {
        campus = _campusId;
    }

    public String getOfferCatName() {
        return offerCatName;
    }

    public void setOfferCatName(String _offerCat) {
        offerCatName = _offerCat;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String _logoUrl) {
        logoUrl = _logoUrl;
    }

    public String getClaimUrl() {
        return claimUrl;
    }

    public void setClaimUrl(String _claimUrl) {
        this.claimUrl = _claimUrl;
    }

    public String getCover_shotUrl() {
        return cover_shotUrl;
    }

    public void setCover_shotUrl(String _cover_shotUrl) {
        cover_shotUrl = _cover_shotUrl;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String _company) {
        this.company = _company;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    /**
     * Backed by all_locations, a single string kept apart from the structured locations object;
     * setting one never changes the other.
     */
    public String getAllLocations() {
        return all_locations;
    }

    public void setAllLocations(String _locations) {
        this.all_locations = _locations;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String _created) {
        this.created = _created;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String _content) {
        this.content = _content;
    }

    /**
     * The barcode URL accessors read and write the barcodeImage field, so getBarcodeUrl returns
     * whatever setBarcodeUrl last stored.
     */
    public String getBarcodeUrl() {
        return barcodeImage;
    }

    public void setBarcodeUrl(String _barcodeImage) {
         barcodeImage = _barcodeImage;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(String _barcodeData) {
        barcodeData = _barcodeData;
    }

    /**
     * Returns the stored reference itself, so changes made to that object show up in this offer.
     */
    public LocationsXmlData getLocations() {
        return locations;
    }

    public void setLocations(LocationsXmlData _locations) {
        this.locations = _locations;
    }

    /**
     * Stored as a String, not a boolean, so whatever text the caller passes is kept unchanged and
     * read back as it was given.
     */
    public String getClaim_once() {
        return claim_once;
    }

    public void setClaim_once(String _claimOnce) {
        claim_once = _claimOnce;
    }

    public float getRating_average() {
        return rating_average;
    }

    public void setRating_average(float _ratingAverage) {
        rating_average = _ratingAverage;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String _hashtag) {
        hashtag = _hashtag;
    }

    public String getIsOfferFromPokitpal() {
        return isOfferFromPokitpal;
    }

    public void setIsOfferFromPokitpal(String _isOfferFromPokitpal) {
        isOfferFromPokitpal = _isOfferFromPokitpal;
    }

    public int getFeaturePriority() {
        return featurePriority;
    }

    public void setFeaturePriority(int _featurePriority) {
        featurePriority = _featurePriority;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public void setAnimationUrl(String _animationUrl) {
        animationUrl = _animationUrl;
    }
}
