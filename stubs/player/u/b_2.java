// Stand-in for the (obfuscated) Media3 Cue used by the app: a is its text.
package u;

public final class b_2 {
    public final CharSequence a;

    public b_2(CharSequence text) {
        this.a = text;
    }
}
