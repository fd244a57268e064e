// Stand-in for the (obfuscated) Media3 MediaLibraryInfo used by the app: a registered modules, b their names.
package s;

import java.util.HashSet;

public final class A_2 {
    public static final HashSet<String> a = new HashSet<>();
    public static String b = "";

    private A_2() {
    }
}
