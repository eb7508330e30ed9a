/*
 * Wraps one private SharedPreferences file. makeLogin writes the teacher's fields under fixed
 * upper-case keys, which getInt and getString read back with 0 and "" as defaults. Every write
 * uses commit, so the change is stored before the call returns.
 */
package com.prilavia.myschoolrteacher.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prilavia.myschoolrteacher.activity.LoginActivity;

/**
 * The signed-in teacher's details and small app flags, kept in SharedPreferences.
 * temp and tempDocument carry JSON from one screen to the next.
 */
public class SessionManager {

    private static final String PREF_NAME = "MySchoolrTeacher";
    private static final String TEMP = "TEMP";
    private static final String TEMP_DOCUMENT = "TEMP_DOCUMENT";
    private static final String RATED = "RATED";
    private static final String UPDATE_DATE = "UPDATE_DATE";
    private static final String DONT_SHOW = "DONT_SHOW";

    private final Context context;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The keys written here are the names callers pass to getInt and getString, such as USERID,
     * SCHOOLID or ROLENAME. All ten go in one commit.
     */
    public void makeLogin(String mobile, String firstName, int id, String lastName, String profilePic,
                          int schoolId, String schoolName, String schoolLogo, int roleId, String roleName) {
        pref.edit()
                .putString("MOBILENO", mobile)
                .putString("FIRSTNAME", firstName)
                .putInt("USERID", id)
                .putString("LASTNAME", lastName)
                .putString("PROFILEPIC", profilePic)
                .putInt("SCHOOLID", schoolId)
                .putString("SCHOOLNAME", schoolName)
                .putString("SCHOOLLOGO", schoolLogo)
                .putInt("ROLEID", roleId)
                .putString("ROLENAME", roleName)
                .commit();
    }

    /** Signed in once makeLogin has stored a user id. */
    public boolean isLoggedIn() {
        return pref.contains("USERID");
    }

    public int getInt(String key) {
        // A missing key reads as 0, the same as a stored 0; isLoggedIn tells the two apart for
        // USERID.
        return pref.getInt(key, 0);
    }

    /** A key never stored (MIDDLENAME, a null LASTNAME) reads as "". */
    public String getString(String key) {
        return pref.getString(key, "");
    }

    public String getTemp() {
        // Returns null rather than "" when nothing was set, so callers can tell a missing
        // hand-over from an empty one.
        return pref.getString(TEMP, null);
    }

    public void setTemp(String temp) {
        // There is a single slot, so a later setTemp replaces whatever JSON the previous screen
        // left.
        pref.edit().putString(TEMP, temp).commit();
    }

    public String getTempDocument() {
        return pref.getString(TEMP_DOCUMENT, null);
    }

    public void setTempDocument(String tempDocument) {
        pref.edit().putString(TEMP_DOCUMENT, tempDocument).commit();
    }

    public boolean isRated() {
        return pref.getBoolean(RATED, false);
    }

    public void rated(boolean rated) {
        pref.edit().putBoolean(RATED, rated).commit();
    }

    /** When the rating wait started, 0 if never. */
    public long updateDate() {
        return pref.getLong(UPDATE_DATE, 0L);
    }

    public void updateDate(long date) {
        pref.edit().putLong(UPDATE_DATE, date).commit();
    }

    public boolean dontShowDialog() {
        return pref.getBoolean(DONT_SHOW, false);
    }

    public void setDontShow(boolean dontShow) {
        pref.edit().putBoolean(DONT_SHOW, dontShow).commit();
    }

    /** Clears the whole session and opens LoginActivity as a new task. */
    public void logOut() {
        // clear also removes RATED, UPDATE_DATE and DONT_SHOW, so those flags return to their
        // defaults after logging out.
        pref.edit().clear().commit();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TASK drops the existing
        // back stack, so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
