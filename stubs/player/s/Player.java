// Stand-in for the (obfuscated) Media3 Player interface used by the app.
package s;

public interface Player {
}
