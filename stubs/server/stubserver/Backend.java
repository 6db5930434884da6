/*
 * Stand-in for the app's backend, which can't be had; the README names it.
 * Every endpoint the app calls (its direct calls and the endpoints that
 * com.prirotix.voicy.WebService.RequestService calls), answered from in-memory state: users, installs,
 * videos, sounds and sound boards, comments, follows, likes, favourites, views, reports, short links,
 * activity logs and a mail outbox (forgot-password codes). Endpoints are told apart by the last path
 * segment, whatever the host or stage prefix. Keys, Status values (JSON 1/0), Message strings and paging
 * (Offset = next offset, -1 on the last page; legacy ExclusiveKey / "End of table") are the ones the app's
 * callers read.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static stubserver.Json.obj;

/**
 * All state lives in plain in-memory collections and is lost on restart. Every call goes through
 * the synchronized handle, so no endpoint needs its own locking.
 */
final class Backend {
    /**
     * FEED_PAGE sizes video feeds; LIST_PAGE sizes comments, follow lists and sound lists.
     */
    private static final int FEED_PAGE = 10, LIST_PAGE = 20;
    private static final String VIDEO_URL = "https://transcoded-cdn.example/transcodedvideos/";
    private static final String THUMB_URL = "https://media.example/videothumburl/";
    private static final String PIC_URL = "https://cdn.example/profilepic/";
    private static final String NO_FOLLOWERS = "No Followers available";

    private final List<Map<String, Object>> users = new ArrayList<>();
    private final List<Map<String, Object>> videos = new ArrayList<>();
    private final List<Map<String, Object>> sounds = new ArrayList<>();
    private final List<Map<String, Object>> boards = new ArrayList<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<String[]> follows = new ArrayList<>();              // {follower e-mail, followed e-mail}
    private final List<String[]> likes = new ArrayList<>();                // {VideoID, actor id}, in like order
    private final Set<String> soundFavourites = new LinkedHashSet<>();     // SBSID + "\n" + actor id
    private final List<Map<String, Object>> activities = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    /**
     * Keyed by ObjectID, so a repeated install from the same device replaces its earlier record.
     */
    private final Map<String, Map<String, Object>> installs = new LinkedHashMap<>();
    private final Map<String, String> shortLinks = new HashMap<>();
    private final Map<String, Integer> tagIds = new HashMap<>();
    private final List<Map<String, Object>> outbox = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Last id handed out by newId; ids only ever grow.
     */
    private long lastId;

    /** Answers one call: a Map is sent as JSON, a String is a redirect target, null means "no such endpoint". */
    synchronized Object handle(String name, String path, Map<String, Object> r) {
        // Short links are resolved by path before the endpoint name is looked at. An unknown code
        // falls through as null and so is answered as "no such endpoint".
        if (path.startsWith("/v/")) {
            String target = shortLinks.get(path.substring(3));
            return target != null ? target : null;
        }
        switch (name) {
            // ---- feeds
            case "getlatestvideos-nodejs": return page(latest(v -> visible(v) && inCategory(v, s(r, "Category"))), r);
            case "getpopularvideos-nodejs":
            case "zgetpopularvideos-nodejs": return page(popular(v -> visible(v) && inCategory(v, s(r, "Category"))), r);
            case "getfollowersvideos": return followingFeed(r);
            case "getvideosbyemail": return videosByEmail(r);
            case "getfavouritevideos": return favourites(r);
            case "getvideos": return getVideos(r);
            case "getvideos-bydescriptionnew": return byTag(s(r, "DescriptionNew", "Tag"), r);
            case "getuserpublicprofile": return publicProfile(r);
            case "getvideosbysoundid-nodejs": return videosBySound(r);
            // Same popular order as the new-style feeds, but paged by VideoID and ExclusiveKey
            // rather than by Offset.
            case "getpopularvideos-bycategory": return legacyPage(popular(v -> visible(v) && inCategory(v, s(r, "Category"))), r);
            case "getuserdetails-byuniquename": return taggedUser(r);
            // ---- video actions
            case "addvideofeed": return addVideo(r);
            case "updatelikes": return like(r);
            case "updatehits": return hit(r);
            case "updatevideoflag": return updateVideo(r, "Flag", s(r, "Flag"));
            // IsComment=1 switches the same Privacy value from the video's visibility to its
            // comment setting.
            case "updatevideoprivacy": return updateVideo(r, i(r, "IsComment", 0) == 1 ? "CommentPrivacy" : "VideoPrivacy", s(r, "Privacy"));
            case "addshorturl": return addShortUrl(r);
            case "video.php":
            // These answer with the video's URL string, which the caller treats as a redirect. An
            // unknown id gives null, as for an unknown endpoint.
            case "valid.php": {
                Map<String, Object> v = video(s(r, "vedioId", "VideoID"));
                return v == null ? null : v.get("VideoURL");
            }
            // ---- comments
            case "retrievecomments": return comments(r);
            case "addcomments": return addComment(r);
            case "hidecomment": return hideComment(r);
            // ---- users
            case "newuser-installation": return install(r);
            case "users-signup": return signUp(r);
            case "checkuserauthentication": return login(r);
            case "check-uniquename": return checkUniqueName(r);
            case "update-userdetails": return updateUser(r);
            case "changedp": return changeDp(r);
            case "forgot-password": return forgotPassword(r);
            case "update-password":
            case "updatepassword": return updatePassword(r);
            case "getuserprofile": return userProfile(r);
            case "searchbyuniquename": return searchUsers(r);
            // ---- follow graph
            case "followuser": return follow(r);
            case "getfollowers": return followList(r, true);
            case "getfollowing": return followList(r, false);
            // ---- sounds
            case "uploadsound": return addSound(r);
            case "retrieve-soundboards": return soundBoards(r);
            case "getsoundbysbsid": return soundBySbsid(r);
            case "searchsounds": return searchSounds(r);
            case "getsounds": return soundsByLanguage(r);
            case "likesound": return likeSound(r);
            case "incrementsoundhits": return soundHit(r);
            // ---- logs and reports
            case "adduseractivity":
            case "addfilteractivity": return log(activities, name, r, "Activity saved");
            case "reportissue": return log(reports, name, r, "Issue reported successfully");
            case "reportcontent": return reportContent(r);
            case "reports": return obj("Status", 1, "Reports", reports);      // GET /stub/reports: what has been reported
            // Debug listings. Without a "to" or "ObjectID" filter, every record is returned.
            case "outbox": return obj("Status", 1, "Mails", filter(outbox, m -> s(r, "to") == null || s(r, "to").equalsIgnoreCase(str(m.get("To")))));
            case "installs": return obj("Status", 1, "Installs", filter(new ArrayList<>(installs.values()), m -> s(r, "ObjectID") == null || s(r, "ObjectID").equals(str(m.get("ObjectID")))));
            default: return null;
        }
    }

