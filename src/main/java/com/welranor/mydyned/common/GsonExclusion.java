/*
 * Gson calls shouldSkipField for each field and shouldSkipClass for each type it meets; returning
 * false from both keeps them all.
 */
package com.welranor.mydyned.common;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Exclusion strategy the Gson parsers share. No model marks a field or class to skip, so nothing is
 * skipped.
 */
public class GsonExclusion implements ExclusionStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return false;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
