/*
 * Constants naming one preferences file and five string keys stored in it. Several names are
 * aliases that hold the same string, so code using either spelling reads and writes the same
 * stored entry.
 */
package prefs;

/**
 * The preferences file and the lock lists MainActivity seeds in it on the first launch. The
 * frames list is the one DisplayFramesActivity and DpActivity read and write back; the fifth list
 * is the greetings list of GreetingsGridActivity.
 */
public final class PrefKeys {

    public static final String FILE_NAME = "lock_lists";
    public static final String PREFS_NAME = FILE_NAME;

    public static final String FRAME_INDICES_KEY = "frame_indices";
    /**
     * Same string as FRAME_INDICES_KEY, so both names share one entry.
     */
    public static final String FRAMES_KEY = FRAME_INDICES_KEY;
    public static final String SECOND_INDICES_KEY = "second_indices";
    public static final String THIRD_INDICES_KEY = "third_indices";
    public static final String FOURTH_INDICES_KEY = "fourth_indices";
    public static final String FIFTH_INDICES_KEY = "fifth_indices";
    public static final String LOCKED_GREETINGS = FIFTH_INDICES_KEY;
}
