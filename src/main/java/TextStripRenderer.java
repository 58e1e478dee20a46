import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from one horizontal strip image: each glyph is a slice of the strip, selected by a
 * per-character offset and width.
 */
public class TextStripRenderer {

  private final Image image;
  private final short[] offsets;
  // Per-glyph advance; -2 marks a hard line break, -3 a break inserted by wrap().
  private final byte[] charWidths;
  private final int lineHeight;
  private int lineSpacing;
  private final int spaceIndex;
  private int totalHeight;
  private int maxLineWidth;
  private int lineCount;
  private short[] lineWidths;
  private final int[] charCodes;
  private final byte[] widthTable;
  private int alignment;

  public TextStripRenderer(
      Image image,
      int[] charCodes,
      short[] charOffsets,
      byte[] widthTable,
      int lineHeight,
      int spaceIndex,
      int lineSpacing) {
    this.image = image;
    this.charCodes = charCodes;
    this.widthTable = widthTable;
    this.spaceIndex = spaceIndex;
    this.lineWidths = new short[20];
    this.lineSpacing = lineSpacing;

    // Both arrays are indexed like charCodes, so a code of -1 keeps offset 0 and width 0 and
    // draw() skips it.
    offsets = new short[charCodes.length];
    charWidths = new byte[charCodes.length];

    short currentWidth = 0;
    short maxWidth = 0;
    short lines = 0;

    for (int i = 0; i < charCodes.length; i++) {
      int code = charCodes[i];
      if (code == -1) {
        continue;
      }
      // A code of -2 is a hard line break; it never indexes charOffsets or widthTable.
      if (code == -2) {
        if (currentWidth > maxWidth) {
          maxWidth = currentWidth;
        }
        // lineWidths holds lineCount entries, line by line; it grows ten entries at a time once
        // the next index would be out of range.
        lineWidths[lines] = currentWidth;
        currentWidth = 0;
        charWidths[i] = -2;
        lines++;
        if (lines >= lineWidths.length) {
          lineWidths = grow(lineWidths, (byte) 10);
        }
      } else {
        offsets[i] = charOffsets[code];
        byte width = widthTable[code];
        charWidths[i] = width;
        currentWidth += width;
      }
    }

    // The last line has no break code after it, so it is stored here; empty text still gives one
    // line of width 0.
    lineWidths[lines] = currentWidth;
    if (currentWidth > maxWidth) {
      maxWidth = currentWidth;
    }
    lineCount = lines + 1;
    // Spacing goes only between lines. Example: 3 lines, height 12, spacing 2 gives 3*14-2 = 40.
    totalHeight = lineCount * (lineHeight + lineSpacing) - lineSpacing;
    maxLineWidth = maxWidth;
    this.lineHeight = lineHeight;
  }

  /**
   * Draws the text with its first line's top at originY. originX is the left edge, the centre
   * (alignment Graphics.HCENTER) or the right edge (alignment Graphics.RIGHT).
   */
  public void draw(int originX, int originY, Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int clipRight = clipX + clipWidth;
    int baseX = originX;
    int cursorX = originX;
    int cursorY = originY;

    int currentLine = 0;
    boolean rightAlign = alignment == Graphics.RIGHT;
    boolean centerAlign = alignment == Graphics.HCENTER;

    if (centerAlign) {
      cursorX = baseX - lineWidths[currentLine] / 2;
    } else if (rightAlign) {
      cursorX = baseX - lineWidths[currentLine];
    }

    // Every negative advance, either hard or wrapped, starts the next line. A wrapped space glyph
    // is never drawn.
    for (int i = 0; i < offsets.length; i++) {
      byte advance = charWidths[i];
      if (advance == 0) {
        continue;
      }
      if (advance < 0) {
        currentLine++;
        if (centerAlign) {
          cursorX = baseX - lineWidths[currentLine] / 2;
        } else if (rightAlign) {
          cursorX = baseX - lineWidths[currentLine];
        } else {
          cursorX = baseX;
        }
        cursorY += lineHeight + lineSpacing;
      } else {
        // Glyphs past the right clip edge are skipped, but the loop keeps going so later line
        // breaks are still seen.
        if (cursorX >= clipRight) {
          continue;
        }
        // Clip to one glyph cell and shift the strip image so the glyph lands in it.
        g.clipRect(cursorX, cursorY, advance, lineHeight);
        int drawX = cursorX - offsets[i];
        g.drawImage(image, drawX, cursorY, Graphics.TOP | Graphics.LEFT);
        cursorX += advance;
        // Restores the caller's clip, because clipRect only narrows it and the next glyph would be
        // clipped away.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
    }
  }

  /**
   * Re-wraps the text in place. The first line may be up to firstWidth wide and every later line
   * up to lineWidth. Breaks fall only at spaces, which take no width once they become breaks.
   */
  public void wrap(int firstWidth, int lineWidth, int lineSpacing, int alignment) {
    this.alignment = alignment;
    this.lineSpacing = lineSpacing;

    int limit = firstWidth;
    int line = 0;
    short currentWidth = 0;
    short maxWidth = 0;
    int lastSpace = -1;
    short widthBeforeSpace = 0;
    int lineStart = 0;

    for (int i = 0; i < charWidths.length; i++) {
      byte width = charWidths[i];
      if (width == -3) {
        // Undo a break from an earlier wrap.
        width = widthTable[charCodes[i]];
        charWidths[i] = width;
      } else if (width == -2) {
        lineWidths[line] = currentWidth;
        if (currentWidth > maxWidth) {
          maxWidth = currentWidth;
        }
        lineStart = i + 1;
        line++;
        if (line >= lineWidths.length) {
          lineWidths = grow(lineWidths, (byte) 10);
        }
        currentWidth = 0;
        continue;
      }

      // Remembers the last space and the line width before it, so a break there gives the line
      // its width without the space.
      if (charCodes[i] == spaceIndex) {
        lastSpace = i;
        widthBeforeSpace = currentWidth;
      }

      currentWidth += width;
      // The firstWidth limit applies only to the first line; every later line has lineWidth.
      limit = line == 0 ? firstWidth : lineWidth;
      // Line too long: break at the last space of this line.
      if (currentWidth > limit && lastSpace > lineStart) {
        charWidths[lastSpace] = -3;
        lineStart = lastSpace + 1;
        lineWidths[line] = widthBeforeSpace;
        if (widthBeforeSpace > maxWidth) {
          maxWidth = widthBeforeSpace;
        }
        // The new line keeps only what follows the space. Example: a space at 40 that is 6 wide
        // and a current width of 70 leave 24.
        currentWidth -= widthBeforeSpace + widthTable[spaceIndex];
        line++;
        if (line >= lineWidths.length) {
          lineWidths = grow(lineWidths, (byte) 10);
        }
      }
    }

    lineWidths[line] = currentWidth;
    if (currentWidth > maxWidth) {
      maxWidth = currentWidth;
    }
    lineCount = line + 1;
    maxLineWidth = maxWidth;
    totalHeight = lineCount * (lineHeight + lineSpacing) - lineSpacing;
  }

  private short[] grow(short[] source, byte extra) {
    short[] grown = new short[source.length + extra];
    System.arraycopy(source, 0, grown, 0, source.length);
    return grown;
  }
}
