/*
 * Shows the items of one media menu as a two-column grouped grid inside a scroll view, and turns
 * taps into network lookups. A tap fetches the item's detail and, by document type and URL
 * extension, opens the detail screen or the browser, or shows an unknown-type toast. A long press
 * offers Share or Open Media. Sharing stores the fetched item in loadedMediaItem and then either
 * sends a plain-text chooser intent or runs ImageLoader, which downloads the thumbnail into
 * thumbBmp before a WeChat message is built. The share methods therefore rely on those two fields
 * having been filled by the earlier steps.
 */
package com.welranor.mydyned.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.welranor.mydyned.ActivityMediaDetail;
import com.welranor.mydyned.R;
import com.welranor.mydyned.common.Constant;
import com.welranor.mydyned.component.GroupGridView;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.MediaItem;
import com.welranor.mydyned.model.MediaMenu;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class related to component gridView
 * It declare all properties and method used to control and operate this fragment
 * */
public class FragmentMediaList extends Fragment {

    /**
     * Bundle key that newInstance writes the menu under and onCreate reads it back from.
     */
    private static final String ARG_EXTRA_MEDIA = "com.welranor.mydyned.fragment.FragmentMediaList.ARG_EXTRA_MEDIA";

    /**
     * The hosting activity, captured in onCreate; it is null until then, and the dialogs, grid and
     * WeChat API all use it.
     */
    private Context mContext;

    /**
     * Assigned by the runnable that showLoadingDialog posts, and replaced by each later show;
     * dismissLoadingDialog only dismisses whichever dialog was stored last.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * Created in onCreate; both dialog helpers post their work through it.
     */
    private Handler mHandler;

    private View parentView;
    /**
     * Stays null until onCreateView runs, which is why loadMediaList checks it before touching it.
     */
    private ScrollView svMediaGroup;
    private FrameLayout flLoading;

    //CONTENT
    private MediaMenu mediaMenu;
    /**
     * Set by the first loadMediaList call, so setUserVisibleHint does not rebuild the grid each
     * time the page comes back into view.
     */
    private boolean mLoaded = false;

    private IWXAPI wechatApi;
    /**
     * Written by ImageLoader in the background, then scaled and possibly recycled by the
     * shareWeChat methods.
     */
    private Bitmap thumbBmp;
    /**
     * Filled by retrieveMediaDetailForShare and read by ImageLoader, shareOther and the
     * shareWeChat methods.
     */
    private MediaItem loadedMediaItem;

    /**
     * Stores the menu as a Serializable argument, so onCreate can read it back even when the
     * framework recreates the fragment.
     */
    public static FragmentMediaList newInstance(MediaMenu aMediaMenu) {
        FragmentMediaList pageFragment = new FragmentMediaList();
        Bundle args = new Bundle();
        args.putSerializable(ARG_EXTRA_MEDIA, aMediaMenu);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //retrieve parameter for this fragment
        if (getArguments() != null) {
            // If there are no arguments, mediaMenu stays null, and loadMediaList reads it without
            // a check.
            mediaMenu = (MediaMenu) getArguments().getSerializable(ARG_EXTRA_MEDIA);
        }

        mContext = getActivity();

        //set for communication between this and UI thread
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       //generate the main view for this fragment
        parentView = inflater.inflate(R.layout.fragment_media_items, container, false);

        svMediaGroup = (ScrollView)parentView.findViewById(R.id.svMediaGroup);
        flLoading = (FrameLayout)parentView.findViewById(R.id.flLoading);

        //hide the loading indicator
        flLoading.setVisibility(View.GONE);

        //CREATING WECHAT OBJECT
        wechatApi = WXAPIFactory.createWXAPI(mContext, Constant.WECHAT_APP_ID, true);
        // The app is registered with the same id that the later sendReq calls go through.
        wechatApi.registerApp(Constant.WECHAT_APP_ID);

        //return parent view
        return parentView;
    }

