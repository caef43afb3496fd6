/*
 * Robolectric tests cover four things: the settings screen opened from the camera screen's
 * preference button, how stored preferences are shown and written back, how the camera screen
 * applies them on return, and which help page loads for the locale. Before each test, `setUp` gets
 * the shared preferences that tests seed before starting activities and read back afterwards. The
 * helpers form a chain: clicking the button yields the started intent with its `pixels` and
 * `defaultPixels` extras, and that intent builds the `MainPreference` activity. The help test
 * changes the process-wide default locale, so `@After` puts it back.
 */
package jp.co.caldeza.android.camerahdr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.webkit.WebView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {
    SharedPreferences prefs;
    /**
     * JUnit makes a fresh instance for each test, so this holds the locale from before that test
     * changed it.
     */
    Locale defaultLocale = Locale.getDefault();

    @Before
    public void setUp() {
        prefs = CameraHDRActivityTest.registerDevice();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /**
     * The click must start the settings screen for a result; Robolectric's shadow hands back the
     * next such recorded start.
     */
    Intent settingsIntent(CameraHDRActivity activity) {
        activity.findViewById(R.id.prefbutton).performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * `setup()` drives the activity through create, start and resume, so its preferences exist
     * before `findPreference` is called.
     */
    MainPreference openSettings(Intent intent) {
        return Robolectric.buildActivity(MainPreference.class, intent).setup().get();
    }

    ListPreference list(MainPreference settings, String key) {
        return (ListPreference) settings.findPreference(key);
    }

    @Test
    public void settingsOfferTheCamerasPictureSizesFrom640To2499() {
        CameraHDRActivity activity = CameraHDRActivityTest.start();
        activity.mCamera.getParameters().set("picture-size-values", "320x240,640x480,1600x1200,2592x1944");
        Intent intent = settingsIntent(activity);
        assertArrayEquals(new String[] {"640x480", "1600x1200"}, intent.getStringArrayExtra("pixels"));
        assertEquals("640x480", intent.getStringExtra("defaultPixels"));
        ListPreference sizes = list(openSettings(intent), "key_picture_size");
        assertArrayEquals(new CharSequence[] {"640x480", "1600x1200"}, sizes.getEntryValues());
        assertEquals("640x480", sizes.getValue());
        assertEquals("640x480", sizes.getSummary());
        // a stored size that is not offered selects the first one
        prefs.edit().putString("key_picture_size", "4000x3000").commit();
        // Even with a different default extra, the stored 4000x3000 is not among the entry values,
        // so the list falls back to its first entry, not to the extra.
        intent.putExtra("defaultPixels", "1600x1200");
        assertEquals("640x480", list(openSettings(intent), "key_picture_size").getValue());
    }

    @Test
    public void listsShowTheirLabelsAndFollowChanges() {
        prefs.edit().putString("key_shutter_speed_preference", "littleslow")
                .putString("key_shutter_count_preference", "5")
                .putString("key_image_quality_preference", "unknown").commit();
        CameraHDRActivity activity = CameraHDRActivityTest.start();
        MainPreference settings = openSettings(settingsIntent(activity));
        assertEquals("A little slow", list(settings, "key_shutter_speed_preference").getSummary());
        assertEquals("littleslow", list(settings, "key_shutter_speed_preference").getValue());
        assertEquals("5 shots", list(settings, "key_shutter_count_preference").getSummary());
        // No shutter button value was seeded, so this summary is the label of the list's default
        // value.
        assertEquals("Shutter button", list(settings, "key_shutter_button_preference").getSummary());
        // an unknown stored value maps to the first label
        assertEquals("Normal", list(settings, "key_image_quality_preference").getSummary());
        assertEquals("normal", list(settings, "key_image_quality_preference").getValue());

        ListPreference button = list(settings, "key_shutter_button_preference");
        // Calling the change listener directly stands in for a user's pick; a true return means
        // the value is accepted, and the summary switches to the matching label.
        assertTrue(button.getOnPreferenceChangeListener().onPreferenceChange(button, "touch"));
        assertEquals("Touch the screen", button.getSummary());
        ListPreference size = list(settings, "key_picture_size");
        // For picture sizes the summary is the value text itself, because these entries have no
        // separate labels.
        size.getOnPreferenceChangeListener().onPreferenceChange(size, "1280x960");
        assertEquals("1280x960", size.getSummary());

        assertTrue(((CheckBoxPreference) settings.findPreference("key_shutter_sound_preference")).isChecked());
        CheckBoxPreference force = (CheckBoxPreference) settings.findPreference("key_force_exposure_setting_preference");
        assertTrue(!force.isChecked());
        force.setChecked(true);
        ((EditTextPreference) settings.findPreference("key_save_file_path")).setText("/sdcard/hdr");
        // `setChecked` and `setText` persist at once, so reading through the activity's key
        // constants checks that they name the same keys the settings screen uses.
        assertTrue(prefs.getBoolean(CameraHDRActivity.PREFERENCE_KEY_FORCE_EXPOSURE_SETTING, false));
        assertEquals("/sdcard/hdr", prefs.getString(CameraHDRActivity.PREFERENCE_KEY_SAVE_FILE_PATH, null));
    }

    @Test
    public void settingsTakeEffectBackOnTheCameraScreen() {
        CameraHDRActivity activity = CameraHDRActivityTest.start();
        Camera before = activity.mCamera;
        prefs.edit().putString("key_picture_size", "800x600")
                .putString("key_image_quality_preference", "high")
                .putString("key_shutter_speed_preference", "slow")
                .putString("key_shutter_count_preference", "5")
                .putBoolean("key_force_exposure_setting_preference", true)
                .putString("key_save_file_path", "/sdcard/hdr").commit();
        // Result code 0 and null data carry nothing, so every setting checked below must be reread
        // from the preferences.
        activity.onActivityResult(1001, 0, null);
        // The old camera is released and a new one opened, which is why the size is read from the
        // new `mCamera`.
        assertTrue(shadowOf(before).isReleased());
        Camera.Size size = activity.mCamera.getParameters().getPictureSize();
        assertEquals(800, size.width);
        assertEquals(600, size.height);
        assertEquals(CameraHDRActivity.IMAGE_QUALITY_HIGH, CameraHDRActivity.mImageQuality, 0f);
        assertEquals("slow", activity.mShutterSpeed);
        assertEquals(5, CameraHDRActivity.MAX_TAKE_COUNT);
        assertTrue(activity.mForceExposure);
        assertEquals("/sdcard/hdr", CameraHDRActivity.mSaveDir);
    }

    @Test
    public void helpShowsTheJapanesePageOnlyInJapan() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("file:///android_asset/help/index_ja.htm", shadowOf((WebView) help.findViewById(R.id.helpview)).getLastLoadedUrl());
        // `JAPANESE` has the language but no country, so the page choice depends on the country
        // being Japan, not just on the language.
        Locale.setDefault(Locale.JAPANESE);
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("file:///android_asset/help/index.htm", shadowOf(help.mHelpView).getLastLoadedUrl());
        // Opening each page throws an `IOException` if it is absent from the assets, so both URLs
        // above point at real files.
        for (String page : new String[] {"help/index.htm", "help/index_ja.htm"}) {
            RuntimeEnvironment.getApplication().getAssets().open(page).close();
        }
    }
}
