/*
 * Wraps one private SharedPreferences file chosen by name at construction; writes go through
 * apply(), so they return before reaching disk. The search history is a Gson JSON string list kept
 * under the "searchList" key, read by getSearchArrayList, extended by saveArrayList and removed by
 * clearList.
 */
package com.xk.span.zutuan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * One named preferences file. Missing values read as null, 0 or false.
 */
public class SharedPreferencesUtil {
    private static final String SEARCH_LIST = "searchList";
    private final SharedPreferences mPreferences;

    public SharedPreferencesUtil(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app; two instances built with the same name share
        // the same file.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    /**
     * apply() updates the in-memory values at once, so a read on the same file right after sees
     * the new value even before the disk write ends.
     */
    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /**
     * The saved search terms, newest first.
     */
    public ArrayList<String> getSearchArrayList(Context context) {
        String json = getString(SEARCH_LIST);
        // With no saved list the caller gets an empty, mutable list it can hand to saveArrayList.
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Puts the term first in the list and saves the list.
     */
    public void saveArrayList(Context context, ArrayList<String> list, String term) {
        // The given list is changed in place and nothing is deduplicated or capped: saving "cup"
        // twice stores ["cup", "cup", ...].
        list.add(0, term);
        putString(SEARCH_LIST, new Gson().toJson(list));
    }

    public void clearList(Context context) {
        // With the key gone, the next getSearchArrayList returns an empty list.
        mPreferences.edit().remove(SEARCH_LIST).apply();
    }
}
