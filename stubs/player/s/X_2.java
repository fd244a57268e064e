// Stand-in for the (obfuscated) Media3 TrackSelectionParameters.Builder used by the app: c normalizes language codes.
package s;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class X_2 {
    private X_2() {
    }

    public static List<String> c(String[] languages) {
        List<String> codes = new ArrayList<>();
        // Only trims and lowercases; Media3 also maps three-letter codes to two-letter ones.
        for (String language : languages) codes.add(language.trim().toLowerCase(Locale.ROOT));
        return codes;
    }
}
