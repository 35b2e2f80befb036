/*
 * Shows one banner image in a fragment and, when the image is tapped, opens the banner's content
 * URL with an ACTION_VIEW intent. The banner is handed in through newInstance and kept across
 * recreation by serializing it into the saved-state bundle. The image load is tried from three
 * places: a delayed check after the view is inflated, setUserVisibleHint, and onResume. The shared
 * mImageLoaded flag makes sure JImageLoader is asked to display the image at most once per
 * inflated view.
 */
package com.welranor.mydyned.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welranor.mydyned.R;
import com.welranor.mydyned.component.ScaleImageView;
import com.welranor.mydyned.model.Banner;
import com.welranor.mydyned.utils.JImageLoader;

public class FragmentActiveBanner extends Fragment{

    private FragmentActivity mParent;
    private Banner mBanner;
    /**
     * Reset to false in both onCreate and onCreateView, so a newly inflated view gets its image
     * loaded again even if an earlier view already had one.
     */
    private boolean mImageLoaded;

    private ScaleImageView imgBanner;

    private static final String SAVED_INSTANCE_BANNER =  "id.co.babe.fragment.FragmentActiveBanner.BANNER";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoaded = false;
        // setUserVisibleHint can run before onCreate, so a null mParent there keeps it from
        // loading before imgBanner exists.
        mParent = getActivity();
    }

    public static FragmentActiveBanner newInstance(Banner aBanner) {
        FragmentActiveBanner pageFragment = new FragmentActiveBanner();
        // The banner is set on a field, not placed in the fragment arguments, so after recreation
        // it comes back only through restoreState.
        pageFragment.setBanner(aBanner);
        return pageFragment;
    }

    public void setBanner(Banner aBanner) {
        mBanner = aBanner;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_banner, container, false);
        mImageLoaded = false;

        // Restoring here, before the click listener and delayed load read mBanner, replaces the
        // banner lost when the fragment was recreated.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        imgBanner = (ScaleImageView) v.findViewById(R.id.imgBanner);
        imgBanner.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // The URL is read at click time, so it reflects whatever banner mBanner holds
                // then.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBanner.getContentUrl()));
                startActivity(browserIntent);
            }
        });

        tryLoadImageIfVisible();
        return v;
    }

    // Loads the banner image shortly after the view is created, once the fragment is visible
    private void tryLoadImageIfVisible() {
        // The 100 ms delay lets the new view attach before isVisible is checked; if the fragment
        // is hidden by then, loading is left to setUserVisibleHint or onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FragmentActiveBanner.this.isVisible() && mImageLoaded == false) {
                        JImageLoader.displayImage(mBanner.getImageUrl(), imgBanner, JImageLoader.KBannerOptions);
                        mImageLoaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    private void restoreState(Bundle savedInstanceState) {
        try {
            mBanner = (Banner) savedInstanceState.getSerializable(SAVED_INSTANCE_BANNER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putSerializable(SAVED_INSTANCE_BANNER, mBanner);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isAdded plus a non-null mParent means the fragment is attached.
        if (this.isAdded() && mParent != null) {
            if (isVisibleToUser) {
                try {
                    if (mImageLoaded == false) {
                        JImageLoader.displayImage(mBanner.getImageUrl(), imgBanner, JImageLoader.KBannerOptions);
                        mImageLoaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike the other two paths, this one has no visibility check, so a resumed fragment
        // loads its image even when it is not the one on screen.
        if (mImageLoaded == false) {
            JImageLoader.displayImage(mBanner.getImageUrl(), imgBanner, JImageLoader.KBannerOptions);
            mImageLoaded = true;
        }
    }

}
