/*
 * Aliases that resolve to PrefKeys' strings, so reads and writes through these names reach the
 * same file and entries as code that uses PrefKeys.
 */
package settings;

import prefs.PrefKeys;

/**
 * DisplayFramesActivity's names for the lock lists in PrefKeys' file: the frames list and the
 * second to fourth lists.
 */
public final class PreferenceKeys {

    public static final String PREFS_NAME = PrefKeys.FILE_NAME;

    public static final String KEY_LOCKED_IDS = PrefKeys.FRAME_INDICES_KEY;
    public static final String KEY_STORED_IDS_B = PrefKeys.SECOND_INDICES_KEY;
    public static final String KEY_STORED_IDS_C = PrefKeys.THIRD_INDICES_KEY;
    public static final String KEY_STORED_IDS_D = PrefKeys.FOURTH_INDICES_KEY;
}
