/*
 * Acts as scene 6, the fighter select screen, in one of six modes stored by init: 0 picks a
 * fighter for a roster battle, 1 for survival, 2 and 3 pick ally then enemy for a versus battle,
 * and 4 and 5 do the same for practice. handleInput moves a cursor over five fighters and, on
 * confirm, either starts a battle through IntroScene.startBattle or reopens this scene in the next
 * mode through startMenuScene. render shows the fighter under the cursor with its stats and a lock
 * icon when it is not yet available.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResultScene {

	private static int mode;
	private static int cursor;
	private static Image background;
	private static Image portrait;
	private static Image[] portraits;
	private static Image lockIcon;
	private static final int centerY = ScreenMetrics.screenHeight / 2;
	private static int leftArrowX;
	private static int rightArrowX;
	/**
	 * The ally chosen in mode 2 or 4. It survives release and init because init resets only the
	 * index for its own mode, so modes 3 and 5 still see the choice.
	 */
	private static int playerIndex;
	private static int practicePlayerIndex;

	public static void init(int mode) {
		ResultScene.mode = mode;
		cursor = 0;
		switch (mode) {
		case 2: // versus player select
			playerIndex = 0;
			break;
		case 4: // practice player select
			practicePlayerIndex = 0;
			break;
		}
		leftArrowX = 57;
		rightArrowX = 181;
		// Steps the loading bar once before the images load; IntroScene fills the rest when setup
		// returns.
		IntroScene.advanceLoading();
		background = ImageLoader.load(
				"/selectChar_BG.png");
		portrait = ImageLoader.load(
				"/selectCharRight.png");
		portraits = new Image[5];
		for (int i = 0; i < portraits.length; i++) {
			portraits[i] = ImageLoader.load("/all" +
			            Fighter.unitNames[i] +
			            ".png");
		}
		lockIcon = ImageLoader.load(
				"/lock.png");
	}

	public static void release() {
		background = null;
		portrait = null;
		for (int i = 0; i < portraits.length; i++) {
			portraits[i] = null;
		}
		portraits = null;
		lockIcon = null;
	}

	public static void render(Graphics g) {
		g.setClip(
                0,
                0,
                ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight);
		g.drawImage(background, 0, 0, 0);
		g.drawImage(
			    portraits[cursor],
                116 - 48,
                116,
                0);
		g.drawImage(
			    portrait,
                116 + 56,
                116,
                0);
		String header = "";
		switch (mode) {
		case 0:
		case 1:
			header = MainCanvas.systemText.getValue(
					"selectChar.choose");
			break;
		case 2:
		case 4:
			header = MainCanvas.systemText.getValue(
					"selectChar.choosePlayer");
			break;
		case 3:
		case 5:
			header = MainCanvas.systemText.getValue(
					"selectChar.chooseEnemy");
			break;
		}
		MainCanvas.palette.draw(
		        g,
                header,
                ScreenMetrics.screenWidth / 2 - header.length() *
                    14 / 2,
                70 + 13);
		String nameText = (MainCanvas.tacticText.getValue(
				Fighter.unitNames[cursor] + ".name"));
		MainCanvas.palette.draw(g, nameText, 65 + 4, 117);
		String typeText = (MainCanvas.systemText.getValue(
                        "selectChar.type") +
                MainCanvas.tacticText.getValue(
                        Fighter.unitNames[cursor] +
                                ".type"));
		MainCanvas.palette.draw(g, typeText, 65 + 4, 194);
		// records[cursor][0] is the fighter's level. It selects the level title below and indexes
		// levelExp for the number shown after the slash.
		String expText = (MainCanvas.systemText.getValue(
                        "selectChar.exp") +
                MainCanvas.records[cursor][1] +
                "/" +
                MainCanvas.levelExp[MainCanvas.records[cursor][0]]);
		MainCanvas.palette.draw(g, expText, 65 + 4, 194 + 14);
		String levelText = (MainCanvas.systemText.getValue(
                        "selectChar.title") +
                MainCanvas.systemText.getValue(
                        "level" +
                                MainCanvas.records[cursor][0] +
                                ".title"));
		MainCanvas.palette.draw(g, levelText, 65 + 4, 194 + 28);
		// In the enemy-choosing modes, the player tag marks the fighter already chosen as ally.
		if (mode == 3 && cursor == playerIndex ||
				mode == 5 && cursor == practicePlayerIndex) {
			String playerText = MainCanvas.systemText.getValue(
					"selectChar.player");
			MainCanvas.palette.draw(g, playerText, 65 + 4, 114 + 17);
		}
		// Fighters 0 and 1 are always open; fighter n from 2 up needs a score of at least n - 1,
		// so fighter 4 needs 3. handleInput uses the same test to refuse confirming a locked
		// fighter.
		if (cursor >= 2 && MainCanvas.score < cursor - 1) {
			g.setClip(
                    0,
                    0,
                    ScreenMetrics.screenWidth,
                    ScreenMetrics.screenHeight);
			g.drawImage(lockIcon, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, Graphics.VCENTER |
                    Graphics.HCENTER);
		}
		MainCanvas.drawSelector(
		        g,
                leftArrowX,
                centerY,
                2);
		MainCanvas.drawSelector(
		        g,
                rightArrowX,
                centerY,
                3);
		MainCanvas.drawRightKey(g);
	}

	public static void update() {
		animateArrows();
	}

	private static void animateArrows() {
		// The arrows bob by cycling leftArrowX 57 down to 53 and rightArrowX 181 up to 185.
		leftArrowX--;
		if (leftArrowX < 53) {
			leftArrowX = 57;
		}
		rightArrowX++;
		if (rightArrowX > 185) {
			rightArrowX = 181;
		}
	}

	public static void handleInput(KeyState input) {
		// Keys 13 and 14 step the cursor through the five fighters with wrap-around. Each handled
		// key is cleared with setKey, so one press moves the cursor once.
		if (input.isPressed(13)) {
			cursor--;
			if (cursor < 0) {
				cursor = 4;
			}
			input.setKey(13, 0);
		}
		if (input.isPressed(14)) {
			cursor++;
			if (cursor > 4) {
				cursor = 0;
			}
			input.setKey(14, 0);
		}
		// Key 9 leaves for scene 2 without starting anything.
		if (input.isPressed(9)) {
			IntroScene.enterScene( 6, 2);
			input.setKey(9, 0);
		}
		if (input.isPressed(10) &&
				(cursor < 2 || MainCanvas.score >= cursor - 1)) {
			// The map id from randomRange(1, 5) also names the preview image that IntroScene
			// loads.
			int mapId = MainCanvas.randomRange(1, 5);
			switch (mode) {
			case 0: // next opponent from the roster
				Roster.init();
				// Roster.init runs before the lookup; the enemy is the entry in the chosen
				// fighter's row at column Roster.index.
				int enemyType = Roster.table[cursor][Roster.index];
				IntroScene.startBattle(6, false, 1, mapId, cursor, true, enemyType, false);
				System.out.println("enemyType=" + enemyType);
				break;
			case 1: // survival
				int enemyId;
				// Rerolls until the random enemy differs from the chosen fighter.
				do {
					enemyId = MainCanvas.randomRange(0, 4);
				} while (enemyId == cursor);
				Stats.reset();
				IntroScene.startBattle(6, false, 2, mapId, cursor, true, enemyId, false);
				break;
			case 2: // vs ally select - store ally
				playerIndex = cursor;
				IntroScene.startMenuScene(6, 3);
				break;
			case 3: // vs enemy select - start battle
				// Confirming the ally's own fighter does nothing and leaves the screen open.
				if (cursor != playerIndex) {
					IntroScene.startBattle(
				            6,
                            false,
                            0,
                            MainCanvas.randomRange(1, 5),
                            playerIndex,
                            true,
                            cursor,
                            false);
				}
				break;
			case 4: // practice ally select: store ally
				practicePlayerIndex = cursor;
				// Same flow as mode 2, reopening in mode 5 with practicePlayerIndex kept.
				IntroScene.startMenuScene(6, 5);
				break;
			case 5: // practice enemy select: start battle
				if (cursor != practicePlayerIndex) {
					IntroScene.startBattle(6,
                                    false,
                                    4,
                                    MainCanvas.randomRange(1,
                                            5),
                                    practicePlayerIndex,
                                    true,
                                    cursor,
                                    false);
				}
				break;
			}
			input.setKey(10, 0);
		}
	}
}
