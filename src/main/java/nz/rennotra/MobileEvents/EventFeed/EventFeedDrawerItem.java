/*
 * Wraps one feed row from the Parse query. For rows whose type is the Instagram value, it loads
 * media details as JSON, either from the Volley cache or by a GET request. Each load ends in
 * markAsCompleted, which sets isCompleted and notifies the callback. The fragment uses that notice
 * to start the next row's load, so loads run one at a time. The getters read image and user fields
 * from the stored JSON and fall back to -1 or an empty string.
 */
package nz.rennotra.MobileEvents.EventFeed;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.parse.ParseObject;

import java.io.UnsupportedEncodingException;

import nz.rennotra.MobileEvents.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFeedDrawerItem {
    /**
     * String.format in getInstagramImageInfo fills the %s slot with the media id.
     */
    public final static String INSTAGRAM_GET_MEDIA_URL = "https://api.instagram.com/v1/media/%s?client_id=YOUR_INSTAGRAM_CLIENT_ID";
    ParseObject entryDetails;
    /**
     * False while an Instagram row still waits for its details; other row types start true and
     * need no fetch.
     */
    Boolean isCompleted;
    InstagramImageInfoCompleteCallback callback;
    /**
     * The fragment sets this on the last row when its query returned more rows than the current
     * limit.
     */
    public Boolean showLoadMoreButton;
    // Instagram info
    JSONObject instagramInfo;

    public EventFeedDrawerItem(ParseObject entryDetails, InstagramImageInfoCompleteCallback callback) {
        this.entryDetails = entryDetails;
        this.isCompleted = !this.entryDetails.getString(EventFeedFragment.EVENT_FEED_FIELD_TYPE).equals(EventFeedFragment.EVENT_FEED_TYPE_VALUE_INSTA);
        this.callback = callback;
        this.showLoadMoreButton = false;
    }

    /**
     * With useCacheOnly, the cached entry is parsed synchronously and completion is reported
     * before returning, even with no entry or bad JSON. Otherwise completion comes later from the
     * Volley success or error listener.
     */
    void getInstagramImageInfo(final String mediaId, final boolean useCacheOnly) {
        String getImageInfoUrl = String.format(INSTAGRAM_GET_MEDIA_URL, mediaId);
        if (useCacheOnly) {
            Cache cache = MyApplication.getInstance().getRequestQueue().getCache();
            // Entries are stored under the bare media id, matching the put in onResponse.
            Cache.Entry entry = cache.get(mediaId);
            if (entry != null) {
                try {
                    instagramInfo = new JSONObject(new String(entry.data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }
            }
            markAsCompleted();
        } else {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, getImageInfoUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    instagramInfo = response;
                    // Completion is signalled before the response is cached, so the callback,
                    // which may queue the next row's request, runs first.
                    markAsCompleted();
                    Cache cache = MyApplication.getInstance().getRequestQueue().getCache();
                    Cache.Entry cacheEntry = new Cache.Entry();
                    try {
                        cacheEntry.data = response.toString().getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    cache.put(mediaId, cacheEntry);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request still counts as complete, leaving instagramInfo unchanged
                    // so the getters return their defaults.
                    markAsCompleted();
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    /**
     * Resets isCompleted for Instagram rows so a repeat call fetches again; the content field
     * holds the media id.
     */
    public void fetchInstagramInfoIfNecessary(boolean useCacheOnly) {
        if (entryDetails.getString(EventFeedFragment.EVENT_FEED_FIELD_TYPE).equals(EventFeedFragment.EVENT_FEED_TYPE_VALUE_INSTA)) {
            String imageId = entryDetails.getString(EventFeedFragment.EVENT_FEED_FIELD_CONTENT);
            this.isCompleted = false;
            getInstagramImageInfo(imageId, useCacheOnly);
        } else {
            isCompleted = true;
        }
    }

    private void markAsCompleted()
    {
        isCompleted = true;
        this.callback.onInstagramImageInfoComplete();
    }

    public ParseObject getEntryDetails() {
        return entryDetails;
    }

    /**
     * Returns the standard-resolution width, or -1 when no info is loaded or any key on the path
     * is missing.
     */
    public int getInstagramImageWidth() {
        int result = -1;
        if (instagramInfo != null) {
            try {
                result = instagramInfo.getJSONObject("data").getJSONObject("images").getJSONObject("standard_resolution").getInt("width");
            } catch (JSONException e) {
            }
        }

        return result;
    }

    public int getInstagramImageHeight() {
        int result = -1;
        if (instagramInfo != null) {
            try {
                result = instagramInfo.getJSONObject("data").getJSONObject("images").getJSONObject("standard_resolution").getInt("height");
            } catch (JSONException e) {
            }
        }

        return result;
    }

    /**
     * Returns an empty string when info is absent or the data, images or standard_resolution path
     * lacks a url.
     */
    public String getInstagramImageUrl() {
        String result = "";
        if (instagramInfo == null) {
            return "";
        }

        try {
            result = instagramInfo.getJSONObject("data").getJSONObject("images").getJSONObject("standard_resolution").getString("url");
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Reads data.user.profile_picture, with the same empty-string fallback.
     */
    public String getInstagramProfilePictureUrl() {
        String result = "";
        if (instagramInfo == null) {
            return "";
        }

        try {
            result = instagramInfo.getJSONObject("data").getJSONObject("user").getString("profile_picture");
        } catch (JSONException e) {
        }

        return result;
    }

    public String getInstagramProfileName() {
        String result = "";
        if (instagramInfo == null) {
            return "";
        }

        try {
            result = instagramInfo.getJSONObject("data").getJSONObject("user").getString("username");
        } catch (JSONException e) {
        }

        return result;
    }
}
