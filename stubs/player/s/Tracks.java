// Stand-in for the (obfuscated) Media3 Tracks used by the app.
package s;

import java.util.List;

public final class Tracks {
    public final List<TrackGroupInfo> groups;

    public Tracks(List<TrackGroupInfo> groups) {
        this.groups = groups;
    }
}
