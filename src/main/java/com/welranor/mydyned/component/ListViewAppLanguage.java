/*
 * Shows language choices as a vertical list built once in the list constructor: one inflated row
 * per SerializedNameValuePair, with 1dp grey lines between rows. Each row shows a title picked
 * from the pair's name and the pair's value as its description. A check icon appears when the name
 * matches the selected language, compared without regard to case. Tapping a row passes the name to
 * the callback.
 */
package com.welranor.mydyned.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.model.SerializedNameValuePair;

import java.util.List;

@SuppressLint("InflateParams")
public class ListViewAppLanguage extends LinearLayout{
	public interface OnItemClickCallback {
		void onItemClick(String langCode);
	}
	
	private List<SerializedNameValuePair> list;
	private LayoutInflater li;
	private Context ctx;
	private OnItemClickCallback itemClickListener;
	private String selectedLanguage;
	
	/**
	 * Valid only after the list constructor; the XML constructor leaves list null.
	 */
	public int getCount ()
	{
		return list.size();
	}
	
	public ListViewAppLanguage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewAppLanguage(Context context, List<SerializedNameValuePair> list, String aLanguage, OnItemClickCallback aClick) {
		super(context);
		
		//declare variable
		selectedLanguage = aLanguage;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.ctx = context;
		this.itemClickListener = aClick;
		this.setOrientation(VERTICAL);
		
		final float dp = getContext().getResources().getDisplayMetrics().density;
		
		//populate with list item
		for(int i = 0; i < this.list.size(); i++){
			
			this.addView(getView(i));
			
			//insert line if i not the last item
			if(i < (this.list.size() - 1)){
				View line = new View(ctx);
				line.setBackgroundColor(getResources().getColor(R.color.grey_line));
				line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// The separator is 1dp in pixels, e.g. 3px at density 3.
				line.getLayoutParams().height = (int) (1 * dp);
				this.addView(line);
			}
		}
	}

	public Object getItem(int position) {
		return list.get(position);
	}
	
	private View getView(final int position){
		FrameLayout result = (FrameLayout) li.inflate(R.layout.list_item_language_app, null);
		TextView title = (TextView) result.findViewById(R.id.txtLangName);
		TextView desc = (TextView) result.findViewById(R.id.txtLangDesc);
		ImageView imgToggle = (ImageView) result.findViewById(R.id.imgToggle);
		
		//set content
		final SerializedNameValuePair lang = this.list.get(position);
		// The pair's value becomes the description; its name drives both the check icon and the
		// title below, and selectedLanguage must not be null for the comparison.
		desc.setText(lang.getValue());
		
		//set selected language     
		if(selectedLanguage.equalsIgnoreCase(lang.getName())){
			imgToggle.setVisibility(View.VISIBLE);
		}else{
			imgToggle.setVisibility(View.GONE);
		}
		
		// add title translation
		if(lang.getName().equalsIgnoreCase("es")) {
			title.setText("Español");
		}
		else if(lang.getName().equalsIgnoreCase("in")){
			title.setText("Bahasa Indonesia");
		}
		else if(lang.getName().equalsIgnoreCase("tr")){
			title.setText("Türkçe");
		}
		else if(lang.getName().equalsIgnoreCase("zh")){
			title.setText("中文");
		}
		else if(lang.getName().equalsIgnoreCase("ja")){
			title.setText("日本語");
		}
		else {
			// Any code not listed above, including "en", gets the English title.
			title.setText("English");
		}
		
		//set click listener
		result.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The callback receives the language code name rather than the row position.
				itemClickListener.onItemClick(lang.getName());
			}
		});
		
		return result;
	}
}
