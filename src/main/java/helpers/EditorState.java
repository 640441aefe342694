/*
 * Plain static fields shared across the whole process, which hold their defaults until some code
 * assigns them.
 */
package helpers;

/**
 * State the frame editor publishes: the size of the current frame, whether the editor has been
 * opened and the name of the screen in front.
 */
public class EditorState {

    public static int frameWidth;
    public static int frameHeight;
    public static boolean editorOpened;
    public static String currentScreen;
}
