/*
 * Keeps the chosen skin as an integer index in the "skinSetting" preferences and turns it into one
 * of a fixed list of window backgrounds. applySkin and reapplyBackground both resolve the index
 * through getCurrentSkinDrawable and set that resource on the activity window.
 */
package com.cyvimex.common.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.cyvimex.simple.R;

public class SkinManager {

    private Activity activity;

    public SharedPreferences preferences;

    private int[] skinDrawables = new int[] { R.drawable.s_main_bg,
            R.drawable.ck_background_2, R.drawable.password_verify_bottom_bg,
            R.drawable.keypad_ok_n, R.drawable.keypad_num_p,
            R.drawable.keypad_operation_n, R.drawable.main_biz_griditem_n
            };

    public SkinManager(Activity a) {
        activity = a;
        preferences = activity.getSharedPreferences("skinSetting",
                Activity.MODE_PRIVATE);
    }

    public int getSkinType() {
        return preferences.getInt("skin_type", 0);
    }

    public void setSkinType(int skinType) {
        SharedPreferences.Editor e = preferences.edit();
        e.putInt("skin_type", skinType);
        e.commit();
    }

    public int[] getSkinDrawables() {
        // Returns the array itself, so changes made by a caller alter this manager's lookups.
        return this.skinDrawables;
    }

    public int getCurrentSkinDrawable() {
        int length = skinDrawables.length;
        int skinType = getSkinType();
        // An index past the end, e.g. 9 with seven drawables, falls back to the first drawable.
        if (skinType >= length)
            skinType = 0;
        return skinDrawables[skinType];
    }

    public void applySkin() {
        int currentType = getSkinType();
        // Writing back the value just read stores the default 0 when nothing was saved yet.
        setSkinType(currentType);
        activity.getWindow().setBackgroundDrawable(null);
        try {
            activity.getWindow().setBackgroundDrawableResource(
                    getCurrentSkinDrawable());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void reapplyBackground() {
        activity.getWindow().setBackgroundDrawableResource(
                getCurrentSkinDrawable());
    }
}
