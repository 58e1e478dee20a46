/*
 * Drives a full-screen game canvas whose state is almost entirely static and shared between the
 * game thread and the key and paint callbacks. The constructor loads fonts, images and text, then
 * starts a thread whose loop calls updateCurrent, repaints and pads each frame to at least 100 ms.
 * paint, updateCurrent, updateScene and handleInput each branch on currentScene to call the
 * matching scene class. Key presses and releases set and clear numbered KeyState slots, and
 * pause/resume gate both updates and painting through the paused flag. Static helpers draw framed
 * windows, soft-key icons and outlined text, and store the sound setting and the score table in
 * RMS record stores whose names come from system text.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The constructor stores the one instance in instance; other state is static so scene classes can
 * use it without a reference.
 */
public class MainCanvas extends FullCanvas implements Runnable {
	//以下数据勿动
		public static int guard0 = 32615;
		public static int guard1 = 32531;
		public static int guard2 = 28153;
		public static int guard3 = 18934;
		public static int guard4 = 22060;
		public static int guard5 = 21555;
		public static int guard6 = 43959;
		public static int guard7 = 41174;
	
	/**
	 * Set by the constructor; building a second canvas replaces it.
	 */
	public static MainCanvas instance;
	/**
	 * run keeps looping only while the running thread is the one stored here, so replacing this
	 * field ends the old loop after its current frame.
	 */
	public static Thread gameThread;
	public static boolean paused, soundEnabled = true;
	/**
	 * Milliseconds the last frame's update and paint took; run waits for the rest of 100 ms.
	 */
	private static long frameTime;
	private static Random random;
	public static Graphics currentGraphics;
	/**
	 * Overwritten by both keyPressed and keyReleased, so they hold the most recent key event of
	 * either kind.
	 */
	public static int lastKeyCode, lastGameAction;
	public static KeyState keyState;
	public static Image windowImage, selectTriImage, softKeyImage;
	public static Font font;
	public static TextResource systemText, storyText, tacticText;
	/**
	 * Values 0, 1, 2, 4, 5 and 6 have cases in the dispatchers; any other value is neither drawn
	 * nor updated.
	 */
	public static int currentScene;
	public static Palette palette;
	/**
	 * Five rows of two ints, written and read row by row after score by saveGame and loadGame;
	 * changing the shape changes the stored record layout.
	 */
	public static int[][] records = new int[5][2]; 
	public static int score;
	
	public static final int[] levelSteps = new int[]{0, 50, 150, 200, 250, 300, 350, 400, 450};
	public static final int[] levelExp = new int[]{ 0, 150, 400, 750, 1200, 1750, 2400, 3150, 4000, 9999};

