// Stand-in for the (obfuscated) Media3 MediaLibraryInfo used by the app: b the registered modules' names.
package s;

public final class A_2 {
    public static String b = "";

    private A_2() {
    }
}
