/*
 * Holds a Context and a group name so that subclasses can read and edit the app-private
 * SharedPreferences file with that name.
 */
package com.bravetro.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceData {

    private Context mContext;
    private String mGroupName;

    public PreferenceData(Context context, String groupName) {
        this.mContext = context;
        this.mGroupName = groupName;
    }

    protected SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(mGroupName, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new Editor, and changes count only once commit or apply is called on
     * that same editor.
     */
    protected SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }
}
