/*
 * Exercises the equalizer and bass-boost screens, and the song screens that apply their saved
 * settings, with DeviceEqualizer shadows in place of the platform effect classes. Each change to a
 * slider or switch is checked in two places. One is the shared preferences file the screens write;
 * the other is the Equalizer and BassBoost objects each fragment keeps, read by private field
 * name. Other tests seed the preferences before opening a screen. They check that song screens
 * keep one pair of effects across page changes and release it when destroyed, and that screens
 * still open without bass boost support.
 */
package com.pelnotra.mp3player;

import static com.pelnotra.mp3player.activities.SettingsFragment.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.*;

import com.pelnotra.mp3player.activities.*;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.host.DeviceEqualizer;
import com.pelnotra.mp3player.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceEqualizer.class, DeviceEqualizer.Bass.class})
public class EqualizerTest {

    // Opens the same preferences file the app uses, named by the preference_file_key string
    // resource.
    private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(
            RuntimeEnvironment.getApplication().getString(R.string.preference_file_key), 0);

    // Builds EqualizerActivity through its full lifecycle, then drains the main looper so posted
    // setup work has run.
    private static FragmentActivity open() {
        FragmentActivity a = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The effect a screen's fragment made ("equalizer" or "bassBoost"). */
    private static <T> T effect(FragmentActivity a, Class<?> screen, String name) {
        // Returns the named private field of the first fragment of the given class, or null if
        // there is none; the result type comes from the assignment, so a wrong type fails there
        // with a cast error.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (screen.isInstance(f)) return ReflectionHelpers.getField(f, name);
        return null;
    }

    @Test
    public void equalizerScreen() throws Exception {
        FragmentActivity a = open();
        SeekBar band1 = a.findViewById(R.id.slider_1), bass = a.findViewById(R.id.bass_boost);
        Spinner presets = a.findViewById(R.id.spinner);
        assertEquals(DeviceEqualizer.PRESETS.length, presets.getCount());
        // The bands stay disabled while the equalizer switch is off.
        assertFalse(band1.isEnabled());
        ((Switch) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_switch)
                .getActionView()).performClick();
        // Tapping the switch saves IS_EQUALIZER and enables the bands, the bass bar and the preset
        // spinner together.
        assertTrue(sp.getBoolean(IS_EQUALIZER, false));
        assertTrue(band1.isEnabled() && bass.isEnabled() && presets.isEnabled());

        // setProgress calls the change listener even without a drag, so the fragment applies and
        // saves the value at once.
        band1.setProgress(75);
        bass.setProgress(500);
        Equalizer eq = effect(a, EqualizerFragment.class, "equalizer");
        // Slider 75 of 100 over the -1500..1500 mB range gives -1500 + 3000 * 75 / 100 = 750.
        assertEquals(750, eq.getBandLevel((short) 0));
        assertEquals(75, sp.getInt(BAND1, 0));
        assertEquals(500, sp.getInt(BASS_BOOST, 0));

        // Classical: 500, 300, -200 mB of -1500..1500 are slider positions 66, 60, 44.
        presets.setSelection(1);
        // The spinner selection arrives through a posted callback, so the looper must run before
        // the saved positions change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(66, sp.getInt(BAND1, 0));
        assertEquals(60, sp.getInt(BAND2, 0));
        assertEquals(44, sp.getInt(BAND3, 0));

        // The songs screen applies the saved settings when it opens.
        Phone.setUp();
        // A fresh main screen, built after Phone.setUp(), whose songs fragment reads the positions
        // saved above.
        a = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        eq = effect(a, Mp3PlayerFragment.class, "equalizer");
        assertTrue(eq.getEnabled());
        // Slider 66 gives -1500 + 1980 = 480 mB, and slider 44 on the third band gives -1500 +
        // 1320 = -180.
        assertEquals(-1500 + 3000 * 66 / 100, eq.getBandLevel((short) 0));
        assertEquals(-1500 + 3000 * 44 / 100, eq.getBandLevel((short) 2));
        BassBoost boost = effect(a, Mp3PlayerFragment.class, "bassBoost");
        assertTrue(boost.getEnabled());
        assertEquals(500, boost.getRoundedStrength());
    }

