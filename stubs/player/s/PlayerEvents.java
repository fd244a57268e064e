// Stand-in for the (obfuscated) Media3 Player.Events used by the app only as a listener parameter type.
package s;

public final class PlayerEvents {
}
