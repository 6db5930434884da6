/*
 * Stores app data in a local SQLite database through one shared helper: follow relations,
 * per-video like state, recorded dub videos, and a cached feed of videos from followed users.
 * Callers get the helper from getInstance, then call insert, query, update and delete methods that
 * each open the database, run one statement or query inside a transaction, and swallow or print
 * most errors rather than throwing. Table and column names live in instance fields, so the schema
 * strings built in the field initialisers and in onCreate and onUpgrade must stay in step with the
 * ContentValues keys and cursor column lookups used by the data methods.
 */
package com.prirotix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirotix.model.VideosModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "PRIROTIX_PAHASE_3";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database, which is how the INTERNAL_PATH column and the follow and feed tables reach older
     * installs.
     */
    private static final int DATABASE_VERSION = 6;

    private static String DB_PATH = "/data/data/com.prirotix.prirotix/databases/";


    // Follow Table
    private String TABLE_NAME_FOLLOW = "FOLLOW_TABLE";
    private String COL_FOLLOW_ID = "ID";

    private String COL_FOLLOWER_USER_ID = "FollowerUserID";
    private String COL_FOLLOWED_BY_USERID = "FollowedbyUserID";
    private String COL_LASTUPDATED_TIME = "LastUpdatedTime";


    // Likes Count Table
    private String TABLE_NAME_VIDEO_LIKE = "VIDEO_LIKE_TABLE";

    // My Dub Videos Table
    private String DUB_VIDEOS_TABLE = "DUB_VIDEOS_TABLE";
    private String INTERNAL_PATH = "INTERNAL_PATH";

    // Followers Feed Table
    private String TABLE_NAME_FOLLOWING_VIDEOS = "FOLLOWING_VIDEOS_TABLE";
    /**
     * VIDEO_ID is the primary key of the feed table, so inserting a video already cached for any
     * account fails for that row.
     */
    private String COL_FV_VIDEOID = "VIDEO_ID";
    private String COL_FV_CATEGORY = "VIDEO_CATEGORY";
    private String COL_FV_VIDEOTITLE = "VIDEO_TITLE";
    private String COL_FV_VIDEO_URL = "VIDEO_URL";
    private String COL_FV_VIDEO_THUMB_URL = "VIDEO_THUMB_URL";
    private String COL_FV_EMAIL = "USER_EMAIL";
    private String COL_FV_UPLOADED_BY = "UPLOADED_BY";
    private String COL_FV_DESC = "VIDEO_DESC";
    private String COL_FV_FLAG = "VIDEO_FLAG";
    private String COL_FV_VERSION = "APP_VERSION";
    private String COL_FV_DEVICE_ID = "VIDEO_DEVICE_ID";
    private String COL_FV_SOUND_ID = "VIDEO_SOUND_ID";
    private String COL_FV_CREATED_AT = "VIDEO_CREATED_AT";
    private String COL_FV_DESC_NEW = "VIDEO_DESC_NEW";
    private String COL_FV_VIDEO_PRICACY = "VIDEO_PRIVACY";
    private String COL_FV_COMMENT_PRIVACY = "VIDEO_COMMENT_PRIVACY";
    private String COL_FV_VIDEO_LIKES = "VIDEO_LIKES";
    private String COL_FV_VIDEO_HITS = "VIDEO_HITS";
    private String COL_FV_COMMENT_COUNT = "COMMENT_COUNT";
    /**
     * Holds the email of the signed-in account that fetched the feed; getFollowersFeed filters on
     * it, so one table can hold feeds for several accounts.
     */
    private String COL_FV_USER_EMAIL = "ACCOUNT_USER_EMAIL";


    // Followers Feed Table
    String create_following_videosTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FOLLOWING_VIDEOS + "("
            + COL_FV_VIDEOID + " VARCHAR PRIMARY KEY,"
            + COL_FV_CATEGORY + " VARCHAR,"
            + COL_FV_VIDEOTITLE + " VARCHAR,"
            + COL_FV_VIDEO_URL + " VARCHAR,"
            + COL_FV_VIDEO_THUMB_URL + " VARCHAR,"
            + COL_FV_EMAIL + " VARCHAR,"
            + COL_FV_UPLOADED_BY + " VARCHAR,"
            + COL_FV_DESC + " VARCAHR,"
            + COL_FV_FLAG + " INT,"
            + COL_FV_VERSION + " VARCHAR,"
            + COL_FV_DEVICE_ID + " VARCHAR,"
            + COL_FV_SOUND_ID + " VARCHAR,"
            + COL_FV_CREATED_AT + " TEXT,"
            + COL_FV_DESC_NEW + " VARCHAR,"
            + COL_FV_VIDEO_PRICACY + " INT,"
            + COL_FV_COMMENT_PRIVACY + " INT,"
            + COL_FV_VIDEO_LIKES + " INT,"
            + COL_FV_VIDEO_HITS + " INT,"
            + COL_FV_COMMENT_COUNT + " INT,"
            + COL_FV_USER_EMAIL + " VARCHAR)";

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    public static DatabaseHelper sInstance;

    String create_pocket_videosTable = "Create table POCKET_VIDEOS_TABLE(videoID INTEGER PRIMARY KEY,isSaved INT)";


    private final Context myContext;

    /**
     * Constructor
     * Keeps a reference of the passed context.
     *
     * @param context
     */
    public DatabaseHelper(Context context) {
        // The database file is not opened here; SQLiteOpenHelper opens it, and runs onCreate or
        // onUpgrade, on the first getWritableDatabase or getReadableDatabase call.
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    /**
     * Runs only when no database file exists yet, so every table the data methods use must be
     * created here as well as in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // videoPath is the primary key, so a second insert for the same recorded file is rejected
        // by insertIntoTableDubVideos.
        String create_DUB_VIDEOS_TABLE = "Create table " + DUB_VIDEOS_TABLE + "(videoPath VARCHAR PRIMARY KEY,audioID VARCHAR,audioPath VARCHAR,audioName VARCHAR,duration REAL,category VARCHAR,sbsid VARCHAR,userName VARCHAR," + INTERNAL_PATH + " VARCHAR)";

        String create_TABLE_NAME_VIDEO_LIKE = "Create table " + TABLE_NAME_VIDEO_LIKE + "(videoID INTEGER PRIMARY KEY,noOfLikes INT,isLiked INT)";

        // Create all tables
        db.execSQL(create_TABLE_NAME_VIDEO_LIKE);
        db.execSQL(create_DUB_VIDEOS_TABLE);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FOLLOW + "("
                + COL_FOLLOWER_USER_ID + " VARCHAR PRIMARY KEY,"
                + COL_FOLLOWED_BY_USERID + " VARCHAR,"
                + COL_LASTUPDATED_TIME + " TEXT)");
        db.execSQL(create_following_videosTable);
    }

    /**
     * Every statement here is safe to repeat, so devices jumping several versions at once still
     * end up with every table and column, and existing rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (newVersion > oldVersion) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DUB_VIDEOS_TABLE + "(videoPath VARCHAR PRIMARY KEY,audioID VARCHAR,audioPath VARCHAR,audioName VARCHAR,duration REAL,category VARCHAR,sbsid VARCHAR,userName VARCHAR," + INTERNAL_PATH + " VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FOLLOW + "("
                    + COL_FOLLOWER_USER_ID + " VARCHAR PRIMARY KEY,"
                    + COL_FOLLOWED_BY_USERID + " VARCHAR,"
                    + COL_LASTUPDATED_TIME + " TEXT)");
            db.execSQL(create_following_videosTable);

            // A SELECT naming a column that does not exist fails when SQLite compiles it, so the
            // exception means the dub table predates INTERNAL_PATH and the column is added; LIMIT
            // 0 keeps the probe from reading any rows.
            try {
                // Probe for the INTERNAL_PATH column
                Cursor probe = db.rawQuery("SELECT " + INTERNAL_PATH + " FROM " + DUB_VIDEOS_TABLE + " LIMIT 0", null);
                probe.close();
            } catch (Exception e) {
                db.execSQL("ALTER TABLE " + DUB_VIDEOS_TABLE + " ADD COLUMN " + INTERNAL_PATH + " VARCHAR");
            }
        }
    }

    /**
     * Keeps the application context rather than the caller's, so an Activity passed in is not held
     * by the static instance; synchronized ensures concurrent first calls create only one helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Stores one follow row keyed by FollowerUserID and leaves LastUpdatedTime unset; if that ID
     * already has a row, insertOrThrow throws, the exception is ignored and the transaction rolls
     * back, so the first stored pairing stays.
     */
    public void insertFollower(String followerUserEmailId, String followedby_emailId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_FOLLOWER_USER_ID, followerUserEmailId);
            values.put(COL_FOLLOWED_BY_USERID, followedby_emailId);

            db.insertOrThrow(TABLE_NAME_FOLLOW, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each video gets its own transaction, so a failing row, such as one whose VIDEO_ID is already
     * stored, is rolled back and skipped while the rest of the list is still inserted.
     */
    public void insertFollowerFeed(ArrayList<VideosModel> data, String userEmail) {
        SQLiteDatabase db = getWritableDatabase();

        for (int index = 0; index < data.size(); index++) {
            VideosModel item = data.get(index);

            try {

                db.beginTransaction();
                ContentValues values = new ContentValues();

                values.put(COL_FV_VIDEOID, item.getVideoId());
                values.put(COL_FV_CATEGORY, item.getCategory());
                values.put(COL_FV_VIDEOTITLE, item.getVideoTitle());
                values.put(COL_FV_VIDEO_URL, item.getRawVideoURL());
                values.put(COL_FV_VIDEO_THUMB_URL, item.getRawThumb());
                values.put(COL_FV_EMAIL, item.getEmailID());
                values.put(COL_FV_UPLOADED_BY, item.getUploadedBy());
                values.put(COL_FV_DESC, item.getDescription());
                values.put(COL_FV_VERSION, item.getAppVersion());
                values.put(COL_FV_DEVICE_ID, item.getDeviceId());
                values.put(COL_FV_SOUND_ID, item.getSoundId());

                // Parsing only checks that the timestamp matches the yyyy-MM-dd'T'HH:mm:ss
                // pattern; the parsed Date is discarded and the stored value is the original
                // string with the T replaced by a space.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getDefault());
                    sdf.parse(item.getCreatedAt());

                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String date_update = item.getCreatedAt();
                    date_update = date_update.replace("T", " ");
                    values.put(COL_FV_CREATED_AT, date_update);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparseable timestamp is stored as 0, which the TEXT column keeps as the
                    // text "0"; in the descending sort of getFollowersFeed it comes after
                    // timestamps that begin with a digit above zero, so such videos appear at the
                    // end.
                    values.put(COL_FV_CREATED_AT, 0);
                }


                values.put(COL_FV_DESC_NEW, item.getTagValues());
                values.put(COL_FV_FLAG, item.getFlag());
                values.put(COL_FV_VIDEO_PRICACY, item.getVideo_privacy());
                values.put(COL_FV_COMMENT_PRIVACY, item.getComment_privacy());
                values.put(COL_FV_VIDEO_LIKES, item.getLikes());
                values.put(COL_FV_VIDEO_HITS, item.getHits());
                values.put(COL_FV_COMMENT_COUNT, item.getComment_count());
                values.put(COL_FV_USER_EMAIL, userEmail);

                db.insertOrThrow(TABLE_NAME_FOLLOWING_VIDEOS, null, values);
                db.setTransactionSuccessful();

            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }

        // Closing here means the next get*Database call on this helper reopens the database.
        db.close();
    }

    /**
     * Returns the cached feed for one account, newest first, as an empty list when nothing matches
     * or the query fails; COL_FV_CREATED_AT and COL_FV_VIDEO_URL hold the space-separated
     * timestamp and the raw URL written by insertFollowerFeed.
     */
    public ArrayList<VideosModel> getFollowersFeed(String userEmail) {

        ArrayList<VideosModel> arrayList = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {

            // Ordering the text timestamps works because the yyyy-MM-dd HH:mm:ss form sorts the
            // same way as text and as time.
            String selectQuery = " select * from " + TABLE_NAME_FOLLOWING_VIDEOS + " WHERE " + COL_FV_USER_EMAIL + " = ? ORDER BY " + COL_FV_CREATED_AT + " DESC";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userEmail)});

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    VideosModel videosModel = new VideosModel();

                    videosModel.setVideoId(cursor.getString(cursor.getColumnIndex(COL_FV_VIDEOID)));
                    videosModel.setCategory(cursor.getString(cursor.getColumnIndex(COL_FV_CATEGORY)));
                    videosModel.setVideoTitle(cursor.getString(cursor.getColumnIndex(COL_FV_VIDEOTITLE)));
                    videosModel.setVideoUrl(cursor.getString(cursor.getColumnIndex(COL_FV_VIDEO_URL)));
                    videosModel.setVideoThumb(cursor.getString(cursor.getColumnIndex(COL_FV_VIDEO_THUMB_URL)));
                    videosModel.setEmailID(cursor.getString(cursor.getColumnIndex(COL_FV_EMAIL)));
                    videosModel.setUploadedBy(cursor.getString(cursor.getColumnIndex(COL_FV_UPLOADED_BY)));
                    videosModel.setDescription(cursor.getString(cursor.getColumnIndex(COL_FV_DESC)));
                    videosModel.setAppVersion(cursor.getString(cursor.getColumnIndex(COL_FV_VERSION)));
                    videosModel.setDeviceId(cursor.getString(cursor.getColumnIndex(COL_FV_DEVICE_ID)));
                    videosModel.setSoundId(cursor.getString(cursor.getColumnIndex(COL_FV_SOUND_ID)));
                    videosModel.setTagValues(cursor.getString(cursor.getColumnIndex(COL_FV_DESC_NEW)));
                    // Likes were written as INT but are read back as a string, since setLikes
                    // takes a String; SQLite converts the stored integer to its decimal text.
                    videosModel.setLikes(cursor.getString(cursor.getColumnIndex(COL_FV_VIDEO_LIKES)));
                    videosModel.setFlag(cursor.getInt(cursor.getColumnIndex(COL_FV_FLAG)));
                    videosModel.setVideo_privacy(cursor.getInt(cursor.getColumnIndex(COL_FV_VIDEO_PRICACY)));
                    videosModel.setComment_privacy(cursor.getInt(cursor.getColumnIndex(COL_FV_COMMENT_PRIVACY)));
                    videosModel.setHits(cursor.getInt(cursor.getColumnIndex(COL_FV_VIDEO_HITS)));
                    videosModel.setComment_count(cursor.getInt(cursor.getColumnIndex(COL_FV_COMMENT_COUNT)));


                    arrayList.add(videosModel);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Marked successful in finally, so the transaction is committed even after an
            // exception; only reads happen inside it, so there is nothing to roll back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return arrayList;
    }

    /**
     * Returns true when at least one follow row has this FollowerUserID, and false when there is
     * none or the query throws.
     */
    public boolean isUserExistInFollowersTable(String userId) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        boolean isPresent = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("Select * from " +
                    "" + TABLE_NAME_FOLLOW + " Where " + COL_FOLLOWER_USER_ID + "=?"), new String[]{String.valueOf(userId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
            if (cursor != null) {
                // The cursor is read after the transaction has ended; moveToFirst is what runs the
                // query and reports whether a row exists.
                isPresent = cursor.moveToFirst();
                cursor.close();
            }
        }

        return isPresent;
    }

    /**
     * Deletes by FollowerUserID only, so the row goes whatever FollowedbyUserID it holds; deleting
     * an ID with no row changes nothing.
     */
    public void unFollowUser(String userId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = COL_FOLLOWER_USER_ID + "=?";
            String[] whereArgs = new String[]{userId};
            db.delete(TABLE_NAME_FOLLOW, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }

    /**
     * videoID is the primary key, so a second insert for the same video throws, is printed and
     * rolled back; the stored count and flag stay as first written.
     */
    public void insertIntoTableVideoLikes(int videoID, int noOfLikes, int isLiked) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("videoID", videoID);
            values.put("noOfLikes", noOfLikes);
            values.put("isLiked", isLiked);

            db.insertOrThrow(TABLE_NAME_VIDEO_LIKE, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns {isLiked, noOfLikes}; both stay 0 when the video has no row, so callers cannot tell
     * "not stored" from a stored zero.
     */
    public int[] isLikedByVideoId(String videoId) {

        String query = String.format("Select * from " +
                "" + TABLE_NAME_VIDEO_LIKE + " Where videoID=?");
        int isLiked[] = new int[2];

        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(videoId)});
        try {
            if (cursor.moveToFirst()) {
                // videoID is the primary key, so the loop runs at most once; if it ran more, the
                // last row would win.
                do {
                    isLiked[0] = cursor.getInt(cursor.getColumnIndex("isLiked"));
                    isLiked[1] = cursor.getInt(cursor.getColumnIndex("noOfLikes"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isLiked;
    }


    /**
     * Records a dub video under its file path; currentUserID goes into the userName column, and a
     * duplicate videoPath is printed and rolled back.
     */
    public void insertIntoTableDubVideos(String videoPath, String audioID, String audioPath, String audioName, float duration, String category, String sbsid, String currentUserID, String internalPath) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("videoPath", videoPath);
            values.put("audioID", audioID);
            values.put("audioPath", audioPath);
            values.put("audioName", audioName);
            values.put("duration", duration);
            values.put("category", category);
            values.put("sbsid", sbsid);
            values.put("userName", currentUserID);
            values.put(INTERNAL_PATH, internalPath);

            db.insertOrThrow(DUB_VIDEOS_TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.print(e.getMessage());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns {audioName, category, sbsid, INTERNAL_PATH} for the matching path, with all four
     * null when no row matches or the lookup fails.
     */
    public String[] isVideoPath(String videoPath) {

        String query = String.format("Select * from " +
                "" + DUB_VIDEOS_TABLE + " where videoPath=?");
        String result[] = new String[4];

        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(videoPath)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    result[0] = cursor.getString(cursor.getColumnIndex("audioName"));
                    result[1] = cursor.getString(cursor.getColumnIndex("category"));
                    result[2] = cursor.getString(cursor.getColumnIndex("sbsid"));
                    result[3] = cursor.getString(cursor.getColumnIndex(INTERNAL_PATH));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public String getINTERNAL_PATH(String path) {
        return null;
    }

    /**
     * Update the internal path of a dub video
     *
     * @param vPath
     * @param moveVideoPath
     */
    public void updateINTERNAL_PATH(String vPath, String moveVideoPath) {

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(INTERNAL_PATH, moveVideoPath);

            db.update(DUB_VIDEOS_TABLE,
                    values,
                    " videoPath=?",
                    new String[]{String.valueOf(vPath)});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every follow row but keeps the table, so later inserts work without recreating it.
     */
    public void deleteFollowersData() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String delete_TABLE = "delete from " + TABLE_NAME_FOLLOW;
        db.execSQL(delete_TABLE);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Empties the like table, after which isLikedByVideoId returns {0, 0} for every video until
     * likes are inserted again.
     */
    public void deleteLikesData() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String delete_TABLE = "delete from " + TABLE_NAME_VIDEO_LIKE;
        db.execSQL(delete_TABLE);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Clears cached feed videos for all accounts at once, not only the signed-in one.
     */
    public void deleteFollowersFeedData() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String delete_TABLE = "delete from " + TABLE_NAME_FOLLOWING_VIDEOS;
        db.execSQL(delete_TABLE);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