    /**
     * The grid is built as soon as the view exists, so it does not depend on a visibility callback
     * ever arriving.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //load content
        loadMediaList();
    }

    /**
     * Example: if onViewCreated already built the grid, mLoaded is true and becoming visible does
     * nothing. Otherwise the first visible call builds it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //load media when the fragment becomes visible and it has not been loaded yet
        if (isVisibleToUser){
            if(!mLoaded) {
                loadMediaList();
            }
        }
    }

    /**
     * A ScrollView holds only one direct child, so the old grid is removed first; without this, a
     * second call would try to add a second child.
     */
    private void loadMediaList(){
        if (svMediaGroup != null){
            svMediaGroup.removeAllViews();
        }
        //start to create gridView component to show UI
        final HashMap<String, ArrayList<MediaItem>> groupMediaList = mediaMenu.getMediaItems();
        GroupGridView gvMediaGroup = new GroupGridView(mContext);
        // Items are laid out two per row in every group.
        gvMediaGroup.setNumColumns(2);
        gvMediaGroup.setItems(mContext, groupMediaList);

        //handling on click event for each item in gridView
        gvMediaGroup.setOnItemClickListener(new GroupGridView.OnItemClickListener() {

            // A long press goes through the Share / Open Media chooser instead of opening the item
            // directly.
            @Override
            public void onItemLongClick(final MediaItem aMi) {
                showChooser(aMi.getId());
            }

            @Override
            public void onItemClick(MediaItem aMi) {
                retrieveMediaDetail(aMi.getId());
            }
        });

        // If the view does not exist yet, the grid is built but not attached, and mLoaded still
        // becomes true.
        if (svMediaGroup != null){
            //add the gridView to main container for UI
            svMediaGroup.addView(gvMediaGroup);
        }

        //finish the loading of media
        mLoaded = true;
    }

