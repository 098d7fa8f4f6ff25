package com.facebook.model;

/**
 * Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3.x: the signed-in
 * person's profile, with just the getters LoginActivity2, ProcessLogin and its
 * FacebookPreRegister read. getProperty stands in for GraphObject.getProperty, which the SDK's
 * GraphUser inherits, for the fields that have no getter of their own (email, gender...).
 */
public interface GraphUser {

    String getId();

    String getName();

    String getFirstName();

    String getLastName();

    String getLink();

    String getUsername();

    String getBirthday();

    Object getProperty(String propertyName);
}
