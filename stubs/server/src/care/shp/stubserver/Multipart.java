/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): reads the multipart/form-data
 * bodies that BaseRequestOperation.writeMultiPartBody sends (text parts and "shpImage.jpg" parts).
 */
package care.shp.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a multipart/form-data body at its Content-Type boundary into byte parts keyed by name,
 * with their filename; a repeated name replaces the earlier part, and parsing stops at the closing
 * delimiter or a malformed part.
 */
final class Multipart {
    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static Map<String, Part> parse(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String boundary = param(contentType, "boundary", false);
        if (boundary == null) return parts;
        // ISO-8859-1 maps each byte to one char, so indexes found in the text are byte offsets
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = s.indexOf("\r\n", pos) + 2;
            int headerEnd = s.indexOf("\r\n\r\n", start);
            int next = s.indexOf("\r\n" + delim, start);
            if (start < 2 || headerEnd < 0 || next < 0 || headerEnd > next) break;
            String headers = s.substring(start, headerEnd);
            String name = param(headers, "name", true);
            if (name != null) {
                parts.put(name, new Part(param(headers, "filename", true), Arrays.copyOfRange(body, headerEnd + 4, next)));
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String param(String header, String key, boolean quoted) {
        Matcher m = Pattern.compile("(?<![A-Za-z])" + key + (quoted ? "=\"([^\"]*)\"" : "=\"?([^\";]+)")).matcher(header);
        return m.find() ? m.group(1) : null;
    }
}
