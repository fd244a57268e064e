// Stand-in for the (obfuscated) Media3 MediaItem used by the app; only the local configuration matters to the player.
package s;

public final class z_2 {
    public final w_2 localConfiguration;

    public z_2(String mediaId, t_2 clipping, w_2 localConfiguration, v_2 liveConfiguration, C_2 mediaMetadata, x_2 requestMetadata) {
        this.localConfiguration = localConfiguration;
    }
}
