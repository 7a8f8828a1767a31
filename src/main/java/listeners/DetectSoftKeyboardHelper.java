/*
 * Holds a nested callback that reports whether the soft keyboard shows.
 */
package listeners;

public class DetectSoftKeyboardHelper {

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing);
    }
}
