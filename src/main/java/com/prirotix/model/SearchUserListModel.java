/*
 * Plain holder for one user returned by the user search: each field has a matching getter and
 * setter, nothing is checked or derived, and each String stays null until its setter runs, so
 * readers must allow for null.
 */
package com.prirotix.model;

/**
 * One user found by the user search.
 */
public class SearchUserListModel {

    private String objectID;
    private String userName;
    private String userEmail;
    private String uniqueName;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }
}