    // ================================================================== videos

    private Map<String, Object> addVideo(Map<String, Object> r) {
        String key = s(r, "VideoKey");
        if (key == null) return fail("VideoKey is required");
        // The upload must already be stored under ntik/videos/ with at least one byte; only then
        // is a record made.
        byte[] file = StubServer.objects.get("ntik/videos/" + key);
        if (file == null || file.length == 0) return fail("Video file not found");
        String thumb = s(r, "ThumbKey");
        // Example: "abc.mp4" gives the thumbnail key "abc.jpg".
        if (thumb == null) thumb = key.replace(".mp4", ".jpg");
        String email = lower(def(s(r, "EmailID", "Email"), "NA"));
        String description = def(s(r, "Description", "VideoDescription"), "NA");
        // Flag 1 and privacy defaults of 1 make a new video visible in feeds at once. The e-mail
        // is stored lower-cased, which the follow feed relies on.
        Map<String, Object> v = obj("VideoID", newId(), "VideoKey", key, "ThumbKey", thumb,
                "VideoTitle", def(s(r, "VideoTitle", "Title"), "NA"), "VideoDescription", description,
                "DescriptionNew", description.trim().isEmpty() ? "NA" : description,
                "Category", def(s(r, "Category"), "NA"), "SoundID", def(s(r, "SBSID", "SoundID"), "NA"),
                "Email", email, "UploadedBy", def(s(r, "UserName"), "NA"),
                "CommentPrivacy", i(r, "CommentPrivacy", 1), "VideoPrivacy", i(r, "VideoPrivacy", 1),
                "DuetPrivacy", i(r, "DuetPrivacy", 1), "IsWatermarkAdded", i(r, "IsWatermarkAdded", 0),
                "DubSource", def(s(r, "DubSource"), "NA"), "Appversion", def(s(r, "Appversion"), "NA"),
                "CreatedAt", now(), "Flag", 1, "Likes", 0, "Hits", 0, "CommentCount", 0);
        v.put("VideoURL", VIDEO_URL + key);
        v.put("VideoThumbURL", THUMB_URL + thumb);
        videos.add(v);
        return obj("Status", 1, "Message", "Video uploaded successfully", "VideoID", v.get("VideoID"));
    }

    private Map<String, Object> video(String id) {
        // Ids compare as strings, so a numeric VideoID from the request must first go through s()
        // to match.
        for (Map<String, Object> v : videos) if (v.get("VideoID").equals(id)) return v;
        return null;
    }

    private static boolean visible(Map<String, Object> v) {
        // A missing Flag or VideoPrivacy counts as 0 through n(), so such a video is hidden.
        return n(v.get("Flag")) == 1 && n(v.get("VideoPrivacy")) == 1;
    }

    private static boolean inCategory(Map<String, Object> v, String category) {
        // No category, or "NA", means every category. Videos filed under "NA" show up in every
        // category feed.
        if (category == null || category.equalsIgnoreCase("NA")) return true;
        String c = str(v.get("Category"));
        return c.equalsIgnoreCase("NA") || c.equalsIgnoreCase(category);
    }

    private List<Map<String, Object>> latest(Predicate<Map<String, Object>> p) {
        // filter returns a new list, so reversing it leaves the stored upload order intact.
        List<Map<String, Object>> l = filter(videos, p);
        // Videos are appended on upload, so the reversed list is newest first.
        Collections.reverse(l);
        return l;
    }

    private List<Map<String, Object>> popular(Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = latest(p);
        // Descending by Likes, then Hits. List.sort is stable, so full ties keep the newest-first
        // order from latest.
        l.sort(Comparator.comparingLong((Map<String, Object> v) -> -n(v.get("Likes"))).thenComparingLong(v -> -n(v.get("Hits"))));
        return l;
    }

    private List<Map<String, Object>> videosOf(String email, boolean all) {
        // all=true is the owner's own view and includes removed and private videos.
        return latest(v -> str(v.get("Email")).equalsIgnoreCase(email) && (all ? true : visible(v)));
    }

    /** The video item the feeds read: the stored video joined with its uploader. */
    private Map<String, Object> videoJson(Map<String, Object> v) {
        Map<String, Object> u = user(str(v.get("Email")));
        Map<String, Object> j = new LinkedHashMap<>();
        for (String k : new String[]{"VideoID", "VideoTitle", "VideoDescription", "DescriptionNew", "VideoURL", "VideoThumbURL", "Category", "SoundID"})
            j.put(k, v.get(k));
        // The same sound id is also sent under a lower-case key.
        j.put("soundID", v.get("SoundID"));
        j.put("UploadedBy", u != null ? u.get("UserName") : v.get("UploadedBy"));
        j.put("UniqueName", u != null ? u.get("UniqueName") : "NA");
        j.put("Email", v.get("Email"));
        // DeviceID carries the uploader's UserID. An unknown uploader yields "NA" and the name
        // stored with the video.
        j.put("DeviceID", u != null ? u.get("UserID") : "NA");
        j.put("PhotoURL", u != null ? u.get("PhotoURL") : "NA");
        for (String k : new String[]{"Likes", "Hits", "CommentCount", "CommentPrivacy", "VideoPrivacy", "DuetPrivacy", "IsWatermarkAdded", "Appversion", "CreatedAt", "Flag", "DubSource"})
            j.put(k, v.get(k));
        return j;
    }

    /** New-style page: {Status:1, Offset: next or -1, Videos}. */
    private Map<String, Object> page(List<Map<String, Object>> all, Map<String, Object> r) {
        // Example with 25 matches: Offset 0 gives items 0-9 and next 10; Offset 20 gives items
        // 20-24 and next -1. A negative Offset gives an empty page with -1.
        int offset = i(r, "Offset", 0);
        List<Object> out = new ArrayList<>();
        for (int k = Math.max(offset, 0); offset >= 0 && k < all.size() && out.size() < FEED_PAGE; k++) out.add(videoJson(all.get(k)));
        int next = offset >= 0 && offset + FEED_PAGE < all.size() ? offset + FEED_PAGE : -1;
        Map<String, Object> m = obj("Status", 1, "Offset", next, "Videos", out);
        // "End of table" is set only when nothing matches at all, not on the last page.
        if (all.isEmpty()) m.put("Message", "End of table");
        return m;
    }

