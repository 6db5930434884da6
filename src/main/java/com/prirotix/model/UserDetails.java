package com.prirotix.model;

/**
 * A user shown in the search "users" list (UserViewAdapter).
 * city carries the user's followers count as text (the adapter parses it as a long).
 */
public class UserDetails {

    private String objectID;
    private String userName;
    private String emailID;
    private String photoUrl;
    private String city;

    public String getObjectID() {
        return objectID;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmailID() {
        return emailID;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getCity() {
        return city;
    }
}
