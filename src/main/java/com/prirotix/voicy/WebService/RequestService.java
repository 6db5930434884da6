/*
 * Sends the app's backend requests as JSON over HttpURLConnection and returns the raw response
 * text. Each public method builds its URL from ServiceHelper or one of the host constants. It puts
 * its arguments into a JSON body with jsonObject or into a query string with encode, then passes
 * them to post, get or postQuietly, which all go through execute. execute opens one connection per
 * call, writes the body if there is one, and reads the answer only for 2xx codes; errors become
 * null. A socket timeout is rethrown by post and get and turned into null by postQuietly and
 * getDpURL. The only state is the context, used for preferences, the push token and the app
 * version.
 */
package com.prirotix.voicy.WebService;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirotix.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking calls to the app's backend, made from the AsyncTasks of the screens. Every method returns the
 * response body (JSON text) or null when the call failed. Methods whose callers catch a
 * SocketTimeoutException declare it; the others answer null on a timeout too.
 */
public class RequestService {

    /**
     * Connection setup may take 30 000 ms, and each wait for response data may take 120 000 ms,
     * before a SocketTimeoutException is raised.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 2 * 60 * 1000;

    // hosts the screens' own Volley calls use for the same family of calls
    private static final String SERVICE_BASE = "https://api.service.example/dev/";
    private static final String BACKEND_BASE = "https://api.backend.example/dev/";
    private static final String FOLLOWING_BASE = "https://api.sample.example/dev/";
    private static final String COMMENTS_BASE = "https://comments-api.example/dev/";
    private static final String SOUNDS_BASE = "https://api.soundboards.example/dev/";
    private static final String VIDEO_APP_BASE = "https://api.videoapp.example/dev/";
    /**
     * Tag searches are sent to a host of their own.
     */
    private static final String TAGGED_VIDEOS_BASE = "https://0z81zvqdlb.execute-api.ap-south-1.amazonaws.com/dev/";

    /**
     * May be null: getPreferences and getFcmToken then answer null, and getAppVersion answers
     * "na".
     */
    private Context context;

    public RequestService(Context context) {
        this.context = context;
    }

    // ---------------------------------------------------------------- users

    public String loginOrSignUpServiceCall(UserModel userModel) {
        JSONObject params = jsonObject(
                "userName", userModel.getUserName(),
                "eMail", userModel.getEmailAddress() == null ? null : userModel.getEmailAddress().toLowerCase(),
                "password", userModel.getPassword(),
                "FirstName", userModel.getFirstName(),
                "LastName", userModel.getLastName(),
                "Age", userModel.getAge(),
                "PhoneNo", String.valueOf(userModel.getPhoneNo()),
                "FBFriends", userModel.getFbFriends(),
                "ValidEmail", userModel.getValidEmail(),
                "City", userModel.getCity(),
                "State", userModel.getState(),
                "Country", userModel.getCountry(),
                "Pincode", userModel.getPincode(),
                "DeviceModel", userModel.getDeviceModel(),
                "Manufacturer", userModel.getDeviceManufacturer(),
                "OSType", userModel.getDeviceOStype(),
                "OSVersion", userModel.getDeviceOSVersion(),
                "Latitude", userModel.getLatitude(),
                "Longitude", userModel.getLongitude(),
                "objectId", userModel.getDeviceId(),
                "Appversion", userModel.getAppVersion(),
                "ID", userModel.getGoogleOrFbId(),
                "Loginwith", userModel.getLoginWith(),
                "PhotoURL", userModel.getPhotoUrl(),
                "PushFCMToken", getFcmToken());
        // A timeout comes back as null, the same as any other failure, so the caller only has to
        // check for null.
        return postQuietly(ServiceHelper.getBaseURl() + ServiceHelper.DS_USER_SIGNUP, params);
    }

    public String userLoginNew(String email, String password) {
        return postQuietly(ServiceHelper.getBaseURl() + ServiceHelper.DS_USER_LOGIN,
                jsonObject("eMail", email, "password", password));
    }

    /**
     * The caller's object is sent as the body as it is, with no fields added.
     */
    public String update_user_details(JSONObject userDetails) {
        return postQuietly(SERVICE_BASE + "update-userdetails", userDetails);
    }

    /**
     * Same endpoint as update_user_details, with only the e-mail and the photo URL in the body.
     */
    public String update_userDp(String email, String photoUrl) {
        return postQuietly(SERVICE_BASE + "update-userdetails", jsonObject("EmailID", email, "PhotoURL", photoUrl));
    }

    public String forgot_Password(String email) {
        return postQuietly(BACKEND_BASE + "forgot-password", jsonObject("eMail", email));
    }