    /** Legacy DynamoDB-style page: starts after the ExclusiveStartKey VideoID; ExclusiveKey only when more follow. */
    private Map<String, Object> legacyPage(List<Map<String, Object>> all, Map<String, Object> r) {
        String after = s(r, "VideoID", "LastVideoID");
        int start = 0;
        if (after != null) {
            // Resumes after the matching VideoID. An id that is not in the list restarts from the
            // first item.
            for (int k = 0; k < all.size(); k++) if (all.get(k).get("VideoID").equals(after)) start = k + 1;
        }
        List<Object> out = new ArrayList<>();
        for (int k = start; k < all.size() && out.size() < FEED_PAGE; k++) out.add(videoJson(all.get(k)));
        Map<String, Object> m = obj("Status", 1);
        if (out.isEmpty()) m.put("Message", "End of table");
        m.put("Videos", out);
        int end = start + out.size();
        m.put("Offset", end < all.size() ? end : -1);
        // A page that ends before the list does is always full, so end - 1 is the last item sent
        // and becomes the key.
        if (end < all.size()) {
            Map<String, Object> last = all.get(end - 1);
            m.put("ExclusiveKey", Collections.singletonList(obj("VideoID", last.get("VideoID"), "Category", last.get("Category"),
                    "Email", last.get("Email"), "CreatedAt", last.get("CreatedAt"))));
        }
        return m;
    }

    private Map<String, Object> followingFeed(Map<String, Object> r) {
        // Follows hold lower-cased e-mails, so the requester is lower-cased too. A missing e-mail
        // follows no one and gives an empty feed.
        String me = lower(s(r, "UserEmailID", "EmailID"));
        Set<String> followed = new LinkedHashSet<>();
        for (String[] f : follows) if (f[0].equals(me)) followed.add(f[1]);
        return page(latest(v -> visible(v) && followed.contains(lower(str(v.get("Email"))))), r);
    }

    private Map<String, Object> videosByEmail(Map<String, Object> r) {
        String email = s(r, "EmailID", "Email");
        // Only removed videos are left out here; private ones are listed. A missing e-mail matches
        // nothing.
        return page(latest(v -> str(v.get("Email")).equalsIgnoreCase(String.valueOf(email)) && n(v.get("Flag")) == 1), r);
    }

    private Map<String, Object> favourites(Map<String, Object> r) {
        Map<String, Object> u = user(s(r, "EmailID", "Email"));
        // Likes may have been recorded under the e-mail, the UserID or the device's ObjectID, so
        // all of them count as this user.
        Set<String> actors = actorIds(u, s(r, "EmailID", "Email"));
        List<Map<String, Object>> l = new ArrayList<>();
        // Walks likes from the newest, so the most recently liked video comes first. A video liked
        // under two ids appears once.
        for (int k = likes.size() - 1; k >= 0; k--) {
            Map<String, Object> v = video(likes.get(k)[0]);
            if (v != null && actors.contains(likes.get(k)[1]) && visible(v) && !l.contains(v)) l.add(v);
        }
        return page(l, r);
    }

    private Map<String, Object> getVideos(Map<String, Object> r) {
        String unique = s(r, "UniqueName"), email = s(r, "EmailID"), tag = s(r, "DescriptionNew");
        // A tag wins over UniqueName and EmailID when several are sent.
        if (tag != null) return byTag(tag, r);
        Map<String, Object> u = unique != null ? userByUniqueName(unique) : user(email);
        if (unique != null && u == null) return fail("User doesn't exist");
        if (unique == null && email == null) return fail("EmailID, UniqueName or DescriptionNew is required");
        // by e-mail it is the owner's own listing (MyVideosActivity shows removed/private ones with their Flag)
        List<Map<String, Object>> l = unique != null ? videosOf(str(u.get("EmailID")), false) : videosOf(email, true);
        // Sending a VideoID key selects legacy paging, with ExclusiveKey and "End of table" on an
        // empty page.
        Map<String, Object> m = r.containsKey("VideoID") ? legacyPage(l, r) : withExclusiveKey(page(l, r), l, r);
        if (u != null) {
            m.put("EmailID", u.get("EmailID"));
            m.put("UserDetails", userDetails(u));
        }
        return m;
    }

    /** Adds the legacy ExclusiveKey to a new-style page when more videos follow. */
    private Map<String, Object> withExclusiveKey(Map<String, Object> m, List<Map<String, Object>> l, Map<String, Object> r) {
        int next = (int) n(m.get("Offset"));
        // Offset is above 0 only when more videos follow, and then this page was full. Example:
        // Offset 0 yields next 10, and l.get(9) is the last item sent.
        if (next > 0) {
            Map<String, Object> last = l.get(next - 1);
            m.put("ExclusiveKey", Collections.singletonList(obj("VideoID", last.get("VideoID"), "Category", last.get("Category"),
                    "Email", last.get("Email"), "CreatedAt", last.get("CreatedAt"))));
        }
        return m;
    }

    private Map<String, Object> byTag(String tag, Map<String, Object> r) {
        if (tag == null || tag.trim().isEmpty()) return fail("DescriptionNew is required");
        // One leading '#' is dropped, so "#dance" and "dance" search alike.
        String t = tag.trim().replaceFirst("^#", "");
        // The tag must be followed by a non-word character or the end, so "#fun" does not match
        // "#funny". quote keeps regex characters in the tag literal.
        Pattern p = Pattern.compile("#" + Pattern.quote(t) + "(?![\\p{L}\\p{N}_])", Pattern.CASE_INSENSITIVE);
        List<Map<String, Object>> l = latest(v -> visible(v) && p.matcher(str(v.get("DescriptionNew"))).find());
        Map<String, Object> m = withExclusiveKey(page(l, r), l, r);
        if (!l.isEmpty()) {
            Map<String, Integer> count = new HashMap<>();
            for (Map<String, Object> v : l) count.merge(str(v.get("Category")), 1, Integer::sum);
            // The category most common among the matches; a tie picks whichever HashMap iteration
            // meets first.
            String category = Collections.max(count.entrySet(), Map.Entry.comparingByValue()).getKey();
            // Tag ids are numbered 1, 2, … in the order tags are first found, case-insensitively,
            // and stay fixed while the process runs.
            Integer id = tagIds.computeIfAbsent(t.toLowerCase(), k -> tagIds.size() + 1);
            m.put("Hashtag", obj("Category", category, "TagDescription", "na", "Count", l.size(), "TagID", id, "Tag", t));
        }
        return m;
    }

    private Map<String, Object> publicProfile(Map<String, Object> r) {
        Map<String, Object> u = user(s(r, "EmailID", "Email"));
        if (u == null) return fail("User doesn't exist");
        Map<String, Object> m = page(videosOf(str(u.get("EmailID")), false), r);
        m.put("EmailID", u.get("EmailID"));
        m.put("UserDetails", userDetails(u));
        return m;
    }

    private Map<String, Object> taggedUser(Map<String, Object> r) {
        String unique = s(r, "UniqueName");
        Map<String, Object> u = unique != null ? userByUniqueName(unique) : user(s(r, "Email", "EmailID"));
        // An unknown user here still answers Status 1, unlike the other profile lookups.
        if (u == null) return obj("Status", 1, "Message", "User doesn't exist");
        Map<String, Object> m = legacyPage(videosOf(str(u.get("EmailID")), false), r);
        m.put("EmailID", u.get("EmailID"));
        m.put("UserDetails", userDetails(u));
        return m;
    }

