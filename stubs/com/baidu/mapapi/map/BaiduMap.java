package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: keeps its overlays and its status. Nothing is drawn;
 * getMarkers and performMarkerClick let a test see the markers and tap one.
 */
public class BaiduMap {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapStatus mStatus;
	private OnMarkerClickListener mMarkerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapStatus aStatus) {
		mStatus = aStatus;
	}

	public Overlay addOverlay(OverlayOptions aOptions) {
		Overlay overlay = aOptions.create();
		mOverlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay. */
	public void clear() {
		mOverlays.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener aListener) {
		mMarkerClickListener = aListener;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	/** Test reader: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : mOverlays) {
			if (o instanceof Marker) markers.add((Marker) o);
		}
		return markers;
	}

	/** Test hook: taps a marker, as a touch on it would; returns the listener's answer. */
	public boolean performMarkerClick(Marker aMarker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(aMarker);
	}
}
