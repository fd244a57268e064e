// Stand-in for the (obfuscated, unnamed) Media3 HLS playlist behind HlsManifest.a: a parsed master or media playlist; o is hasEndTag.
package D;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import s.Format;

/**
 * Media3 parses multivariant and media playlists into separate classes; this one object holds
 * either, variants for the former and segments with durations for the latter, and it accepts text
 * without the #EXTM3U header, which Media3's parser rejects with a ParserException.
 */
public final class HlsMediaPlaylist {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    public boolean o;
    public long mediaSequence, targetDurationUs = 2_000_000;
    /** Media playlist: segment uris and durations. Master playlist: variant uris and audio renditions. */
    public final List<String> segments = new ArrayList<>(), variants = new ArrayList<>();
    public final List<Long> durationsUs = new ArrayList<>();
    public final List<Format> audio = new ArrayList<>();

    public static HlsMediaPlaylist parse(String baseUri, String text) throws MalformedURLException {
        HlsMediaPlaylist playlist = new HlsMediaPlaylist();
        URL base = new URL(baseUri);
        String codecs = null;
        long durationUs = 0;
        boolean variant = false;
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                if ("AUDIO".equals(attributes.get("TYPE"))) playlist.audio.add(audioFormat(attributes));
            } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                variant = true;
                if (codecs == null) codecs = attributes(line).get("CODECS");
            } else if (line.startsWith("#EXTINF:")) {
                durationUs = Math.round(Double.parseDouble(line.substring(8).split(",")[0].trim()) * 1_000_000);
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                playlist.targetDurationUs = Long.parseLong(line.substring(22).trim()) * 1_000_000;
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                playlist.mediaSequence = Long.parseLong(line.substring(22).trim());
            } else if (line.equals("#EXT-X-ENDLIST")) {
                playlist.o = true;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                String uri = new URL(base, line).toString();
                if (variant) {
                    playlist.variants.add(uri);
                } else {
                    playlist.segments.add(uri);
                    playlist.durationsUs.add(durationUs);
                }
                variant = false;
            }
        }
        // Renditions get the audio codec of the first variant.
        String audioCodec = null;
        // Media3 matches renditions to variants by GROUP-ID; here GROUP-ID is ignored and the last
        // audio codec the first variant lists wins.
        if (codecs != null) for (String codec : codecs.split(",")) if (codec.trim().matches("(mp4a|ac-3|ec-3).*")) audioCodec = codec.trim();
        for (Format format : playlist.audio) {
            format.codecs = audioCodec;
            format.sampleMimeType = audioCodec == null ? null : audioCodec.startsWith("mp4a") ? "audio/mp4a-latm" : audioCodec.startsWith("ac-3") ? "audio/ac3" : "audio/eac3";
        }
        return playlist;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        for (Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1)); matcher.find(); )
            attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
        return attributes;
    }

    // DEFAULT and AUTOSELECT become selection flags 1 and 4; a describes-video characteristic role flag 0x200.
    private static Format audioFormat(Map<String, String> attributes) {
        String characteristics = attributes.get("CHARACTERISTICS");
        Format format = new Format(attributes.get("NAME"), attributes.get("LANGUAGE"), characteristics != null && characteristics.contains("describes-video") ? 0x200 : 0);
        format.selectionFlags = ("YES".equals(attributes.get("DEFAULT")) ? 1 : 0) | ("YES".equals(attributes.get("AUTOSELECT")) ? 4 : 0);
        String channels = attributes.get("CHANNELS");
        if (channels != null) format.channelCount = Integer.parseInt(channels.split("/")[0]);
        return format;
    }
}