    private Map<String, Object> videosBySound(Map<String, Object> r) {
        Map<String, Object> snd = sound(s(r, "SoundID", "SBSID"));
        if (snd == null) return fail("Sound not found");
        // The sound may be named by SBSID or SongID, but videos are matched on the SBSID they were
        // uploaded with.
        Map<String, Object> m = page(latest(v -> visible(v) && snd.get("SBSID").equals(v.get("SoundID"))), r);
        // A copy, so later changes to the answer don't reach the stored sound.
        m.put("Sound", new LinkedHashMap<>(snd));
        return m;
    }

    private Map<String, Object> like(Map<String, Object> r) {
        Map<String, Object> v = video(s(r, "VideoID"));
        String actor = s(r, "DeviceID", "deviceId", "UserID");
        if (v == null) return fail("Video not found");
        if (actor == null) return fail("DeviceID is required");
        // A repeat like from the same actor is not counted again; the current total is returned
        // with Status 1.
        for (String[] l : likes) if (l[0].equals(v.get("VideoID")) && l[1].equals(actor)) return obj("Status", 1, "Message", "Already liked", "Likes", v.get("Likes"));
        likes.add(new String[]{str(v.get("VideoID")), actor});
        v.put("Likes", n(v.get("Likes")) + 1);
        return obj("Status", 1, "Message", "Like added", "Likes", v.get("Likes"));
    }

    private Map<String, Object> hit(Map<String, Object> r) {
        Map<String, Object> v = video(s(r, "VideoID"));
        if (v == null) return fail("Video not found");
        v.put("Hits", n(v.get("Hits")) + 1);
        return obj("Status", 1, "Message", "Hit count updated", "Hits", v.get("Hits"));
    }

    private Map<String, Object> updateVideo(Map<String, Object> r, String field, String value) {
        Map<String, Object> v = video(s(r, "VideoID"));
        if (v == null) return fail("Video not found");
        // Only exactly "0" or "1" is accepted. A JSON 1.0 arrives here as "1" through s().
        if (value == null || !value.matches("[01]")) return fail(field + " must be 0 or 1");
        v.put(field, Integer.parseInt(value));
        return obj("Status", 1, "Message", field + " updated");
    }

    private Map<String, Object> addShortUrl(Map<String, Object> r) {
        String code = s(r, "ShortCode"), url = s(r, "LongURL");
        if (code == null || url == null) return fail("ShortCode and LongURL are required");
        String old = shortLinks.get(code);
        // Saving the same code again with the same URL succeeds. A code is never moved to a
        // different URL.
        if (old != null && !old.equals(url)) return fail("Short code already in use");
        shortLinks.put(code, url);
        return obj("Status", 1, "Message", "Short URL saved", "ShortURL", "http://www.shortvideo.example/v/" + code);
    }

    // ================================================================== comments

    private Map<String, Object> comments(Map<String, Object> r) {
        Map<String, Object> v = video(s(r, "ContentID", "VideoID"));
        if (v == null) return fail("Video not found");
        List<Map<String, Object>> l = filter(comments, c -> c.get("ContentID").equals(v.get("VideoID")) && n(c.get("Hidden")) == 0);
        Collections.reverse(l);
        int offset = i(r, "Offset", 0);
        // An empty list on the first page carries a message. A later Offset past the end gives an
        // empty list with Offset -1.
        if (l.isEmpty() && offset <= 0) return obj("Status", 1, "Message", "No Comments for the current video", "Comments", new ArrayList<>());
        List<Object> out = new ArrayList<>();
        for (int k = Math.max(offset, 0); offset >= 0 && k < l.size() && out.size() < LIST_PAGE; k++) {
            Map<String, Object> c = l.get(k);
            out.add(obj("CommentID", c.get("CommentID"), "CommentValue", c.get("CommentValue"), "EmailID", c.get("EmailID"),
                    "CommentDate", c.get("CommentDate"), "UserName", c.get("UserName"), "DeviceID", c.get("DeviceID"), "ContentID", c.get("ContentID")));
        }
        // Same Offset rule as page(), with LIST_PAGE items per page.
        return obj("Status", 1, "Comments", out, "Offset", offset >= 0 && offset + LIST_PAGE < l.size() ? offset + LIST_PAGE : -1);
    }

    private Map<String, Object> addComment(Map<String, Object> r) {
        Map<String, Object> v = video(s(r, "ContentID", "VideoID"));
        String text = s(r, "Comment", "CommentValue"), by = lower(s(r, "Commentby_EmailID", "EmailID"));
        if (v == null) return fail("Video not found");
        if (text == null || text.trim().isEmpty()) return fail("Comment is empty");
        // Checked after the video and text, so a missing video or empty text is reported first.
        if (n(v.get("CommentPrivacy")) != 1) return fail("User disabled comments for this video.");
        Map<String, Object> u = user(by);
        // CommentID is numeric, unlike video ids. The recipient defaults to the video's owner.
        Map<String, Object> c = obj("CommentID", Long.parseLong(newId()), "ContentID", v.get("VideoID"), "CommentValue", text,
                "EmailID", def(by, "NA"), "To", lower(def(s(r, "Commentto_EmailId"), str(v.get("Email")))), "CommentDate", now(),
                "UserName", u != null ? u.get("UserName") : "anonymous", "DeviceID", u != null ? u.get("UserID") : "NA", "Hidden", 0);
        comments.add(c);
        v.put("CommentCount", n(v.get("CommentCount")) + 1);
        return obj("Status", 1, "Message", "Comment added successfully", "CommentID", c.get("CommentID"), "CommentCount", v.get("CommentCount"));
    }

    private Map<String, Object> hideComment(Map<String, Object> r) {
        String id = s(r, "CommentID");
        for (Map<String, Object> c : comments) {
            // The stored id is a Long and the requested one a string, hence String.valueOf. An
            // already hidden comment is reported as not found.
            if (String.valueOf(c.get("CommentID")).equals(id) && n(c.get("Hidden")) == 0) {
                Map<String, Object> v = video(str(c.get("ContentID")));
                String who = s(r, "EmailID", "Email");
                if (who != null && v != null && !who.equalsIgnoreCase(str(v.get("Email"))) && !who.equalsIgnoreCase(str(c.get("EmailID"))))
                    return fail("Only the video owner or the author can hide a comment");
                c.put("Hidden", 1);
                // Hiding lowers the video's count, never below 0.
                if (v != null) v.put("CommentCount", Math.max(0, n(v.get("CommentCount")) - 1));
                return obj("Status", 1, "Message", "Comment hidden");
            }
        }
        return fail("Comment not found");
    }

