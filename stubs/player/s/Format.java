// Stand-in for the (obfuscated) Media3 Format used by the app; b, d and f are label, language and roleFlags again.
package s;

public final class Format {
    public final String b, d, label, language;
    public final int f, roleFlags;
    public String sampleMimeType, codecs;
    public int selectionFlags, channelCount = -1, sampleRate = -1;

    public Format(String label, String language, int roleFlags) {
        this.b = this.label = label;
        this.d = this.language = language;
        this.f = this.roleFlags = roleFlags;
    }
}
