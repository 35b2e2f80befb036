/*
 * Turns a JSON response into Banner objects. ParseBannerList reads the array under "data" and
 * passes each element, as text, to ParseBanner, which reads the fields and fills a new Banner
 * through its setters. The constructor is private, so instances are created only inside this
 * class.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable {
    private String contentUrl;
    private String title;
    private String description;
    private String imageUrl;
    private int id;

    private Banner() {}
    public int getId() {
        return id;
    }

    public void setId(int aId) {
        this.id = aId;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String aTitle) {
        this.title = aTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String aImageUrl) {
        this.imageUrl = aImageUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String aContentUrl) {
        this.contentUrl = aContentUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        this.description = aDescription;
    }
    public static ArrayList<Banner> ParseBannerList(String aJson) {
        ArrayList<Banner> result = new ArrayList<Banner>();
        try {
            JSONObject obj = new JSONObject(aJson);
            JSONArray arrJson = obj.getJSONArray("data");
            Banner newBanner;

            for (int i=0; i < arrJson.length(); i++) {
                JSONObject bannerJsonObj = arrJson.getJSONObject(i);
                // ParseBanner returns null for a malformed element, and that null is still added,
                // so callers may find null entries in the list.
                newBanner = ParseBanner(bannerJsonObj.toString());
                result.add(newBanner);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            // A missing "data" array or unparsable input discards any banners already parsed and
            // returns null rather than an empty list.
            result = null;
        }

        return result;
    }

    public static Banner ParseBanner(String data) {
        Banner newBanner = null;
        try {
            JSONObject obj = new JSONObject(data);

            // id, title and image are required. If any is missing, the exception makes the whole
            // banner null.
            int id = obj.getInt("id");
            String title = obj.getString("title");
            String image = obj.getString("image");
            String desc;
            String url;

            // description and url are optional and default to empty strings. For example,
            // {"id":1,"title":"A","image":"x"} gives a banner with description "" and content url
            // "".
            if (obj.has("description"))
                desc = obj.getString("description");
            else desc = "";

            if (obj.has("url"))
                url = obj.getString("url");
            else url = "";

            newBanner = new Banner();
            newBanner.setId(id);
            newBanner.setImageUrl(image);
            newBanner.setDescription(desc);
            newBanner.setTitle(title);
            newBanner.setContentUrl(url);

        } catch (JSONException e) {
            e.printStackTrace();
            newBanner = null;
        }

        return newBanner;
    }

}
