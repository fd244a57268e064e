// Stand-in for the (obfuscated) Media3 DefaultMediaSourceFactory used by the app: d creates the media source of an item.
package J;

public final class q_2 {
    private final x.g_2 dataSourceFactory;

    public q_2(x.g_2 dataSourceFactory, R.m_2 extractorsFactory) {
        // The extractors factory is dropped here; Media3 uses it for progressive media.
        this.dataSourceFactory = dataSourceFactory;
    }

    public a_2 d(s.z_2 mediaItem) {
        return new a_2(dataSourceFactory, mediaItem);
    }
}
