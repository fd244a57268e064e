// Stand-in for the (obfuscated) Media3 TrackSelectionParameters used by the app as a listener parameter type.
package s;

public class TrackSelectionParameters {
}
