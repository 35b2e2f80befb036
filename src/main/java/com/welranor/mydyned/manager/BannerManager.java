/*
 * Holds one shared list of banners. getInstance creates the single manager on first call,
 * setBanners replaces the list, and getBanners returns it.
 */
package com.welranor.mydyned.manager;

import com.welranor.mydyned.model.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerManager {
    private static BannerManager instance = null;
    private List<Banner> banners;
    private BannerManager() {

    }
    public static BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }

        return instance;
    }
    public void setBanners(List<Banner> list) {
        banners = list;
    }
    public List<Banner> getBanners() {
        // If no list was set, or null was set, an empty list is created and kept, so getBanners
        // never returns null.
        if (banners == null) {
            banners = new ArrayList<Banner>();
        }

        return banners;
    }
}
