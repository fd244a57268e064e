// Stand-in for the (obfuscated) Media3 Tracks.Group used by the app.
package s;

public final class TrackGroupInfo {
    public final int length;
    public final TrackGroup mediaTrackGroup;
    public final boolean[] trackSelected;

    public TrackGroupInfo(TrackGroup mediaTrackGroup, boolean[] trackSelected) {
        this.length = mediaTrackGroup.formats.length;
        this.mediaTrackGroup = mediaTrackGroup;
        this.trackSelected = trackSelected;
    }

    // Nothing is decoded, so every reported track counts as playable.
    public boolean isTrackSupported(int index) {
        // Out-of-range indices give false here; Media3 throws for them.
        return index >= 0 && index < length;
    }
}
