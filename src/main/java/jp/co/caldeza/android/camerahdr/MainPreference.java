/*
 * Builds the camera settings screen from R.xml.setting and, when it opens, brings five list
 * preferences in line with the stored preferences. The picture-size list is filled from the string
 * array extra "pixels", with "defaultPixels" as the fallback value. The other four lists use
 * resource arrays, where helper methods turn a stored key into its displayed label for the summary
 * and the selected index. onPreferenceChange keeps each summary current after a change, and the
 * requested orientation is unspecified while the screen is open and set back to landscape in
 * onDestroy.
 */
package jp.co.caldeza.android.camerahdr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

public class MainPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The preferences must be inflated before any findPreference call below, or those calls
        // return null.
        addPreferencesFromResource(R.xml.setting);
        
        // Lets the settings screen follow the device rotation while it is open.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    
        Intent intent = getIntent();
        // The launching intent must supply "pixels"; without it pstrs is null and the array sizing
        // below throws.
        String[] pstrs = intent.getStringArrayExtra("pixels");
        String dpstrs = intent.getStringExtra("defaultPixels");

        int i;
        ListPreference list = (ListPreference)findPreference("key_picture_size");
        CharSequence[] entries = new CharSequence[pstrs.length];
        CharSequence[] entryValues = new CharSequence[pstrs.length];
        // Each size string serves as both label and stored value, which is why onPreferenceChange
        // can show the raw new value as the summary.
        for(i=0;i<pstrs.length;i++) {
            entries[i] = pstrs[i];
            entryValues[i] = pstrs[i];
        }
        list.setEntries(entries);
        list.setEntryValues(entryValues);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored yet, the size passed as defaultPixels is the one searched for.
        String pixel = sharedPreferences.getString("key_picture_size", dpstrs);
        list.setOnPreferenceChangeListener(this);
        int idx = 0;
        // The first equal value wins; with no match idx stays 0, the first size.
        for(i=0;i<entryValues.length;i++) {
            if(entryValues[i].equals(pixel)) {
                idx = i;
                break;
            }
        }
        // setValueIndex stores the chosen value, so opening this screen overwrites an unknown
        // stored size with the first entry, which the summary then shows.
        list.setValueIndex(idx);
        list.setSummary(entryValues[idx]);

        ListPreference imageQualityList = (ListPreference)findPreference("key_image_quality_preference");
        String imageQuality = sharedPreferences.getString("key_image_quality_preference", "normal");
        // The stored key, such as the default "normal", becomes its displayed label, and the
        // default value is then set to that label rather than to the key.
        String imageQualityValue = getImageQualityValue(imageQuality);
        imageQualityList.setSummary(imageQualityValue);
        imageQualityList.setOnPreferenceChangeListener(this);
        imageQualityList.setDefaultValue(imageQualityValue);

        Resources res = getResources();
        String[] imageQualityEntries  = res.getStringArray(R.array.entries_image_quality_list_preference);
        idx = 0;
        // The search runs over labels, matching the label found for the stored key, so it lands on
        // that key's index unless an earlier entry has the same label. A key missing from
        // entryvalues maps to entries[0], idx stays 0, and setValueIndex(0) then stores the first
        // entry value in its place.
        for(i=0;i<imageQualityEntries.length;i++) {
            if(imageQualityEntries[i].equals(imageQualityValue)) {
                idx = i;
                break;
            }
        }
        imageQualityList.setValueIndex(idx);

        ListPreference shutterSpeedList = (ListPreference)findPreference("key_shutter_speed_preference");
        // Same flow as image quality: the stored key, default "normal", is mapped to its label,
        // then the matching index is selected.
        String shutterSpeed = sharedPreferences.getString("key_shutter_speed_preference", "normal");
        String shutterSpeedValue = getShutterSpeedValue(shutterSpeed);
        shutterSpeedList.setSummary(shutterSpeedValue);
        shutterSpeedList.setOnPreferenceChangeListener(this);
        shutterSpeedList.setDefaultValue(shutterSpeedValue);

        String[] shutterSpeedEntries  = res.getStringArray(R.array.entries_shutter_speed_list_preference);
        idx = 0;
        for(i=0;i<shutterSpeedEntries.length;i++) {
            if(shutterSpeedEntries[i].equals(shutterSpeedValue)) {
                idx = i;
                break;
            }
        }
        shutterSpeedList.setValueIndex(idx);

        ListPreference shutterCountList = (ListPreference)findPreference("key_shutter_count_preference");
        // Shutter count is stored as a string key, default "3", and is mapped to its label like
        // the others.
        String shutterCount = sharedPreferences.getString("key_shutter_count_preference", "3");
        String shutterCountValue = getShutterCountValue(shutterCount);
        shutterCountList.setSummary(shutterCountValue);
        shutterCountList.setOnPreferenceChangeListener(this);
        shutterCountList.setDefaultValue(shutterCountValue);

        String[] shutterCountEntries  = res.getStringArray(R.array.entries_shutter_count_list_preference);
        idx = 0;
        for(i=0;i<shutterCountEntries.length;i++) {
            if(shutterCountEntries[i].equals(shutterCountValue)) {
                idx = i;
                break;
            }
        }
        shutterCountList.setValueIndex(idx);

        
        ListPreference shutterButtonList = (ListPreference)findPreference("key_shutter_button_preference");
        // The shutter button key defaults to "button" and follows the same label and index steps.
        String shutterButton = sharedPreferences.getString("key_shutter_button_preference", "button");
        String shutterButtonValue = getShutterButtonValue(shutterButton);
        shutterButtonList.setSummary(shutterButtonValue);
        shutterButtonList.setOnPreferenceChangeListener(this);
        shutterButtonList.setDefaultValue(shutterButtonValue);

        String[] shutterButtonEntries  = res.getStringArray(R.array.entries_shutter_button_list_preference);
        idx = 0;
        for(i=0;i<shutterButtonEntries.length;i++) {
            if(shutterButtonEntries[i].equals(shutterButtonValue)) {
                idx = i;
                break;
            }
        }
        shutterButtonList.setValueIndex(idx);
}

    /**
     * Searches entryvalues for the key and returns the label at the same position in the parallel
     * entries array; for example, a key at index 2 returns entries[2]. An unknown or null key
     * leaves hit false and yields entries[0], so entries must be non-empty and at least as long as
     * entryValues.
     */
    public String getImageQualityValue(String valueKey) {
        Resources res = getResources();
        String[] entries  = res.getStringArray(R.array.entries_image_quality_list_preference);
        String[] entryValues = res.getStringArray(R.array.entryvalues_image_quality_list_preference);
        boolean hit = false;
        int i;
        for(i=0;i<entryValues.length;i++) {
            if(entryValues[i].equals(valueKey)) {
                hit = true;
                break;
            }
        }
        String value = entries[0];
        if(hit) {
            value = entries[i];
        }
        return value;
    }
    /**
     * Same mapping as getImageQualityValue, but for the shutter speed arrays.
     */
    public String getShutterSpeedValue(String valueKey) {
        Resources res = getResources();
        String[] entries  = res.getStringArray(R.array.entries_shutter_speed_list_preference);
        String[] entryValues = res.getStringArray(R.array.entryvalues_shutter_speed_list_preference);
        boolean hit = false;
        int i;
        for(i=0;i<entryValues.length;i++) {
            if(entryValues[i].equals(valueKey)) {
                hit = true;
                break;
            }
        }
        String value = entries[0];
        if(hit) {
            value = entries[i];
        }
        return value;
    }
    /**
     * Same mapping as getImageQualityValue, but for the shutter count arrays.
     */
    public String getShutterCountValue(String valueKey) {
        Resources res = getResources();
        String[] entries  = res.getStringArray(R.array.entries_shutter_count_list_preference);
        String[] entryValues = res.getStringArray(R.array.entryvalues_shutter_count_list_preference);
        boolean hit = false;
        int i;
        for(i=0;i<entryValues.length;i++) {
            if(entryValues[i].equals(valueKey)) {
                hit = true;
                break;
            }
        }
        String value = entries[0];
        if(hit) {
            value = entries[i];
        }
        return value;
    }
    /**
     * Same mapping as getImageQualityValue, but for the shutter button arrays.
     */
    public String getShutterButtonValue(String valueKey) {
        Resources res = getResources();
        String[] entries  = res.getStringArray(R.array.entries_shutter_button_list_preference);
        String[] entryValues = res.getStringArray(R.array.entryvalues_shutter_button_list_preference);
        boolean hit = false;
        int i;
        for(i=0;i<entryValues.length;i++) {
            if(entryValues[i].equals(valueKey)) {
                hit = true;
                break;
            }
        }
        String value = entries[0];
        if(hit) {
            value = entries[i];
        }
        return value;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Picture sizes use the same string for label and value, so the new value is shown as it
        // is; the other keys go through their label mapping.
        if(preference.getKey().equals("key_picture_size")) {
            preference.setSummary((String)newValue);
        }
        else if(preference.getKey().equals("key_image_quality_preference")) {
            String value = getImageQualityValue((String)newValue);
            preference.setSummary(value);
        }
        else if(preference.getKey().equals("key_shutter_speed_preference")) {
            String value = getShutterSpeedValue((String)newValue);
            preference.setSummary(value);
        }
        else if(preference.getKey().equals("key_shutter_count_preference")) {
            String value = getShutterCountValue((String)newValue);
            preference.setSummary(value);
        }
        else if(preference.getKey().equals("key_shutter_button_preference")) {
            String value = getShutterButtonValue((String)newValue);
            preference.setSummary(value);
        }
        // Returning true accepts every change, so the new value is saved once this listener
        // returns.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // This override never calls the superclass and reports each click as handled.
        return true;
    }

    @Override
    public void onDestroy() {
        // Requests landscape again on the way out, undoing the unspecified orientation set in
        // onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onDestroy();
    }
}
