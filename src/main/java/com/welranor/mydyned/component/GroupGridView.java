/*
 * Lays out media items as a table of labelled groups. For each key of the map it adds a full-width
 * label row, then the key's items in rows of mColNum cells. The last row of each group is filled
 * with invisible copies so every row keeps the same column count. setNumColumns computes the
 * square item width from the screen width and must run before setItems, because refreshLayout
 * reads mColNum and mWidth as it inflates each cell. Taps and long presses look up the item in the
 * current map by key and index and forward it to the registered OnItemClickListener.
 */
package com.welranor.mydyned.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.model.MediaItem;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.ImageUtil;
import com.welranor.mydyned.utils.JImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class GroupGridView extends TableLayout {

	public interface OnItemClickListener {

		void onItemClick(MediaItem item);

		void onItemLongClick(MediaItem item);
	}

	private float mDensity;
	private int mColNum;
	private int mItemPadding;
	/**
	 * Maps a group key to its items; the HashMap's iteration order decides the order of groups on
	 * screen, so groups are not sorted.
	 */
	private HashMap<String, ArrayList<MediaItem>> mList;
	private int mWidth;
	private int mHeight;
	private Context mContext;

	public GroupGridView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public GroupGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mDensity = getContext().getResources().getDisplayMetrics().density;
		// The padding is 3dp in pixels, e.g. 9px at density 3.
		mItemPadding = (int) (3 * mDensity);
	}

	public void setNumColumns(int col) {
		mColNum = col;
		handleItemSize();
	}

	/**
	 * Set height and width for item in Grid view.
	 */
	private void handleItemSize() {
		if (mColNum > 1) {
			// several columns, we reduce item padding 2 times (left and right) and
			// parent's padding 2 times (left and right).
			mWidth = (AppUtils.GetScreenWidth(getContext()) - (mItemPadding * 2)) / mColNum - (mItemPadding * 2) - (getPaddingLeft() * 2);
			mHeight = mWidth;
		} else {
			// 1 column, reduce item padding and parent's padding 2 times (left and right)
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mWidth = AppUtils.GetScreenWidth(getContext()) - (mItemPadding * 2) - (getPaddingLeft() * 2);
				mHeight = mWidth;
			} else {
				mWidth = AppUtils.GetScreenWidth(getContext()) - (mItemPadding * 2) - (getPaddingLeft() * 2);
				mHeight = mWidth;
			}
		}

	}

	/**
	 * The map is kept by reference and read again when an item is clicked, not only when the rows
	 * are built.
	 */
	public void setItems(Context context, HashMap<String, ArrayList<MediaItem>> aList) {
		mList = aList;
		refreshLayout(context);
	}

	private OnItemClickListener clickListener;

	public void setOnItemClickListener(OnItemClickListener aListener) {
		clickListener = aListener;
	}

	public void refreshLayout(final Context context) {
		// With no map set the call does nothing and leaves any earlier rows in place.
		if (mList != null) {
			removeAllViews();

			// first row in grid, create this row
			TableRow row = new TableRow(getContext());

			// START BIND ITEM
			for (final String mKey : mList.keySet()) {

				// group label spanning the whole row
				View label = getMediaItemGroupLabel(mContext, String.valueOf(mKey));
				TableRow.LayoutParams params = new TableRow.LayoutParams();
				// The label's span equals mColNum, so it fills the row; the label row is added at
				// once without the remaining-column check.
				params.span = mColNum; // colspan value
				label.setLayoutParams(params);
				row.addView(label);
				row.setBackgroundColor(getResources().getColor(R.color.grey_background));
				addView(row);

				// Each group's items start on a fresh padded row. After a group's last item a new
				// padded row is created too, so later group labels land in padded rows and only
				// the first label row has no padding.
				row = new TableRow(getContext());
				row.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);

				for (int j = 0; j < mList.get(mKey).size(); j++) {

					// Just add row to table when row hasn't column anymore
					if (getRemainingColumn(row) == 0) {
						addView(row);
						row = new TableRow(mContext);
					}

					final int index = j;

					// item file, add view for it, just have 1 span
					View item = getMediaItemView(mContext, mList.get(mKey).get(j), View.VISIBLE);
					item.setTag(j);
					item.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(final View v) {
							// The listener is not called directly: it is wrapped in a Runnable
							// handed to ActivityUtils.getScaleAnim, and the returned animation is
							// started on the tapped view.
							Animation anim = ActivityUtils.getScaleAnim(new Runnable() {

								@Override
								public void run() {
									if (clickListener != null) {
										// mKey and index are captured per item, so the item is
										// looked up in mList when the runnable runs.
										clickListener.onItemClick(mList.get(mKey).get(index));
									}
								}
							});
							v.startAnimation(anim);
						}
					});
					item.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(final View v) {
							if (clickListener != null) {
								clickListener.onItemLongClick(mList.get(mKey).get(index));
							}
							// Returning true consumes the long press, so the ordinary click
							// handler does not also fire.
							return true;
						}
					});
					item.setBackgroundColor(Color.TRANSPARENT);
					TableRow.LayoutParams param = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

					item.setLayoutParams(param);
					row.addView(item);

					// A row is closed when it has no free columns or the group's last item has
					// been placed. Example with 3 columns and 5 items: items 0 to 2 fill the first
					// row, which is added; items 3 and 4 leave one free column, so one invisible
					// placeholder is appended before that row is added.
					if (getRemainingColumn(row) == 0 || j == mList.get(mKey).size() - 1) {

						if (getRemainingColumn(row) > 0) {

							// Placeholders are INVISIBLE, not GONE, so they still take up their
							// cells and the visible items in the last row keep the same width as
							// in full rows.
							int emptyColumn = getRemainingColumn(row);
							// adding empty column for last row and will be
							// hidden
							for (int k = 0; k < emptyColumn; k++) {
								// reuse the current item as an invisible placeholder.
								View emptyItem = getMediaItemView(mContext, mList.get(mKey).get(j), View.INVISIBLE);
								row.addView(emptyItem);
							}
						}
						addView(row);
						row = new TableRow(getContext());
						row.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
					}
				}
			}

		}
	}

	/**
	 * Get remaining column of the given row. Invariant: the total number of
	 * columns is equal to mColNum.
	 */
	private int getRemainingColumn(final TableRow aRow) {
		// Adds up the span of every child. Items take span 1 and a label takes mColNum, so a row
		// holding a label reports 0; an empty row has all mColNum columns free.
		if (aRow.getChildCount() > 0) {

			int column = 0;
			for (int j = 0; j < aRow.getChildCount(); j++) {
				column += ((TableRow.LayoutParams) aRow.getChildAt(j).getLayoutParams()).span;
			}

			return mColNum - column;
		}

		return mColNum;
	}

	/**
	 * Inflates one cell without a parent and forces the thumbnail width to mWidth. It then fills
	 * in the title, the thumbnail through JImageLoader and the media-type icon, and applies the
	 * requested visibility.
	 */
	private View getMediaItemView(Context context, MediaItem mi, int visibility) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_media, null, false);
		TextView txtName = (TextView) view.findViewById(R.id.txtItem);
		AspectRatioImageView thumbnail = (AspectRatioImageView) view.findViewById(R.id.imgThumbnail);
		ImageView imgMediaType = (ImageView) view.findViewById(R.id.imgItemType);

		// override size
		thumbnail.getLayoutParams().width = mWidth;

		// set value
		txtName.setText(mi.getTitle());
		JImageLoader.displayImage(mi.getThumbnail(), thumbnail, JImageLoader.KLaunchAppOptions);
		imgMediaType.setImageResource(ImageUtil.getDrawableResourceId(mContext, mi.getImageRes()));

		view.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
		view.setVisibility(visibility);
		return view;
	}

	/**
	 * Inflates the group header and shows the key text as its title.
	 */
	private View getMediaItemGroupLabel(Context context, String title) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_group_media_label, null, false);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtGroupTitle);
		txtTitle.setText(title);
		return view;
	}
}
