// Stand-in for the (obfuscated) Media3 TrackGroup used by the app; type is a C.TRACK_TYPE_* value (1 audio).
package s;

public final class TrackGroup {
    public final int type;
    public final Format[] formats;

    public TrackGroup(int type, Format[] formats) {
        this.type = type;
        this.formats = formats;
    }
}
