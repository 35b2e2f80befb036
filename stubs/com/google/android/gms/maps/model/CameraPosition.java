package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps API's CameraPosition: the centre and zoom of the map's camera.
 */
public class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng aTarget, float aZoom) {
		target = aTarget;
		zoom = aZoom;
	}

	public static class Builder {
		private LatLng mTarget;
		private float mZoom;

		public Builder target(LatLng aTarget) {
			mTarget = aTarget;
			return this;
		}

		public Builder zoom(float aZoom) {
			mZoom = aZoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom);
		}
	}
}
