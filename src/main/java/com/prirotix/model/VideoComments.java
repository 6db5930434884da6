/*
 * Mutable holder for one comment on a video: author name, device id, author email, text and date
 * as strings, plus a numeric comment id.
 */
package com.prirotix.model;

public class VideoComments {

    /**
     * Package-private fields, so classes in com.prirotix.model can read and write them without the
     * setters.
     */
    String userName,deviceID,commentedUserEmail,comment,dateCommented;
    /**
     * Defaults to 0 until setCommentID is called, so 0 cannot be told apart from an unset id.
     */
    long commentID;


    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getDeviceID() {
        return deviceID;
    }
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
    public String getCommentedUserEmail() {
        return commentedUserEmail;
    }
    public void setCommentedUserEmail(String commentedUserEmail) {
        this.commentedUserEmail = commentedUserEmail;
    }
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDateCommented() {
        return dateCommented;
    }

    public void setDateCommented(String dateCommented) {
        this.dateCommented = dateCommented;
    }

    public long getCommentID() {
        return commentID;
    }

    public void setCommentID(long commentID) {
        this.commentID = commentID;
    }

}
