/*
 * Parses a JSON menu of media categories. parseMediaMenuList takes the array under "data" and
 * passes each element, as text, to ParseMediaMenu. ParseMediaMenu reads the category fields and
 * hands the "data_category" array to MediaItem.GetGroupedMediaList, which returns the items
 * grouped under string keys.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaMenu  implements Serializable {
    private String category;
    private String code;
    private String typeCode;
    /**
     * Items grouped under string keys, exactly as returned by MediaItem.GetGroupedMediaList.
     */
    private HashMap<String, ArrayList<MediaItem>> listItem;

    public String getCategory() {
        return category;
    }

    public void setCategory(String name) {
        this.category = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Stores the value read from "category_code", which getCode returns.
     */
    public void setCateogoryCode(String code) {
        this.code = code;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public HashMap<String, ArrayList<MediaItem>> getMediaItems() {
        return listItem;
    }

    public void setListItem(HashMap<String, ArrayList<MediaItem>> aList) {
        this.listItem = aList;
    }

    public static ArrayList<MediaMenu> parseMediaMenuList(String json) {
        ArrayList<MediaMenu> listMedia = new ArrayList<MediaMenu>();
        MediaMenu media;

        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arrJson = obj.getJSONArray("data");

            for (int i=0; i < arrJson.length(); i++) {
                JSONObject mediaJsonObj = arrJson.getJSONObject(i);

                // ParseMediaMenu returns null for a malformed element, and that null is added, so
                // callers may see null entries.
                media = ParseMediaMenu(mediaJsonObj.toString());
                listMedia.add(media);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            // Any failure, including a missing "data" key, discards the partial list and returns
            // null.
            listMedia = null;
        }

        return listMedia;
    }

    private static MediaMenu ParseMediaMenu(String data) {
        MediaMenu menu;

        try {
            JSONObject obj = new JSONObject(data);
            String category = obj.getString("category");
            String code = obj.getString("category_code");
            String typeCode = obj.getString("type_code");

            JSONArray jsonListItem = obj.getJSONArray("data_category");
            HashMap<String, ArrayList<MediaItem>> listItem = MediaItem.GetGroupedMediaList(jsonListItem.toString());

            menu = new MediaMenu();
            menu.setCategory(category);
            menu.setCateogoryCode(code);
            menu.setTypeCode(typeCode);
            menu.setListItem(listItem);

        } catch (JSONException e) {
            // Missing category, category_code, type_code or data_category makes the whole entry
            // null. Unlike the list parser, nothing is printed here.
            menu = null;
        }

        return menu;
    }
}
