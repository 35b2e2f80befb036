/*
 * Builds a menu of square tiles as a table. Each entry's key becomes the tile label and its
 * StateListDrawable the icon; tiles fill rows of mColNum, and the last row is finished with blank
 * placeholder tiles. setNumColumns sets the tile size from the screen width and must be called
 * before setItems, since refreshLayout sizes each tile with mWidth and mHeight. One shared click
 * listener reads the tile's tag, which is its list position, and reports it to the
 * OnGridItemClickListener.
 */
package com.welranor.mydyned.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.utils.AppUtils;

import java.util.List;
import java.util.Map;

public class HomeGridView extends TableLayout {

	private float mDensity;
	private int mColNum;
	private int mItemPadding;
	private List<Map.Entry<String, StateListDrawable>> mListItems;
	private int mWidth;
	private int mHeight;

	private Context mContext;

	public interface OnGridItemClickListener {

		void onItemClick(int position);
	}

	public HomeGridView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public HomeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mDensity = mContext.getResources().getDisplayMetrics().density;
		// 0dp times density is always 0, so tiles get no padding and sit edge to edge.
		mItemPadding = (int) (0 * mDensity);

	}

	/**
	 * col must be positive, since 0 divides by zero. Example: a 1080px screen and 3 columns give
	 * 360px square tiles with 120px icons; 1081px also gives 360 because integer division drops
	 * the remainder.
	 */
	public void setNumColumns(int col) {
		mColNum = col;
		handleItemSize();
	}

	/**
	 * Set height and width for item in Grid view.
	 */
	private void handleItemSize() {
		// square items, screen width split evenly between the columns
		mWidth = AppUtils.GetScreenWidth(mContext) / mColNum;
		mHeight = mWidth;
	}

	/**
	 * Get remaining column of the given row. Invariant: the total number of
	 * columns is equal to mColNum.
	 */
	private int getRemainingColumn(final TableRow aRow) {
		// Counts used columns by summing child spans, one per tile, and returns what is left of
		// mColNum.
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
	 * Keeps the list and rebuilds every row right away.
	 */
	public void setItems(List<Map.Entry<String, StateListDrawable>> listItems) {
		mListItems = listItems;
		refreshLayout();
	}

	private OnGridItemClickListener mClickListener;

	public void setOnGridClickListener(OnGridItemClickListener listener) {
		mClickListener = listener;
	}

	public void refreshLayout() {
		if (mListItems != null) {
			removeAllViews();

			// first row in grid, create this row
			TableRow row = new TableRow(mContext);

			// START BIND ITEM
			for (int k = 0; k < mListItems.size(); k++) {
				// Just add row to table when row hasn't column anymore
				if (getRemainingColumn(row) == 0) {
					addView(row);
					row = new TableRow(mContext);
				}

				// item menu, add view for it, just have 1 span
				View item = getMenuItemView(k);
				// The tag holds the list position that innerClickListener reads back.
				item.setTag(k);
				item.setOnClickListener(innerClickListener);
				row.addView(item);

				// Example with 3 columns and 7 entries: two full rows, then entry 6 alone, padded
				// with two empty tiles.
				if (getRemainingColumn(row) == 0 || k == mListItems.size() - 1) {
					if (getRemainingColumn(row) > 0) {

						int emptyColumn = getRemainingColumn(row);
						// adding empty column for last row and will be
						// hidden
						for (int i = 0; i < emptyColumn; i++) {
							// you feed with
							// empty object.
							View emptyItem = getEmptyMenu();
							row.addView(emptyItem);
						}
						// END BIND ITEM

					}
					addView(row);
					row = new TableRow(mContext);
				}
			}
		}
	}

	/**
	 * One listener is shared by all tiles; with no OnGridItemClickListener set, taps are ignored.
	 */
	private OnClickListener innerClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (mClickListener != null) {
				int pos = (Integer) v.getTag();
				mClickListener.onItemClick(pos);
			}
		}
	};

	@SuppressLint("InflateParams")
	private View getMenuItemView(int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_home, null, false);

		FrameLayout flContainer = (FrameLayout) view.findViewById(R.id.flContainer);
		TextView txtMenuName = (TextView) view.findViewById(R.id.txtMenuTitle);
		ImageView imgAppIcon = (ImageView) view.findViewById(R.id.imgAppIcon);

		// set content
		imgAppIcon.setImageDrawable(mListItems.get(position).getValue());
		txtMenuName.setText(mListItems.get(position).getKey());

		// override size
		txtMenuName.getLayoutParams().width = mWidth;
		flContainer.getLayoutParams().width = mWidth;
		flContainer.getLayoutParams().height = mHeight;

		// The icon is one third of the tile in each direction.
		imgAppIcon.getLayoutParams().width = mWidth / 3;
		imgAppIcon.getLayoutParams().height = mHeight / 3;

		view.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
		return view;
	}

	@SuppressLint("InflateParams")
	private View getEmptyMenu() {
		// A blank tile whose image is sized to a full tile, so the last row keeps the same cell
		// widths and height; it gets no tag and no click listener.
		View view = LayoutInflater.from(mContext).inflate(R.layout.empty_category_item, null, false);

		ImageView imgIcon = (ImageView) view.findViewById(R.id.imgContent);
		// override size
		imgIcon.getLayoutParams().width = mWidth;
		imgIcon.getLayoutParams().height = mHeight;

		view.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
		return view;
	}
}