    // ================================================================== users

    private Map<String, Object> user(String email) {
        if (email == null) return null;
        // Case-insensitive and ignores surrounding spaces; the first match wins.
        for (Map<String, Object> u : users) if (str(u.get("EmailID")).equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /**
     * name must not be null. One leading '@' is ignored.
     */
    private Map<String, Object> userByUniqueName(String name) {
        String n = name.trim().replaceFirst("^@", "");
        for (Map<String, Object> u : users) if (str(u.get("UniqueName")).equalsIgnoreCase(n)) return u;
        return null;
    }

    /** Every id a user's likes may have been sent with: UserID after login, the device id before. */
    private Set<String> actorIds(Map<String, Object> u, String email) {
        Set<String> ids = new LinkedHashSet<>();
        // The e-mail is kept exactly as sent as well, since likes may carry it unaltered.
        if (email != null) ids.add(email);
        if (u != null) {
            ids.add(str(u.get("UserID")));
            ids.add(str(u.get("EmailID")));
            if (u.get("ObjectID") != null) ids.add(str(u.get("ObjectID")));
        }
        return ids;
    }

    private Map<String, Object> userDetails(Map<String, Object> u) {
        String email = str(u.get("EmailID"));
        long liked = 0, hits = 0;
        for (Map<String, Object> v : videos) {
            // Totals cover all videos not removed, private ones included.
            if (str(v.get("Email")).equalsIgnoreCase(email) && n(v.get("Flag")) == 1) {
                liked += n(v.get("Likes"));
                hits += n(v.get("Hits"));
            }
        }
        int followers = 0, following = 0;
        for (String[] f : follows) {
            // Follows store lower-cased e-mails, so the user's e-mail is lower-cased before
            // comparing.
            if (f[1].equals(lower(email))) followers++;
            if (f[0].equals(lower(email))) following++;
        }
        // The same values appear under several key spellings: userName and UserName; DeviceId,
        // DeviceID and UserID.
        return obj("UserName", u.get("UserName"), "userName", u.get("UserName"), "UniqueName", u.get("UniqueName"),
                "Bio", u.get("Bio"), "PhotoURL", u.get("PhotoURL"), "FBURL", u.get("FBURL"), "InstaURL", u.get("InstaURL"),
                "Followers", followers, "Following", following, "Likes", liked, "Hits", hits, "StarBadge", u.get("StarBadge"),
                "DownloadVideoPrivacy", u.get("DownloadVideoPrivacy"), "DuetPrivacy", u.get("DuetPrivacy"),
                "DeviceId", u.get("UserID"), "DeviceID", u.get("UserID"), "UserID", u.get("UserID"), "EmailID", email);
    }

    private Map<String, Object> install(Map<String, Object> r) {
        String id = s(r, "ObjectID", "objectId");
        if (id == null) return fail("ObjectID is required");
        // The whole request is kept as sent, plus when it arrived.
        Map<String, Object> rec = new LinkedHashMap<>(r);
        rec.put("ReceivedAt", now());
        installs.put(id, rec);
        return obj("Status", 1, "Message", "Installation saved", "ObjectID", id);
    }

    private Map<String, Object> signUp(Map<String, Object> r) {
        String email = lower(s(r, "eMail", "EmailID", "Email", "emailAddress"));
        String phone = s(r, "PhoneNo");
        String unique = s(r, "UniqueName");
        // With no e-mail, or "NA", sign-up goes by phone number; a phone of "0" counts as missing.
        boolean mobile = email == null || email.equalsIgnoreCase("NA");
        if (mobile) {
            if (phone == null || phone.equals("0")) return fail("Email or phone number is required");
            for (Map<String, Object> u : users) {
                if (phone.equals(u.get("PhoneNo")) && "mobile".equalsIgnoreCase(str(u.get("Loginwith"))))
                    return obj("Status", 1, "Message", "User Already Exists", "UserID", u.get("UserID"));
            }
        } else if (user(email) != null) {
            return obj("Status", 0, "Message", "User Already Exists", "UserID", user(email).get("UserID"));
        }
        // Checked before newId, so a refused sign-up uses up no id.
        if (unique != null && userByUniqueName(unique) != null) return fail("UniqueName already taken");
        String id = newId();
        // Phone users get an e-mail built from their new UserID, so every user still has a unique
        // EmailID.
        if (mobile) email = id + "@mail.example";
        String name = s(r, "userName", "UserName");
        if (name == null) name = (def(s(r, "FirstName", "firstName"), "") + " " + def(s(r, "LastName", "lastName"), "")).trim();
        if (name.isEmpty()) name = email.substring(0, email.indexOf('@'));
        String photo = s(r, "PhotoURL", "photoUrl");
        Map<String, Object> u = obj("UserID", id, "EmailID", email, "Password", def(s(r, "password", "Password"), "NA"),
                "UserName", name, "UniqueName", unique != null ? unique.replaceFirst("^@", "") : freeUniqueName(email),
                "Bio", "NA", "PhotoURL", photo == null || photo.trim().isEmpty() ? "NA" : photo, "FBURL", "NA", "InstaURL", "NA",
                "StarBadge", 0, "DownloadVideoPrivacy", 1, "DuetPrivacy", 1, "CommentNotification", 1,
                "Loginwith", def(s(r, "Loginwith", "LoginWith", "loginWith"), mobile ? "mobile" : "Email"),
                "PhoneNo", phone, "ObjectID", s(r, "objectId", "ObjectID", "DeviceID", "deviceId"),
                "PushFCMToken", s(r, "PushFCMToken"), "CreatedAt", now());
        // A copy of the request without the password fields, kept with the user.
        Map<String, Object> signUpData = new LinkedHashMap<>(r);
        signUpData.remove("password");
        signUpData.remove("Password");
        u.put("SignUpData", signUpData);
        users.add(u);
        return obj("Status", 1, "Message", "User registered successfully", "UserID", id, "EmailID", email, "UniqueName", u.get("UniqueName"));
    }

    private String freeUniqueName(String email) {
        // Example: "Jo.Doe+1@x" gives "jo.doe1", padded with one random digit to 8 characters,
        // e.g. "jo.doe15". If that is taken, it tries "jo.doe151", then "jo.doe152", and so on.
        // With no usable characters the base is "user".
        String base = email.substring(0, Math.max(0, email.indexOf('@'))).toLowerCase().replaceAll("[^a-z0-9_.]", "");
        if (base.isEmpty()) base = "user";
        while (base.length() < 8) base += random.nextInt(10);
        String name = base;
        for (int k = 1; userByUniqueName(name) != null; k++) name = base + k;
        return name;
    }

    private Map<String, Object> login(Map<String, Object> r) {
        Map<String, Object> u = user(s(r, "eMail", "EmailID", "Email"));
        String pwd = s(r, "password", "Password");
        // A user stored with the password "NA" can never log in with a password.
        if (u == null || pwd == null || "NA".equals(u.get("Password")) || !pwd.equals(u.get("Password")))
            return fail("Email or password are incorrect");
        return obj("Status", 1, "Message", "Login successful", "UserDetails", Collections.singletonList(obj(
                "userName", u.get("UserName"), "UserName", u.get("UserName"), "UniqueName", u.get("UniqueName"),
                "PhotoURL", u.get("PhotoURL"), "UserID", u.get("UserID"), "EmailID", u.get("EmailID"))));
    }

    private Map<String, Object> checkUniqueName(Map<String, Object> r) {
        String name = s(r, "UniqueName");
        if (name == null || name.trim().isEmpty()) return fail("UniqueName is required");
        if (userByUniqueName(name) != null) return fail("UniqueName already taken");
        return obj("Status", 1, "Message", "UniqueName available");
    }

    private static final String[] TEXT_FIELDS = {"Bio", "UserName", "FBURL", "InstaURL", "PhotoURL", "PushFCMToken", "Gender",
            "Languages", "City", "State", "Country", "Pincode", "PhoneNo"};
    private static final String[] FLAG_FIELDS = {"CommentNotification", "DownloadVideoPrivacy", "DuetPrivacy"};

    private Map<String, Object> updateUser(Map<String, Object> r) {
        Map<String, Object> u = user(s(r, "EmailID", "Email", "eMail"));
        if (u == null) return fail("User doesn't exist");
        String unique = s(r, "UniqueName");
        if (unique != null) {
            Map<String, Object> other = userByUniqueName(unique);
            if (other != null && other != u) return fail("UniqueName already taken");
        }
        // userName is copied into the request under UserName so the text loop below picks it up.
        if (r.containsKey("userName") && !r.containsKey("UserName")) r.put("UserName", r.get("userName"));
        for (String f : FLAG_FIELDS) {
            if (!r.containsKey(f)) continue;
            // Anything other than 0 or 1, including a missing or unparsable value, is refused.
            int val = i(r, f, -1);
            if (val != 0 && val != 1) return fail(f + " must be 0 or 1");
            u.put(f, val);
        }
        // Only fields present and non-null are changed; values are stored as strings.
        for (String f : TEXT_FIELDS) if (r.containsKey(f) && r.get(f) != null) u.put(f, str(r.get(f)));
        if (unique != null) u.put("UniqueName", unique.replaceFirst("^@", ""));
        return obj("Status", 1, "Message", "User profile successfully updated");
    }

    private Map<String, Object> changeDp(Map<String, Object> r) {
        Map<String, Object> u = user(s(r, "Email", "EmailID"));
        if (u == null) return fail("User doesn't exist");
        String pic = s(r, "ProfilePic");
        if (pic == null) return fail("ProfilePic is required");
        byte[] data;
        try {
            // Accepts a data URL by dropping everything up to the first comma. Without a comma the
            // whole string is decoded. The MIME decoder tolerates line breaks.
            data = Base64.getMimeDecoder().decode(pic.substring(pic.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            return fail("ProfilePic is not base64");
        }
        if (data.length == 0) return fail("ProfilePic is empty");
        // One key per user, so a new picture replaces the old one.
        String key = u.get("UserID") + "_profilepic.jpg";
        // Bytes 1-3 of a PNG file are "PNG"; anything else is stored as JPEG.
        boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        StubServer.store("prirotix-user/profilepic/" + key, data, png ? "image/png" : "image/jpeg");
        u.put("PhotoURL", PIC_URL + key);
        return obj("Status", 1, "Message", "Profile picture updated", "PhotoURL", u.get("PhotoURL"));
    }

    private Map<String, Object> forgotPassword(Map<String, Object> r) {
        Map<String, Object> u = user(s(r, "eMail", "EmailID", "Email"));
        if (u == null) return fail("User doesn't exist");
        // Six digits with leading zeros, e.g. 42 gives "000042". A new request replaces any
        // earlier code.
        String code = String.format("%06d", random.nextInt(1000000));
        u.put("VeriCode", code);
        // The code stays valid for one hour.
        u.put("VeriCodeExpiry", System.currentTimeMillis() + 3600_000L);
        Map<String, Object> mail = obj("To", u.get("EmailID"), "Subject", "Voicy password reset",
                "Body", "Your verification code is " + code, "VeriCode", code, "SentAt", now());
        outbox.add(mail);
        System.out.println(StubServer.ID + " mail to " + u.get("EmailID") + ": " + mail.get("Body"));
        return obj("Status", 1, "Message", "Mail sent with verification code");
    }

    private Map<String, Object> updatePassword(Map<String, Object> r) {
        Map<String, Object> u = user(s(r, "eMail", "EmailID", "Email"));
        String pwd = s(r, "newPwd", "password"), code = s(r, "VeriCode");
        if (u == null) return fail("User doesn't exist");
        if (pwd == null || pwd.isEmpty()) return fail("New password is required");
        if (code == null || !code.equals(u.get("VeriCode")) || System.currentTimeMillis() > n(u.get("VeriCodeExpiry")))
            return fail("Invalid verification code");
        u.put("Password", pwd);
        // The code is removed after use, so it cannot reset the password twice.
        u.remove("VeriCode");
        u.remove("VeriCodeExpiry");
        return obj("Status", 1, "Message", "Password updated successfully");
    }

    private Map<String, Object> userProfile(Map<String, Object> r) {
        Map<String, Object> u = user(s(r, "EmailID", "Email"));
        if (u == null) return fail("User doesn't exist");
        return obj("Status", 1, "EmailID", u.get("EmailID"), "CommentNotification", u.get("CommentNotification"), "UserDetails", userDetails(u));
    }

    private Map<String, Object> searchUsers(Map<String, Object> r) {
        // A substring match on UniqueName or UserName, case-insensitive. An empty query finds no
        // one.
        String q = lower(def(s(r, "UniqueName", "SearchText", "keyword"), "")).trim().replaceFirst("^@", "");
        List<Object> out = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Map<String, Object> u : users) {
                if (lower(str(u.get("UniqueName"))).contains(q) || lower(str(u.get("UserName"))).contains(q))
                    out.add(obj("Username", u.get("UserName"), "ObjectId", u.get("UserID"), "EmailID", u.get("EmailID"), "Uniquename", u.get("UniqueName")));
            }
        }
        if (out.isEmpty()) return fail("No users found");
        return obj("Status", 1, "Users", out);
    }

    // ================================================================== follows

    private Map<String, Object> follow(Map<String, Object> r) {
        // Both ids are e-mails looked up through user().
        Map<String, Object> target = user(s(r, "FollowedToUserID")), me = user(s(r, "FollowedByUserID"));
        String action = def(s(r, "Action"), "");
        if (target == null || me == null) return fail("User doesn't exist");
        String t = lower(str(target.get("EmailID"))), m = lower(str(me.get("EmailID")));
        if (t.equals(m)) return fail("You can't follow yourself");
        String[] existing = null;
        for (String[] f : follows) if (f[0].equals(m) && f[1].equals(t)) existing = f;
        if (action.equalsIgnoreCase("Follow")) {
            // Following twice keeps one entry.
            if (existing == null) follows.add(new String[]{m, t});
            return obj("Status", 1, "Message", "Successfully Followed");
        }
        if (action.equalsIgnoreCase("Unfollow")) {
            // Unfollowing someone not followed still reports success.
            follows.remove(existing);
            return obj("Status", 1, "Message", "Unfollow successful");
        }
        return fail("Action must be Follow or Unfollow");
    }

    private Map<String, Object> followList(Map<String, Object> r, boolean followers) {
        String key = followers ? "Followers" : "Following";
        Map<String, Object> u = user(s(r, followers ? "FollowedToUserID" : "FollowedByUserID", "EmailID"));
        if (u == null) return fail("User doesn't exist");
        String email = lower(str(u.get("EmailID")));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int k = follows.size() - 1; k >= 0; k--) {
            String[] f = follows.get(k);
            // Walks follows from the newest, so the latest follow is listed first.
            Map<String, Object> other = followers ? (f[1].equals(email) ? user(f[0]) : null) : (f[0].equals(email) ? user(f[1]) : null);
            if (other != null) rows.add(obj("UserName", other.get("UserName"), "DeviceID", other.get("UserID"),
                    "EmailID", other.get("EmailID"), "UniqueName", other.get("UniqueName")));
        }
        // With no rows, the list key holds the NO_FOLLOWERS string instead of an array, for
        // followers and following alike.
        if (rows.isEmpty()) return obj("Status", 1, key, NO_FOLLOWERS);
        int offset = i(r, "Offset", 0);
        List<Object> out = new ArrayList<>();
        for (int k = Math.max(offset, 0); offset >= 0 && k < rows.size() && out.size() < LIST_PAGE; k++) out.add(rows.get(k));
        return obj("Status", 1, key, out, "Offset", offset >= 0 && offset + LIST_PAGE < rows.size() ? offset + LIST_PAGE : -1);
    }

    // ================================================================== sounds

    private Map<String, Object> sound(String sbsid) {
        if (sbsid == null) return null;
        // Either id matches; SBSID is always "SB" + SongID.
        for (Map<String, Object> s : sounds) if (s.get("SBSID").equals(sbsid) || s.get("SongID").equals(sbsid)) return s;
        return null;
    }

    private Map<String, Object> addSound(Map<String, Object> r) {
        String url = s(r, "SongURL"), lang = def(s(r, "Lang", "Language"), "NA"), title = s(r, "SoundName", "Title");
        if (url == null) return fail("SongURL is required");
        if (title == null || title.trim().isEmpty()) return fail("SoundName is required");
        if (url.startsWith("https://media.example/") && !StubServer.objects.containsKey("clonedubshootfiles/" + url.substring(22)))
            return fail("Sound file not found");
        double duration;
        try {
            // A missing Duration counts as 0. The stored text is normalised, e.g. "12" becomes
            // "12.0".
            duration = Double.parseDouble(def(s(r, "Duration"), "0"));
        } catch (NumberFormatException e) {
            return fail("Duration must be a number");
        }
        String id = newId();
        Map<String, Object> snd = obj("SongID", id, "SBSID", "SB" + id, "SoundName", title, "SongURL", url,
                "Duration", String.valueOf(duration), "UploadedBy", def(s(r, "UserName"), "NA"), "Hits", 0, "Lang", lang,
                "CreatedAt", now(), "Email", lower(def(s(r, "Email", "EmailID"), "NA")));
        List<Object> tags = new ArrayList<>();
        for (String t : new String[]{"Tag1", "Tag2", "Tag3"}) if (s(r, t) != null) tags.add(s(r, t));
        sounds.add(snd);
        Map<String, Object> board = null;
        // One board per language, case-insensitively; the first sound in a language creates it.
        for (Map<String, Object> b : boards) if (str(b.get("Lang")).equalsIgnoreCase(lang)) board = b;
        if (board == null) {
            board = obj("SoundBoardID", "SBD" + newId(), "SoundboardName", lang, "Lang", lang, "SoundboardImage", boardImage(lang), "SBSIDs", new ArrayList<String>());
            boards.add(board);
        }
        @SuppressWarnings("unchecked")
        List<String> ids = (List<String>) board.get("SBSIDs");
        ids.add(str(snd.get("SBSID")));
        snd.put("Tags", tags);
        snd.put("DeviceID", s(r, "DeviceID"));
        return obj("Status", 1, "Message", "Sound uploaded successfully", "SongID", id, "SBSID", snd.get("SBSID"));
    }

    private Map<String, Object> soundJson(Map<String, Object> s) {
        return obj("SongID", s.get("SongID"), "SBSID", s.get("SBSID"), "SoundName", s.get("SoundName"), "SongURL", s.get("SongURL"),
                "Duration", s.get("Duration"), "UploadedBy", s.get("UploadedBy"), "Hits", s.get("Hits"), "Lang", s.get("Lang"),
                "CreatedAt", s.get("CreatedAt"), "Email", s.get("Email"));
    }

    private Map<String, Object> soundBoards(Map<String, Object> r) {
        Set<String> langs = new LinkedHashSet<>();
        // Accepts a list like "[Hindi, English]": brackets and spaces are stripped, then it is
        // split on commas and lower-cased. No language lists every board.
        for (String l : def(s(r, "Language", "Lang"), "").replaceAll("[\\[\\]\\s]", "").split(",")) if (!l.isEmpty()) langs.add(l.toLowerCase());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : boards) {
            if (!langs.isEmpty() && !langs.contains(lower(str(b.get("Lang")))) && !langs.contains(lower(str(b.get("SoundboardName"))))) continue;
            List<Object> items = new ArrayList<>();
            @SuppressWarnings("unchecked")
            List<String> ids = (List<String>) b.get("SBSIDs");
            for (String id : ids) {
                Map<String, Object> s = sound(id);
                if (s != null) items.add(obj("SongID", s.get("SongID"), "SongName", s.get("SoundName"), "SongURL", s.get("SongURL"),
                        "UploadedBy", s.get("UploadedBy"), "Duration", s.get("Duration"), "SBSID", s.get("SBSID")));
            }
            out.add(obj("SoundBoardID", b.get("SoundBoardID"), "SoundboardName", b.get("SoundboardName"), "Lang", b.get("Lang"),
                    "SoundboardImage", b.get("SoundboardImage"), "Sounds", items));
        }
        return obj("Status", 1, "SoundBoards", out);
    }

