// Stand-in for the (obfuscated) Media3 PlayerView used by the app: a frame holding a SubtitleView; no video is rendered.
package B0;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.media3.ui.SubtitleView;

public final class PlayerView extends FrameLayout {
    public PlayerView(Context context) {
        super(context);
        addView(new SubtitleView(context), new LayoutParams(-1, -1));
    }

    // The stand-in has no playback controller.
    public void setUseController(boolean useController) {
    }

    // The stand-in player has no video output to attach.
    public void setPlayer(s.Player player) {
    }
}