    /** Saved positions come back on the sliders; bass boost at 0 is switched off, not set to 0. */
    @Test
    public void savedPositionsAndBassOff() {
        // commit() writes synchronously, so the screen opened next reads these values.
        sp.edit().putBoolean(IS_EQUALIZER, true).putInt(BAND2, 20).putInt(BASS_BOOST, 300).commit();
        FragmentActivity a = open();
        assertEquals(20, ((SeekBar) a.findViewById(R.id.slider_2)).getProgress());
        Equalizer eq = effect(a, EqualizerFragment.class, "equalizer");
        BassBoost boost = effect(a, EqualizerFragment.class, "bassBoost");
        // Band index 1 is the second slider: position 20 gives -1500 + 600 = -900 mB.
        assertEquals(-1500 + 3000 * 20 / 100, eq.getBandLevel((short) 1));
        SeekBar bass = a.findViewById(R.id.bass_boost);
        assertEquals(300, bass.getProgress());
        assertTrue(boost.getEnabled());
        // Dragging bass to zero disables the effect rather than setting its strength to zero.
        bass.setProgress(0);
        assertFalse(boost.getEnabled());
        // The default of -1 tells a saved 0 apart from a missing key.
        assertEquals(0, sp.getInt(BASS_BOOST, -1));
        // Five bands: the sixth to eighth sliders are hidden.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.slider_6).getVisibility());
    }

    /** The song screens make their effects once and let them go when they end. */
    @Test
    public void songScreensReleaseTheirEffects() throws Exception {
        sp.edit().putBoolean(IS_EQUALIZER, true).commit();
        Phone.setUp();
        // The controller is kept so the screen's lifecycle can be ended at the end of the test.
        ActivityController<Mp3PlayerActivity> main = Robolectric.buildActivity(Mp3PlayerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Equalizer eq = effect(main.get(), Mp3PlayerFragment.class, "equalizer");
        // away to the Albums tab and back: the Songs tab's view is made anew, not its effects
        ViewPager pager = main.get().findViewById(R.id.pager);
        // Jumps without smooth scrolling, so no page animation has to run.
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(0, false);
        assertSame(eq, effect(main.get(), Mp3PlayerFragment.class, "equalizer"));
        // An artist song screen, built from an explicit intent that carries the ARTIST extra.
        ActivityController<PlayMusicActivity> artist = Robolectric.buildActivity(PlayMusicActivity.class,
                new Intent(main.get(), PlayMusicActivity.class).putExtra(PlayMusicFragment.ARTIST, "Aria Blue")).setup();
        AudioEffect[] made = {eq, effect(main.get(), Mp3PlayerFragment.class, "bassBoost"),
                effect(artist.get(), PlayMusicFragment.class, "equalizer"),
                effect(artist.get(), PlayMusicFragment.class, "bassBoost")};
        // The artist screen ends first, while the main screen is still up.
        artist.pause().stop().destroy();
        G.serviceMusic = null; // else the ending root screen stops the service, and the process
        main.pause().stop().destroy();
        // After release, each effect's mState, read by reflection, must be back at
        // STATE_UNINITIALIZED.
        for (AudioEffect e : made)
            assertEquals(AudioEffect.STATE_UNINITIALIZED, (int) ReflectionHelpers.getField(e, "mState"));
    }

    /** A device whose audio has no bass boost. */
    @Implements(BassBoost.class)
    public static class NoBassBoost {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            // The shadowed constructor throws when a BassBoost is made, as a device without the
            // effect would.
            throw new UnsupportedOperationException("no bass boost");
        }
    }

    /** Without bass boost the screens still open: the equalizer screen hides its bar. */
    @Test
    @Config(shadows = {NoBassBoost.class})
    public void noBassBoost() throws Exception {
        sp.edit().putBoolean(IS_EQUALIZER, true).commit();
        // The bass bar is hidden when its effect cannot be made.
        assertEquals(android.view.View.GONE, open().findViewById(R.id.bass_boost).getVisibility());
        Phone.setUp();
        // The song screens only have to finish setup without throwing; nothing else is asserted.
        Robolectric.buildActivity(Mp3PlayerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(PlayMusicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PlayMusicActivity.class).putExtra(PlayMusicFragment.ARTIST, "Aria Blue")).setup();
    }
}
