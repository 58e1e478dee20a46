/*
 * Draws text in the font from /txt.bmf, wrapped to one width for the first line and another for
 * later lines.
 */
import javax.microedition.lcdui.Graphics;

public final class Palette {

    private final BitmapFont font;
    private TextStripRenderer layout;
    private final int lineSpacing;
    private final int firstWidth, lineWidth;
    
    public Palette(int lineSpacing, int firstWidth, int lineWidth) {
        this.font = BitmapFont.getFont("/txt.bmf");
        this.lineSpacing = lineSpacing;
        this.firstWidth = firstWidth;
        this.lineWidth = lineWidth;
    }

    /**
     * The text is laid out and wrapped anew on every draw; nothing carries over between calls.
     */
    private void setText(String text) {
        layout = font.layout(text);
        layout.wrap(firstWidth, lineWidth, lineSpacing, Graphics.LEFT);
    }

    public void draw(Graphics g, String text, int clipX, int clipY) {
        setText(text);
        // Resets the clip to the whole screen so clipping left by earlier drawing can't cut the
        // text.
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        layout.draw(clipX, clipY, g);
    }
}
