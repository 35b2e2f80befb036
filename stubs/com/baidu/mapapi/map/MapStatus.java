package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatus: the centre and zoom of a map. A status built
 * without a target has target null; without a zoom it has DEFAULT_ZOOM.
 */
public class MapStatus {
	public static final float DEFAULT_ZOOM = 12f;
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng aTarget, float aZoom) {
		target = aTarget;
		zoom = aZoom;
	}

	public static class Builder {
		private LatLng mTarget;
		private float mZoom = DEFAULT_ZOOM;

		public Builder target(LatLng aTarget) {
			mTarget = aTarget;
			return this;
		}

		public Builder zoom(float aZoom) {
			mZoom = aZoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(mTarget, mZoom);
		}
	}
}
