/*
 * Shows the URL of a Social entry in an embedded WebView with JavaScript turned on. newInstance
 * stores the entry in the arguments, onCreate reads it back, onCreateView finds the WebView, and
 * onViewCreated configures it and loads the page, so the load depends on both earlier steps.
 */
package com.welranor.mydyned.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welranor.mydyned.R;
import com.welranor.mydyned.model.Social;

/**
 * Fragment that shows a social media page in a WebView
 * */
@SuppressLint("SetJavaScriptEnabled")
public class FragmentSocialMedia extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_EXTRA_SOCIAL = "com.welranor.mydyned.fragment.FragmentSocialMedia.ARG_EXTRA_SOCIAL";

    private View parentView;

    //CONTENT
    private Social mSocial;

    private WebView wvSocialMedia;

    public static FragmentSocialMedia newInstance(Social aSocial) {
        FragmentSocialMedia pageFragment = new FragmentSocialMedia();
        Bundle args = new Bundle();
        args.putSerializable(ARG_EXTRA_SOCIAL, aSocial);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //retrieve parameter for this fragment
        if (getArguments() != null) {
            mSocial = (Social) getArguments().getSerializable(ARG_EXTRA_SOCIAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //generate the main view for this fragment
        parentView = inflater.inflate(R.layout.fragment_social_media, container, false);

        wvSocialMedia = (WebView)parentView.findViewById(R.id.wvSocialMedia);

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // links to an external browser.
        wvSocialMedia.setWebViewClient(new WebViewClient());
        wvSocialMedia.getSettings().setJavaScriptEnabled(true);
        // mSocial is null when no arguments were set, and the URL is read here without a check.
        wvSocialMedia.loadUrl(mSocial.getUrl());
    }
}
