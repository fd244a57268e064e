// Stand-in for the (obfuscated) Media3 TrackSelectionParameters (built from M.j) used by the app.
package M;

public final class k_2 extends s.TrackSelectionParameters {
    public static final k_2 DEFAULT = new k_2(new j());
    public final j values;

    public k_2(j builder) {
        this.values = builder;
    }
}
