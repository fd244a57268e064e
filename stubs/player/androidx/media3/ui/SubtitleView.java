// Stand-in for the Media3 SubtitleView used by the app: draws the cue texts bottom-centred.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Collections;
import java.util.List;

import B0.CaptionStyleCompat;
import u.b_2;

public final class SubtitleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<b_2> cues = Collections.emptyList();
    private float textSizeFraction = 0.0533f, bottomPaddingFraction = 0.08f;

    public SubtitleView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStyle(CaptionStyleCompat style) {
        paint.setColor(style.foregroundColor);
        paint.setTypeface(style.typeface);
        // Only the drop shadow is drawn here; Media3 also draws outline, raised and depressed
        // edges and the background and window colours.
        if (style.edgeType == 2) paint.setShadowLayer(4f, 2f, 2f, style.edgeColor);
        else paint.clearShadowLayer();
        invalidate();
    }

    /** Text size as a fraction of the view height. */
    public void setFractionalTextSize(float fraction) {
        textSizeFraction = fraction;
        invalidate();
    }

    // Cues carry plain text only, so there are no embedded styles to apply.
    public void setApplyEmbeddedStyles(boolean apply) {
    }

    public void setBottomPaddingFraction(float fraction) {
        bottomPaddingFraction = fraction;
        invalidate();
    }

    public void setCues(List<b_2> cues) {
        this.cues = cues == null ? Collections.emptyList() : cues;
        invalidate();
    }

    // The last line sits on the bottom padding; earlier lines and cues stack upwards.
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(textSizeFraction * getHeight());
        float y = getHeight() * (1 - bottomPaddingFraction);
        for (int c = cues.size() - 1; c >= 0; c--) {
            String[] lines = String.valueOf(cues.get(c).a).split("\n");
            for (int n = lines.length - 1; n >= 0; n--, y -= paint.getFontSpacing())
                canvas.drawText(lines[n], getWidth() / 2f, y, paint);
        }
    }
}
