// Stand-in for the (obfuscated) Media3 CueGroup used by the app: b is the empty group.
package u;

import java.util.Collections;
import java.util.List;

public final class CueGroup {
    public static final CueGroup b = new CueGroup(Collections.emptyList());
    public final List<b_2> cues;

    public CueGroup(List<b_2> cues) {
        this.cues = cues;
    }
}
