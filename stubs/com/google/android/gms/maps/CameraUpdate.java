package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the Google Maps API's CameraUpdate: the camera position a move goes to.
 */
public class CameraUpdate {
	final CameraPosition mPosition;

	CameraUpdate(CameraPosition aPosition) {
		mPosition = aPosition;
	}
}
