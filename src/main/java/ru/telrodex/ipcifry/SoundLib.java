/*
 * Plays the game's sound effects through one SoundPool that the constructor builds and fills with
 * ten raw resources. play_sound checks the shared Tsetup before each playback and uses its volume
 * for both channels. Callers pass one of the SOUND_* constants, which double as slots in the ID
 * table filled by load_sound.
 */
package ru.telrodex.ipcifry;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundLib {

    /**
     * Holds the sound ID that SoundPool.load returned for each effect, indexed by its SOUND_*
     * constant; the constants 0 to 9 fill the ten slots exactly.
     */
    private int[] sounds_id = new int[10];

    public static final int SOUND_ADD   = 0;
    public static final int SOUND_CLICK_NUMBER = 1;
    public static final int SOUND_HINT  = 2;
    public static final int SOUND_UNDO = 3;
    public static final int SOUND_REDO = 4;
    public static final int SOUND_NO_MOVES = 5;
    public static final int SOUND_MENU_CLICK = 6;
    public static final int SOUND_MENU_CLICK_DISABLED = 7;
    public static final int SOUND_MIX = 8;
    public static final int SOUND_WIN = 9;

    private SoundPool soundPool = null;
    /**
     * The pool is created with one stream more than this, so up to six effects can sound at once.
     */
    final int MAX_STREAMS = 5;

    private Tsetup setup = null;
    private Context mContext = null;

    public SoundLib(Context context, Tsetup config) {
        setup = config;
        mContext = context;

        // On API 21 and later the pool is built with game usage and sonification attributes; older
        // devices fall back to the music stream constructor with quality 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes  audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(MAX_STREAMS + 1)
                    .build();
        } else {
            soundPool = new SoundPool(MAX_STREAMS + 1, AudioManager.STREAM_MUSIC, 0);
        }

    // Must run after soundPool is assigned, because load_sound calls into it.
    load_sound();
    }

    private void load_sound() {
        // The order of loads does not matter, since each returned ID is stored at its constant's
        // index; the last argument is the load priority.
        sounds_id[SOUND_ADD] = soundPool.load(mContext, R.raw.add_sound, 1);
        sounds_id[SOUND_HINT] = soundPool.load(mContext, R.raw.hint_sound, 1);
        sounds_id[SOUND_CLICK_NUMBER] = soundPool.load(mContext, R.raw.click_sound, 1);
        sounds_id[SOUND_NO_MOVES] = soundPool.load(mContext, R.raw.no_moves_sound, 1);

        sounds_id[SOUND_UNDO] = soundPool.load(mContext, R.raw.undo_sound, 1);
        sounds_id[SOUND_REDO] = soundPool.load(mContext, R.raw.redo_sound, 1);
        sounds_id[SOUND_MENU_CLICK] = soundPool.load(mContext, R.raw.menu_click_sound, 1);
        sounds_id[SOUND_MENU_CLICK_DISABLED] = soundPool.load(mContext, R.raw.disable_click_sound, 1);
        sounds_id[SOUND_MIX] = soundPool.load(mContext, R.raw.mix_sound, 1);
        sounds_id[SOUND_WIN] = soundPool.load(mContext, R.raw.win_sound, 1);
    }

    public void play_sound(int sound) {

        // When sounds are switched off in setup nothing is played and the volume is not read.
        if(setup.get_sounds() == false) return;
        float sound_volume = setup.get_sound_volume();
        float sound_volume_left = sound_volume;
        float sound_volume_right = sound_volume;
        // Priority 1, loop 0 (play once) and rate 1.0 (normal speed) are the same for every
        // effect.
        int priority = 1;
        int loop = 0;
        float speed_aka_pitch = 1.0f;

        // Every case issues the same play call; a value outside 0 to 9 matches no case and plays
        // nothing.
        switch(sound) {
            case SOUND_ADD:
                soundPool.play(sounds_id[sound], sound_volume_left, sound_volume_right, priority, loop, speed_aka_pitch);
                break;
            case SOUND_CLICK_NUMBER:
                soundPool.play(sounds_id[sound], sound_volume_left, sound_volume_right, priority, loop, speed_aka_pitch);
                break;
            case SOUND_HINT:
                soundPool.play(sounds_id[sound], sound_volume_left, sound_volume_right, priority, loop, speed_aka_pitch);
                break;
            case SOUND_NO_MOVES:
                soundPool.play(sounds_id[sound], sound_volume_left, sound_volume_right, priority, loop, speed_aka_pitch);
                break;
            case SOUND_UNDO:
            case SOUND_REDO:
            case SOUND_MENU_CLICK:
                soundPool.play(sounds_id[sound], sound_volume_left, sound_volume_right, priority, loop, speed_aka_pitch);
                break;
            case SOUND_MIX:
            case SOUND_WIN:
                soundPool.play(sounds_id[sound], sound_volume_left, sound_volume_right, priority, loop, speed_aka_pitch);
                break;
        }
    }
}