    private Map<String, Object> soundBySbsid(Map<String, Object> r) {
        Map<String, Object> s = sound(s(r, "SBSID", "SoundID"));
        // A miss answers Status 0 with an empty Sound list, not the usual fail().
        if (s == null) return obj("Status", 0, "Message", "Sound not found", "Sound", new ArrayList<>());
        return obj("Status", 1, "Sound", Collections.singletonList(soundJson(s)));
    }

    private Map<String, Object> searchSounds(Map<String, Object> r) {
        String q = lower(def(s(r, "SearchText", "keyword"), "")).trim();
        String category = s(r, "Category", "SongCategory");
        Set<String> inBoard = null;
        for (Map<String, Object> b : boards) {
            // A category that names a board limits the search to that board's sounds. Otherwise
            // the category is matched as a language.
            if (category != null && str(b.get("SoundboardName")).equalsIgnoreCase(category)) {
                @SuppressWarnings("unchecked")
                List<String> ids = (List<String>) b.get("SBSIDs");
                inBoard = new LinkedHashSet<>(ids);
            }
        }
        final Set<String> board = inBoard;
        // Pages start at 1; page 2 holds items 20-39. Anything below 1 becomes 1. An empty text
        // matches every name.
        int pg = Math.max(1, i(r, "Page", 1));
        List<Map<String, Object>> l = filter(sounds, s -> lower(str(s.get("SoundName"))).contains(q)
                && (board != null ? board.contains(str(s.get("SBSID"))) : inLanguage(s, category)));
        Collections.reverse(l);
        List<Object> out = new ArrayList<>();
        for (int k = (pg - 1) * LIST_PAGE; k < l.size() && out.size() < LIST_PAGE; k++) out.add(soundJson(l.get(k)));
        return obj("Status", 1, "Sounds", out, "Page", pg);
    }