    /**
     * Throws on a timeout, so the caller can tell a slow server from other failures, which come
     * back as null.
     */
    public String getUserProfileDetails(String email) throws SocketTimeoutException {
        return post(ServiceHelper.getBaseURl() + ServiceHelper.DS_USER_PROFILE_INFO, jsonObject("EmailID", email));
    }

    /**
     * Sends exactly the same request as getUserProfileDetails.
     */
    public String getUserProfileInfo(String email) throws SocketTimeoutException {
        return post(ServiceHelper.getBaseURl() + ServiceHelper.DS_USER_PROFILE_INFO, jsonObject("EmailID", email));
    }

    public String getSearchUser_ResultList(String keyword) {
        return postQuietly(ServiceHelper.getBaseURl() + ServiceHelper.PRIROTIX_SERVICE_GET_SEARCH_BY_UNIQUE_NAME,
                jsonObject("UniqueName", keyword));
    }

    public String getUserDetailsAndVideosByUniqueName(String uniqueName, boolean isFirst) {
        return postQuietly(ServiceHelper.getBaseURl() + ServiceHelper.DS_GET_TAGGED_USER_PROFILE,
                jsonObject("UniqueName", uniqueName));
    }

    /**
     * Next page of a tagged profile: the last shown video's id, category and owner e-mail tell the
     * server where to carry on.
     */
    public String getUserDetailsAndMoreVideosByUniqueName(String lastVideoId, String lastCategory, String lastEmail, boolean isFirst) {
        return postQuietly(ServiceHelper.getBaseURl() + ServiceHelper.DS_GET_TAGGED_USER_PROFILE,
                jsonObject("VideoID", lastVideoId, "Category", lastCategory, "Email", lastEmail));
    }

    public String reportIssue(String email, String deviceModel, String osVersion, String appVersion, String description)
            throws SocketTimeoutException {
        // The path is appended to the base URL directly rather than taken from ServiceHelper.
        return post(ServiceHelper.getBaseURl() + "reportissue", jsonObject(
                "EmailID", email,
                "DeviceModel", deviceModel,
                "OSVersion", osVersion,
                "Appversion", appVersion,
                "Description", description));
    }

    // ---------------------------------------------------------------- follow graph

    public String followUser(String followedToEmail, String followedByEmail, String action) {
        // The action string is passed through unchanged; the server decides what it means.
        return postQuietly(BACKEND_BASE + "followuser", jsonObject(
                "FollowedToUserID", followedToEmail,
                "FollowedByUserID", followedByEmail,
                "Action", action));
    }

    /**
     * Followers are paged by Offset on BACKEND_BASE, while the list of followed users uses its own
     * host.
     */
    public String get_User_Followers_List(String email, int offset) {
        return postQuietly(BACKEND_BASE + "getfollowers", jsonObject("FollowedToUserID", email, "Offset", offset));
    }

    public String get_User_Followings_List(String email, int offset) {
        return postQuietly(FOLLOWING_BASE + "getfollowing", jsonObject("FollowedByUserID", email, "Offset", offset));
    }

    // ---------------------------------------------------------------- videos

    public String getVideosByEmail(String email, boolean isFirst) throws SocketTimeoutException {
        return get(ServiceHelper.GET_VIDEOS_BASE + ServiceHelper.GET_VIDEOS_BY_EMAIL + encode(email));
    }

    public String getMoreVideosByEmail(String email, boolean isFirst, String lastVideoId, String lastCategory)
            throws SocketTimeoutException {
        String url = ServiceHelper.GET_VIDEOS_BASE + ServiceHelper.GET_VIDEOS_BY_EMAIL + encode(email);
        // Continuation parameters are added only for a later page with a known last video;
        // otherwise the request is the same as for the first page. A null category is sent as an
        // empty value.
        if (!isFirst && lastVideoId != null) {
            url = url + "&VideoID=" + encode(lastVideoId) + "&Category=" + encode(lastCategory);
        }
        return get(url);
    }

    public String getProfileVideosByEmail(String email, int offset) throws SocketTimeoutException {
        return post(ServiceHelper.getBaseURl() + ServiceHelper.PRIROTIX_SERVICE_GET_VIDEOS_BY_EMAIL,
                jsonObject("EmailID", email, "Offset", offset));
    }

    public String getFavouriteVideosByEmail(String email, int offset) throws SocketTimeoutException {
        // The int offset needs no encoding and is appended as it is.
        return get(VIDEO_APP_BASE + "getfavouritevideos?EmailID=" + encode(email) + "&Offset=" + offset);
    }

    public String getVideosByTag(String tag) throws SocketTimeoutException {
        // "#" signs are removed before encoding, so "#funny" searches for "funny"; a null tag
        // searches for an empty value.
        String tagValue = tag == null ? "" : tag.replace("#", "");
        return get(TAGGED_VIDEOS_BASE + "getvideos?" + ServiceHelper.GET_VIDEOS_BY_TAG + encode(tagValue));
    }

