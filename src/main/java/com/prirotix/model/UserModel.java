/*
 * Plain data holder for a user's account, profile, location and device details: every field is set
 * and read through its own setter and getter with no checks, conversion or shared state, so the
 * object holds exactly what callers put in. Unset Strings stay null and unset numbers stay 0, so a
 * caller sending it must fill every field the receiver needs.
 */
package com.prirotix.model;

/**
 * A user's sign-up / social-login details, as LoginActivity and SignUpActivity fill them in and
 * RequestService.loginOrSignUpServiceCall sends them to the users-signup endpoint.
 */
public class UserModel {

    private String userName;
    private String emailAddress;
    /**
     * Stored exactly as passed; no trimming or encoding happens here.
     */
    private String password;
    private String firstName;
    private String lastName;
    /**
     * Both int fields read 0 until set, which cannot be told apart from a real zero.
     */
    private int age;
    private int phoneNo;
    /**
     * fbFriends and validEmail are Strings, not a list or a boolean, so their format is whatever
     * the caller writes.
     */
    private String fbFriends;
    private String validEmail;
    private String city;
    private String state;
    private String country;
    /**
     * pincode is a String, so leading zeros in a postal code survive.
     */
    private String pincode;
    private String deviceModel;
    private String deviceManufacturer;
    private String deviceOStype;
    /**
     * Latitude and longitude start at 0.0, which is itself a point on the map, so an unset
     * location still reads as a valid coordinate.
     */
    private double latitude;
    private double longitude;
    /**
     * Device fields are plain Strings filled by the caller; nothing here reads them from the
     * device.
     */
    private String deviceId;
    private String appVersion;
    private String deviceOSVersion;
    /**
     * One field serves both sign-in kinds named by its getter, so the id alone does not say which
     * service issued it.
     */
    private String googleOrFbId;
    private String loginWith;
    private String photoUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(int phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getFbFriends() {
        return fbFriends;
    }

    public void setFbFriends(String fbFriends) {
        this.fbFriends = fbFriends;
    }

    public String getValidEmail() {
        return validEmail;
    }

    public void setValidEmail(String validEmail) {
        this.validEmail = validEmail;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceOStype() {
        return deviceOStype;
    }

    public void setDeviceOStype(String deviceOStype) {
        this.deviceOStype = deviceOStype;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceOSVersion() {
        return deviceOSVersion;
    }

    public void setDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    public String getGoogleOrFbId() {
        return googleOrFbId;
    }

    public void setGoogleOrFbId(String googleOrFbId) {
        this.googleOrFbId = googleOrFbId;
    }

    public String getLoginWith() {
        return loginWith;
    }

    public void setLoginWith(String loginWith) {
        this.loginWith = loginWith;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
