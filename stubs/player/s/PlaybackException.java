// Stand-in for the (obfuscated) Media3 PlaybackException used by the app; the failing cause is in getCause().
package s;

public class PlaybackException extends Exception {
    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
