import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one sheet image, grouped into numbered actions and drawn at a screen position.
 * Actions come in pairs: an even id faces right and the next odd id faces left.
 *
 * The .ani resource holds, read with DataInputStream: the sheet's path (UTF); the frame count,
 * then for each frame x, y, w, h (its region of the sheet), dx, dy (where that region's top-left
 * sits from the position) and the 8 frameBoxes values; the action count, then for each action its
 * step count and one frame number a step. All numbers are shorts.
 */
public class Animation {

  /**
   * -1 means no action is running: update and turnAround then do nothing, but draw still shows
   * currentFrame.
   */
  public int currentId = -1;
  public int frameIndex;
  public int currentFrame;
  public int[][] frameBoxes;
  public boolean frozen;
  private Image sheet;
  private int[][] frames;
  private int[][] actions;
  private int posX;
  private int posY;

  public Animation(String path) {
    try {
      DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
      sheet = ImageLoader.load(in.readUTF());
      // Each row is x, y, w, h, dx, dy in file order; draw reads them by these indexes.
      frames = new int[in.readShort()][6];
      frameBoxes = new int[frames.length][8];
      for (int i = 0; i < frames.length; i++) {
        for (int k = 0; k < 6; k++) {
          frames[i][k] = in.readShort();
        }
        for (int k = 0; k < 8; k++) {
          frameBoxes[i][k] = in.readShort();
        }
      }
      actions = new int[in.readShort()][];
      for (int i = 0; i < actions.length; i++) {
        actions[i] = new int[in.readShort()];
        for (int k = 0; k < actions[i].length; k++) {
          actions[i][k] = in.readShort();
        }
      }
      in.close();
    } catch (IOException e) {
      System.out.println(path + " load error");
    }
  }

  public void setAnimation(int id, int x, int y) {
    currentId = id;
    frameIndex = 0;
    // The action must have at least one step, as step 0 is read at once.
    currentFrame = actions[id][0];
    setPosition(x, y);
  }

  public void setPosition(int x, int y) {
    posX = x;
    posY = y;
  }

  /**
   * Steps the action on; after its last step the action ends and currentId becomes -1.
   */
  public void update() {
    int id = currentId;
    // A frozen animation holds its current step without ending.
    if (frozen || id == -1) {
      return;
    }
    if (frameIndex + 1 < actions[id].length) {
      currentFrame = actions[id][++frameIndex];
    } else {
      // currentFrame is left on the last step's frame, so draw keeps showing it.
      currentId = -1;
    }
  }

  public void reset() {
    currentId = -1;
  }

  /**
   * Switches to the paired action that faces the other way, at the same step; nothing once the
   * action has ended.
   */
  public void turnAround() {
    int id = currentId;
    if (id == -1) {
      return;
    }
    // The lowest bit picks the facing, so 10 and 11 swap. The paired action must have at least
    // frameIndex + 1 steps.
    currentFrame = actions[id ^ 1][frameIndex];
    currentId = id ^ 1;
  }

  /**
   * Draws the current frame; an ended action leaves its last frame. A null image means this
   * animation's own sheet.
   */
  public void draw(Graphics g, Image image) {
    int[] frame = frames[currentFrame];
    int x = posX + frame[4];
    int y = posY + frame[5];
    // The clip limits drawing to the frame's w by h box. The whole sheet is then shifted so the
    // region's top-left lands on the box. For example, x = 32 and dx = -8 draw the sheet at posX -
    // 40.
    g.setClip(x, y, frame[2], frame[3]);
    // Anchor 0 is taken by MIDP as top-left.
    g.drawImage(image != null ? image : sheet, x - frame[0], y - frame[1], 0);
  }

  public static void drawRegion(Graphics g, Image img, int xSrc, int ySrc, int w, int h,
      int transform, int xDest, int yDest, int anchor) {
    g.drawRegion(img, xSrc, ySrc, w, h, transform, xDest, yDest, anchor);
  }
}
