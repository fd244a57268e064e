/*
 * Parses WebVTT text through ExternalSubtitles and checks two rules. cuesAt returns the cue
 * covering a millisecond position, whatever order the cues have in the file. A file whose only
 * block is a NOTE is refused with an IOException.
 */
package nl.briberio.nativeh96;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalSubtitlesTest {
    /**
     * Encodes the text as UTF-8 bytes, since ExternalSubtitles.parse takes raw bytes.
     */
    private static ExternalSubtitles parse(String text) throws IOException {
        return ExternalSubtitles.parse(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void cuesAreFoundByPosition() throws Exception {
        // The later cue comes first in the text; 500 lies before both cues and 3500 lies in the
        // gap between them, so both give empty lists.
        ExternalSubtitles subtitles = parse("WEBVTT\n\n00:00:04.000 --> 00:00:06.000\nTweede\n\n00:00:01.000 --> 00:00:03.000\nEerste\n");
        assertTrue(subtitles.cuesAt(500).isEmpty());
        assertEquals("Eerste", String.valueOf(subtitles.cuesAt(1500).get(0).a));
        assertTrue(subtitles.cuesAt(3500).isEmpty());
        assertEquals("Tweede", String.valueOf(subtitles.cuesAt(5000).get(0).a));
    }

    @Test
    public void fileWithoutCueTextIsRefused() {
        assertThrows(IOException.class, () -> parse("WEBVTT\n\nNOTE alleen een opmerking\n"));
    }
}
