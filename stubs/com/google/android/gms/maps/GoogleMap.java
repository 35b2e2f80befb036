package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps API's GoogleMap: keeps its markers and camera; nothing is drawn.
 * getMarkers and performMarkerClick let a test see the markers and tap one.
 */
public class GoogleMap {
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
	private OnMarkerClickListener mMarkerClickListener;
	private boolean mMyLocationEnabled;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public Marker addMarker(MarkerOptions aOptions) {
		Marker marker = new Marker(aOptions);
		mMarkers.add(marker);
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		mMarkers.clear();
	}

	public void moveCamera(CameraUpdate aUpdate) {
		mCamera = aUpdate.mPosition;
	}

	/** No animation here: the camera is at the new position at once. */
	public void animateCamera(CameraUpdate aUpdate) {
		mCamera = aUpdate.mPosition;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener aListener) {
		mMarkerClickListener = aListener;
	}

	public void setMyLocationEnabled(boolean aEnabled) {
		mMyLocationEnabled = aEnabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/** Test reader: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/** Test hook: taps a marker, as a touch on it would; returns the listener's answer. */
	public boolean performMarkerClick(Marker aMarker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(aMarker);
	}
}
