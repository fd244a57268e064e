// Stand-in for the (obfuscated) Media3 TransferListener used by the app as a parameter type.
package x;

public interface z_2 {
}
