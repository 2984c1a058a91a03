package com.facebook.model;

/**
 * Stand-in for the Facebook SDK's GraphUser: the user answered by Request.newMeRequest (the email
 * is the property "email").
 */
public interface GraphUser extends GraphObject {

    String getId();

    String getName();
}
