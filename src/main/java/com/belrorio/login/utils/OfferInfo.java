package com.belrorio.login.utils;

/**
 * Value type of the marker map in OffersMapActivity2; it carries nothing.
 */
public class OfferInfo {
}
