/*
 * Declares one callback that gives the section title string for an item of type T.
 */
package com.belrorio.login.utils;

public interface Sectionizer<T> {
	public String getSectionTitleForItem(T offersXmlData);
}
