// Stand-in for the (obfuscated) Media3 DefaultExtractorsFactory used by the app; the stand-in player extracts nothing.
package R;

public final class m_2 {
}