    private boolean inLanguage(Map<String, Object> s, String lang) {
        if (lang == null || lang.equalsIgnoreCase("NA")) return true;
        return str(s.get("Lang")).equalsIgnoreCase(lang);
    }

    private Map<String, Object> soundsByLanguage(Map<String, Object> r) {
        // Category is accepted as a language too. No language lists every sound.
        String lang = s(r, "Lang", "Language", "Category");
        List<Map<String, Object>> l = filter(sounds, s -> lang == null || str(s.get("Lang")).equalsIgnoreCase(lang));
        Collections.reverse(l);
        int offset = i(r, "Offset", 0);
        List<Object> out = new ArrayList<>();
        for (int k = Math.max(offset, 0); offset >= 0 && k < l.size() && out.size() < LIST_PAGE; k++) out.add(soundJson(l.get(k)));
        return obj("Status", 1, "Sounds", out, "Offset", offset >= 0 && offset + LIST_PAGE < l.size() ? offset + LIST_PAGE : -1);
    }

    private Map<String, Object> likeSound(Map<String, Object> r) {
        Map<String, Object> s = sound(s(r, "SBSID", "SongID"));
        String actor = s(r, "DeviceID", "UserID");
        if (s == null) return fail("Sound not found");
        if (actor == null) return fail("DeviceID is required");
        // The same actor favouriting again answers Status 1 with "already in favourites".
        boolean added = soundFavourites.add(s.get("SBSID") + "\n" + actor);
        return obj("Status", 1, "Message", added ? "Sound added to favourites" : "Sound already in favourites");
    }

