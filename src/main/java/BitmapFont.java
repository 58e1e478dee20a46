/*
 * Loads a bitmap font from a resource and turns strings into glyph-index arrays for a
 * TextStripRenderer. getFont hands out one shared instance per resource path, and the first layout
 * call on that instance reads the stream. Later calls reuse the loaded charset, widths, offsets
 * and image. If loading fails, the font stays unloaded, so the next layout call tries again.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class BitmapFont {


    /**
     * Keyed by resource path; nothing here removes entries, so each font stays loaded once
     * created.
     */
    private static Hashtable cache = new Hashtable();
    private String resourcePath;
    private boolean caseSensitive;
    private String charset;
    private Image image;
    private byte[] widths;
    /**
     * Running sums of widths, one per charset character: widths 3, 5, 4 give offsets 0, 3, 8.
     */
    private short[] offsets;
    private int imageHeight;
    /**
     * Index of ' ' in charset, or -1 when charset holds no space.
     */
    private int spaceIndex;

    private BitmapFont(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * Loads on first use: a case flag, the charset as UTF, one width byte per charset character,
     * then the image. Returns null if the resource is missing or reading fails.
     */
    public TextStripRenderer layout(String text) {

        // A null image means the font is not loaded yet; after a failed load resourcePath is still
        // set, so a retry can happen.
        if (image == null) {
            InputStream is = null;
            try {
                is = getClass().getResourceAsStream(resourcePath);
                if (is != null) {
                    DataInputStream in = new DataInputStream(is);
                    caseSensitive = in.readBoolean();
                    charset = in.readUTF();
                    spaceIndex = charset.indexOf(' ');
                    int len = charset.length();
                    widths = new byte[len];
                    offsets = new short[len];
                    int offset = 0;
                    for (int i = 0; i < len; i++) {
                        byte width = in.readByte();
                        widths[i] = width;
                        offsets[i] = (short) offset;
                        offset += width;
                    }
                    // The image bytes follow the width bytes in the same stream, so the widths
                    // must be read first.
                    image = Image.createImage(is);
                    imageHeight = image.getHeight();
                    resourcePath = null;
                } else {
                    return null;
                }
            } catch (IOException e) {
                return null;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException io) {
                }
            }
        }
        // The text is lowercased, so in this mode only lowercase charset entries can match.
        if (!caseSensitive) {
            text = text.toLowerCase();
        }

        int len = text.length();

        // glyph index per character, -2 marks a line break
        int[] charmap = new int[len];
        for (int i = len - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == '\n') {
                charmap[i] = -2;
            } else {
                // indexOf gives -1 for a character missing from charset; with charset "ab c", the
                // text "a\nz" maps to 0, -2, -1.
                charmap[i] = charset.indexOf(c);
            }
        }

        return new TextStripRenderer(image, charmap, offsets,
                widths, imageHeight, spaceIndex, 1);
    }

    /**
     * Creating a font does not load it, so a bad path only shows up later as null from layout.
     */
    public static BitmapFont getFont(String resourcePath) {
        BitmapFont font = (BitmapFont) cache.get(resourcePath);
        if (font == null) {
            font = new BitmapFont(resourcePath);
            cache.put(resourcePath, font);
        }
        return font;
    }
}
