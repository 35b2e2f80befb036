/*
 * Lays out a list of App entries as a table of square cells, with a fixed number of cells per row.
 * setNumColumns must be called before setItems, because the cell size is derived by dividing by
 * the column count, which stays 0 until it is set. Each call to refreshLayout throws away every
 * row and builds them again from the list, padding the last row with blank cells. Each cell is
 * tagged with its list index, so one shared click handler can report which item was tapped.
 */
package com.welranor.mydyned.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.model.App;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.JImageLoader;

import java.util.List;

public class WelranorAppGridView extends TableLayout {
	public interface OnGridItemClickListener{
		public void onItemClick(int index);
	}
	
	private Context mContext;
	private int mColNum;
	private int mLayoutPadding;
	private List<App> mListItems;
	private OnGridItemClickListener mClickListener;
	private int mWidth,  mHeight;
	private float mDensity;
	private View mEmptyView;

	public WelranorAppGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public WelranorAppGridView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	private void init(){
		mDensity = mContext.getResources().getDisplayMetrics().density;
		// Converts 3 dp to pixels; at density 2 this gives 6 px.
		mLayoutPadding = (int) (3 * mDensity);
	}
	
	public void setEmptyView(View aView){
		mEmptyView = aView;
	}

	public void setNumColumns(int col) {
		mColNum = col;
		handleItemSize();
	}

	private void handleItemSize() {
		// Splits the screen width, minus padding on both sides, evenly across the columns and
		// takes off a 4 dp margin. For example, a 1080 px screen at density 3 with 4 columns gives
		// (1080 - 18) / 4 = 265, then 265 - 12 = 253 px, and the height is set equal to make
		// square cells.
		mWidth = (AppUtils.GetScreenWidth(mContext) - (2 * mLayoutPadding) ) / mColNum - (int) (4 * mDensity);
		mHeight = mWidth;
	}

	/**
	 * Adds up the span of every child already in the row and subtracts the total from the column
	 * count; an empty row returns the full column count.
	 */
	private int getRemainingColumn(TableRow aRow){
		if(aRow.getChildCount() > 0){
			int column = 0;
			for(int j=0; j < aRow.getChildCount(); j++) {
				TableRow.LayoutParams param = (TableRow.LayoutParams)aRow.getChildAt(j).getLayoutParams();
				column += param.span;
			}
			return mColNum - column;
		}else{
			return mColNum;
		}
	}
	
	public void setItems(List<App> listItems){
		mListItems = listItems;
		refreshLayout();
	}
	
	public void setOnGridClickListener(OnGridItemClickListener listener){
		mClickListener = listener;
	}
	
	/**
	 * A null list leaves the current views as they are. An empty list shows the empty view filling
	 * the table when one is set; without one, every view is removed and nothing is added.
	 */
	public void refreshLayout(){
		if(mListItems != null){
			if(mListItems.size() == 0 && mEmptyView != null){
				removeAllViews();
				LayoutParams param = new LayoutParams();
				param.width = LayoutParams.MATCH_PARENT;
				param.height = LayoutParams.MATCH_PARENT;
				mEmptyView.setLayoutParams(param);
				addView(mEmptyView);
			}else{
				removeAllViews();
				TableRow row = new TableRow(mContext);
				for(int k =0; k < mListItems.size(); k++){
					if(getRemainingColumn(row) == 0){
						addView(row);
						row = new TableRow(mContext);
					}
					View item = getGridItemView(k);
					// The index is stored as a boxed Integer, which innerClickListener casts back
					// to get the position.
					item.setTag(k);
					item.setOnClickListener(innerClickListener);
					row.addView(item);
										
					// A row is added when it is full or holds the last item. For example, 5 items
					// in 3 columns give one full row, then a second row holding 2 items and 1
					// blank cell.
					if(getRemainingColumn(row) == 0 || k == mListItems.size()-1){
						//add some empty view to make it full-width
						if(getRemainingColumn(row) > 0){
							int emptyColumn = getRemainingColumn(row);
							for(int i =0; i < emptyColumn; i++){
								View emptyItem = getEmptyItem();
								row.addView(emptyItem);
							}
						}
						
						addView(row);
						row = new TableRow(mContext);
					}
				}
			}
		}
	}
	
	@SuppressLint("InflateParams")
	private View getGridItemView(int position){
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_app_installed, null, false);

		RelativeLayout rlContainer = (RelativeLayout) view.findViewById(R.id.rlContainer);
		TextView txtMenuName = (TextView) view.findViewById(R.id.txtMenuTitle);
		
		ImageView imgAppIcon = (ImageView) view.findViewById(R.id.imgAppIcon);
		App app = mListItems.get(position);
		JImageLoader.displayImage(app.getAppIcon(), imgAppIcon, JImageLoader.KLaunchAppOptions);
		txtMenuName.setText(mListItems.get(position).getAppName());
		
		rlContainer.getLayoutParams().width = mWidth;
		// The icon is two-thirds of the cell width, for example 253 * 2 / 3 = 168 px with integer
		// division.
		imgAppIcon.getLayoutParams().width = mWidth * 2 / 3;
		imgAppIcon.getLayoutParams().height = mWidth * 2 / 3;
		
		view.setPadding(0, 0, 0, 0);
		
		return view;
	}

	@SuppressLint("InflateParams")
	private View getEmptyItem(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.empty_category_item, null, false);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.imgContent);
		imgIcon.getLayoutParams().width = mWidth;
		imgIcon.getLayoutParams().height = mHeight;
		view.setPadding(0, 0, 0, 0);
		
		return view;
	}

	/**
	 * Shared by every cell; clicks do nothing until a listener is set.
	 */
	private OnClickListener innerClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mClickListener != null) {
				int pos = (Integer) v.getTag();
				mClickListener.onItemClick(pos);
			}
		}
	};
}