    /**
     * Sends the same detail request as retrieveMediaDetail, but parses only the "data" field with
     * ParseMedia. It keeps the result in loadedMediaItem and then asks whether to share through
     * WeChat or another app.
     */
    private void retrieveMediaDetailForShare(String id){
        showLoadingDialog(getResources().getString(R.string.loading));
        NHttpTask mTask = new NHttpTask(getActivity(), new AsyncHttpTask.MObserver() {

            @Override
            public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
                dismissLoadingDialog();

                // Connectivity is checked only after the response arrives; when offline, the
                // dialog is shown whatever the status code is.
                if (!AppUtils.IsNetworkConnected(getActivity())) {
                    ActivityUtils.showInfoDialog(getActivity(),
                            getActivity().getResources().getString(R.string.error_no_internet),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ((Dialog) v.getTag()).dismiss();
                                }
                            });
                } else if (aResponse.Status() != 200) {
                    ActivityUtils.showToastShort(getActivity(),
                            getResources().getString(R.string.error_server_not_found));
                } else {

                    try {
                        //create local used variable
                        String content = new String(aResponse.Content());

                        //parse the "data" field of the JSON response to a media item
                        JSONObject jObj = new JSONObject(content);
                        // A body without a "data" key makes getString throw JSONException, which
                        // the catch turns into an error toast.
                        String data = jObj.getString("data");

                        loadedMediaItem = MediaItem.ParseMedia(data);

                        // The order sets the positions: 0 is WeChat and 1 is the other-app
                        // chooser, matching the pos == 1 check below.
                        ArrayList<String> list = new ArrayList<String>();
                        list.add("Wechat");
                        list.add(getResources().getString(R.string.dialog_option_share_via_other));

                        ActivityUtils.showDialogSelectList(mContext, mContext.getResources().
                                        getString(R.string.dialog_title_share_via) + " :", list, -1,
                                new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        },
                                new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                                ((Dialog)adapterView.getTag()).dismiss();
                                // Every position other than 1 leads to the WeChat options.
                                if (pos == 1) {
                                    shareOther();
                                } else {
                                    showWechatOption();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ActivityUtils.showToastShort(getActivity(), getResources().getString(R.string.error_unknown));
                    }
                }
            }

            @Override
            public void OnCancelled(AsyncHttpTask aTask) {

            }
        });

        // The request runs asynchronously; the dialog shown above stays up until OnComplete
        // dismisses it.
        mTask.getMediaItemDetail(id);
    }


    /**
     * Parses the whole response body with ParseMediaDetail and chooses a viewer from the document
     * type and, for type 6, the URL extension.
     */
    private void retrieveMediaDetail(String id){
        showLoadingDialog(getResources().getString(R.string.loading));
        NHttpTask mTask = new NHttpTask(getActivity(), new AsyncHttpTask.MObserver() {

            @Override
            public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
                dismissLoadingDialog();

                if (!AppUtils.IsNetworkConnected(getActivity())) {
                    ActivityUtils.showInfoDialog(getActivity(),
                            getActivity().getResources().getString(R.string.error_no_internet),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ((Dialog) v.getTag()).dismiss();
                                }
                            });
                } else if (aResponse.Status() != 200) {
                    ActivityUtils.showToastShort(getActivity(),
                            getResources().getString(R.string.error_server_not_found));
                } else {

                    try {
                        //create local used variable
                        String content = new String(aResponse.Content());

                        MediaItem media = MediaItem.ParseMediaDetail(content);

                        // The extension keeps its dot, e.g. ".../talk.mp4" gives ".mp4".
                        // Comparison is case-sensitive, so ".MP4" counts as unknown. A URL with no
                        // dot makes substring(-1) throw, and the catch below shows an error.
                        String extension = media.getUrl().substring(media.getUrl().lastIndexOf("."));
                        // Routing examples: type 6 with ".mp3" or ".mp4" opens the detail
                        // activity, type 6 with ".pdf" opens the browser, and type 6 with ".doc"
                        // shows the unknown-type toast. Type 1 always goes to the browser,
                        // whatever its extension.
                        String pdf = ".pdf";
                        String mp3 = ".mp3";
                        String mp4 =".mp4";

                        //AUDIO OR VIDEO CAN ALSO COME AS DOCUMENT TYPE 6 (SPECIAL CASE)
                        if (media.getDocumentType() == MediaItem.TYPE_VIDEO ||
                                media.getDocumentType() == MediaItem.TYPE_AUDIO ||
                                (media.getDocumentType() == 6 && (extension.equals(mp3) || extension.equals(mp4)))){
                            //NEED TO DIRECTLY TO DETAIL ACTIVITY
                            Intent i = new Intent(mContext, ActivityMediaDetail.class);
                            // The whole parsed item is handed to the detail activity under its own
                            // extra key.
                            i.putExtra(ActivityMediaDetail.EXTRA_MEDIA_DETAIL, media);
                            startActivity(i);
                        } else if (media.getDocumentType() == 1 || (media.getDocumentType() == 6 && extension.equals(pdf))){
                            //OPEN DEFAULT BROWSER APP TO HANDLE IT
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getUrl()));
                            // If no installed app can view the URL, startActivity throws
                            // ActivityNotFoundException, and the catch below shows the generic
                            // error.
                            startActivity(browserIntent);
                        } else {
                            //UNRECOGNIZABLE MEDIA TYPE
                            ActivityUtils.showToastShort(getActivity(), getResources().getString(R.string.error_media_type_unknown));
                        }

                    } catch (Exception e) {
                        // Catching Exception also covers parse failures and the substring case
                        // described above, not only JSON errors.
                        e.printStackTrace();
                        ActivityUtils.showToastShort(getActivity(), getResources().getString(R.string.error_unknown));
                    }
                }
            }

            @Override
            public void OnCancelled(AsyncHttpTask aTask) {

            }
        });

        mTask.getMediaItemDetail(id);
    }

    /**
     * Offers Share or Open Media; the index tested in onClick matches the order of the items
     * array.
     */
    private void showChooser(final String id){
        final String[] items = new String[2];
        items[0] = "Share";
        items[1] = "Open Media";

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("Select Action");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0){
                    retrieveMediaDetailForShare(id);
                } else if (item == 1){
                    retrieveMediaDetail(id);
                }
            }
        });
        builder.show();
    }

    /**
     * Both show and dismiss are posted to the same handler, so they run in call order, and a
     * dismiss posted after a show finds mLoadingDialog already assigned.
     */
    private void showLoadingDialog(final String aMessage) {
        mHandler.post(new Runnable() {

            public void run() {
                mLoadingDialog = ProgressDialog.show(mContext,
                        getResources().getString(R.string.app_name), aMessage);
            }
        });
    }

    private void dismissLoadingDialog() {
        mHandler.post(new Runnable() {

            public void run() {
                // Guards against a dismiss that runs before any dialog was ever shown.
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Sends the item to WeChat as a web page link; onTimeline true posts to the timeline, and
     * false sends to a chat session.
     */
    private void shareWeChatLink(boolean onTimeline){
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = loadedMediaItem.getUrl();

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = loadedMediaItem.getTitle();
            msg.title = loadedMediaItem.getTitle();

            // WeChat gets a 150x150 copy. If the thumbnail fetch failed, thumbBmp is null, the
            // catch shows an error and nothing is sent.
            Bitmap nThumbBmp = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
            // createScaledBitmap can return the source itself when it is already 150x150, so the
            // source is recycled only when a separate copy was made.
            if (nThumbBmp != thumbBmp) thumbBmp.recycle();

            msg.thumbData = Util.bmpToByteArray(nThumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the type followed by the current milliseconds, so each request
            // gets a distinct id prefixed with "webpage".
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = onTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wechatApi.sendReq(req);
        } catch (Exception e){
            e.printStackTrace();
            ActivityUtils.showToastShort(getActivity(), getResources().getString(R.string.error_unknown));
        }
    }

    /**
     * Same flow as shareWeChatLink, but the URL is sent as a video object; a null thumbnail
     * likewise ends in the catch.
     */
    private void shareWeChatVideo(boolean onTimeline) {

        try {
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = loadedMediaItem.getUrl();

            WXMediaMessage msg = new WXMediaMessage(video);
            msg.description = loadedMediaItem.getTitle();
            msg.title = loadedMediaItem.getTitle();

            Bitmap nThumbBmp;
            nThumbBmp = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
            if (nThumbBmp != thumbBmp) thumbBmp.recycle();

            msg.thumbData = Util.bmpToByteArray(nThumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            req.scene = onTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wechatApi.sendReq(req);
        } catch (Exception e){
            e.printStackTrace();
            ActivityUtils.showToastShort(getActivity(), getResources().getString(R.string.error_unknown));
        }
    }

    /**
     * Same flow again, with a music object, which here is attached to the message after
     * construction.
     */
    private void shareWeChatAudio(boolean onTimeline) {

        try {
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = loadedMediaItem.getUrl();

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.description = loadedMediaItem.getTitle();
            msg.title = loadedMediaItem.getTitle();

            Bitmap nThumbBmp;
            nThumbBmp = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
            if (nThumbBmp != thumbBmp) thumbBmp.recycle();

            msg.thumbData = Util.bmpToByteArray(nThumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            req.scene = onTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wechatApi.sendReq(req);
        } catch (Exception e){
            e.printStackTrace();
            ActivityUtils.showToastShort(getActivity(), getResources().getString(R.string.error_unknown));
        }
    }

    /**
     * Shares plain text with the title as the subject and the description, a blank line and the
     * URL as the body, through the system chooser.
     */
    private void shareOther(){
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, loadedMediaItem.getTitle());
        i.putExtra(Intent.EXTRA_TEXT, loadedMediaItem.getDescription()+"\n\n"+loadedMediaItem.getUrl());
        startActivity(Intent.createChooser(i, mContext.getResources().getString(R.string.dialog_title_share_via)));
    }

    /**
     * Position 0 (timeline) becomes true and position 1 (contact) becomes false, and that flag
     * goes to ImageLoader as the onTimeline choice.
     */
    private void showWechatOption(){
        ArrayList<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.dialog_option_share_wechat_timeline));
        list.add(getResources().getString(R.string.dialog_option_share_wechat_contact));

        ActivityUtils.showDialogSelectList(mContext, mContext.getResources().
                getString(R.string.dialog_title_share_via_wechat_on) + " :", list, -1,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                },
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                        ((Dialog) adapterView.getTag()).dismiss();
                        //call async task to load thumbnail bitmap and sending the link to wechat
                        ImageLoader task = new ImageLoader();
                        // The flag goes to doInBackground, which returns it unchanged so
                        // onPostExecute can forward it to the share method.
                        task.execute((pos == 0) ? true : false);
                    }
                });
    }

    private String buildTransaction(final String type)
    {
        // A null type yields only the millisecond digits, and any other type is put in front of
        // them.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * The thumbnail is fetched off the main thread between a loading dialog shown in onPreExecute
     * and dismissed in onPostExecute. The share then runs back on the main thread once thumbBmp is
     * set.
     */
    private class ImageLoader extends AsyncTask<Boolean, Void, Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(getResources().getString(R.string.loading));
        }

        @Override
        protected Boolean  doInBackground(Boolean... param) {

            //retrieve thumbnail
            thumbBmp = ActivityUtils.getBitmapFromURL(loadedMediaItem.getThumbnail());

            // The return value is not about the download; it only carries the timeline flag
            // through to onPostExecute.
            return param[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            //now we are ready to logic for sharing media to wechat
            if (loadedMediaItem.getDocumentType() == MediaItem.TYPE_VIDEO){
                shareWeChatVideo(result);
            } else if (loadedMediaItem.getDocumentType() == MediaItem.TYPE_AUDIO){
                shareWeChatAudio(result);
            } else {
                shareWeChatLink(result);
            }
        }
    }
}
