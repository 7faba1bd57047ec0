// Stands in for the device's equalizer effect engine: five bands with a level range of
// -1500..1500 mB and presets that set the bands' levels, as a phone reports them; and (Bass) its
// bass boost engine, which reports strength 0 until one is set.
package com.pelnotra.mp3player.host;

import static android.media.audiofx.AudioEffect.byteArrayToInt;
import static android.media.audiofx.AudioEffect.concatArrays;
import static android.media.audiofx.AudioEffect.intToByteArray;
import static android.media.audiofx.AudioEffect.shortToByteArray;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

@Implements(value = Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    /**
     * The preset names and band levels here are fixed; a real Equalizer reads them from the
     * device's effect engine, where they differ from device to device.
     */
    public static final String[] PRESETS = {"Normal", "Classical", "Flat"};
    public static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {0, 0, 0, 0, 0}};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        byte[] p = parameter.array();
        switch (byteArrayToInt(p)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                // The level range is fixed at -1500..1500 mB, while the real class asks the engine
                // for it.
                return answer(concatArrays(shortToByteArray((short) -1500), shortToByteArray((short) 1500)));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return answer(shortToByteArray((short) PRESETS.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                return answer((PRESETS[byteArrayToInt(p, 4)] + "\0").getBytes());
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    private static Optional<ByteBuffer> answer(byte[] value) {
        return Optional.of(ByteBuffer.wrap(value));
    }

    /** Using a preset sets every band to the preset's level. */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
            short[] levels = LEVELS[AudioEffect.byteArrayToShort(value)];
            for (int band = 0; band < levels.length; band++)
                super.native_setParameter(8, concatArrays(intToByteArray(Equalizer.PARAM_BAND_LEVEL),
                        intToByteArray(band)), 2, shortToByteArray(levels[band]));
        }
        return super.native_setParameter(psize, param, vsize, value);
    }

    @Implements(value = BassBoost.class)
    public static class Bass extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return byteArrayToInt(parameter.array()) == BassBoost.PARAM_STRENGTH
                    ? answer(shortToByteArray((short) 0)) : Optional.<ByteBuffer>empty();
        }
    }
}
