/*
 * Builds GET URLs for the Instagram GraphQL story query and turns the story JSON it returns into
 * download items. Parsing reads only data.reels_media[0].items. Items of type GraphStoryImage
 * become ListDownloadItem and GraphStoryVideo becomes MediaListDownloadItem, each carrying its
 * owner User, width and height, and any shared post URLs from tappable objects. Every other item
 * type is skipped. The helpers use getters that throw JSONException when a required key is
 * missing, and that exception reaches the caller of findItem or parseItems.
 */
package app.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.model.User;
import app.model.DownloadItem;
import app.model.ListDownloadItem;
import app.model.MediaListDownloadItem;
import graphql.GraphqlVariables;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Instagram GraphQL story query URLs and parses story JSON into download items.
 */
public class InstagramMediaParser {

    // ========== GraphQL request builders ==========

    public static String buildStoriesQueryUrl(
            String queryHash,
            String[] reelIds,
            String[] tagNames,
            String[] locationIds,
            String[] highlightIds,
            boolean precomposedOverlay,
            boolean showStoryViewerList,
            int storyViewerFetchCount,
            String storyViewerAfterCursor,
            boolean includeStoriesVideoDash
    ) {
        // The variables object is filled in call order. It ends with a hand-appended count, the
        // cursor and a final boolean written through putLastBoolean.
        GraphqlVariables variables = new GraphqlVariables(16);
        variables.putStringArray("reel_ids", reelIds);
        variables.putStringArray("tag_names", tagNames);
        variables.putStringArray("location_ids", locationIds);
        variables.putStringArray("highlight_reel_ids", highlightIds);
        variables.putBoolean("precomposed_overlay", precomposedOverlay);
        variables.putBoolean("show_story_viewer_list", showStoryViewerList);
        // The numeric entry is written straight into the underlying builder
        ((StringBuilder) variables.builder).append('"').append("story_viewer_fetch_count").append('"').append(":")
                .append(storyViewerFetchCount).append(",");
        variables.putString("story_viewer_cursor", storyViewerAfterCursor);
        variables.putLastBoolean("stories_video_dash_manifest", includeStoriesVideoDash);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.instagram.com")
                .appendPath("graphql")
                .appendPath("query")
                .appendQueryParameter("query_hash", queryHash)
                .appendQueryParameter("variables", variables.toString());

        return builder.build().toString();
    }

    // ========== Parsing helpers ==========

    public static String getCaption(JSONObject item) throws JSONException {
        // isNull is true both for a JSON null and for a missing key, so either case yields ""
        // instead of throwing.
        return item.isNull("caption") ? "" : item.getJSONObject("caption").getString("text");
    }

    /**
     * Returns {width, height}, taken from top-level keys. This is the same order as getDimensions.
     */
    public static int[] readSize(JSONObject item) throws JSONException {
        int height = item.getInt("height");
        int width = item.getInt("width");
        return new int[]{width, height};
    }

    /**
     * Reads the nested "dimensions" object. Callers use index 0 as width and index 1 as height.
     */
    public static int[] getDimensions(JSONObject item) throws JSONException {
        JSONObject dims = item.getJSONObject("dimensions");
        int height = dims.getInt("height");
        int width = dims.getInt("width");
        return new int[]{width, height};
    }

    /**
     * Returns null for an empty resource array. The video item is then built with a null source.
     */
    public static String getVideoSrc(JSONObject item) throws JSONException {
        JSONArray resources = item.getJSONArray("video_resources");
        String videoUrl = null;

        // Keeps the src of the last resource whose summed size is above -1
        for (int i = 0; i < resources.length(); i++) {
            JSONObject res = resources.getJSONObject(i);
            // A resource with config_width 720 and config_height 1280 sums to 2000 and qualifies.
            // Any non-negative sum qualifies, so in practice the last such entry wins.
            int dimension = res.getInt("config_width") + res.getInt("config_height");
            if (dimension > -1) {
                videoUrl = res.getString("src");
            }
        }
        return videoUrl;
    }

    // Maps the GraphQL type name to the app's numeric media type
    public static int getMediaType(JSONObject item) throws JSONException {
        switch (item.getString("__typename")) {
            case "GraphStoryImage":
                return 6;
            case "GraphStoryVideo":
                return 7;
            case "GraphSidecar":
                return 3;
            case "GraphImage":
                return 2;
            case "GraphVideo":
                return 4;
            // Unknown type names give 0. findItem and parseItems create nothing for 0, or for any
            // code other than 6 and 7.
            default:
                return 0;
        }
    }

    public static String getUserId(String graphqlJson) throws JSONException {
        // Parses the raw string again and requires a top-level "user" object whose "id" is a
        // string.
        return new JSONObject(graphqlJson).getJSONObject("user").getString("id");
    }

    public static List<String> getTappableUrls(JSONObject item) throws JSONException {
        List<String> urls = new ArrayList<>();
        JSONArray taggedMedia = item.getJSONArray("tappable_objects");
        for (int i = 0; i < taggedMedia.length(); i++) {
            JSONObject entry = taggedMedia.getJSONObject(i);
            if (entry.getString("__typename").equals("GraphTappableFeedMedia")) {
                String url = "https://www.instagram.com/p/" + entry.getJSONObject("media").getString("shortcode");
                urls.add(url);
            }
        }
        return urls;
    }

