// Stand-in for the (obfuscated) Media3 player facet the app's listener casts to for getPlayWhenReady().
package z;

public interface PlayerComponents {
    boolean getPlayWhenReady();
}