	/**
	 * Fonts, images, palette and text must be ready before the thread starts, because the first
	 * frame may paint right away.
	 */
	public MainCanvas() { 
		instance = this;
		random = new Random();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		palette = new Palette(2, 2, 2);

		windowImage = ImageLoader.load("/window.png");
		softKeyImage = ImageLoader.load("/soft_Key.png");
		selectTriImage = ImageLoader.load("/selectTri.png");
		// Layout uses these fixed 240×320 values, not the size the device reports.
		ScreenMetrics.screenWidth = 240;
		ScreenMetrics.screenHeight = 320;
		
		keyState = new KeyState();
		
		// Text resources are loaded only when still null, so a second canvas reuses the ones
		// already loaded.
		if (systemText == null) systemText = new TextResource("/system.txt");
		if (storyText == null) storyText = new TextResource("/story.txt");
		if (tacticText == null) tacticText = new TextResource("/tactic.txt");
		
		currentScene = 0;
		MenuScene.loadImages();
		
		// gameThread is assigned before start, so run's check that the current thread equals
		// gameThread passes from the first frame.
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	/**
	 * Sets the flag that makes paint show the pause box and makes updateCurrent and updateScene
	 * skip scene logic, then stops any music and requests a repaint.
	 */
	public void pause() {
		// Every entry point returns early unless its guard field still equals the matching value
		// in AppLauncher.gates.
		if (MainCanvas.guard4 != AppLauncher.gates[4]) {
			return;
		}
		paused = true;
		if (soundEnabled) {
			pauseMusic();
		}
		repaint();
	}
	
	/**
	 * Becoming visible again does not resume; the game stays paused until FIRE or 5 is pressed in
	 * keyPressed.
	 */
	public void showNotify() {
		if (MainCanvas.guard4 != AppLauncher.gates[4]) {
			return;
		}
	}
	
	/**
	 * Losing visibility pauses the game and its music.
	 */
	public void hideNotify() {
		if (MainCanvas.guard5 != AppLauncher.gates[5]) {
			return;
		}
		pause();
	}
	
	/**
	 * Publishes the Graphics in currentGraphics and sets the small system font on it before
	 * drawing, so every scene's text uses that font.
	 */
	public void paint(Graphics graphics) {
		if (MainCanvas.guard6 != AppLauncher.gates[6]) {
			return;
		}
		MainCanvas.currentGraphics = graphics;
		MainCanvas.currentGraphics.setFont(font);
		if (MainCanvas.paused) {
			paintPause(MainCanvas.currentGraphics);
		} else {
			paintScene(MainCanvas.currentGraphics, currentScene);
		}
	}
	
	/**
	 * Each player is stopped only if it exists; players that are still null are skipped.
	 */
	public static void pauseMusic() {
		if (MainCanvas.guard6 != AppLauncher.gates[6]) {
			return;
		}
		if (MenuScreen.bgm != null) MenuScreen.bgm.stopPlayback(); //暂停音乐
		if (RollScene.bgm != null) RollScene.bgm.stopPlayback();
		if (Battle.startMusic != null) Battle.startMusic.stopPlayback();
		if (Battle.winMusic != null) Battle.winMusic.stopPlayback();
		if (Battle.loseMusic != null) Battle.loseMusic.stopPlayback();
		if (Battle.hitMusic != null) Battle.hitMusic.stopPlayback();
		if (Battle.attackSound != null) Battle.attackSound.stopPlayback();
	}
	
	/**
	 * Scene 3 and any unknown value draw nothing.
	 */
	public static void paintScene(Graphics graphics, int scene) {
		if (MainCanvas.guard7 != AppLauncher.gates[7]) {
			return;
		}
		switch (scene) {
		case 0: 
			MenuScene.render(graphics);
			break;
		case 1: {
			IntroScene.render(graphics);
			break;
		}
		case 2:	{
			MenuScreen.render(graphics);
			break;
		}
		case 4: { //战斗
			Battle.paint(graphics);
			break;
		}
		case 5: { //滚动字幕页面
			RollScene.render(graphics);
			break;
		}
		case 6: { //结算页面
			ResultScene.render(graphics);
			break;
		}
		}
	}
	
	/**
	 * Clears the screen to black and draws a filled window centred on the screen, six CJK
	 * characters wide and two font lines high, holding two lines of system text.
	 */
	private static void paintPause(Graphics graphics) {
		if (MainCanvas.guard2 != AppLauncher.gates[2]) {
			return;
		}
		//将SCREEN设为全黑 显示暂停信息
		graphics.setColor(0);
		graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		drawFrame(graphics, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, ScreenMetrics.cjkCharWidth * 6, ScreenMetrics.fontHeight * 2, true);
		// The first line starts one font height above the centre plus 2 pixels and the second
		// starts at the centre, each outlined in black and centred horizontally.
		drawText(graphics, systemText.getValue("pause.Txt_1"), 10, Graphics.TOP | Graphics.HCENTER, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.fontHeight + 2, 1, 0xFFFFFF, true, 0);
		drawText(graphics, systemText.getValue("pause.Txt_2"), 10, Graphics.TOP | Graphics.HCENTER, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 1, 0xFFFFFF, true, 0);
	}
	
	/**
	 * Per-frame state step for scenes 1, 2, 4 and 5; unlike updateCurrent it covers the intro and
	 * the scrolling text but not scenes 0 and 6.
	 */
	public static void updateScene() {
		if (MainCanvas.guard4 != AppLauncher.gates[4]) {
			return;
		}
		if (!paused) {
			switch(currentScene) {
			case 1: //介绍的小人
				IntroScene.updateState();
				break;
			case 2: //主界面
				MenuScreen.updateState();
				break;
			case 4: //游戏中
				Battle.moveFighters();
				break;
			case 5: //滚动字幕页面
				RollScene.update();
				break;
			}
		}
	}
	
	/**
	 * While paused, only FIRE or the 5 key does anything, calling resume and leaving KeyState
	 * untouched; otherwise the key sets slots through the game-action map and then through the raw
	 * key-code map.
	 */
	public void keyPressed(int keyCode) {
		if (MainCanvas.guard1 != AppLauncher.gates[1]) {
			return;
		}
		lastKeyCode = keyCode;
		lastGameAction = getGameAction(keyCode);
		if (MainCanvas.paused) {
			//在被暂停的情况下的控制
			try {
				switch(lastGameAction) {
				case Canvas.FIRE: 
					MainCanvas.resume();
					break;
				}
				// On a device where 5 also maps to FIRE, one press reaches resume twice.
				switch (keyCode) {
				case Canvas.KEY_NUM5: 
					MainCanvas.resume();
					break;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		} 
		else {
			// Slots 10–14 follow FIRE, UP, DOWN, LEFT and RIGHT; FIRE, DOWN, LEFT and RIGHT also
			// set a lower slot, and UP sets one only in scene 4.
			switch(lastGameAction) {
			case Canvas.UP:	
				MainCanvas.keyState.setKey(11, 1);
				if (MainCanvas.currentScene == 4) {
					// While facing left, Up sets key 2 instead of key 3; the release handler clears
					// both so neither stays held.
					if (Battle.playerOne.flipped) {
						MainCanvas.keyState.setKey(2, 1);
						break;
					}
					MainCanvas.keyState.setKey(3, 1);
				}
				break;
			case Canvas.DOWN:
				MainCanvas.keyState.setKey(12, 1);
				MainCanvas.keyState.setKey(6, 1);
				break;
			case Canvas.FIRE: 
				MainCanvas.keyState.setKey(10, 1);
				MainCanvas.keyState.setKey(4, 1);
				break;
			case Canvas.LEFT:
				MainCanvas.keyState.setKey(13, 1);
				MainCanvas.keyState.setKey(0, 1);
				break;
			case Canvas.RIGHT:
				MainCanvas.keyState.setKey(14, 1);
				MainCanvas.keyState.setKey(1, 1);
				break;
			}
			// This second switch runs for every key, so a key with both a game action and a
			// matching key code sets the union of both slot sets.
			switch(lastKeyCode) {
			case Canvas.KEY_POUND: 
				keyState.setKey(7, 1);
				break;
			case Canvas.KEY_STAR:
				keyState.setKey(6, 1);
				break;
			case Canvas.KEY_NUM0:
				keyState.setKey(5, 1);
				break;
			case Canvas.KEY_NUM1:
			    keyState.setKey(2, 1);
				break;
			case Canvas.KEY_NUM3:
				keyState.setKey(3, 1);
				break;
			case Canvas.KEY_NUM4:
				keyState.setKey(0, 1);
				keyState.setKey(13, 1);
				break;
			case Canvas.KEY_NUM6:
				keyState.setKey(1, 1);
				keyState.setKey(14, 1);
				break;
			case Canvas.KEY_NUM8:
				keyState.setKey(12, 1);
				break;
			case Canvas.KEY_NUM5:
				keyState.setKey(4, 1);
				keyState.setKey(10, 1);
				break;
			case Canvas.KEY_NUM2:
				keyState.setKey(11, 1);
				break;
			case -6: //左软键
				keyState.setKey(8, 1);
				break;
			case -7: //右软键
				keyState.setKey(9, 1);
				break;
			}
			// The main menu also gets the raw key code, on top of the KeyState slots.
			switch(currentScene) {
			case 2: //主界面
				MenuScreen.handleKeyPress(lastKeyCode);
				break;
			}
		}
	}
	
	/**
	 * The music restarts before paused is cleared.
	 */
	private static void resume() {
		if (MainCanvas.guard7 != AppLauncher.gates[7]) {
			return;
		}
		if (soundEnabled) {
			switch (currentScene) {
			// Only scenes 2 and 5 resume music here; the battle sounds paused by pauseMusic are
			// left paused.
			case 2: //主界面
				MenuScreen.bgm.startPlayback();
				break;
			case 5: //滚动字幕页面
				RollScene.bgm.startPlayback();
				break;
			}
		}
		paused = false;
	}
	
	/**
	 * Mirrors keyPressed with value 0 but does not check paused, so releases during a pause still
	 * clear slots set before it.
	 */
	public void keyReleased(int keyCode) {
		if (MainCanvas.guard0 != AppLauncher.gates[0]) {
			return;
		}
		lastKeyCode = keyCode;
		lastGameAction = getGameAction(keyCode);
		switch(lastGameAction) {
		case Canvas.UP: 
			MainCanvas.keyState.setKey(11, 0);
			if (MainCanvas.currentScene == 4) {
				MainCanvas.keyState.setKey(2, 0);
				MainCanvas.keyState.setKey(3, 0);
			}
			break;
		case Canvas.DOWN: 
			MainCanvas.keyState.setKey(12, 0);
			MainCanvas.keyState.setKey(6, 0);
			break;
		case Canvas.FIRE: 
			MainCanvas.keyState.setKey(10, 0);
			MainCanvas.keyState.setKey(4, 0);
			break;
		case Canvas.LEFT:
			MainCanvas.keyState.setKey(13, 0);
			MainCanvas.keyState.setKey(0, 0);
			break;	
		case Canvas.RIGHT:
			MainCanvas.keyState.setKey(14, 0);
			MainCanvas.keyState.setKey(1, 0);
			break;
		}
		switch(keyCode) {
		case Canvas.KEY_POUND: 
			keyState.setKey(7, 0);
			break;
		case Canvas.KEY_STAR:
			keyState.setKey(6, 0);
			break;
		case Canvas.KEY_NUM0:
			keyState.setKey(5, 0);
			break;
		case Canvas.KEY_NUM1:
			keyState.setKey(2, 0);
			break;
		case Canvas.KEY_NUM3:
			keyState.setKey(3, 0);
			break;
		case Canvas.KEY_NUM4:
			keyState.setKey(0, 0);
			keyState.setKey(13, 0);
			break;
		case Canvas.KEY_NUM6:
			keyState.setKey(1, 0);
			keyState.setKey(14, 0);
			break;
		case Canvas.KEY_NUM8:
			keyState.setKey(12, 0);
			break;
		case Canvas.KEY_NUM5:
			keyState.setKey(4, 0);
			keyState.setKey(10, 0);
			break;
		case Canvas.KEY_NUM2:
			keyState.setKey(11, 0);
			break;
		case -6: //左软键
			keyState.setKey(8, 0);
			break;
		case -7: //右软键
			keyState.setKey(9, 0);
			break;
		}
		// Only the main menu scene is told about releases directly.
		switch(currentScene) {
		case 2:
			MenuScreen.handleKeyRelease(keyCode);
			break;
		}
	}
	
	/**
	 * Passes the shared KeyState to the current scene's input handler; it does not check paused.
	 */
	public static void handleInput(KeyState kstate) { //处理控制
		if (MainCanvas.guard5 != AppLauncher.gates[5]) {
			return;
		}
		switch(currentScene) {
		case 1: //介绍的小人
			IntroScene.handleInput(kstate);
			break;
		case 2: //主页
			MenuScreen.handleInput(kstate);
			break;
		case 4: //游戏中
			Battle.handleInput(kstate);
			break;
		case 5: //滚动字幕页面
			RollScene.handleInput(kstate);
			break;
		case 6: //结算页面
			ResultScene.handleInput(kstate);
			break;
		}
	}
	
	/**
	 * Called once per frame by run; scenes 0, 2, 4 and 6 are stepped, and nothing runs while
	 * paused.
	 */
	private static void updateCurrent() {
		if (MainCanvas.guard7 != AppLauncher.gates[7]) {
			return;
		}
		if (!paused) {
			switch(currentScene) {
			
			case 0:
				  MenuScene.update();
				break;
			
			case 2: //主页
				MenuScreen.update();
				break;
			case 4: //游戏中
				Battle.update();
				break;
			case 6: //结算页面
				ResultScene.update();
				break;
			}
		}
	}
	
	/**
	 * Returns at once if the MIDlet is already quitting, so no loop starts.
	 */
	public void run() {
		if (MainCanvas.guard3 != AppLauncher.gates[3]) {
			return;
		}
		if (gameMIDlet.shouldQuit) {
			return;
		}
		Thread currentThread = Thread.currentThread();
		try {
			// quit is called at the end of every frame, and it ends the MIDlet only once shouldQuit is
			// set.
			while (currentThread == gameThread) {
				// Example: if update and paint take 30 ms, the loop waits 70 ms; at 100 ms or more
				// it does not wait, so there are at most ten frames a second.
				long time = System.currentTimeMillis();
				// While the canvas is hidden, scene updates and painting are skipped but the frame
				// timing and quit call still run.
				if (isShown()) {
					updateCurrent(); //画面更新
					repaint();
					// serviceRepaints blocks until paint has finished, so frameTime includes
					// drawing time.
					serviceRepaints();
				}
				frameTime = System.currentTimeMillis() - time;
				if (frameTime < 100L) {
					// wait requires holding this object's monitor; a notify on the canvas would
					// end the wait early.
					synchronized (this) {
						wait(100L - frameTime);
					}
				}
				gameMIDlet.quit();
			}
		}
		catch (InterruptedException e) {
		}
	}
	
	/**
	 * Returns a value in [min, max] inclusive; with min 3 and max 5, abs(nextInt()) % 3 gives
	 * 0..2, plus 3 gives 3..5. Expects min <= max.
	 */
	public static int randomRange(int min, int max) { 
	//返回两个数值间的随机值
		if (MainCanvas.guard7 != AppLauncher.gates[7]) {
			return 0;
		}
		if (min != max) {
			return Math.abs(random.nextInt()) % (max - min + 1) + min;
		}
		return min;
	}
	
	/**
	 * Comparisons are strict, so rectangles that only share an edge do not overlap: with x1 = 0,
	 * w1 = 10 and x2 = 10, the check 10 > 10 fails.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		//判定矩形是否相交，用于碰撞
		if (MainCanvas.guard4 != AppLauncher.gates[4]) {
			return false;
		}
		if (x1 + w1 > x2 && x1 < x2 + w2 && y1 + h1 > y2 && y1 < y2 + h2) {
			return true;
		}
		return false;
	}
	
	public static void drawSelector(Graphics graphics, int x, int y, int frame) {
		//绘制左右三角
		if (MainCanvas.guard5 != AppLauncher.gates[5]) {
			return;
		}
		// halfsize 7 gives a 14×14 clip square centred on (x, y); the clip is left there
		// afterwards.
		int halfsize = 7;
		graphics.setClip(x - halfsize, y - halfsize, halfsize * 2, halfsize * 2);
		// The image is loaded again if it is still null, so the selector can be drawn before the
		// constructor's load.
		if (selectTriImage == null) {
			selectTriImage = ImageLoader.load("/selectTri.png");
		}
		// frame picks the up, down, left or right triangle: each adds 14 pixels of offset into
		// selectTriImage, whose frames are 14 pixels wide.
		graphics.drawImage(selectTriImage, (x - halfsize) - (halfsize * 2) * frame, y - halfsize, 0);
	}
	
	/**
	 * Draws the first 14-pixel frame of softKeyImage 2 pixels in from the bottom-left corner; at
	 * 240×320 the clip is (2, 304, 14, 14).
	 */
	public static void drawLeftKey(Graphics graphics) {
		if (MainCanvas.guard3 != AppLauncher.gates[3]) {
			return;
		}
		int size = 7;
		graphics.setClip(2, ScreenMetrics.screenHeight - (size * 2) - 2, size * 2, size * 2);
		graphics.drawImage(softKeyImage, 2, ScreenMetrics.screenHeight - (size * 2) - 2, 0);
	}
	
	/**
	 * The image is placed 14 pixels left of the clip, so its second frame shows: at 240 wide the
	 * clip starts at 224 and the image at 210.
	 */
	public static void drawRightKey(Graphics graphics) {
		if (MainCanvas.guard3 != AppLauncher.gates[3]) {
			return;
		}
		int size = 7;
		graphics.setClip((ScreenMetrics.screenWidth - (size * 2)) - 2, (ScreenMetrics.screenHeight - (size * 2)) - 2, size * 2, size * 2);
		graphics.drawImage(softKeyImage, ((ScreenMetrics.screenWidth - (size * 2)) - 2) - (size * 2), (ScreenMetrics.screenHeight - (size * 2)) - 2, 0);
	}
	
	/**
	 * Same bottom-right clip as drawRightKey, with the image shifted 28 pixels left so the third
	 * frame shows.
	 */
	public static void drawExtraKey(Graphics graphics) {
		if (MainCanvas.guard6 != AppLauncher.gates[6]) {
			return;
		}
		int size = 7;
		graphics.setClip((ScreenMetrics.screenWidth - (size * 2)) - 2, (ScreenMetrics.screenHeight - (size * 2)) - 2, size * 2, size * 2);
		graphics.drawImage(softKeyImage, ((ScreenMetrics.screenWidth - (size * 2)) - 2) - (size * 2) * 2, (ScreenMetrics.screenHeight - (size * 2)) - 2, 0);
	}
	
	/**
	 * Uses the whole screen as the clip and returns the line count from drawTextLines.
	 */
	public static int drawText(Graphics graphics, String text, int width, int anchor, int x, int y, int space, int color, boolean dropShow, int dropColor) {
		if (MainCanvas.guard2 != AppLauncher.gates[2]) {
			return 0;
		}
		return drawTextLines(graphics, text, width, anchor, x, y, space, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, color, dropShow, dropColor);
	}
	
	/**
	 * Splits text every width characters, not pixels, and draws chunk k at y + k × (fontHeight +
	 * space); returns length / width + 1, so width must be positive.
	 */
	public static int drawTextLines(Graphics graphics, String text, int width, int anchor, int x, int y, int space, int clipX, int clipY, int clipWidth, int clipHeight, int color, boolean dropShow, int dropColor) {
		if (MainCanvas.guard5 != AppLauncher.gates[5]) {
			return 0;
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		// Example: 25 characters at width 10 give 3 chunks of 10, 10 and 5; exactly 20 characters
		// also give 3, the last one empty.
		for (int k = 0; k < text.length() / width + 1; k++) {
			// A chunk is drawn only if x lies inside the clip horizontally and its y is within one
			// font height of the clip vertically.
			if (x >= clipX && x <= clipX + clipWidth && y + k * (ScreenMetrics.fontHeight + space) + 0 >= clipY - ScreenMetrics.fontHeight && y + k * (ScreenMetrics.fontHeight + space) + 0 <= clipY + clipHeight + ScreenMetrics.fontHeight) {
				if (k < text.length() / width) {
					// The outline is four copies offset by one pixel in dropColor, with the main
					// colour drawn on top.
					if (dropShow) {
						graphics.setColor(dropColor);
						graphics.drawSubstring(text, k * width, width, x - 1, y + k * (ScreenMetrics.fontHeight + space) + 0, anchor);
						graphics.drawSubstring(text, k * width, width, x + 1, y + k * (ScreenMetrics.fontHeight + space) + 0, anchor);
						graphics.drawSubstring(text, k * width, width, x, y - 1 + k * (ScreenMetrics.fontHeight + space) + 0, anchor);
						graphics.drawSubstring(text, k * width, width, x, y + 1 + k * (ScreenMetrics.fontHeight + space) + 0, anchor);
					}
					graphics.setColor(color);
					graphics.drawSubstring(text, k * width, width, x, y + k * (ScreenMetrics.fontHeight + space) + 0, anchor);
				} else {
					if (dropShow) {
						graphics.setColor(dropColor);
						graphics.drawSubstring(text, k * width, text.length() - k * width, x - 1, y + k * (ScreenMetrics.fontHeight + space) + 0, anchor);
						graphics.drawSubstring(text, k * width, text.length() - k * width, x + 1, y + k * (ScreenMetrics.fontHeight + space) + 0, anchor);
						graphics.drawSubstring(text, k * width, text.length() - k * width, x, y - 1 + k * (ScreenMetrics.fontHeight + space) + 0, anchor);
						graphics.drawSubstring(text, k * width, text.length() - k * width, x, y + 1 + k * (ScreenMetrics.fontHeight + space) + 0, anchor);
					}
					graphics.setColor(color);
					graphics.drawSubstring(text, k * width, text.length() - k * width, x, y + k * (ScreenMetrics.fontHeight + space) + 0, anchor);
				}
			}
		}
		return text.length() / width + 1;
	}
	
	/**
	 * Wraps by pixel width: a line ends once its measured width reaches width × cjkCharWidth, and
	 * '$' forces a break without being drawn. Returns the number of lines laid out, including ones
	 * the clip hides.
	 */
	public static int drawTextWrapped(Graphics graphics, String text, int width, int anchor, int x, int y, int space, int clipX, int clipY, int clipWidth, int clipHeight, int color, boolean dropShow, int dropColor) {
		if (MainCanvas.guard2 != AppLauncher.gates[2]) {
			return 0;
		}
		int drawPixel = width * ScreenMetrics.cjkCharWidth;
		int cnt = 0;
		int drawingWidth = 0, dy = 0;
		// Example: width 10 with cjkCharWidth 12 gives drawPixel 120, so with 12-pixel glyphs each
		// line breaks after its tenth character.
		int total = font.stringWidth(text) / drawPixel + 1; 
		int realAddY = 0; //实际绘制的行数
		StringBuffer drawingLine = new StringBuffer();
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		while (cnt < text.length()) {
			char drawingChar = text.charAt(cnt++);
			if (drawingChar == '$') { //遇到“$”强制换行
				// A line is drawn only if its band from y + dy to y + dy + fontHeight crosses the
				// clip vertically; hidden lines still advance dy and are counted.
				if (y + dy + ScreenMetrics.fontHeight > clipY && y + dy < clipY + clipHeight) {
					if (dropShow) {
						graphics.setColor(dropColor);
						graphics.drawString(drawingLine.toString(), x - 1, y + dy, anchor);
						graphics.drawString(drawingLine.toString(), x + 1, y + dy, anchor);
						graphics.drawString(drawingLine.toString(), x, y - 1 + dy, anchor);
						graphics.drawString(drawingLine.toString(), x, y + 1 + dy, anchor);
					}
					graphics.setColor(color);
					graphics.drawString(drawingLine.toString(), x, y + dy, anchor);
				}
				drawingLine.delete(0, drawingLine.length());
				drawingWidth = 0;
				dy += ScreenMetrics.fontHeight + space;
				realAddY++;
				total++; //行数加一
			} else {
				drawingWidth += font.charWidth(drawingChar);
				drawingLine.append(drawingChar);
				// The character that reaches the limit stays on the current line, so a line can be
				// up to one glyph wider than drawPixel.
				if (drawingWidth >= drawPixel) { //行要写满了 换行 
					if (y + dy + ScreenMetrics.fontHeight > clipY && y + dy < clipY + clipHeight) {
						if (dropShow) {
							graphics.setColor(dropColor);
							graphics.drawString(drawingLine.toString(), x - 1, y + dy, anchor);
							graphics.drawString(drawingLine.toString(), x + 1, y + dy, anchor);
							graphics.drawString(drawingLine.toString(), x, y - 1 + dy, anchor);
							graphics.drawString(drawingLine.toString(), x, y + 1 + dy, anchor);
						}
						graphics.setColor(color);
						graphics.drawString(drawingLine.toString(), x, y + dy, anchor);
					}
					 
					drawingLine.delete(0, drawingLine.length());
					drawingWidth = 0;
					dy += ScreenMetrics.fontHeight + space;
					realAddY++;
				} else if (cnt == text.length()) { //结尾
					if (y + dy + ScreenMetrics.fontHeight > clipY && y + dy < clipY + clipHeight) {
						if (dropShow) {
							graphics.setColor(dropColor);
							graphics.drawString(drawingLine.toString(), x - 1, y + dy, anchor);
							graphics.drawString(drawingLine.toString(), x + 1, y + dy, anchor);
							graphics.drawString(drawingLine.toString(), x, y - 1 + dy, anchor);
							graphics.drawString(drawingLine.toString(), x, y + 1 + dy, anchor);
						}
						graphics.setColor(color);
						graphics.drawString(drawingLine.toString(), x, y + dy, anchor);
					}
					drawingLine.delete(0, drawingLine.length());
					realAddY++;
				}
			}
		}
		return realAddY;
	}
	
	/**
	 * (x, y) is the centre and width/height the inner area. Both are rounded up to multiples of 8,
	 * with height at least 16, and 8-pixel border pieces cut from windowImage are drawn just
	 * outside the inner area. Example: width 50 becomes 56 with ww = 7.
	 */
	public static void drawFrame(Graphics graphics, int x, int y, int width, int height, boolean fullColor) {
		if (MainCanvas.guard7 != AppLauncher.gates[7]) {
			return;
		}
		if (height < 16) {
			height = 16;
		}
		if(width%2==1){
            width++;
        }
        if(height%2==1){
        	height++;
        }
		
		int ww = width / 8;
		int hh = height / 8;
		if (width % 8 != 0){
			ww++;
			width = ww * 8;
		}
		if (height % 8 != 0){
			hh++;
			height = hh * 8;
		}
		// Top row: a 24-wide left piece, ww − 4 middle tiles and a 24-wide right piece, spanning
		// 8ww + 16 = width + 16 pixels, 8 pixels past each side.
		graphics.setClip(x - width / 2 - 8, y - height / 2 - 8, 24, 8);
		graphics.drawImage(windowImage, x - width / 2 - 8, y - height / 2 - 8, 0);
		for (int m = 0; m < ww - 4; m++) {
			graphics.setClip(x - width / 2 + 16 + m * 8, y - height / 2 - 8, 8, 8);
			graphics.drawImage(windowImage, x - width / 2 + 16 + m * 8 - 24, y - height / 2 - 8, 0);
		}
		graphics.setClip(x + width / 2 - 16, y - height / 2 - 8, 24, 8);
		graphics.drawImage(windowImage, x + width / 2 - 16 - 32, y - height / 2 - 8, 0);
		// Each side is one tile at the top, hh − 2 repeated tiles and one at the bottom, 8hh
		// pixels in all, which equals the inner height.
		graphics.setClip(x - width / 2 - 8, y - height / 2, 8, 8);
		graphics.drawImage(windowImage, x - width / 2 - 8, y - height / 2 - 8, 0);
		graphics.setClip(x + width / 2, y - height / 2, 8, 8);
		graphics.drawImage(windowImage, x + width / 2 - 48, y - height / 2 - 8, 0);
		for (int m = 0; m < hh - 2; m++) {
			graphics.setClip(x - width / 2 - 8, (y - height / 2 + 8) + m * 8, 8, 8);
			graphics.drawImage(windowImage, x - width / 2 - 8 - 16, (y - height / 2 + 8) + m * 8 - 8, 0);
		}
		for (int m = 0; m < hh - 2; m++) {
			graphics.setClip(x + width / 2, (y - height / 2 + 8) + m * 8, 8, 8);
			graphics.drawImage(windowImage, x + width / 2 - 24, (y - height / 2 + 8) + m * 8 - 8, 0);
		}
		graphics.setClip(x - width / 2 - 8, y + height / 2 - 8, 8, 8);
		graphics.drawImage(windowImage, (x - width / 2 - 8) - 32, (y + height / 2 - 8) - 8, 0);
		graphics.setClip(x + width / 2, y + height / 2 - 8, 8, 8);
		graphics.drawImage(windowImage, (x + width / 2) - 40, (y + height / 2 - 8) - 8, 0);
		graphics.setClip(x - width / 2 - 8, y + height / 2, 24, 8);
		graphics.drawImage(windowImage, x - width / 2 - 8, (y + height / 2) - 16, 0);
		for (int m = 0; m < ww - 4; m++) {
			graphics.setClip(x - width / 2 + 16 + m * 8, y + height / 2, 8, 8);
			graphics.drawImage(windowImage, x - width / 2 + 16 + m * 8 - 24, (y + height / 2) - 16, 0);
		}
		graphics.setClip(x + width / 2 - 16, y + height / 2, 24, 8);
		graphics.drawImage(windowImage, x + width / 2 - 16 - 32, (y + height / 2) - 16, 0);
		// The fill is drawn after the border and covers only the inner area; without fullColor the
		// clip stays at the last border tile.
		if (fullColor) {
			graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			graphics.setColor(0x3B4135);
			graphics.fillRect(x - width / 2, y - height / 2, width, height);
		}
	}
	
	/**
	 * Writes the sound flag as one boolean into record 1 of a store named by system text; the
	 * first save adds the record and later saves overwrite it.
	 */
	public static void saveSystemData() {
		if (MainCanvas.guard1 != AppLauncher.gates[1]) {
			return;
		}
		RecordStore rs = null;
		ByteArrayOutputStream data_output = null;
		DataOutputStream record_output = null;
		try {
			rs = RecordStore.openRecordStore(systemText.getValue("mainCanvas.system_Data"), true);
			data_output = new ByteArrayOutputStream(); 
			record_output = new DataOutputStream(data_output);
			//保存有关系统的信息
			record_output.writeBoolean(soundEnabled);
			byte[] bytes = data_output.toByteArray();
			// A new RMS store gives its first added record the ID 1, which setRecord and getRecord
			// rely on.
			if (rs.getNumRecords() == 0) rs.addRecord(bytes, 0, bytes.length);
			else rs.setRecord(1, bytes, 0, bytes.length);
		}
		catch (RecordStoreNotOpenException e) {
			System.out.println(e);
		}
		catch (RecordStoreException e) {
			System.out.println(e);
		}
		catch (IOException e) {
			System.out.println(e);
		}
		finally {
			// Each close swallows its own exception, so the store is still closed if closing a
			// stream fails.
			if(record_output != null) {
				try {
					record_output.close();
				} catch(IOException e) {}
			}
			if(data_output != null) {
				try {
					data_output.close();
				} catch(IOException e) {}
			}
			if(rs != null) {
				try {
					rs.closeRecordStore();
				} catch(RecordStoreException e) {}
			}	
		}
	}

	/**
	 * Opens the store without creating it; if the store or record is missing, the
	 * RecordStoreException is printed and soundEnabled keeps its current value.
	 */
	public static void loadSystemData() {
		if (MainCanvas.guard2 != AppLauncher.gates[2]) {
			return;
		}
		RecordStore rs = null;
		ByteArrayInputStream data_input = null;
		DataInputStream record_input = null;
		try {
			rs = RecordStore.openRecordStore(systemText.getValue("mainCanvas.system_Data"), false);
			byte[] data = rs.getRecord(1);
			data_input = new ByteArrayInputStream(data);
			record_input = new DataInputStream(data_input);
			//读取
			soundEnabled = record_input.readBoolean();
		}
		catch (IOException e) {
			System.out.println(e);
		}
		catch (RecordStoreException e) {
			System.out.println(e);
		}
		finally {
			if(record_input != null){
				try {
					record_input.close();
				} catch(IOException e) {}
			}
			if(data_input != null) {
				try {
					data_input.close();
				} catch (IOException e) {}
			}
			if(rs != null) {
				try {
					rs.closeRecordStore();
				} catch(RecordStoreException e) {}
			}
		}
	}
	/**
	 * Each index has its own store, named with the index appended; the record holds score and then
	 * the ten ints of records, 44 bytes in all.
	 */
	public static void saveGame(int index) {//存档管理
		if (MainCanvas.guard3 != AppLauncher.gates[3]) {
			return;
		}
		RecordStore rs = null;
		ByteArrayOutputStream data_output = null;
		DataOutputStream record_output = null;

		try {
			rs = RecordStore.openRecordStore(systemText.getValue("mainCanvas.game_Data") + index, true);
			data_output = new ByteArrayOutputStream();
			record_output = new DataOutputStream(data_output);
			record_output.writeInt(score);
			for (int i = 0; i < 5; i++) {
				for (int k = 0; k < records[0].length; k++) {
					record_output.writeInt(records[i][k]);
				}
			}
			byte[] bytes = data_output.toByteArray();
			if (rs.getNumRecords() == 0) {
				rs.addRecord(bytes, 0, bytes.length);
			} else {
				rs.setRecord(1, bytes, 0, bytes.length);
			}
		}
		catch (RecordStoreNotOpenException e) {
			System.out.println(e);
		}
		catch (RecordStoreException e) {
			System.out.println(e);
		}
		catch (IOException e) {
			System.out.println(e);
		}
		finally {
			if (record_output != null) {
				try {
					record_output.close();
				} catch (IOException e) {}
			}
			if (data_output != null) {
				try {
					data_output.close();
				} catch (IOException e) {}
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {}
			}
		}
	}
	/**
	 * Reads the same layout saveGame writes; if the data is short, the IOException is printed and
	 * fields read before the failure keep their new values.
	 */
	public static void loadGame(int index) {
		if (MainCanvas.guard7 != AppLauncher.gates[7]) {
			return;
		}
		RecordStore rs = null;
		ByteArrayInputStream data_input = null;
		DataInputStream record_input = null;
		try {
			rs = RecordStore.openRecordStore(systemText.getValue("mainCanvas.game_Data") + index, false);
			byte[] data = rs.getRecord(1);   
			data_input = new ByteArrayInputStream(data);
			record_input = new DataInputStream(data_input);
			//读取
			score = record_input.readInt();
			for (int i = 0; i < 5; i++) {
				for (int k = 0; k < records[0].length; k++) {
					records[i][k] = record_input.readInt();
				}
			}
		}
		catch (IOException e) {
			System.out.println(e);
		}
		catch (RecordStoreException e) {
			System.out.println(e);
		}
		finally {
			if (record_input != null) {
				try {
					record_input.close();
				} catch (IOException e) {}
			}
			if (data_input != null) {
				try {
					data_input.close();
				} catch (IOException e) {}
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {}
			}
		}
	}
}