    public static User getOwner(JSONObject item) throws JSONException {
        // Accepts either a "user" or an "owner" object. full_name is optional and defaults to "",
        // while username and profile_pic_url must be present.
        JSONObject user = item.getJSONObject(item.has("user") ? "user" : "owner");

        final String fullName = user.optString("full_name", "");
        final String username = user.getString("username");
        final String profilePicUrl = user.getString("profile_pic_url");
        // Prefers "pk" over "id" when both are present.
        final String userId = user.getString(user.has("pk") ? "pk" : "id");

        return new User(fullName, username, profilePicUrl, userId, 0, System.currentTimeMillis());
    }

    /**
     * Returns true as soon as one feed-media entry is found. A missing key or an empty array gives
     * false. A non-empty array with no feed-media entry still gives true, and getTappableUrls then
     * yields an empty list.
     */
    public static boolean hasTappableMedia(JSONObject item) throws JSONException {
        boolean hasTappables = item.has("tappable_objects");
        if (hasTappables) {
            JSONArray array = item.optJSONArray("tappable_objects");
            if (array != null) {
                hasTappables = array.length() != 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.getString("__typename").equals("GraphTappableFeedMedia")) {
                        return true;
                    }
                }
            }
        }
        return hasTappables;
    }

    // ========== Item resolution ==========

    /**
     * Finds the specific item with the given id from a stories JSON payload.
     */
    public static DownloadItem findItem(String jsonStr, String id, String postUrl) throws JSONException {
        JSONObject response = new JSONObject(jsonStr);
        JSONObject data = response.getJSONObject("data");
        // Only the first reel is searched. An empty reels_media array throws JSONException from
        // getJSONObject(0).
        JSONArray stories = data.getJSONArray("reels_media");

        stories = stories.getJSONObject(0).getJSONArray("items");
        // Returns the first item whose id equals the argument and whose type is 6 or 7. It returns
        // null when no item matches.
        for (int i = 0; i < stories.length(); i++) {
            JSONObject story = stories.getJSONObject(i);
            String storyId = story.getString("id");
            int type = getMediaType(story);

            if (type == 6) {
                if (storyId.equals(id)) {
                    String displayUrl = story.getString("display_url");
                    int[] dims = getDimensions(story);
                    ListDownloadItem item = new ListDownloadItem(displayUrl, storyId, getOwner(story), dims[0], dims[1], postUrl);
                    if (hasTappableMedia(story)) {
                        item.sharedPostUrls = getTappableUrls(story);
                    }
                    return item;
                }
            } else if (type == 7) {
                if (storyId.equals(id)) {
                    String videoSrc = getVideoSrc(story);
                    String displayUrl = story.getString("display_url");
                    boolean hasAudio = story.getBoolean("has_audio");
                    int[] dims = getDimensions(story);
                    MediaListDownloadItem item = new MediaListDownloadItem(videoSrc, storyId, getOwner(story), dims[0], dims[1], displayUrl, hasAudio, postUrl);
                    if (hasTappableMedia(story)) {
                        item.sharedPostUrls = getTappableUrls(story);
                    }
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Parses all items from a stories JSON payload.
     */
    public static DownloadItem[] parseItems(String jsonStr, String postUrl) throws JSONException {
        JSONObject response = new JSONObject(jsonStr);
        JSONObject data = response.getJSONObject("data");
        JSONArray stories = data.getJSONArray("reels_media");
        stories = stories.getJSONObject(0).getJSONArray("items");
        // The array has one slot per item. Slots for types other than 6 and 7 stay null, so
        // callers must skip null entries.
        DownloadItem[] items = new DownloadItem[stories.length()];

        for (int i = 0; i < stories.length(); i++) {
            JSONObject story = stories.getJSONObject(i);
            int type = getMediaType(story);
            String itemId = story.getString("id");
            // Dimensions are read before the type check, so an item of a skipped type that lacks
            // "dimensions" still makes the whole parse throw.
            int[] dims = getDimensions(story);

            if (type == 6) {
                String displayUrl = story.getString("display_url");
                ListDownloadItem item = new ListDownloadItem(displayUrl, itemId, getOwner(story), dims[0], dims[1], postUrl);
                if (hasTappableMedia(story)) {
                    item.sharedPostUrls = getTappableUrls(story);
                }
                items[i] = item;
            } else if (type == 7) {
                String videoSrc = getVideoSrc(story);
                String displayUrl = story.getString("display_url");
                boolean hasAudio = story.getBoolean("has_audio");
                MediaListDownloadItem item = new MediaListDownloadItem(videoSrc, itemId, getOwner(story), dims[0], dims[1], displayUrl, hasAudio, postUrl);
                if (hasTappableMedia(story)) {
                    item.sharedPostUrls = getTappableUrls(story);
                }
                items[i] = item;
            }
        }
        return items;
    }

    /**
     * Translates a numeric code into the same values getMediaType gives for GraphImage (2),
     * GraphVideo (4) and GraphSidecar (3). Any other input yields 0.
     */
    public static int mapMediaType(int type) {
        switch (type) {
            case 1:
                return 2;
            case 2:
                return 4;
            case 8:
                return 3;
            default:
                return 0;
        }
    }
}