    public String getPopularVideos(boolean isFirst, String lastVideoId, String lastCategory, String lastCreatedAt)
            throws SocketTimeoutException {
        JSONObject params;
        // For the first page, the body holds only the language the user picked, read from the
        // default preferences; with no saved choice or no context the body is empty.
        if (isFirst || lastVideoId == null) {
            params = jsonObject("Category", getPreferences() == null ? null
                    : getPreferences().getString("user_selected_language", null));
        } else {
            // Later pages send the last video's id, category and creation time as the place to
            // continue from.
            params = jsonObject("VideoID", lastVideoId, "Category", lastCategory, "CreatedAt", lastCreatedAt);
        }
        return post(ServiceHelper.getBaseURl() + ServiceHelper.PRIROTIX_SERVICE_GET_LANGUAGE_VIDEOS, params);
    }

    public String incrementLikeCountForVideos(String deviceId, String category, String videoId) {
        return postQuietly(ServiceHelper.getBaseURl() + "updatelikes",
                jsonObject("DeviceID", deviceId, "Category", category, "VideoID", videoId));
    }

    public String incrementHitCountForVideos(String deviceId, String category, String videoId) {
        return postQuietly(ServiceHelper.getBaseURl() + "updatehits",
                jsonObject("DeviceID", deviceId, "Category", category, "VideoID", videoId));
    }

    public String updateVideoFlag(String category, String videoId, int flag) throws SocketTimeoutException {
        return post(ServiceHelper.getBaseURl() + "updatevideoflag",
                jsonObject("Category", category, "VideoID", videoId, "Flag", flag));
    }

    public String updateVideoCommentPrivacy(String videoId, String category, int privacy, int isComment) {
        return postQuietly(ServiceHelper.getBaseURl() + "updatevideoprivacy",
                jsonObject("VideoID", videoId, "Category", category, "Privacy", privacy, "IsComment", isComment));
    }

    public String copySharedUrl(String longUrl, String shortCode) {
        return postQuietly(ServiceHelper.getBaseURl() + "addshorturl", jsonObject("LongURL", longUrl, "ShortCode", shortCode));
    }

    public String shareVideoActivity(String deviceId, String videoId) {
        // a video (content type 1) shared (action type 3)
        return adduserActivity(deviceId, videoId, 1, 3);
    }

    public String uploadVideo(String videoKey, String thumbKey, String title, String userName, String email, String category,
                              String sbsid, String description, int commentPrivacy, int isWatermarkAdded, int duetPrivacy,
                              String dubSource) throws SocketTimeoutException {
        // Registers an uploaded video and its thumbnail by their keys; the app version is added
        // here rather than passed in.
        JSONObject params = jsonObject(
                "VideoKey", videoKey,
                "ThumbKey", thumbKey,
                "VideoTitle", title,
                "UserName", userName,
                "EmailID", email,
                "Category", category,
                "SBSID", sbsid,
                "Description", description,
                "CommentPrivacy", commentPrivacy,
                "IsWatermarkAdded", isWatermarkAdded,
                "DuetPrivacy", duetPrivacy,
                "DubSource", dubSource,
                "Appversion", getAppVersion());
        return post(ServiceHelper.getBaseURl() + ServiceHelper.DS_UPDATE_USER_VIDEO_ACTIVITY, params);
    }

    // ---------------------------------------------------------------- comments

    public String getCommentsToVideo(String videoId, String offset) {
        // The offset arrives as a string and is sent as a JSON string, unlike the int offsets of
        // the follow lists.
        return postQuietly(COMMENTS_BASE + "retrievecomments", jsonObject("ContentID", videoId, "Offset", offset));
    }

    public String addCommentToVideo(String videoId, String commentByEmail, String commentToEmail, String comment) {
        return postQuietly(COMMENTS_BASE + "addcomments", jsonObject(
                "ContentID", videoId,
                "Commentby_EmailID", commentByEmail,
                "Commentto_EmailId", commentToEmail,
                "Comment", comment));
    }

    // ---------------------------------------------------------------- sounds

    public String getSongBySBSID(String sbsid) throws SocketTimeoutException {
        return post(SOUNDS_BASE + "getsoundbysbsid", jsonObject("SBSID", sbsid));
    }

    public String like_sound(String sbsid, String songId, String deviceId) {
        return postQuietly(SOUNDS_BASE + "likesound", jsonObject("SBSID", sbsid, "SongID", songId, "DeviceID", deviceId));
    }

    /**
     * Logs a user action on some content; the numeric content and action types are chosen by
     * callers such as shareVideoActivity.
     */
    public String adduserActivity(String deviceId, String contentId, int contentType, int actionType) {
        return postQuietly(ServiceHelper.getBaseURl() + "adduseractivity", jsonObject(
                "DeviceID", deviceId,
                "ContentID", contentId,
                "ContentType", contentType,
                "ActionType", actionType));
    }

