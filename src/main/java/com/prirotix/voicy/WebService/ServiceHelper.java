/*
 * Holds the web service addresses as string constants: a base address picked by a flag, a separate
 * Node.js base, query parameter prefixes and endpoint path names. getBaseURl returns the
 * development or live base according to IS_DEVELOPMENT. Some constants embed a base address, while
 * the bare path names carry none. All members are static, so nothing here holds state beyond the
 * constants.
 */
package com.prirotix.voicy.WebService;

public class ServiceHelper {




    /**
     * Setting this to true makes getBaseURl return the development base instead of the live one.
     */
    public static final boolean IS_DEVELOPMENT = false;

    /**
     * GET_VIDEOS_BASE and FAV_VIDEOS are built from the live base directly, so they do not follow
     * this flag.
     */
    public static String getBaseURl() {

        if(IS_DEVELOPMENT) {
            return PRIROTIX_SERVICE_DEV_BASE;
        } else {
            return PRIROTIX_SERVICE_LIVE_BASE;
        }

    }

    /**
     * Both bases end with "/", so a path name can be concatenated straight onto them.
     */
    public static final String PRIROTIX_SERVICE_LIVE_BASE = "https://rest-api.example/development/v3/";
    public static final String PRIROTIX_SERVICE_DEV_BASE = "https://rest-api.example/development/v3/";


    public static final String PRIROTIX_SERVICE_NODEJS_BASE = "https://node-api.example/Prod/";


    /**
     * Each prefix ends with "=" and expects its value right after it. OFFSET starts with "&"
     * because it follows another parameter. For example, GET_VIDEOS_BASE + GET_VIDEOS_BY_EMAIL +
     * value + OFFSET + n gives ".../getvideos?EmailID=value&Offset=n".
     */
    public static final String GET_VIDEOS_BY_EMAIL = "EmailID=";
    public static final String GET_VIDEOS_BY_UNIQUE_NAME = "UniqueName=";
    public static final String GET_VIDEOS_BY_TAG = "DescriptionNew=";
    public static final String OFFSET = "&Offset=";
    /**
     * The trailing "?" is already included, so the first query prefix is appended without a
     * separator.
     */
    public static final String GET_VIDEOS_BASE = PRIROTIX_SERVICE_LIVE_BASE + "getvideos?";
    public static final String FAV_VIDEOS = PRIROTIX_SERVICE_LIVE_BASE + "getfavouritevideos?";


    // service urls
    public static final String DS_GET_LATEST_VIDEOS_CONTENT_NJS = PRIROTIX_SERVICE_NODEJS_BASE + "getlatestvideos-nodejs";

    /**
     * Bare path name with no base address, unlike the constants ending in NJS, which already
     * include the Node.js base.
     */
    public static final String DS_GET_FOLLOWING_VIDEOS_CONTENT = "getfollowersvideos";

    public static final String DS_UPDATE_USER_VIDEO_ACTIVITY = "addvideofeed";

    public static final String DS_USER_SIGNUP = "users-signup";

    public static final String DS_USER_LOGIN = "checkuserauthentication";

    public static final String PRIROTIX_SERVICE_GET_VIDEOS_SOUNDID = "getvideosbysoundid-nodejs";

    public static final String DS_USER_PROFILE_INFO = "getuserprofile";

    public static final String DS_PUBLIC_USER_PROFILE = "getuserpublicprofile";

    public static final String PRIROTIX_SEND_FILTERS_INFO = "addfilteractivity";

    public static final String PRIROTIX_SERVICE_GET_VIDEOS_BY_EMAIL = "getvideosbyemail";

    public static final String PRIROTIX_SERVICE_GET_VIDEOS_BY_TAG = "getvideos-bydescriptionnew";

    public static final String DS_GET_TAGGED_USER_PROFILE = "getuserdetails-byuniquename";

    public static final String DS_HIDE_USER_COMMENT = "hidecomment";

    public static final String PRIROTIX_SERVICE_GET_LANGUAGE_VIDEOS = "getpopularvideos-bycategory";

    public static final String PRIROTIX_SERVICE_GET_LANGUAGE_VIDEOS_NJS = PRIROTIX_SERVICE_NODEJS_BASE + "getpopularvideos-nodejs";

    public static final String PRIROTIX_SERVICE_GET_SEARCH_BY_UNIQUE_NAME = "searchbyuniquename";

    public static final String DS_UPDATE_PASSWORD = "updatepassword";


}
