/*
 * Reads a key=value text resource stored as little-endian 16-bit characters into a table and looks
 * values up by key without regard to case. The constructor loads at once, and each later call to
 * load replaces the whole table. A missing key falls back to the key itself for strings and to 1
 * for numbers.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class TextResource {

    private Hashtable values;

    public TextResource(String fileName) {
        load(fileName);
    }


    public String getValue(String key) {
        String value = (String) values.get(key.toLowerCase());
        // Returning the key lets a missing entry show as its own name instead of null.
        return (value != null ? value : key);
    }


    public int getInt(String key) {
        String value = (String) values.get(key.toLowerCase());
        // A value that is not a decimal integer makes parseInt throw NumberFormatException.
        return (value != null ? Integer.parseInt(value) : 1);
    }


    public void load(String resource) {
        values = new Hashtable();
        InputStream stream = null;
        try {
            byte[] bytes = new byte[1];
            stream = this.getClass().getResourceAsStream(resource);
            boolean endOfFile = false;
            StringBuffer buf = new StringBuffer();
            while (!endOfFile) {
                // Left as a line feed when the stream has ended, so a last line that no line feed
                // follows is still parsed before the loop stops.
                bytes[0] = 0x0A;
                // Lines are split on the raw 0x0A byte before the two-byte decoding.
                if (stream.read(bytes) == -1 && buf.length() == 0) {
                    endOfFile = true;
                } else {
                    if (bytes[0] != 0x0A) {
                        // Casting a signed byte gives a char above 0xFF for bytes from 0x80 up, so
                        // 0xE9 becomes 0xFFE9; the cast back to byte below recovers 0xE9.
                        buf.append((char) bytes[0]);
                    } else {
                        // The trim runs on the raw bytes, before decoding.
                        String line = buf.toString().trim();
                        StringBuffer out = new StringBuffer("");
                        try {
                            char lineChars[] = new char[line.length()];
                            byte lineBytes[] = new byte[line.length()];
                            line.getChars(0, line.length(), lineChars, 0);
                            for (int i = 0; i < lineChars.length; i++) {
                                lineBytes[i] = (byte) lineChars[i];
                            }

                            // every two bytes form one little-endian 16-bit character
                            int i = 0;
                            while (i < lineBytes.length) {
                                int char1 = lineBytes[i++];
                                if (char1 < 0) {
                                    // Undoes the sign of the byte, so -23 becomes 233.
                                    char1 += 256;
                                }
                                // With an odd byte count, the high byte of the last character is
                                // 0.
                                int char2 = (i < lineBytes.length ? lineBytes[i++] : 0);
                                if (char2 < 0) {
                                    char2 += 256;
                                }
                                // Bytes 0x41, 0x00 give 'A', and 0x3D, 0x00 give '='.
                                out.append((char) (char1 + (char2 << 8)));
                            }
                            line = out.toString();

                        } catch (Exception e) {
                            System.out.println(e);
                        }
                        // A kept line is not a comment, decodes to at least three characters and
                        // contains '='; it is split at the first '=', so a value may itself
                        // contain '='.
                        if (!line.startsWith("#") && out.length() > 2 && line.indexOf('=') != -1) {
                            // Keys are lowercased to match the lowercased lookups; a repeated key
                            // keeps its last value.
                            String key = line.substring(0, line.indexOf('=')).trim().toLowerCase();
                            String value = line.substring(line.indexOf('=') + 1).trim();
                            values.put(key, value);
                        }
                        // Empties the buffer so the next line starts fresh.
                        buf.setLength(0);
                    }
                }
            }
        } catch (IOException ioe) {
            System.out.println("Error loading txt.txt: " + ioe);
        } finally {
            try {
                stream.close();
            } catch (IOException ioe) {
                System.out.println("Error closing txt.txt: " + ioe);
            }
        }
    }


}
