/*
 * Models a certificate result as a code, a score and a list of modules, where each module may
 * carry a lesson tree and a mastery test. parseFromJson and parseCertificateList let Gson fill the
 * fields, mapping JSON keys through @SerializedName and filtering with GsonExclusion.
 * parseCertificateList2 walks an org.json tree under the "certificate" key and fills the same
 * objects through the setters. Module, Lesson, SubLesson and MasteryTest are inner classes, so the
 * hand parser creates them against the Certificate it is called on.
 */
package com.welranor.mydyned.model;

import com.welranor.mydyned.common.GsonExclusion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Certificate {
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_ACC = 1;
    public static final byte TYPE_ACC2 = 2;
    public static final byte TYPE_PRO = 3;
    public static final byte TYPE_EUROPE = 6;

    /**
     * Gson reads the JSON keys "code", "score" and "module" into these fields. Renaming a field
     * keeps the JSON format, but changing an annotation changes the keys that are accepted.
     */
    @SerializedName("code")
    private String mCode;
    @SerializedName("score")
    private int mScore;
    @SerializedName("module")
    private List<Module> mModules;

    public String getCode() {
        return mCode;
    }

    public int getScore() {
        return mScore;
    }

    public List<Module> getModules() {
        return mModules;
    }

    public void setCode(String aCode) {
        this.mCode = aCode;
    }

    public void setScore(int aScore) {
        this.mScore = aScore;
    }

    public void setListModules(List<Module> aModule) {
        this.mModules = aModule;
    }

    /**
     * Returns null instead of throwing when Gson rejects the text. It also returns null for an
     * empty string, for which Gson produces no object, so callers must check for null.
     */
    public static Certificate parseFromJson(String aStringJson) {
        Certificate retVal;
        GsonExclusion ex = new GsonExclusion();
        // A fresh Gson is built on each call. The same GsonExclusion instance is used for reading
        // and writing, so it decides which fields are skipped in both directions.
        Gson gson = new GsonBuilder().addDeserializationExclusionStrategy(ex)
                .addSerializationExclusionStrategy(ex)
                .create();
        try {
            retVal = gson.fromJson(aStringJson, Certificate.class);
        } catch (Exception e) {
            e.printStackTrace();
            retVal = null;
        }

        return retVal;
    }

    /**
     * Expects a bare top-level JSON array of certificates. parseCertificateList2, by contrast,
     * expects an object holding the array under "certificate".
     */
    public static ArrayList<Certificate> parseCertificateList(String aJsonArray) {
        GsonExclusion ex = new GsonExclusion();
        Gson gson = new GsonBuilder().addDeserializationExclusionStrategy(ex)
                .addSerializationExclusionStrategy(ex)
                .create();
        Type listType = new TypeToken<List<Certificate>>() {}.getType();
        ArrayList<Certificate> retVal;

        try {
            // For a List type, Gson creates an ArrayList, which is what lets the result be held as
            // an ArrayList. A parse error gives an empty list, but an empty string gives null,
            // since Gson then returns null without throwing.
            retVal = gson.fromJson(aJsonArray, listType);
        } catch (Exception e) {
            e.printStackTrace();
            retVal = new ArrayList<Certificate>();
        }
        return retVal;
    }
    /**
     * An instance method that builds certificates by hand from an object whose "certificate" array
     * holds them. An exception at any depth ends parsing but keeps the certificates already added.
     * For example, with three entries and the second malformed, the result holds only the first.
     * The result is never null.
     */
    public ArrayList<Certificate> parseCertificateList2(String aContent) {
        ArrayList<Certificate> result = new ArrayList<Certificate>();
        try {
            JSONObject obj = new JSONObject(aContent);
            JSONArray arrCert = obj.getJSONArray("certificate");
            JSONObject objCert, objMdl, objLesson, objSubLesson, objMstTest, objSubSubLesson;
            JSONArray arrModule, arrSubLessons, arrSubSubLessons;
            Certificate cert;
            List<Module> listModules;
            Module mdl;
            Lesson lesson;
            ArrayList<SubLesson> listSubLessons;
            SubLesson subLesson, subsubLesson;
            ArrayList<SubLesson> listSubSubLessons;
            MasteryTest mstTest;

            for (int i = 0; i < arrCert.length(); i++) {
                cert = new Certificate();
                objCert = arrCert.getJSONObject(i);

                // code, score and module are required for every certificate. A missing one throws
                // and stops the whole parse.
                cert.setCode(objCert.getString("code"));
                cert.setScore(objCert.getInt("score"));

                arrModule = objCert.getJSONArray("module");
                listModules = new ArrayList<Module>();
                for (int j = 0; j < arrModule.length(); j++) {
                    mdl = new Module();
                    objMdl = arrModule.getJSONObject(j);
                    mdl.setLabel(objMdl.getString("label"));
                    mdl.setName(objMdl.getString("name"));
                    mdl.setQualify(objMdl.getString("qualify"));

                    // A module whose "lessons" value reads as "[]" has no lesson and keeps a null
                    // mLesson; otherwise the value is taken as an object. This text test runs
                    // before getJSONObject, which would throw on an array.
                    if (!objMdl.getString("lessons").trim().equals("[]")) {
                        lesson = new Lesson();

                        // When present, "lessons" at this level is an object holding code, percent
                        // and its own "lessons" array.
                        objLesson = objMdl.getJSONObject("lessons");
                        lesson.setCode(objLesson.getString("code"));
                        lesson.setPercent(objLesson.getInt("percent"));

                        // An inner "[]" leaves the Lesson's sub-lesson list null rather than
                        // empty, so readers of getSubLessons must handle null.
                        if (!objLesson.getString("lessons").trim().equals("[]")) {
                            listSubLessons = new ArrayList<SubLesson>();
                            arrSubLessons = objLesson.getJSONArray("lessons");

                            for (int k = 0; k < arrSubLessons.length(); k++) {
                                subLesson = new SubLesson();
                                objSubLesson = arrSubLessons.getJSONObject(k);

                                subLesson.setName(objSubLesson.getString("name"));
                                subLesson.setCode(objSubLesson.getString("code"));
                                subLesson.setPercent(objSubLesson.getInt("percent"));

                                // A sub-lesson may have children under its own "lessons". Only
                                // this one further level is read. Any "lessons" under a
                                // sub-sub-lesson is ignored, even though SubLesson could hold it.
                                if (!objSubLesson.getString("lessons").trim().equals("[]")) {
                                    listSubSubLessons = new ArrayList<SubLesson>();
                                    arrSubSubLessons = objSubLesson.getJSONArray("lessons");

                                    for (int l = 0; l < arrSubSubLessons.length(); l++) {
                                        subsubLesson = new SubLesson();
                                        objSubSubLesson = arrSubSubLessons.getJSONObject(l);

                                        subsubLesson.setName(objSubSubLesson.getString("name"));
                                        subsubLesson.setCode(objSubSubLesson.getString("code"));
                                        subsubLesson.setPercent(objSubSubLesson.getInt("percent"));

                                        listSubSubLessons.add(subsubLesson);
                                    }
                                    subLesson.setLessons(listSubSubLessons);
                                }
                                listSubLessons.add(subLesson);
                            }
                            lesson.setSubLessons(listSubLessons);
                        }
                        mdl.setLesson(lesson);
                    }

                    // mastery_test follows the same rule: "[]" means none and leaves mMastery
                    // null. Any other value must be an object with code, date and score.
                    if (!objMdl.getString("mastery_test").trim().equals("[]")) {
                        mstTest = new MasteryTest();

                        objMstTest = objMdl.getJSONObject("mastery_test");
                        mstTest.setCode(objMstTest.getString("code"));
                        // The date is kept as the raw string, without parsing.
                        mstTest.setDate(objMstTest.getString("date"));
                        mstTest.setScore(objMstTest.getInt("score"));

                        mdl.setMastery(mstTest);
                    }

                    listModules.add(mdl);
                }
                cert.setListModules(listModules);

                result.add(cert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * One module of a certificate. The key "lessons" maps to a single Lesson object, not a list,
     * so the JSON must hold an object there.
     */
    public class Module {
        @SerializedName("label")
        private String mLabel;
        @SerializedName("name")
        private String mName;
        @SerializedName("qualify")
        private String mQualify;
        @SerializedName("lessons")
        private Lesson mLesson;
        @SerializedName("mastery_test")
        private MasteryTest mMastery;

        public String getLabel() {
            return mLabel;
        }

        public String getName() {
            return mName;
        }

        public String getQualify() {
            return mQualify;
        }

        public Lesson getLessons() {
            return mLesson;
        }

        public MasteryTest getMastery() {
            return mMastery;
        }

        public void setLabel(String mLabel) {
            this.mLabel = mLabel;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public void setQualify(String mQualify) {
            this.mQualify = mQualify;
        }

        public void setLesson(Lesson mLesson) {
            this.mLesson = mLesson;
        }

        public void setMastery(MasteryTest mMastery) {
            this.mMastery = mMastery;
        }
    }

    /**
     * Mastery test result for one module: a code, a date string and a score.
     */
    public class MasteryTest {
        @SerializedName("code")
        private String mCode;
        @SerializedName("date")
        private String mDate;
        @SerializedName("score")
        private int mScore;

        public String getDate() {
            return mDate;
        }

        public String getCode() {
            return mCode;
        }

        public int getScore() {
            return mScore;
        }

        public void setDate(String mDate) {
            this.mDate = mDate;
        }

        public void setCode(String mCode) {
            this.mCode = mCode;
        }

        public void setScore(int mScore) {
            this.mScore = mScore;
        }
    }

    /**
     * Top of a module's lesson tree: its own code and percent, with child SubLesson entries under
     * the key "lessons".
     */
    public class Lesson {
        @SerializedName("code")
        private String mCode;
        @SerializedName("percent")
        private int mPercent;
        @SerializedName("lessons")
        private List<SubLesson> mSubLessons;

        public String getCode() {
            return mCode;
        }

        public int getPercent() {
            return mPercent;
        }

        public List<SubLesson> getSubLessons() {
            return mSubLessons;
        }

        public void setCode(String mCode) {
            this.mCode = mCode;
        }

        public void setPercent(int mPercent) {
            this.mPercent = mPercent;
        }

        public void setSubLessons(List<SubLesson> mSubLessons) {
            this.mSubLessons = mSubLessons;
        }
    }

    /**
     * A node in the lesson tree whose mLessons holds children of the same type. Gson can read any
     * depth, while parseCertificateList2 stops after two levels.
     */
    public class SubLesson {
        @SerializedName("name")
        private String mName;
        @SerializedName("code")
        private String mCode;
        @SerializedName("percent")
        private int mPercent;
        @SerializedName("lessons")
        private List<SubLesson> mLessons;

        public String getName() {
            return mName;
        }

        public String getCode() {
            return mCode;
        }

        public int getPercent() {
            return mPercent;
        }

        public List<SubLesson> getLessons() {
            return mLessons;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public void setCode(String mCode) {
            this.mCode = mCode;
        }

        public void setPercent(int mPercent) {
            this.mPercent = mPercent;
        }

        public void setLessons(List<SubLesson> mLessons) {
            this.mLessons = mLessons;
        }
    }

}
