/*
 * Builds the country list from one list reply, which carries two arrays that two separate methods
 * read. parseCountrySchool reads "countries", where each country holds named owners with their
 * schools. parseEuroCountrySchool reads "europe", where each country gets a single owner named
 * after the country. Both go through create for the country fields and createOwner for the
 * schools, and createOwner passes the country's name and Europe flag down into every School.
 */
package com.welranor.mydyned.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The schools of one country. Outside Europe they are grouped by owner; a European country holds
 * one owner, named after the country, with a flat school list.
 */
public class SchoolCountry implements Serializable {
	private String mCode;
	private String mCountry;
	private boolean mIsEurope;
	/**
	 * create makes this empty and only the parse methods fill it. getOwnerList returns this same
	 * list.
	 */
	private ArrayList<SchoolOwner> mOwnerList;

	public String getCode() { return mCode; }
	public String getCountry() { return mCountry; }
	public boolean isEurope() { return mIsEurope; }
	public ArrayList<SchoolOwner> getOwnerList() { return mOwnerList; }

	/** Every school of every owner, in list order. */
	public ArrayList<School> getAllListSchool() {
		ArrayList<School> all = new ArrayList<School>();
		// Owners keep their order and so do each owner's schools. For example, owners A[s1,s2] and
		// B[s3] give [s1,s2,s3]. Each call builds a new list.
		for (SchoolOwner owner : mOwnerList) all.addAll(owner.getListSchool());
		return all;
	}

	/**
	 * Reads the "countries" array of the school list reply {"status":true,"data":{"countries":
	 * [{"code":"ID","country":"Indonesia","owners":[{"name":"...","schools":[school, ...]}, ...]},
	 * ...],"europe":[...]}} (school keys as School.parseSchool reads them).
	 */
	public static List<SchoolCountry> parseCountrySchool(Context aContext, String aBody) throws JSONException {
		ArrayList<SchoolCountry> result = new ArrayList<SchoolCountry>();
		// A missing "data" or "countries" throws JSONException, so a bad reply yields no list at
		// all rather than part of one.
		JSONArray arr = new JSONObject(aBody).getJSONObject("data").getJSONArray("countries");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			// create must run before createOwner, because createOwner copies mCountry and
			// mIsEurope from sc into each School.
			SchoolCountry sc = create(obj, false);
			JSONArray owners = obj.getJSONArray("owners");
			for (int j = 0; j < owners.length(); j++) {
				// Here the owner's name comes from its own "name" key. A missing "name" or
				// "schools" throws.
				sc.mOwnerList.add(createOwner(owners.getJSONObject(j).getString("name"), owners.getJSONObject(j), sc));
			}
			result.add(sc);
		}
		return result;
	}

	/**
	 * Reads the "europe" array of the same reply: {"data":{"countries":[...],"europe":[{"code":"DE",
	 * "country":"Germany","schools":[school, ...]}, ...]}}; these schools are marked isEurope.
	 */
	public static List<SchoolCountry> parseEuroCountrySchool(Context aContext, String aBody) throws JSONException {
		ArrayList<SchoolCountry> result = new ArrayList<SchoolCountry>();
		JSONArray arr = new JSONObject(aBody).getJSONObject("data").getJSONArray("europe");
		for (int i = 0; i < arr.length(); i++) {
			SchoolCountry sc = create(arr.getJSONObject(i), true);
			// A European entry has no owners level; the entry itself holds "schools". It is
			// therefore passed as the owner object, and the owner is named after the country.
			sc.mOwnerList.add(createOwner(sc.mCountry, arr.getJSONObject(i), sc));
			result.add(sc);
		}
		return result;
	}

	private static SchoolCountry create(JSONObject aObj, boolean aIsEurope) throws JSONException {
		SchoolCountry sc = new SchoolCountry();
		sc.mCode = aObj.getString("code");
		sc.mCountry = aObj.getString("country");
		sc.mIsEurope = aIsEurope;
		// Every country starts with its own empty owner list, which the callers then append to.
		sc.mOwnerList = new ArrayList<SchoolOwner>();
		return sc;
	}

	/** An owner named aName holding the schools of aObj's "schools" array. */
	private static SchoolOwner createOwner(String aName, JSONObject aObj, SchoolCountry aSc) throws JSONException {
		ArrayList<School> schools = new ArrayList<School>();
		JSONArray arr = aObj.getJSONArray("schools");
		// Schools get the country's display name and flag rather than the owner's, so every school
		// in one country shares them.
		for (int i = 0; i < arr.length(); i++) schools.add(School.parseSchool(arr.getJSONObject(i), aSc.mCountry, aSc.mIsEurope));
		SchoolOwner owner = new SchoolOwner();
		owner.setName(aName);
		owner.setListSchool(schools);
		return owner;
	}
}
