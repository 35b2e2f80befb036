/*
 * Builds the shared UI pieces. These are title-less dialogs made from layouts, with their buttons
 * wired through setDialogButton, a press animation and a move animation, height animations that
 * change layout params frame by frame, and certificate popups. There are also non-view helpers: a
 * blocking image download, a drawable lookup and a calendar insert through CalendarContract. The
 * dialog helpers show the dialog and return nothing, so a listener reaches the dialog only through
 * the view's tag.
 */
package com.welranor.mydyned.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welranor.mydyned.R;
import com.welranor.mydyned.model.Point;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Dialogs, toasts, animations and small view helpers shared by the screens. Every dialog button,
 * and the list of the select-list dialog, carries its Dialog as tag, so listeners can dismiss it.
 */
public final class ActivityUtils {
	/**
	 * Duration in milliseconds, shared by animateMove and the height animations so that moves and
	 * expands take the same time.
	 */
	private static final int KAnimDuration = 300;

	public static void showToastShort(Context aContext, String aMsg) {
		Toast.makeText(aContext, aMsg, Toast.LENGTH_SHORT).show();
	}

	private static Dialog createDialog(Context aContext, int aLayout) {
		Dialog dialog = new Dialog(aContext);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(aLayout);
		return dialog;
	}

	/** Tags the button with the dialog; a null listener just dismisses it. */
	private static void setDialogButton(final Dialog aDialog, int aId, String aLabel, View.OnClickListener aListener) {
		Button btn = (Button) aDialog.findViewById(aId);
		// A null label keeps the layout's text, as showInfoDialog does for its OK button.
		if (aLabel != null) btn.setText(aLabel);
		// The tag is set before any click can happen, so a custom listener can call ((Dialog)
		// v.getTag()).dismiss(), as showGooglePlayServiceDialog does.
		btn.setTag(aDialog);
		// A custom listener replaces the dismiss, so it must close the dialog itself or the dialog
		// stays open.
		btn.setOnClickListener(aListener != null ? aListener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aDialog.dismiss();
			}
		});
	}

	/** A message with one OK button (R.id.dialog_button_ok). */
	public static void showInfoDialog(Context aContext, String aMsg, View.OnClickListener aOk) {
		Dialog dialog = createDialog(aContext, R.layout.dialog_info);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(aMsg);
		// Passing null for aOk gives a button that only closes the dialog.
		setDialogButton(dialog, R.id.dialog_button_ok, null, aOk);
		dialog.show();
	}

	/** A message with R.id.dialog_button_yes and R.id.dialog_button_no, labelled as given. */
	public static void showYesNoDialog(Context aContext, String aMsg, View.OnClickListener aYes, View.OnClickListener aNo,
			String aYesLabel, String aNoLabel) {
		Dialog dialog = createDialog(aContext, R.layout.dialog_yes_no);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(aMsg);
		setDialogButton(dialog, R.id.dialog_button_yes, aYesLabel, aYes);
		// A null aNo makes the second button just dismiss the dialog; showGooglePlayServiceDialog
		// relies on this for its Cancel button.
		setDialogButton(dialog, R.id.dialog_button_no, aNoLabel, aNo);
		dialog.show();
	}

	/**
	 * A titled list of the items (R.id.dialog_list, tagged with the dialog). A selected index of 0
	 * or more is shown checked; -1 checks nothing.
	 */
	public static void showDialogSelectList(Context aContext, String aTitle, ArrayList<String> aItems, int aSelected,
			DialogInterface.OnDismissListener aOnDismiss, AdapterView.OnItemClickListener aOnItemClick) {
		Dialog dialog = createDialog(aContext, R.layout.dialog_select_list);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(aTitle);
		ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
		// The single-choice row draws a radio mark, which only works with the single-choice mode
		// set below. With -1 the plain row is used and no mark appears.
		list.setAdapter(new ArrayAdapter<String>(aContext, aSelected >= 0 ? android.R.layout.simple_list_item_single_choice
				: android.R.layout.simple_list_item_1, aItems));
		if (aSelected >= 0) {
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Marks the current choice when the dialog opens. Clicks still go to aOnItemClick,
			// which can dismiss the dialog through the list's tag.
			list.setItemChecked(aSelected, true);
		}
		// onItemClick receives this ListView as its parent, so parent.getTag() yields the dialog
		// to dismiss after a choice.
		list.setTag(dialog);
		list.setOnItemClickListener(aOnItemClick);
		// Runs on every dismissal, including back press or a touch outside, not only after a
		// choice.
		dialog.setOnDismissListener(aOnDismiss);
		dialog.show();
	}

	/** Tells that Google Play services is needed; Download opens its store page. */
	public static void showGooglePlayServiceDialog(final Context aContext) {
		showYesNoDialog(aContext, "Google Play services is required to show the map.", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Dialog) v.getTag()).dismiss();
				aContext.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
			}
		}, null, "Download", aContext.getString(R.string.button_label_cancel));
	}

	/** A short press-like shrink and back; onEnd runs when it ends. */
	public static Animation getScaleAnim(final Runnable aOnEnd) {
		// Shrinks to 90% on both axes around the view's centre (pivot 0.5, 0.5 relative to the
		// view).
		ScaleAnimation anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(100);
		// One reverse repeat plays the shrink back to full size, so the whole effect lasts 2 x 100
		// = 200 ms.
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs only after both the shrink and the way back. aOnEnd must not be null, and a
				// null one only fails at this point, not when the animation is built.
				aOnEnd.run();
			}
		});
		return anim;
	}

	/** Pressed state shows the pressed image, any other the normal one. */
	public static StateListDrawable createClickableDrawable(Context aContext, int aNormal, int aPressed) {
		Resources res = aContext.getResources();
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(aPressed));
		// Order matters. StateListDrawable picks the first entry whose state matches, and the
		// empty set matches every state, so the pressed entry must come first.
		drawable.addState(new int[] {}, res.getDrawable(aNormal));
		return drawable;
	}

	public static int getPixelSizeOfDp(Context aContext, int aDp) {
		// Adding 0.5 rounds to the nearest pixel before the cast. For example, 3 dp at density 1.5
		// is 4.5, plus 0.5 gives 5 px instead of 4.
		return (int) (aDp * aContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Moves the view from one pixel offset to another and keeps it there. */
	public static void animateMove(View aView, Point aFrom, Point aTo, Animation.AnimationListener aListener) {
		// The points are offsets from the view's laid-out position, not screen coordinates. Only
		// the drawing moves; the layout stays where it was.
		TranslateAnimation anim = new TranslateAnimation(aFrom.x, aTo.x, aFrom.y, aTo.y);
		anim.setDuration(KAnimDuration);
		// Keeps the view drawn at aTo after the end; without this it would jump back to its
		// laid-out position.
		anim.setFillAfter(true);
		anim.setAnimationListener(aListener);
		aView.startAnimation(anim);
	}

	/** Grows the view from 0 to its measured height; it is VISIBLE from the start. */
	public static void expand(final View aView) {
		View parent = (View) aView.getParent();
		// Measures at the parent's current width with unbounded height to get the full
		// wrap-content height. The parent must already be laid out, or its width is 0.
		aView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int target = aView.getMeasuredHeight();
		// The height is set to 0 before the view is made visible, so the first frame does not
		// flash the full view.
		aView.getLayoutParams().height = 0;
		aView.setVisibility(View.VISIBLE);
		aView.startAnimation(heightAnim(aView, 0, target, View.VISIBLE));
	}

	/** Shrinks the view to 0 height and makes it GONE at the end. */
	public static void collapse(final View aView) {
		// Starts from the current on-screen height, so the view must already be laid out.
		aView.startAnimation(heightAnim(aView, aView.getHeight(), 0, View.GONE));
	}

	private static Animation heightAnim(final View aView, final int aFrom, final int aTo, final int aEndVisibility) {
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The last frame restores WRAP_CONTENT so that later content changes size the view
				// normally. After collapse, the GONE visibility keeps the view hidden despite
				// this.
				if (interpolatedTime == 1) {
					aView.setVisibility(aEndVisibility);
					aView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					// Steps linearly between the two ends. For example, from 0 to 200 at time 0.25
					// the height is 0 + 200 x 0.25 = 50.
					aView.getLayoutParams().height = aFrom + (int) ((aTo - aFrom) * interpolatedTime);
				}
				aView.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		anim.setDuration(KAnimDuration);
		return anim;
	}

	/** Certificate popup with a level filled to percent of the box (cert_info_dialog_height). */
	public static View getDialogViewCertificate(Context aContext, int aPercent, String aTitle, boolean aShowPercent) {
		return certificateView(aContext, aPercent, aTitle, aShowPercent, true);
	}

	/** Plain certificate popup, cert_info_dialog_height_2 high. */
	public static View getDialogViewCertificateWithoutWave(Context aContext, int aPercent, String aTitle, boolean aShowPercent) {
		return certificateView(aContext, aPercent, aTitle, aShowPercent, false);
	}

	/** Title over the number; the number has a "%" only when aShowPercent. */
	private static View certificateView(Context aContext, int aPercent, String aTitle, boolean aShowPercent, boolean aWave) {
		View v = LayoutInflater.from(aContext).inflate(R.layout.dialog_certificate, null);
		// The box height comes from one of two dimension resources, chosen by aWave.
		int height = aContext.getResources().getDimensionPixelSize(aWave ? R.dimen.cert_info_dialog_height : R.dimen.cert_info_dialog_height_2);
		v.findViewById(R.id.dialog_cert_box).getLayoutParams().height = height;
		View wave = v.findViewById(R.id.dialog_cert_wave);
		// The percent is clamped to 0-100 before scaling. For example, a box 200 px high at 45%
		// gives a level 90 px high, and 130% fills the box. The text below still shows the
		// unclamped number.
		wave.getLayoutParams().height = height * Math.max(0, Math.min(100, aPercent)) / 100;
		// Without the wave the level view is GONE, though its height is still set above.
		wave.setVisibility(aWave ? View.VISIBLE : View.GONE);
		((TextView) v.findViewById(R.id.dialog_cert_title)).setText(aTitle);
		((TextView) v.findViewById(R.id.dialog_cert_percent)).setText(aPercent + (aShowPercent ? "%" : ""));
		return v;
	}

	/** Downloads and decodes an image; null on any failure. Call off the main thread. */
	public static Bitmap getBitmapFromURL(String aUrl) {
		try {
			// A blocking network call. On the main thread Android raises
			// NetworkOnMainThreadException, and the catch below turns that into null.
			HttpURLConnection conn = (HttpURLConnection) new URL(aUrl).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream in = conn.getInputStream();
			// decodeStream returns null for data that is not an image, and that null is returned
			// unchanged.
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Drawable id by name, 0 when there is none. */
	public static int getImageResId(Context aContext, String aName) {
		return ImageUtil.getDrawableResourceId(aContext, aName);
	}

	/**
	 * Inserts the event into the device's first calendar; nothing is added when there is no
	 * calendar. The event id goes into the iCalendar UID, the status into the event status.
	 */
	public static void pushAppointmentsToCalender(Activity aActivity, int aId, String aTitle, String aDesc, String aLocation,
			int aStatus, long aStart, long aEnd) {
		ContentResolver cr = aActivity.getContentResolver();
		// Takes the first calendar the provider returns, whatever its account. A null cursor means
		// nothing is added.
		Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[] { CalendarContract.Calendars._ID }, null, null, null);
		if (c == null) return;
		// -1 marks an empty result, and the check below then ends the method.
		long calendarId = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		if (calendarId < 0) return;
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.UID_2445, String.valueOf(aId));
		values.put(CalendarContract.Events.TITLE, aTitle);
		values.put(CalendarContract.Events.DESCRIPTION, aDesc);
		values.put(CalendarContract.Events.EVENT_LOCATION, aLocation);
		// aStatus is stored as given, so it has to be one of the CalendarContract.Events.STATUS_*
		// values.
		values.put(CalendarContract.Events.STATUS, aStatus);
		values.put(CalendarContract.Events.DTSTART, aStart);
		values.put(CalendarContract.Events.DTEND, aEnd);
		// CalendarContract needs a time zone for an event that is not all-day. The start and end
		// above are epoch milliseconds.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		cr.insert(CalendarContract.Events.CONTENT_URI, values);
	}
}