    private Map<String, Object> soundHit(Map<String, Object> r) {
        Map<String, Object> s = sound(s(r, "SBSID", "SongID"));
        if (s == null) s = sound(s(r, "SongID"));
        if (s == null) return fail("Sound not found");
        s.put("Hits", n(s.get("Hits")) + 1);
        return obj("Status", 1, "Message", "Hit count updated", "Hits", s.get("Hits"));
    }

    /** A plain 96x96 PNG in a colour of the language, as the board's base64 image. */
    private static String boardImage(String lang) {
        try {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            // The hue comes from the lower-cased language name, so a language always gets the same
            // colour.
            int rgb = Color.HSBtoRGB((Math.abs(lang.toLowerCase().hashCode()) % 360) / 360f, 0.55f, 0.85f);
            for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception | Error e) {
            return "";
        }
    }

    // ================================================================== logs and reports

    private Map<String, Object> log(List<Map<String, Object>> to, String kind, Map<String, Object> r, String message) {
        Map<String, Object> rec = new LinkedHashMap<>(r);
        // Kind and ReceivedAt overwrite any keys of the same name in the request.
        rec.put("Kind", kind);
        rec.put("ReceivedAt", now());
        to.add(rec);
        return obj("Status", 1, "Message", message);
    }

    private Map<String, Object> reportContent(Map<String, Object> r) {
        String id = s(r, "ContentID");
        // ContentType 1, or none, means a video; any other value means a sound.
        boolean isVideo = i(r, "ContentType", 1) == 1;
        if (isVideo ? video(id) == null : sound(id) == null) return fail((isVideo ? "Video" : "Sound") + " not found");
        return log(reports, "content", r, "Reported successfully");
    }

    // ================================================================== helpers

    private String newId() {
        // Never below the clock and always at least one above the last id. Example: two calls in
        // millisecond 1000 give 1000 and 1001.
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return String.valueOf(lastId);
    }

    private static String now() {
        // UTC with seconds and no zone suffix, e.g. "2000-01-02T03:04:05".
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static Map<String, Object> fail(String message) {
        return obj("Status", 0, "Message", message);
    }

    private static <T> List<T> filter(List<T> l, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : l) if (p.test(t)) out.add(t);
        return out;
    }

    /** First present, non-blank value among the keys, as a string (numbers without ".0"). */
    static String s(Map<String, Object> r, String... keys) {
        for (String k : keys) {
            Object v = r.get(k);
            // Blank values and the literal text "null" count as absent, so the next key is tried.
            if (v != null && !str(v).trim().isEmpty() && !"null".equals(str(v))) return str(v);
        }
        return null;
    }

    static int i(Map<String, Object> r, String key, int def) {
        String v = s(r, key);
        if (v == null) return def;
        try {
            // Fractions are truncated: "3.7" gives 3. "true" and "false" give 1 and 0, and other
            // text gives def.
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return v.equalsIgnoreCase("true") ? 1 : v.equalsIgnoreCase("false") ? 0 : def;
        }
    }

    static String str(Object v) {
        // Whole-number Doubles print without ".0": 2.0 gives "2", while 2.5 stays "2.5".
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    static long n(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            // Null and non-integer text, including "2.0", give 0.
            return Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String def(String v, String d) { return v == null ? d : v; }

    /**
     * Trims as well as lower-casing; null stays null.
     */
    private static String lower(String v) { return v == null ? null : v.trim().toLowerCase(); }
}
