/*
 * Saves and reads an integer terminal type under a caller-given key in the context's default
 * shared preferences.
 */
package com.welvetix.zoopandroidsdk.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ZoopSharedPreferences {

    private Context context;


    public ZoopSharedPreferences(Context context){
        this.context = context;
    }

    public int verifyZoopTerminalTypeKeyIsSavedOnSharedPreferences(String key){

        // Returns 3 when the key has never been saved.
        return getSharePreferences().getInt(key,3);

    }
    public void saveTypeTerminalOnSharedPreferences(String key, int value ){
        SharedPreferences.Editor editor = getSharePreferences().edit();
        editor.putInt(key,value);
        // apply writes to disk in the background while the in-memory value is visible to reads at
        // once.
        editor.apply();
    }
    private SharedPreferences getSharePreferences(){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
