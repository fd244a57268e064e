// Stand-in for the (obfuscated) Media3 TrackSelectionParameters.Builder used by the app.
package M;

import java.util.Collections;
import java.util.List;

public final class j {
    /** maxVideoWidth, maxVideoHeight, preferredAudioRoleFlags */
    public int a = Integer.MAX_VALUE, b = Integer.MAX_VALUE, l;
    /** preferredAudioLanguages */
    public List<String> k = Collections.emptyList();
    /** selectUndeterminedTextLanguage */
    public boolean t;
    public String preferredTextLanguage;
    /** Bit per disabled C.TRACK_TYPE_*. */
    public int disabledTrackTypes;
    public s.TrackSelectionOverride override;

    j() {
    }

    public j(k_2 parameters) {
        j values = parameters.values;
        a = values.a;
        b = values.b;
        l = values.l;
        k = values.k;
        t = values.t;
        preferredTextLanguage = values.preferredTextLanguage;
        disabledTrackTypes = values.disabledTrackTypes;
        override = values.override;
    }

    /** setPreferredTextLanguage */
    public j d(String language) {
        preferredTextLanguage = language;
        return this;
    }

    /** setTrackTypeDisabled */
    public j g(int trackType, boolean disabled) {
        disabledTrackTypes = disabled ? disabledTrackTypes | 1 << trackType : disabledTrackTypes & ~(1 << trackType);
        return this;
    }

    /** setOverrideForType: the stand-in only reports audio, so one override is kept. */
    public j f(s.TrackSelectionOverride override) {
        this.override = override;
        return this;
    }
}