    public String incrementHitCount(String deviceId, String sbsid, String audioId) {
        return postQuietly(SOUNDS_BASE + "incrementsoundhits", jsonObject("DeviceID", deviceId, "SBSID", sbsid, "SongID", audioId));
    }

    public String retriveSoundBoards(String languages) {
        return postQuietly(SOUNDS_BASE + "retrieve-soundboards", jsonObject("Language", languages));
    }

    public String retriveSearchAudio(String searchText, String songCategory, String page) {
        return postQuietly(SOUNDS_BASE + "searchsounds", jsonObject("SearchText", searchText, "Category", songCategory, "Page", page));
    }

    public String uploadAudioRestService(String language, String userName, String title, String email, double duration,
                                         String tag1, String tag2, String tag3, String deviceId, String songUrl) {
        // Duration is sent as text made from the double, so 12.5 becomes "12.5" and 12 becomes
        // "12.0".
        JSONObject params = jsonObject(
                "Lang", language,
                "UserName", userName,
                "SoundName", title,
                "Email", email,
                "Duration", String.valueOf(duration),
                "Tag1", tag1,
                "Tag2", tag2,
                "Tag3", tag3,
                "DeviceID", deviceId,
                "SongURL", songUrl);
        return postQuietly(SOUNDS_BASE + "uploadsound", params);
    }

    // ---------------------------------------------------------------- other hosts

    public String getDpURL(String url) {
        // Fetches a full URL given by the caller with GET; a timeout is reported as null like any
        // other failure.
        try {
            return get(url);
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- plumbing

    private String post(String url, JSONObject params) throws SocketTimeoutException {
        // post and get let a SocketTimeoutException reach the caller, unlike postQuietly.
        return execute("POST", url, params);
    }

    private String get(String url) throws SocketTimeoutException {
        return execute("GET", url, null);
    }

    private String postQuietly(String url, JSONObject params) {
        try {
            return execute("POST", url, params);
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    /**
     * Runs one request on the calling thread and blocks until the answer is read or a timeout
     * hits, so it must not be called on the main thread, where Android forbids network calls.
     */
    private String execute(String method, String url, JSONObject params) throws SocketTimeoutException {
        HttpURLConnection connection = null;
        try {
            // A malformed URL or a failed open raises an IOException, and the call then ends as
            // null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            if (params != null) {
                // The body is encoded to UTF-8 bytes first because the fixed length must count
                // bytes, not characters: "é" is one char but two bytes.
                byte[] body = params.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length streaming sends the body without buffering all of it, and it
                // requires the declared length to match the bytes written exactly.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
            }
            // getResponseCode sends the request and waits for the status line, so a slow server
            // can time out here.
            int responseCode = connection.getResponseCode();
            // Any status outside 200-299, such as 404 or 500, yields null, and the error body is
            // not read.
            if (responseCode < 200 || responseCode >= 300) {
                return null;
            }
            return readStream(connection.getInputStream());
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnect runs on every path, including the rethrown timeout, so no connection is
            // left open.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readStream(InputStream inputStream) throws IOException {
        // The response is decoded as UTF-8, whatever charset the server declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder result = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        // Reads in chunks of up to 4096 chars; a 10 000-char body takes at least three reads
        // before read returns -1.
        while ((read = reader.read(buffer)) != -1) {
            result.append(buffer, 0, read);
        }
        reader.close();
        return result.toString();
    }

    /** Builds a JSON object from alternating keys and values; a null value leaves its key out. */
    private static JSONObject jsonObject(Object... keysAndValues) {
        JSONObject jsonObject = new JSONObject();
        // The condition i + 1 < length pairs the arguments two by two; a trailing key without a
        // value is ignored, so five arguments give two entries.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            try {
                // If a put fails, for instance on a non-finite double, that pair is skipped and
                // the rest are still added.
                jsonObject.put((String) keysAndValues[i], keysAndValues[i + 1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    private static String encode(String value) {
        // A null value becomes an empty string, so "EmailID=" is still sent, with nothing after
        // it.
        if (value == null) {
            return "";
        }
        try {
            // Spaces become "+" and reserved characters become percent escapes, so "a b&c" becomes
            // "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so returning the raw value is only a
            // formal fallback.
            return value;
        }
    }

    private SharedPreferences getPreferences() {
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String getFcmToken() {
        if (context == null) {
            return null;
        }
        // The push token is read from the "ah_firebase" preferences file under "regId"; the result
        // is null when it was never saved.
        return context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null);
    }

    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure, including a null context, gives "na" instead of the version name.
            return "na";
        }
    }
}
