/*
 * Binds a list of App entries to rows that show a name, an icon and an action label, which reads
 * open or install depending on whether the package is on the device. Tapping the label plays a
 * scale animation that carries the action as its runnable. An installed app is launched. Otherwise
 * the store link opens when neither country code is cn and the ping check succeeds; in every other
 * case the direct link is offered in a confirmation dialog, or a toast appears if that link is
 * empty.
 */
package com.welranor.mydyned.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welranor.mydyned.R;
import com.welranor.mydyned.manager.AppManager;
import com.welranor.mydyned.model.App;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.JImageLoader;
import com.welranor.mydyned.utils.LocationUtil;

import java.util.List;

@SuppressLint("InflateParams")
public class AdapterAppMore extends ArrayAdapter<App> {
	private Activity _context;
	private List<App> _items;

	

	public AdapterAppMore(Activity context, List<App> newItems) {
		// The ArrayAdapter is given no list, so its own storage stays empty and getCount and
		// getItem read _items instead. setItems does not refresh the list, so notifyDataSetChanged
		// must follow it.
		super(context, R.layout.list_item_app_more);

		_context = context;
		_items = newItems;

		setNotifyOnChange(true);
	}
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = _context.getLayoutInflater();
		ViewHolder holder;

		// Rows are inflated only when no recycled view is given; on reuse, the holder in the tag
		// saves the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_app_more, null, true);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtMenuTitle);
			holder.txtAction = (TextView) convertView.findViewById(R.id.txtOpenOrInstall);
			holder.imgIconApp = (ImageView) convertView.findViewById(R.id.imgAppIcon);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txtTitle.setText(_items.get(position).getAppName());
		
		//set the icon
		if(_items.get(position).getDrawableIcon() != null){
			holder.imgIconApp.setImageDrawable(_items.get(position).getDrawableIcon());
		} else {
			//load from network
			JImageLoader.displayImage(_items.get(position).getUrlThumbnail(), holder.imgIconApp, JImageLoader.KMoreAppOptions);
		}
		
		//change button text
		if(AppManager.isExist(_context, _items.get(position).getPackageName())){
			holder.txtAction.setText(_context.getResources().getString(R.string.button_open));
		} else {
			holder.txtAction.setText(_context.getResources().getString(R.string.button_install));
		}
		
		// setOnclickAction
		holder.txtAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
					
					@Override
					public void run() {
						// The item is looked up by the captured position when the runnable runs,
						// not when the row was bound.
						App mApp = _items.get(position);
						
						if(AppManager.isExist(_context, mApp.getPackageName())){
							PackageManager pack = _context.getPackageManager();
							Intent in = pack.getLaunchIntentForPackage(mApp.getPackageName());
							_context.startActivity(in);
						}else{	
							
							//check the country code.
							String globalCode = LocationUtil.getCountryCode();
							String baiduCode = LocationUtil.getBDCountryCode();
							
							// For example, codes us and us with a successful ping open the market
							// URL. A cn from either lookup, or a failed ping, goes to the direct
							// link instead.
							if(!globalCode.equalsIgnoreCase("cn") && !baiduCode.equalsIgnoreCase("cn") && LocationUtil.isPingGoogleSucceded()){
								Intent marketIntent = new Intent(Intent.ACTION_VIEW);
								marketIntent.setData(Uri.parse(mApp.getMarketUrl()));
								_context.startActivity(marketIntent);
							}else{
						      
								if(mApp.getDirectLink().equals("")){
									Toast.makeText(_context, "No application link found.", Toast.LENGTH_SHORT).show();
								}else{
									showConfirmation(mApp.getAppName(), mApp.getDirectLink());
								}
							}
						}
					}
				});
				v.startAnimation(anim);
			}
		});
		

		return convertView;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public App getItem(int position) {
		return _items.get(position);
	}

	private class ViewHolder {
		TextView txtTitle;
		TextView txtAction;
		ImageView imgIconApp;
	}
	
	public void setItems(List<App> aItems){
		_items = aItems;
	}
	
	/**
	 * No only dismisses the dialog; Yes opens the direct link with an ACTION_VIEW intent through
	 * the dialog's context.
	 */
	private void showConfirmation(String name, final String directLink){
		final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
		alertDialog.setTitle(name);
		 
		

		alertDialog.setMessage("Would you like to download " + name + "?");
 
		
		
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
		// Setting Yes Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int which) {

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(directLink));
			getContext().startActivity(browserIntent);
			
		}
		});
 
		alertDialog.show();
	}
}
