// Stand-in for the (obfuscated) Media3 BandwidthMeter used by the app.
package N;

public interface e_2 {
}
