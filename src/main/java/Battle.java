/*
 * Runs one fight between two Fighter objects, with all state held in static fields shared by every
 * method. setupBattle or startBattle loads the stage, animations, images and sound, and
 * releaseBattle drops them again. handleInput, moveFighters, update and paint are the public
 * per-frame entry points, and phase picks which parts of them act. Play moves from fighting (0) to
 * the end banner (1) and then to the result (3) or retry (4) screen, with pause (5) and key map
 * (6) entered from the fight. The camera follows the midpoint of the pair across a 480 by 240
 * stage. Each method first compares one guardKey field with an AppLauncher.gates entry and does
 * nothing when they differ.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Battle {
    /**
     * Kept so the retry menu and the next roster battle can start on the same stage.
     */
    private static int stageId;
    public static int battleMode;
    public static int phase; // 0=battle, 1=end, 3=result, 4=retry, 5=pause, 6=key map
    private static int resultPhase; // 0=enter, 2=delay, 3=exit
    private static Image resultImage; // battleWin or battleLose
    /**
     * Row of MainCanvas.records that earns the win experience: column 0 holds the level and column
     * 1 the experience total.
     */
    private static int levelCharIndex;
    /**
     * Set only on a win outside mode 4 while the level is below 9. It is never reset here, so in
     * other cases it keeps the value from an earlier battle.
     */
    private static int expGained;
    private static boolean levelUp;
    /**
     * Counts the frames of the banner entry. paintFlash fills the screen red on its even values.
     */
    private static int blinkTimer;
    /**
     * Frames spent in resultPhase 2. The banner starts to leave once this passes endDelay, which
     * is 8, so on the ninth frame.
     */
    private static int endTimer;
    private static int endDelay;
    /**
     * Left edge of the banner's left half. It starts at screenWidth - 28 and is eased to
     * screenWidth / 2 - 56.
     */
    private static int bannerX;
    /**
     * Left edge of the banner's right half. It starts at -28 and is eased to screenWidth / 2, so
     * the two halves cross the screen from opposite sides.
     */
    private static int bannerRightX;
    public static Fighter playerOne;
    public static Fighter playerTwo;
    private static Animation effectAnim;
    public static Animation starAnim;
    private static Image backgroundImage;
    private static Graphics backGraphics;
    public static Image uiImage;
    public static Image lifeBarImage;
    public static Image magicBarImage;
    private static Image keyMapImage;
    private static Image menuSelectedImage;
    /**
     * Retry menu cursor: 0 retries and 1 goes back.
     */
    private static int menuIndex;
    /**
     * Left edge of the view in stage coordinates. It is subtracted from world positions wherever
     * sprites and effects are placed on screen.
     */
    public static int cameraX;
    public static int cameraY;
    private static final int centerX;
    private static final int centerY;
    /**
     * Pause menu cursor: 0 continue, 1 sound toggle, 2 back. It is not reset between battles.
     */
    private static int menuCursor;
    public static MidiPlayer attackSound;
    public static MidiPlayer hitMusic;
    public static MidiPlayer startMusic;
    public static MidiPlayer winMusic;
    public static MidiPlayer loseMusic;
    /**
     * 0 when idle. While a shake runs it counts up from 1 to shakeDuration.
     */
    private static int shakeTimer;
    private static int shakeDuration;

    // checked against AppLauncher.gates before each method runs
    public static int guardKey8 = 47215;
    public static int guardKey9 = 1195;
    public static int guardKey10 = 47215;
    public static int guardKey11 = 62518;
    public static int guardKey12 = 15847;
    public static int guardKey13 = 64196;

    static {
        // The centre offsets place a screen smaller than the 480 by 240 stage in its middle. For a
        // 176-wide screen, centerX is (480 - 176) / 2 = 152. centerY is where the camera rests
        // vertically, and centerCamera replaces cameraX every frame.
        endDelay = 8;
        centerX = (480 - ScreenMetrics.screenWidth) / 2;
        centerY = (240 - ScreenMetrics.screenHeight) / 2;
        shakeDuration = 8;
    }

    /**
     * Runs setupBattle and then replaces player one's hp and mp with the given values. If the
     * guard fails, nothing is set up at all.
     */
    public static void startBattle(int mode, int stage, int ptype, boolean pkeyDriven, int etype, boolean ekeyDriven, int phealth, int pmp) {
        if(guardKey11 != AppLauncher.gates[11]) {
            return;
        }

        setupBattle(mode, stage, ptype, pkeyDriven, etype, ekeyDriven);
        // These are set after the Fighter constructor has run inside setupBattle, so they override
        // whatever starting values it gave.
        playerOne.hp = phealth;
        playerOne.mp = pmp;
    }

    public static void setupBattle(int mode, int stage, int ptype, boolean pkeyDriven, int etype, boolean ekeyDriven) {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        battleMode = mode;
        resultPhase = 0;
        blinkTimer = 0;
        endTimer = 0;

        // Mode 2 forces the retry cursor onto "back", because handleRetryInput ignores the arrow
        // keys in that mode and confirming can only leave.
        switch(mode) {
            case 2:
                menuIndex = 1;
                break;
            default:
                menuIndex = 0;
                break;
        }

        // The left half starts near the right edge and the right half near the left edge, so
        // updateBannerEntry slides them past each other toward the centre.
        bannerRightX = -28;
        bannerX = ScreenMetrics.screenWidth - 28;
        stageId = stage;

        buildBackground(stage);
        // Each advanceLoading call marks one finished step of the load between the heavier
        // allocations.
        IntroScene.advanceLoading();

        effectAnim = new Animation("/effect.ani");
        starAnim = new Animation("/star.ani");
        IntroScene.advanceLoading();

        cameraX = centerX;
        cameraY = centerY;

        // Stage-specific background effect started through Background. Stages outside 1 to 5 start
        // none. Stage 5 is sized from the screen width and the camera's starting y.
        switch(stage) {
            case 1:
                Background.startEffect(3, 100, true, true, 0, 240, 480, 0, 0, 0, 480, 240);
                break;
            case 2:
                Background.startEffect(1, 120, true, true, 0, 0, 720, 0, 0, 0, 480, 240);
                break;
            case 3:
            case 4:
                Background.startEffect(4, 120, true, true, 0, 0, 720, 0, 0, 0, 480, 240);
                break;
            case 5:
                Background.startEffect(2, 150, true, false, 0, 0, ScreenMetrics.screenWidth * 3 / 2, 0, 0, -cameraY, ScreenMetrics.screenWidth, 240);
        }

        IntroScene.advanceLoading();

        // The fighters differ only in the third constructor argument: false for player one and
        // true for player two.
        playerOne = new Fighter(ptype, pkeyDriven, false);
        playerTwo = new Fighter(etype, ekeyDriven, true);

        IntroScene.advanceLoading();

        // When neither fighter is driven by the keys, levelCharIndex keeps its value from the
        // previous battle.
        if(pkeyDriven) {
            levelCharIndex = ptype;
        } else if(ekeyDriven) {
            levelCharIndex = etype;
        }

        uiImage = ImageLoader.load("/ui.png");
        lifeBarImage = ImageLoader.load("/lifeBar.png");
        magicBarImage = ImageLoader.load("/magicBar.png");
        menuSelectedImage = ImageLoader.load("/menuSelected.png");
        keyMapImage = ImageLoader.load("/keyMap.png");

        IntroScene.advanceLoading();
        // The players are created only while sound is on, so startMusic may be null here only when
        // sound is off, and then it is not started.
        loadBattleSounds();
        if(MainCanvas.soundEnabled) {
            startMusic.startPlayback();
        }

        // phase is set to the fighting state last, after every resource it paints or updates
        // exists.
        phase = 0;
    }

    private static void loadBattleSounds() {
        if(guardKey11 != AppLauncher.gates[11]) {
            return;
        }

        // When sound is off, the five fields keep what they held before, which is null after
        // releaseBattle.
        if(MainCanvas.soundEnabled) {
            attackSound = new MidiPlayer("/attack_Sword_2.wav", "audio/x-wav", true, false);
            hitMusic = new MidiPlayer("/atk_Hit.mid", "audio/midi", true, false);
            startMusic = new MidiPlayer("/battle_Start.mid", "audio/midi", true, false);
            winMusic = new MidiPlayer("/battle_Win.mid", "audio/midi", true, false);
            loseMusic = new MidiPlayer("/battle_Lost.mid", "audio/midi", true, false);
        }
    }

    private static void buildBackground(int stage) {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // The stage image is drawn onto a private 480 by 240 image once. paintBackground then only
        // blits that image shifted by the camera.
        Image bgImage = ImageLoader.load("/BattleBack_" + stage + ".png");
        backgroundImage = Image.createImage(480, 240);
        backGraphics = backgroundImage.getGraphics();
        backGraphics.drawImage(bgImage, 0, 0, 0);
        backGraphics.setClip(0, 0, 480, 240);

        // A mirror-image copy of the whole stage image is drawn through Animation.drawRegion with
        // 240 and 0 as its position arguments, after the clip is limited to the 480 by 240 buffer.
        Animation.drawRegion(backGraphics, bgImage, 0, 0, bgImage.getWidth(), bgImage.getHeight(), Sprite.TRANS_MIRROR, 240, 0, 0);
    }

    public static void releaseBattle() {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        // Drops the battle's images and fighters so they can be collected. levelUp is cleared so
        // the next result screen starts without it.
        playerOne = null;
        playerTwo = null;
        backgroundImage = null;
        backGraphics = null;
        uiImage = null;
        lifeBarImage = null;
        magicBarImage = null;
        effectAnim = null;
        starAnim = null;
        resultImage = null;
        levelUp = false;
        keyMapImage = null;

        // The players exist if sound was on at load time or was switched on from the pause menu,
        // even when it has been switched off since.
        if(startMusic != null) {
            // All five players are created together, both in loadBattleSounds and in the
            // pause-menu sound toggle, so checking startMusic covers the rest. The win and lose
            // tunes may still be playing from the end banner and are stopped before closing.
            if(winMusic.playing) {
                winMusic.stopPlayback();
            }
            if(loseMusic.playing) {
                loseMusic.stopPlayback();
            }
            startMusic.closePlayer();
            startMusic = null;
            winMusic.closePlayer();
            winMusic = null;
            loseMusic.closePlayer();
            loseMusic = null;
            attackSound.closePlayer();
            attackSound = null;
            hitMusic.closePlayer();
            hitMusic = null;
        }
    }

    public static void paint(Graphics g) {
        if(guardKey12 != AppLauncher.gates[12]) {
            return;
        }

        // Draw order sets layering: background, the end banner in phase 1 (under the fighters),
        // player two, then player one on top, hit and star effects, the Background overlay, both
        // HUDs, and last the overlay for the current phase.
        paintBackground(g);

        switch(phase) {
            case 1:
                paintBanner(g);
        }

        playerTwo.paint(g);
        playerOne.paint(g);

        if(effectAnim.currentId != -1) {
            effectAnim.draw(g, null);
        }
        if(starAnim.currentId != -1) {
            starAnim.draw(g, null);
        }

        Background.render(g);
        playerOne.drawHud(g);
        playerTwo.drawHud(g);

        switch(phase) {
            case 0:
                MainCanvas.drawLeftKey(g);
                MainCanvas.drawExtraKey(g);
                break;
            case 3:
                paintLevelResult(g);
                break;
            case 4:
                paintRetryMenu(g);
                break;
            case 5:
                paintPauseMenu(g);
                break;
            case 6:
                paintKeyMap(g);
        }

    }

    private static void paintKeyMap(Graphics g) {
        if(guardKey10 != AppLauncher.gates[10]) {
            return;
        }

        // The clip is reset to the full screen because earlier draws in the frame leave narrower
        // clips behind.
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.drawImage(keyMapImage, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        MainCanvas.drawRightKey(g);
    }

    private static void paintPauseMenu(Graphics g) {
        if(guardKey10 != AppLauncher.gates[10]) {
            return;
        }

        String continueStr = MainCanvas.systemText.getValue("battle.continue");
        // Three rows sit 14 pixels apart at screenHeight / 2 - 28, -14 and 0.
        MainCanvas.palette.draw(g, continueStr, ScreenMetrics.screenWidth / 2 - 24, ScreenMetrics.screenHeight / 2 - 28);
        String soundStr;
        if(MainCanvas.soundEnabled) {
            soundStr = MainCanvas.systemText.getValue("menuRes.sound_On");
        } else {
            soundStr = MainCanvas.systemText.getValue("menuRes.sound_Off");
        }
        MainCanvas.palette.draw(g, soundStr, ScreenMetrics.screenWidth / 2 - 24, ScreenMetrics.screenHeight / 2 - 14);
        String pauseStr = MainCanvas.systemText.getValue("battle.back");
        MainCanvas.palette.draw(g, pauseStr, ScreenMetrics.screenWidth / 2 - 24, ScreenMetrics.screenHeight / 2);
        // The selection image is split: the left clip shows its left half against the left screen
        // edge, and the right clip, with the image anchored to the right edge, shows its right
        // half.
        int arrowOffset = menuSelectedImage.getWidth() / 2;
        g.setClip(0, 0, arrowOffset, ScreenMetrics.screenHeight);
        // The arrow y is screenHeight / 2 - 21 + menuCursor * 14, which lies 7 pixels below the
        // top of the chosen row. Cursor 2 gives screenHeight / 2 + 7, inside the "back" row drawn
        // at screenHeight / 2.
        g.drawImage(menuSelectedImage, 0, ScreenMetrics.screenHeight / 2 - 21 + menuCursor * 14, Graphics.LEFT | Graphics.VCENTER);
        g.setClip(ScreenMetrics.screenWidth - arrowOffset, 0, arrowOffset, ScreenMetrics.screenHeight);
        g.drawImage(menuSelectedImage, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight / 2 - 21 + menuCursor * 14, Graphics.RIGHT | Graphics.VCENTER);
        MainCanvas.drawRightKey(g);
    }

    private static void paintRetryMenu(Graphics g) {
        if(guardKey10 != AppLauncher.gates[10]) {
            return;
        }

        // In survival mode the first row shows the survival count between two text pieces instead
        // of "retry".
        switch(battleMode) {
            case 2:
                String str = MainCanvas.systemText.getValue("survival.title2") + Stats.count + MainCanvas.systemText.getValue("survival.title3");
                MainCanvas.palette.draw(g, str, ScreenMetrics.screenWidth / 2 - 28, ScreenMetrics.screenHeight / 2 - 14);
                break;
            default:
                String retryStr = MainCanvas.systemText.getValue("battle.retry");
                MainCanvas.palette.draw(g, retryStr, ScreenMetrics.screenWidth / 2 - 28, ScreenMetrics.screenHeight / 2 - 14);
        }

        String backStr = MainCanvas.systemText.getValue("battle.back");
        MainCanvas.palette.draw(g, backStr, ScreenMetrics.screenWidth / 2 - 28, ScreenMetrics.screenHeight / 2);
        int arrowOffset = menuSelectedImage.getWidth() / 2;
        g.setClip(0, 0, arrowOffset, ScreenMetrics.screenHeight);
        // Rows are at screenHeight / 2 - 14 and screenHeight / 2, so the arrow y of -7 + menuIndex
        // * 14 puts it 7 pixels into the chosen row.
        g.drawImage(menuSelectedImage, 0, ScreenMetrics.screenHeight / 2 - 7 + menuIndex * 14, Graphics.LEFT | Graphics.VCENTER);
        g.setClip(ScreenMetrics.screenWidth - arrowOffset, 0, arrowOffset, ScreenMetrics.screenHeight);
        g.drawImage(menuSelectedImage, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight / 2 - 7 + menuIndex * 14, Graphics.RIGHT | Graphics.VCENTER);
    }

    private static void paintLevelResult(Graphics g) {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        String expStr = MainCanvas.systemText.getValue("battle.getExp");
        MainCanvas.palette.draw(g, expStr, ScreenMetrics.screenWidth / 2 - 56, ScreenMetrics.screenHeight / 2 - 14);
        String expVal = "" + expGained;
        MainCanvas.palette.draw(g, expVal, ScreenMetrics.screenWidth / 2 + 14, ScreenMetrics.screenHeight / 2 - 14);
        if(levelUp) {
            String lvlUpStr = MainCanvas.systemText.getValue("battle.levelUp");
            MainCanvas.palette.draw(g, lvlUpStr, ScreenMetrics.screenWidth / 2 - 56, ScreenMetrics.screenHeight / 2);
            // After a level up the level has already been incremented in updateBannerSlide, so the
            // title key is built from the new level.
            String lvlTitle = MainCanvas.systemText.getValue("level" + MainCanvas.records[levelCharIndex][0] + ".title");
            MainCanvas.palette.draw(g, lvlTitle, ScreenMetrics.screenWidth / 2 - 28, ScreenMetrics.screenHeight / 2 + 14);
        }

        // Shown when a mode 1 battle is won at roster index 3 or above while the current scene is
        // 4.
        if(battleMode == 1 && Roster.index >= 3 && MainCanvas.currentScene == 4) {
            String charStr = MainCanvas.systemText.getValue("battle.CharOpen");
            MainCanvas.palette.draw(g, charStr, ScreenMetrics.screenWidth / 2 - 56, ScreenMetrics.screenHeight / 2 - 28);
        }
    }

    private static void paintBanner(Graphics g) {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // resultPhase 0 adds the flashing fill under the banner. Phases 2 and 3 draw only the
        // banner.
        switch(resultPhase) {
            case 0:
                paintFlash(g);
                break;
            case 2:
                paintBannerImages(g);
                break;
            case 3:
                paintBannerImages(g);
        }

    }

    private static void paintFlash(Graphics g) {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // Fills every other frame, so the red flash blinks while the banner enters. The fighters
        // are painted after it and stay visible.
        if(blinkTimer % 2 == 0) {
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setColor(0xFF0000);
            g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        }

        paintBannerImages(g);
    }

    private static boolean isPlayerWin() {
        if(guardKey11 != AppLauncher.gates[11]) {
            return false;
        }

        // Player one is checked first. The answer is true when the fighter at 0 hp or below has
        // isAlive() false, and false when that fighter's isAlive() is true or when neither is at
        // 0.
        if(playerOne.hp <= 0) {
            if(playerOne.isAlive()) {
                return false;
            } else {
                return true;
            }
        } else if(playerTwo.hp <= 0) {
            if(playerTwo.isAlive()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private static void paintBannerImages(Graphics g) {
        if(guardKey11 != AppLauncher.gates[11]) {
            return;
        }

        // The win or lose image is loaded on the first banner frame and reused until releaseBattle
        // clears it.
        if(resultImage == null) {
            if(isPlayerWin()) {
                resultImage = ImageLoader.load("/battleWin.png");
            } else {
                resultImage = ImageLoader.load("/battleLose.png");
            }
        }

        // Each half is a 56 by 32 window. The left window shows the image's first 56 columns. The
        // right window draws the image 56 pixels left of bannerRightX, so it shows columns 56 to
        // 111. At rest the halves meet at screenWidth / 2 as one 112-wide banner.
        g.setClip(bannerX, ScreenMetrics.screenHeight / 2 - 16, 56, 32);
        g.drawImage(resultImage, bannerX, ScreenMetrics.screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
        g.setClip(bannerRightX, ScreenMetrics.screenHeight / 2 - 16, 56, 32);
        g.drawImage(resultImage, bannerRightX - 56, ScreenMetrics.screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
    }

    private static void paintBackground(Graphics g) {
        if(guardKey11 != AppLauncher.gates[11]) {
            return;
        }

        // Poses 18 and 19, which resolveAttack scores as cAtk hits, blank the stage to black while
        // either fighter is in them.
        boolean useSolidBackground = false;
        if(playerOne.sprite.currentId == 18) {
            useSolidBackground = true;
        }
        if(playerOne.sprite.currentId == 19) {
            useSolidBackground = true;
        }
        if(playerTwo.sprite.currentId == 18) {
            useSolidBackground = true;
        }
        if(playerTwo.sprite.currentId == 19) {
            useSolidBackground = true;
        }
        if(useSolidBackground) {
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        } else {
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            // The stage buffer is drawn shifted by the camera, so stage point (cameraX, cameraY)
            // lands at the screen origin.
            g.drawImage(backgroundImage, -cameraX, -cameraY, 0);
        }
    }

    public static void moveFighters() {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        // Fighters keep moving through the end banner, the result screen and the retry menu. Pause
        // (5) and key map (6) hold them still.
        switch(phase) {
            case 0:
            case 1:
            case 3:
            case 4:
                // Facing is settled before commands run, because the hop handler reads flipped to
                // pick its direction. Positions are clamped to the view, then to the stage, and
                // finally the fighters are pushed apart.
                updateFacing();
                updateFighter(playerOne, playerTwo);
                updateFighter(playerTwo, playerOne);
                playerOne.update();
                playerTwo.update();
                clampToScreen(playerTwo);
                clampToScreen(playerOne);
                clampToStage(playerOne);
                clampToStage(playerTwo);
                separateFighters();
                break;
        }

    }

    private static void updatePhase() {
        if(guardKey11 != AppLauncher.gates[11]) {
            return;
        }

        switch(phase) {
            case 0:
                // Both fighters are tested every fighting frame. Any fighter at 0 hp or below ends
                // the fight.
                onFighterDefeated(playerOne);
                onFighterDefeated(playerTwo);
                break;
            case 1:
                updateResult();
        }

    }

    private static void updateResult() {
        if(guardKey12 != AppLauncher.gates[12]) {
            return;
        }

        switch(resultPhase) {
            case 0:
                updateBannerEntry();
                break;
            case 2:
                updateEndDelay();
                break;
            case 3:
                updateBannerSlide();
        }

    }

    /**
     * Once the pause is over, both halves move 32 pixels a frame outward in opposite directions.
     * The result is applied only when the left half has passed the right edge and the right half
     * lies fully off the left edge. For a 176-wide screen they start at 32 and 88 and need 5
     * frames to reach 192 and -72.
     */
    private static void updateBannerSlide() {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        bannerX += 32;
        bannerRightX -= 32;
        if(bannerX <= ScreenMetrics.screenWidth || bannerRightX >= -56) {
            return;
        }

        // A win in mode 4 awards nothing and leaves phase unchanged. A loss always goes to the
        // retry menu.
        if(isPlayerWin()) {
            if(battleMode != 4) {
                int lvl = MainCanvas.records[levelCharIndex][0];
                // Only levels 0 to 8 earn experience, and a win raises the level by at most one.
                // The total must exceed levelExp[lvl], so reaching it exactly is not enough.
                // Example: level 2 with 90 experience, a step of 20 and a threshold of 100 gives
                // 110 and level 3.
                if(lvl < 9) {
                    expGained = MainCanvas.levelSteps[lvl];
                    MainCanvas.records[levelCharIndex][1] += expGained;
                    if(MainCanvas.records[levelCharIndex][1] > MainCanvas.levelExp[lvl]) {
                        MainCanvas.records[levelCharIndex][0]++;
                        levelUp = true;
                    }
                }

                // The score grows only for wins in mode 1 from roster index 3 onward.
                if(battleMode == 1 && Roster.index >= 3) {
                    MainCanvas.score++;
                }

                // Progress is saved before the result screen appears, so leaving it by any key
                // keeps the experience.
                MainCanvas.saveGame(0);
                phase = 3;
            }
        } else {
            phase = 4;
        }

    }

    private static void updateEndDelay() {
        if(guardKey9 != AppLauncher.gates[9]) {
            return;
        }

        // endTimer is reset only in setupBattle, so this delay runs once per battle.
        endTimer++;
        if(endTimer > endDelay) {
            resultPhase = 3;
        }

    }

    private static void updateBannerEntry() {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        blinkTimer++;
        // Each half moves a third of its remaining distance per frame, and at least 1 pixel, so it
        // never overshoots and lands exactly on the target. For a 176-wide screen the left half
        // goes 148, 110, 84, 67 and so on down to 32.
        if(bannerX < ScreenMetrics.screenWidth / 2 - 56) {
            int gap = (ScreenMetrics.screenWidth / 2 - 56 - bannerX) / 3;
            if(gap < 1) {
                gap = 1;
            }

            bannerX += gap;
        }

        if(bannerX > ScreenMetrics.screenWidth / 2 - 56) {
            int gap = (bannerX - (ScreenMetrics.screenWidth / 2 - 56)) / 3;
            if(gap < 1) {
                gap = 1;
            }

            bannerX -= gap;
        }

        if(bannerRightX < ScreenMetrics.screenWidth / 2) {
            int gap = (ScreenMetrics.screenWidth / 2 - bannerRightX) / 3;
            if(gap < 1) {
                gap = 1;
            }

            bannerRightX += gap;
        }

        if(bannerRightX > ScreenMetrics.screenWidth / 2) {
            int gap = (bannerRightX - ScreenMetrics.screenWidth / 2) / 3;
            if(gap < 1) {
                gap = 1;
            }

            bannerRightX -= gap;
        }

        // Both halves must sit exactly on their targets before the pause begins. Easing with the
        // minimum step of 1 makes sure that happens.
        if(bannerX == ScreenMetrics.screenWidth / 2 - 56 && bannerRightX == ScreenMetrics.screenWidth / 2) {
            resultPhase = 2;
        }

    }

    private static void onFighterDefeated(Fighter f) {
        if(guardKey9 != AppLauncher.gates[9]) {
            return;
        }

        // The tune depends on isAlive(): the lose tune when it is true and the win tune when it is
        // false. phase becomes 1 either way, so updatePhase stops calling this from the next
        // frame.
        if(f.hp <= 0) {
            phase = 1; // end
            if(f.isAlive()) {
                if(MainCanvas.soundEnabled) {
                    loseMusic.startPlayback();
                }
            } else {
                if(MainCanvas.soundEnabled) {
                    winMusic.startPlayback();
                }
            }
        }
    }


    private static void resolveAttack(Fighter attacker, Fighter defender) {
        if(guardKey10 != AppLauncher.gates[10]) {
            return;
        }

        // No hit lands on a defender in poses 8, 9, 20 or 21, or from an attacker whose attack box
        // has zero width or height.
        boolean isTarget = true;
        if(defender.sprite.currentId == 8 || defender.sprite.currentId == 9) {
            isTarget = false;
        }
        if(defender.sprite.currentId == 20 || defender.sprite.currentId == 21) {
            isTarget = false;
        }
        if(attacker.atkW == 0 || attacker.atkH == 0) {
            isTarget = false;
        }

        if(isTarget && MainCanvas.rectsOverlap(attacker.atkX, attacker.atkY, attacker.atkW, attacker.atkH, defender.hurtX, defender.hurtY, defender.hurtW, defender.hurtH)) {
            int dmg = 0;

            // Damage comes from tacticText, keyed by the attacker's unit name plus .hAtk for poses
            // 12 and 13, .lAtk for 10, 11 and 26 to 29, and .cAtk for 18 and 19. Any other pose
            // with an attack box hits for 0.
            switch(attacker.sprite.currentId) {
                case 12:
                case 13:
                    dmg = MainCanvas.tacticText.getInt(Fighter.unitNames[attacker.type] + ".hAtk");
                    break;
                case 10:
                case 11:
                case 26:
                case 27:
                case 28:
                case 29:
                    dmg = MainCanvas.tacticText.getInt(Fighter.unitNames[attacker.type] + ".lAtk");
                    break;
                case 18:
                case 19:
                    dmg = MainCanvas.tacticText.getInt(Fighter.unitNames[attacker.type] + ".cAtk");
            }

            // Pose 14 or 15, the guard, on the defender makes this a reduced hit. Integer division
            // truncates the damage, so 10 becomes 3 and 2 becomes 0. The defender is pushed back 2
            // pixels, gains no MP, and is not sent into a flinch or knockback.
            boolean guarded = defender.sprite.currentId == 14 || defender.sprite.currentId == 15;
            if(guarded) {
                if(MainCanvas.soundEnabled) {
                    // The start tune's player is closed before either hit sound starts.
                    startMusic.closePlayer();
                    hitMusic.startPlayback();
                }
                dmg /= 3;

                // A flipped defender is, per updateFacing, to the right of its rival, so adding 2
                // pushes it away from the attacker.
                if(defender.flipped) {
                    defender.posX += 2;
                } else {
                    defender.posX -= 2;
                }
            } else {
                if(MainCanvas.soundEnabled) {
                    startMusic.closePlayer();
                    attackSound.startPlayback();
                }
            }

            defender.changeHp(-dmg);
            switch(attacker.sprite.currentId) {
                case 12:
                case 13:
                    // Only poses 12 and 13 (hMagicUp) and 10 and 11 (lMagicUp) give the attacker
                    // MP. The other attack poses give none.
                    attacker.changeMp(attacker.hMagicUp);
                    break;
                case 10:
                case 11:
                    attacker.changeMp(attacker.lMagicUp);
            }

            if(!guarded) {
                defender.changeMp(defender.hitedMagicUp);
            }

            // A fatal hit always starts the fall, even on a reduced hit. Otherwise poses 12, 13,
            // 27, 29, 18 and 19 knock the defender back and shake the screen, and every other pose
            // makes the defender flinch.
            if(defender.hp <= 0) {
                defender.startFall();
            } else if(!guarded) {
                switch(attacker.sprite.currentId) {
                    case 12:
                    case 13:
                    case 27:
                    case 29:
                        defender.startKnockback();
                        startShake();
                        break;
                    case 18:
                    case 19:
                        defender.startKnockback();
                        startShake();
                        break;
                    default:
                        defender.startFlinch();
                        break;
                }
            }

            // Effect 4 marks a guarded hit, and effects 0 to 3 follow poses 10 to 13. Other poses
            // keep effect 0.
            int effectType = 0;
            if(guarded) {
                effectType = 4;
            } else {
                switch(attacker.sprite.currentId) {
                    case 10:
                        effectType = 0;
                        break;
                    case 11:
                        effectType = 1;
                        break;
                    case 12:
                        effectType = 2;
                        break;
                    case 13:
                        effectType = 3;
                }
            }
            // The spark sits at the defender's x and halfway between the two hurt-box centres.
            // Centres at y 120 and 130 place it at 125 - cameraY on screen.
            effectAnim.setAnimation(effectType, defender.posX - cameraX, (attacker.hurtY + attacker.hurtH / 2 + (defender.hurtY + defender.hurtH / 2)) / 2 - cameraY);
        }

    }

    private static void clampToStage(Fighter f) {
        if(guardKey11 != AppLauncher.gates[11]) {
            return;
        }

        // The stage walls are zero-width rectangles at x 0 and x 480. An overlap with the left
        // wall shifts posX by -hurtX, so hurtX -6 moves the fighter 6 to the right. The sprite is
        // then moved to the new world position minus the camera.
        if(MainCanvas.rectsOverlap(f.hurtX, f.hurtY, f.hurtW, f.hurtH, 0, 0, 0, 240)) {
            f.posX += 0 - f.hurtX;
            f.sprite.setPosition(f.posX - cameraX, f.posY - cameraY);
        }

        if(MainCanvas.rectsOverlap(f.hurtX, f.hurtY, f.hurtW, f.hurtH, 480, 0, 0, 240)) {
            f.posX -= f.hurtX + f.hurtW - 480;
            f.sprite.setPosition(f.posX - cameraX, f.posY - cameraY);
        }
    }

    /**
     * Clamps x against the visible screen edges at cameraX and cameraX plus screenWidth.
     */
    private static void clampToScreen(Fighter f) {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        // Same correction as clampToStage, but against the camera edges. With cameraX 100 and
        // width 176 the right edge is 276, so a hurt box at 270 with width 12 moves the fighter 6
        // to the left.
        if(MainCanvas.rectsOverlap(f.hurtX, f.hurtY, f.hurtW, f.hurtH, cameraX, cameraY, 0, ScreenMetrics.screenHeight)) {
            f.posX += cameraX - f.hurtX;
            f.sprite.setPosition(f.posX - cameraX, f.posY - cameraY);
        }

        if(MainCanvas.rectsOverlap(f.hurtX, f.hurtY, f.hurtW, f.hurtH, cameraX + ScreenMetrics.screenWidth, cameraY, 0, ScreenMetrics.screenHeight)) {
            f.posX -= f.hurtX + f.hurtW - (cameraX + ScreenMetrics.screenWidth);
            f.sprite.setPosition(f.posX - cameraX, f.posY - cameraY);
        }
    }

    private static void separateFighters() {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // Skipped while either fighter is in pose 8 or 9, the same poses resolveAttack cannot hit.
        if(playerOne.sprite.currentId != 8 && playerOne.sprite.currentId != 9 && playerTwo.sprite.currentId != 8 && playerTwo.sprite.currentId != 9 && MainCanvas.rectsOverlap(playerOne.hurtX, playerOne.hurtY, playerOne.hurtW, playerOne.hurtH, playerTwo.hurtX, playerTwo.hurtY, playerTwo.hurtW, playerTwo.hurtH)) {
            // Each fighter is moved half the overlap away from the other. Boxes at 100 (width 30)
            // and 120 overlap by 10, so each moves 5. Integer division leaves an overlap of 1
            // unresolved.
            if(playerOne.posX < playerTwo.posX) {
                playerOne.posX -= (playerOne.hurtX + playerOne.hurtW - playerTwo.hurtX) / 2;
                playerOne.sprite.setPosition(playerOne.posX - cameraX, playerOne.posY - cameraY);
                playerTwo.posX += (playerOne.hurtX + playerOne.hurtW - playerTwo.hurtX) / 2;
                playerTwo.sprite.setPosition(playerTwo.posX - cameraX, playerTwo.posY - cameraY);
            } else {
                playerTwo.posX -= (playerTwo.hurtX + playerTwo.hurtW - playerOne.hurtX) / 2;
                playerTwo.sprite.setPosition(playerTwo.posX - cameraX, playerTwo.posY - cameraY);
                playerOne.posX += (playerTwo.hurtX + playerTwo.hurtW - playerOne.hurtX) / 2;
                playerOne.sprite.setPosition(playerOne.posX - cameraX, playerOne.posY - cameraY);
            }
        }
    }

    /**
     * Runs one fighter's queued commands in a fixed order: hop, summon, guard, dashes,
     * attack, special, then walking and stopping. Every handler but the walking ones clears its
     * flag with setKey(n, 0), so a command is used only once even if it stays set for several
     * frames.
     */
    private static void updateFighter(Fighter f, Fighter enemy) {
        if(guardKey11 != AppLauncher.gates[11]) {
            return;
        }

        // The order is fixed so that one-shot commands act before the walk handlers. Walk flags 1
        // and 2 are never cleared here, so walking continues while they stay set.
        handleHopFlag(f);
        handleSummonFlag(f);
        handleGuardFlag(f, enemy);
        handleDashLeftFlag(f);
        handleDashRightFlag(f);
        handleAttackFlag(f);
        handleSpecialFlag(f);
        handleWalkLeftFlag(f);
        handleWalkRightFlag(f);
        handleWalkLeftRelease(f);
        handleWalkRightRelease(f);
    }

    private static void handleGuardFlag(Fighter f, Fighter enemy) {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // Flag 9 plays the guard animation only when the other fighter is in an attack pose (10 to
        // 13, 18 or 19). The flag is cleared either way.
        if(f.commands.isPressed(9)) {
            switch(enemy.sprite.currentId) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 18:
                case 19:
                    f.startGuard();
                    break;
            }

            f.commands.setKey(9, 0);
        }
    }

    private static void handleSummonFlag(Fighter f) {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // The summon command is always used up. MP is spent and the summon started only when mp is
        // at least cMagicCost.
        if(f.commands.isPressed(8)) {
            if(f.mp >= f.cMagicCost) {
                f.changeMp(-f.cMagicCost);
                f.startSummon();
            }

            f.commands.setKey(8, 0);
        }
    }

    private static void handleHopFlag(Fighter f) {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // The hop uses startHopFacingLeft when facing left and startHopFacingRight when facing
        // right. It goes back while the walk flag away from the rival (2 when facing left, 1 when
        // facing right) is set, and forward otherwise.
        if(f.commands.isPressed(7)) {
            if(f.flipped) {
                f.startHopFacingLeft();
                if(f.commands.isPressed(2)) {
                    f.hopForward = false;
                } else {
                    f.hopForward = true;
                }
            } else {
                f.startHopFacingRight();
                if(f.commands.isPressed(1)) {
                    f.hopForward = false;
                } else {
                    f.hopForward = true;
                }
            }

            f.commands.setKey(7, 0);
        }
    }

    private static void handleAttackFlag(Fighter f) {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // comboStep picks the stage of the combo. Values other than 0, 1 or 2 start nothing, but
        // the flag is still cleared.
        if(f.commands.isPressed(5)) {
            if(f.comboStep == 0) {
                f.startFirstAttack();
            } else if(f.comboStep == 1) {
                f.startSecondAttack();
            } else if(f.comboStep == 2) {
                f.startThirdAttack();
            }

            f.commands.setKey(5, 0);
        }
    }

    private static void handleSpecialFlag(Fighter f) {
        if(guardKey9 != AppLauncher.gates[9]) {
            return;
        }

        if(f.commands.isPressed(6)) {
            f.startSpecial();
            f.commands.setKey(6, 0);
        }
    }

    private static void handleDashRightFlag(Fighter f) {
        if(guardKey11 != AppLauncher.gates[11]) {
            return;
        }

        if(f.commands.isPressed(4)) {
            f.dashRight();
            f.commands.setKey(4, 0);
        }
    }

    private static void handleDashLeftFlag(Fighter f) {
        if(guardKey12 != AppLauncher.gates[12]) {
            return;
        }

        if(f.commands.isPressed(3)) {
            f.dashLeft();
            f.commands.setKey(3, 0);
        }
    }

    private static void handleWalkLeftRelease(Fighter f) {
        if(guardKey9 != AppLauncher.gates[9]) {
            return;
        }

        // This runs every frame that flag 1 is clear, not only on the frame it is released.
        if(!f.commands.isPressed(1)) {
            f.stopWalkLeft();
        }
    }

    private static void handleWalkRightRelease(Fighter f) {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        if(!f.commands.isPressed(2)) {
            f.stopWalkRight();
        }

    }

    /**
     * Each fighter faces the other one. The sprite is turned only for poses 0 to 5; in any other
     * pose just the flipped flag changes.
     */
    private static void updateFacing() {
        if(guardKey9 != AppLauncher.gates[9]) {
            return;
        }

        boolean flippable1 = isTurnable(playerOne);
        boolean flippable2 = isTurnable(playerTwo);

        // Equal positions count as player one being on the left.
        if(playerOne.posX > playerTwo.posX) {
            if(!playerOne.flipped) {
                playerOne.flipped = true;
                if(flippable1) {
                    playerOne.sprite.turnAround();
                }
            }

            if(playerTwo.flipped) {
                playerTwo.flipped = false;
                if(flippable2) {
                    playerTwo.sprite.turnAround();
                }
            }
        } else {
            if(playerOne.flipped) {
                playerOne.flipped = false;
                if(flippable1) {
                    playerOne.sprite.turnAround();
                }
            }

            if(!playerTwo.flipped) {
                playerTwo.flipped = true;
                if(flippable2) {
                    playerTwo.sprite.turnAround();
                }
            }
        }

    }

    private static boolean isTurnable(Fighter f) {
        if(guardKey9 != AppLauncher.gates[9]) {
            return false;
        }

        // Poses 0 to 5 are the only ones whose sprite is turned along with flipped.
        switch(f.sprite.currentId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    private static void handleWalkLeftFlag(Fighter f) {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        if(f.commands.isPressed(1)) {
            f.walkLeft();
        }

    }

    private static void handleWalkRightFlag(Fighter f) {
        if(guardKey10 != AppLauncher.gates[10]) {
            return;
        }

        if(f.commands.isPressed(2)) {
            f.walkRight();
        }

    }

    private static void centerCamera() {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // The camera is centred on the midpoint of the pair, then clamped so the view stays inside
        // x 0 to 480. On a 176-wide screen a midpoint of 60 gives cameraX 0, and a midpoint of 450
        // gives cameraX 304. cameraY is left to the shake.
        int camMid = (playerOne.posX + playerTwo.posX) / 2;
        if(camMid - ScreenMetrics.screenWidth / 2 < 0) {
            camMid = ScreenMetrics.screenWidth / 2;
        } else if(camMid + ScreenMetrics.screenWidth / 2 > 480) {
            camMid = 480 - ScreenMetrics.screenWidth / 2;
        }
        cameraX = camMid - ScreenMetrics.screenWidth / 2;
    }

    private static void startShake() {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }
        // A new shake restarts the count from 1 even while one is running.
        shakeTimer = 1;
    }

    private static void updateShake() {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // Odd counts move the camera up 2 and even ones back down. Counts 1 to 7 alternate between
        // centerY - 2 and centerY, and at 8 the camera is set back to centerY exactly.
        if(shakeTimer > 0) {
            if(shakeTimer % 2 == 0) {
                cameraY += 2;
            } else {
                cameraY -= 2;
            }

            shakeTimer++;
            if(shakeTimer >= shakeDuration) {
                shakeTimer = 0;
                cameraY = centerY;
            }

        }
    }

    public static void update() {
        if(guardKey8 != AppLauncher.gates[8]) {
            return;
        }

        // Camera, shake and star animation run in every phase, even pause and key map.
        centerCamera();
        updateShake();
        starAnim.update();

        switch(phase) {
            case 0:
            case 1:
            case 3:
            case 4:
                Background.update();
                // Player one's hit is resolved first, and player two's hit is still resolved in
                // the same frame even if player one's dropped it to 0 hp.
                resolveAttack(playerOne, playerTwo);
                resolveAttack(playerTwo, playerOne);
                playerOne.fight(playerTwo);
                playerTwo.fight(playerOne);
                effectAnim.update();
        }

        // The defeat check runs last, so a fatal hit this frame starts the end banner this same
        // frame.
        updatePhase();
    }

    public static void handleInput(KeyState input) {
        if(guardKey10 != AppLauncher.gates[10]) {
            return;
        }

        switch(phase) {
            case 0:
                // Key 8 or 9 sets phase to 5 or 6 and clears that key, but the switch has already
                // chosen this case, so both fighters still read the rest of this frame's input.
                handleFightInput(input);
                playerOne.handleInput(input);
                playerTwo.handleInput(input);
                break;
            case 3:
                handleResultInput(input);
                break;
            case 4:
                handleRetryInput(input);
                break;
            case 5:
                handlePauseInput(input);
                break;
            case 6:
                handleKeyMapInput(input);
                break;
        }

    }

    private static void handleKeyMapInput(KeyState input) {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        // Key 9 both opens the key map from the fight and closes it here. Each side clears it so
        // one press does not do both.
        if(input.isPressed(9)) {
            phase = 0;
            playerOne.sprite.frozen = false;
            playerTwo.sprite.frozen = false;
            effectAnim.frozen = false;
            input.setKey(9, 0);
        }

    }

    private static void handlePauseInput(KeyState input) {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        if(input.isPressed(9)) {
            phase = 0;
            playerOne.sprite.frozen = false;
            playerTwo.sprite.frozen = false;
            effectAnim.frozen = false;
            input.setKey(9, 0);
        }

        if(input.isPressed(11)) {
            // Keys 11 and 12 move the cursor with wraparound over 0 to 2.
            menuCursor--;
            if(menuCursor < 0) {
                menuCursor = 2;
            }
            input.setKey(11, 0);
        }

        if(input.isPressed(12)) {
            menuCursor++;
            if(menuCursor > 2) {
                menuCursor = 0;
            }
            input.setKey(12, 0);
        }

        if(input.isPressed(10)) {
            switch(menuCursor) {
                case 0:
                    phase = 0;
                    playerOne.sprite.frozen = false;
                    playerTwo.sprite.frozen = false;
                    effectAnim.frozen = false;
                    break;
                case 1:
                    // Turning sound off only saves the setting. The players stay open until
                    // releaseBattle closes them. Turning it on rebuilds all five, closing any
                    // earlier ones, so releaseBattle can close them together.
                    if(MainCanvas.soundEnabled) {
                        MainCanvas.soundEnabled = false;
                        MainCanvas.saveSystemData();
                    } else {
                        MainCanvas.soundEnabled = true;
                        // players are not loaded when the battle started with sound off
                        if(attackSound != null) {
                            attackSound.closePlayer();
                        }
                        attackSound = new MidiPlayer("/attack_Sword_2.wav", "audio/x-wav", true, false);
                        if(hitMusic != null) {
                            hitMusic.closePlayer();
                        }
                        hitMusic = new MidiPlayer("/atk_Hit.mid", "audio/midi", true, false);
                        if(startMusic != null) {
                            startMusic.closePlayer();
                        }
                        startMusic = new MidiPlayer("/battle_Start.mid", "audio/midi", true, false);
                        if(winMusic != null) {
                            winMusic.closePlayer();
                        }
                        winMusic = new MidiPlayer("/battle_Win.mid", "audio/midi", true, false);
                        if(loseMusic != null) {
                            loseMusic.closePlayer();
                        }
                        loseMusic = new MidiPlayer("/battle_Lost.mid", "audio/midi", true, false);

                        MainCanvas.saveSystemData();
                    }
                    break;
                case 2:
                    // Leaves for scene 4 without clearing the sprites' frozen flags.
                    IntroScene.enterScene(4, 2);
            }

            input.setKey(10, 0);
        }

    }

    private static void handleFightInput(KeyState input) {
        if(guardKey12 != AppLauncher.gates[12]) {
            return;
        }

        // Key 8 pauses and key 9 opens the key map. Both freeze the fighter sprites and the hit
        // effect so they hold their frame while moveFighters is idle.
        if(input.isPressed(8)) {
            phase = 5;
            playerOne.sprite.frozen = true;
            playerTwo.sprite.frozen = true;
            effectAnim.frozen = true;
            input.setKey(8, 0);
        }

        if(input.isPressed(9)) {
            phase = 6;
            playerOne.sprite.frozen = true;
            playerTwo.sprite.frozen = true;
            effectAnim.frozen = true;
            input.setKey(9, 0);
        }

    }

    private static void handleRetryInput(KeyState input) {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        // In mode 2 the arrow keys do nothing, so menuIndex stays at 1 from setupBattle and
        // confirming always goes back.
        switch(battleMode) {
            case 2:
                break;
            default:
                if(input.isPressed(11)) {
                    menuIndex--;
                    if(menuIndex < 0) {
                        menuIndex = 1;
                    }
                    input.setKey(11, 0);
                }

                if(input.isPressed(12)) {
                    menuIndex++;
                    if(menuIndex > 1) {
                        menuIndex = 0;
                    }
                    input.setKey(12, 0);
                }
        }

        if(input.isPressed(10)) {
            switch(menuIndex) {
                case 0:
                    // Retry restarts the same mode and stage with both fighter types, passing each
                    // fighter's isAlive() result alongside its type.
                    IntroScene.startBattle(4, false, battleMode, stageId, playerOne.type, playerOne.isAlive(), playerTwo.type, playerTwo.isAlive());
                    break;
                case 1:
                    IntroScene.enterScene(4, 2);
            }
            input.setKey(10, 0);
        }
    }

    private static void handleResultInput(KeyState input) {
        if(guardKey13 != AppLauncher.gates[13]) {
            return;
        }

        // Any key moves on from the result screen. value is cleared so the same press is not used
        // by the next scene.
        if(input.value != 0) {
            switch(battleMode) {
                case 0:
                    // Mode 0 returns to scene 4. Modes 3 and 4 do nothing here, though the press
                    // is still cleared.
                    IntroScene.enterScene(4, 2);
                    break;
                case 1:
                    // The roster ends after index 3. A later opponent is taken from Roster.table for
                    // the player's type.
                    if(Roster.index >= 3) {
                        IntroScene.enterScene(4, 5);
                    } else {
                        Roster.index++;
                        // Roster.table is indexed by the player's type and then by the new roster
                        // index.
                        int nextEnemyType = Roster.table[playerOne.type][Roster.index];
                        IntroScene.startBattle(4, false, battleMode, stageId, playerOne.type, true, nextEnemyType, false);
                        System.out.println("rightCharType=" + nextEnemyType);
                    }
                    break;
                case 2:
                    // Survival counts the win, picks a random stage and a random enemy type that
                    // differs from the player's, and carries player one's current hp and mp into
                    // the next battle.
                    Stats.count++;
                    int nextStage = MainCanvas.randomRange(1, 5);
                    int nextEnemyType;
                    do {
                        nextEnemyType = MainCanvas.randomRange(0, 4);
                    }
                    while(nextEnemyType == playerOne.type);
                    IntroScene.startBattleWithArgs(4, false, battleMode, nextStage, playerOne.type, true, nextEnemyType, false, playerOne.hp, playerOne.mp);
            }

            input.value = 0;
        }
    }
}
