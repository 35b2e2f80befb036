/*
 * Shows one news item passed in through the intent: its title, its HTML description and its image
 * sized to the screen width. The header share button opens a two-option dialog. The second option
 * starts a plain-text system share chooser; the first opens another dialog that chooses between
 * the WeChat timeline and a contact. Choosing a WeChat target starts ImageLoader, which downloads
 * the news image into thumbBmp on a background thread and then calls shareWeChat on the UI thread.
 * thumbBmp is the state shared between the task and shareWeChat, so the WeChat message is built
 * only after each download finishes.
 */
package com.welranor.mydyned;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.common.Constant;
import com.welranor.mydyned.component.AspectRatioImageView;
import com.welranor.mydyned.model.News;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.JImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;

public class ActivityNewsDetail extends BaseActivity {

    /**
     * Key for the Serializable News this screen displays; onCreate reads it with no null check, so
     * every starting intent must carry it.
     */
    public static final String EXTRA_NEWS_DETAIL = "com.welranor.mydyned.ActivityNewsDetail.EXTRA_NEWS_DETAIL";

    private News news;
    private IWXAPI wechatApi;
    private ImageButton headerLeftMenu, headerRightMenu;
    private TextView headerTitle;
    /**
     * Written by ImageLoader.doInBackground and read, scaled and usually recycled by shareWeChat,
     * so each WeChat share downloads its own copy.
     */
    private Bitmap thumbBmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // The API handle is created and registered once per screen, before any share can call
        // sendReq on it.
        wechatApi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID, true);
        wechatApi.registerApp(Constant.WECHAT_APP_ID);

        headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
        headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);

        headerLeftMenu.setImageResource(R.drawable.icon_header_back);
        headerRightMenu.setImageResource(R.drawable.icon_share);
        headerLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of the options matters: the click handler sends position 1 to the
                // generic share and every other position, here only "Wechat" at 0, to the WeChat
                // options.
                ArrayList<String> list = new ArrayList<>();
                list.add("Wechat");
                list.add(getResources().getString(R.string.dialog_option_share_via_other));

                ActivityUtils.showDialogSelectList(ActivityNewsDetail.this, getResources().getString(R.string.dialog_title_share_via)+" :", list, -1, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {

                    }
                }, new AdapterView.OnItemClickListener() {
                    // The cast of parent.getTag() to Dialog relies on showDialogSelectList storing
                    // the dialog in the list's tag; the dialog is closed before the next step
                    // opens a new dialog or chooser.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((Dialog) parent.getTag()).dismiss();
                        if (position == 1) { // Check if share to other social media
                            shareOther(); // Start Alert Chooser Social Media | Email | Message
                        } else {
                            showWechatOption();
                        }

                    }
                });
            }
        });

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.home_menu_news));
        getSupportActionBar().hide();

        // Screen width in pixels, applied to the image view below so the aspect-ratio view
        // stretches across the full screen.
        int width = AppUtils.GetScreenWidth(this);
        this.news = (News) getIntent().getSerializableExtra(EXTRA_NEWS_DETAIL);

        TextView txtTitle = (TextView) findViewById(R.id.txtNewsTitle);
        AspectRatioImageView imgContent = (AspectRatioImageView) findViewById(R.id.imgContent);
        TextView txtContent = (TextView) findViewById(R.id.txtContent);

        txtTitle.setText(news.getTitle());
        // The description is HTML and becomes styled text here, not raw markup.
        txtContent.setText(Html.fromHtml(news.getDescription()));
        imgContent.getLayoutParams().width = width;

        // The image loads asynchronously, so the title and text appear before the picture does.
        JImageLoader.displayImage(news.getImage(), imgContent, JImageLoader.KNewsOptions);
    }

    @Override
    protected void onCreateHeaderAction() {

    }

    /**
     * Sends a WeChat webpage message with the news URL, the title as both title and description,
     * and a 150x150 thumbnail. ImageLoader must have filled thumbBmp before this runs. onTimeline
     * true sends scene 1 and false sends scene 0. Any exception is printed and shown as an error
     * toast.
     */
    private void shareWeChat(boolean onTimeline) {
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = news.getUrl();

            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.description = news.getTitle();
            msg.title = news.getTitle();

            // Any source size is forced to exactly 150x150, so a non-square image is stretched. If
            // the download returned null, this call fails inside the try and the share ends in the
            // error toast.
            Bitmap nThumbBmp = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
            // thumbBmp is recycled right after scaling (unless scaling returned it unchanged) and
            // can't be reused, so each share runs a new ImageLoader that downloads it again.
            if (nThumbBmp != thumbBmp) thumbBmp.recycle();
            msg.thumbData = Util.bmpToByteArray(nThumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Transaction id is the type plus the current time in milliseconds, e.g. "webpage"
            // with 12345 gives "webpage12345".
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = onTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wechatApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            ActivityUtils.showToastShort(this, getResources().getString(R.string.error_unknown));
        }
    }

    /* Start general Share */
    private void shareOther() {
        // Generic share: the title becomes the subject and the URL the body, offered through a
        // chooser titled with the same "share via" text as the first dialog.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
        i.putExtra(Intent.EXTRA_TEXT, news.getUrl());
        startActivity(Intent.createChooser(i, getResources().getString(R.string.dialog_title_share_via)+" :"));
    }

    /**
     * The second dialog maps position 0 (timeline) to true and position 1 (contact) to false; that
     * flag travels through ImageLoader into shareWeChat.
     */
    private void showWechatOption() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.dialog_option_share_wechat_timeline));
        list.add(getResources().getString(R.string.dialog_option_share_wechat_contact));

        ActivityUtils.showDialogSelectList(this, getResources().getString(R.string.dialog_title_share_via_wechat_on)+" :", list, -1, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((Dialog) parent.getTag()).dismiss();
                ImageLoader task = new ImageLoader();
                task.execute(position == 0);
            }
        });
    }

    /**
     * A null type yields only the millisecond timestamp.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The Boolean parameter is the timeline flag. It is not used for loading and is returned
     * unchanged so onPostExecute can hand it to shareWeChat.
     */
    private class ImageLoader extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download; the dialog stays open until onPostExecute
            // dismisses it.
            showLoadingDialog(getResources().getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Boolean... param) {
            // Runs off the UI thread and writes the outer field that shareWeChat reads afterward.
            thumbBmp = ActivityUtils.getBitmapFromURL(news.getImage());
            return param[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // Runs on the UI thread only after the download, so thumbBmp is set when the message
            // is built.
            shareWeChat(result);
        }

    }

}
