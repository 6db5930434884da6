/*
 * Plain holder for one user row, filled through setters and read back through getters with no
 * checks or derived values, so each String stays null until its setter runs.
 */
package com.prirotix.model;

/**
 * One row of a followers / following list.
 * state: 0 = the logged-in user does not follow this user, 1 = follows.
 */
public class Follow_Following_Model {

    private String objectID;
    private String userName;
    private String userEmail;
    private String userUniqueName;
    /**
     * Starts at 0 as an int default, so a row whose state is never set reads as not followed.
     */
    private int state;

    public String getobjectID() {
        return objectID;
    }

    public void setobjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getuserName() {
        return userName;
    }

    public void setuserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserUniqueName() {
        return userUniqueName;
    }

    public void setUserUniqueName(String userUniqueName) {
        this.userUniqueName = userUniqueName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
