/*
 * Turns guide text that may be Base64-encoded UTF-8 into readable text, and returns the input
 * unchanged whenever decoding is doubtful.
 */
package nl.briberio.nativeh96;

import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class EpgText {
    private EpgText() {
    }

    public static String decode(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        // Only trimmed values made of Base64 characters, with a length divisible by four, are
        // tried. "abc", or text with an inner space, comes back untouched and untrimmed.
        if (trimmed.isEmpty() || trimmed.length() % 4 != 0 || !trimmed.matches("[A-Za-z0-9+/]+={0,2}")) {
            return value;
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(trimmed);
            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
            // REPORT makes invalid UTF-8 throw instead of yielding replacement characters, so the
            // catch returns the input.
            CodingErrorAction action = CodingErrorAction.REPORT;
            String decoded = decoder.onMalformedInput(action).onUnmappableCharacter(action).decode(ByteBuffer.wrap(bytes)).toString();
            for (int index = 0; index < decoded.length(); index++) {
                char character = decoded.charAt(index);
                if (Character.isISOControl(character) && character != '\t' && character != '\n' && character != '\r') {
                    return value;
                }
            }
            String clean = decoded.trim().replaceAll("\\s+", " ");
            // Runs of whitespace collapse to one space; if nothing is left, the input is returned.
            return clean.isEmpty() ? value : clean;
        } catch (Exception ignored) {
            return value;
        }
    }
}
