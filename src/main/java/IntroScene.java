/*
 * Acts as scene 1, the transition and loading screen between scenes. enterScene, startMenuScene
 * and the startBattle methods record the source and target, make scene 1 current and set state 1.
 * updateState then grows a black band over the old scene (1), releases the old scene in runExit
 * and sets up the new one in runEnter (2), and shrinks the band over the new scene before making
 * toScene current (3). Scene ids: 0 MenuScene, 2 MenuScreen, 3 quit, 4 Battle, 5 RollScene, 6
 * ResultScene. Battles wait in state 2 on a preview screen until a key is pressed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScene {
    
    public static IntroScene instance;
    public static int fromScene;
    public static int toScene;
    /**
     * Height of the black band centred on the screen; transitionStep is added to it or removed
     * from it each tick.
     */
    private static int transitionHeight;
    private static byte transitionStep;
    /**
     * 0 idle, 1 closing, 2 loading or preview, 3 opening; render and updateState both switch on
     * it.
     */
    public static byte state;
    
    // --- Loading screen image handles ---
    public static Image loadingBack;
    public static Image loadingBar;
    
    // --- Loading screen state ---
    private static int loadingProgress = 0;
    /**
     * Set once runEnter has finished for a scene. It stops state 2 from running runExit and
     * runEnter again and lets handleInput end the battle preview.
     */
    private static boolean ready;
    
    // --- Battle start parameters ---
    private static boolean hasStory;
    private static int battleType;
    private static int battleMap;
    private static int allyChar;
    private static boolean allyKeyDriven;
    private static int enemyChar;
    private static boolean enemyKeyDriven;
    
    // --- Battle preview images ---
    private static Image sceneBg;
    private static Image allyImage;
    private static Image enemyImage;
    private static Image previewImage;
    private static final int centerX = ScreenMetrics.screenWidth / 2;
    public static int selectMode;
    private static String allyTalk;
    private static String enemyTalk;
    private static int allyHp;
    private static int allyMp;
    
    public IntroScene() {
        instance = this;
    }
    
    /**
     * Loads the loading-bar images and the three text tables only if they are not already held,
     * then resets the band, the progress and the ready flag. The talk lines are picked with the
     * current allyChar and enemyChar, which is why startBattle stores the fighters before calling
     * this; through enterScene they come from whatever fighters were stored last.
     */
    public static void loadAssets() {
        if (loadingBack == null) {
            loadingBack = ImageLoader.load("/loadingBack.png");
        }
        if (loadingBar == null) {
            loadingBar = ImageLoader.load("/loadingBar.png");
        }
        if (MainCanvas.systemText == null) {
            MainCanvas.systemText =
                new TextResource("/system.txt");
        }
        if (MainCanvas.storyText == null) {
            MainCanvas.storyText =
                new TextResource("/story.txt");
        }
        if (MainCanvas.tacticText == null) {
            MainCanvas.tacticText =
                new TextResource("/tactic.txt");
        }
        state = 0;
        transitionHeight = 0;
        // The band grows by an eighth of the screen height per tick. On a 320-pixel screen it goes
        // 40, 80 and on to 360, passing the height on the ninth tick, and it shrinks back over
        // nine ticks.
        transitionStep = (byte)(ScreenMetrics.screenHeight / 8);
        loadingProgress = 0;
        ready = false;
        // The key is the fighter's unit name followed by .talk and a number from randomRange(1,
        // 4), so each preview shows one of several stored lines.
        allyTalk =
            (MainCanvas.tacticText.getValue(
                Fighter.unitNames[allyChar] +
                    ".talk" +
                    MainCanvas.randomRange(1, 4)));
        enemyTalk =
            (MainCanvas.tacticText.getValue(
                Fighter.unitNames[enemyChar] +
                    ".talk" +
                    MainCanvas.randomRange(1, 4)));
    }
    
    /**
     * Drops the images and talk lines once the new scene is current and resets state to idle; the
     * text tables on MainCanvas stay loaded.
     */
    public static void unloadAssets() {
        state = 0;
        loadingBack = null;
        loadingBar = null;
        sceneBg = null;
        allyImage = null;
        enemyImage = null;
        previewImage = null;
        allyTalk = null;
        enemyTalk = null;
    }
    
    /**
     * Scene 6 is set up as the fighter select with selectMode as its mode.
     */
    public static void startMenuScene(int fromScene, int selectMode) {
        IntroScene.selectMode = selectMode;
        enterScene(fromScene, 6);
    }
    
    /**
     * fromScene is painted under the closing band and released in runExit. toScene is painted as
     * the band opens and set up in runEnter.
     */
    public static void enterScene(int fromScene, int toScene) {
        // Scene 1 is made current first, so this class is rendered and updated while the band
        // closes.
        MainCanvas.currentScene = 1;
        loadAssets();
        IntroScene.fromScene = fromScene;
        IntroScene.toScene = toScene;
        state = 1;
    }
    
    public static void startBattleWithArgs(
        int fromScene,
        boolean hasStory,
        int battleType,
        int mapId,
        int allyType,
        boolean allyKeyDriven,
        int enemyType,
        boolean enemyKeyDriven,
        int allyHp,
        int allyMp) {
        // The ally's life and magic are stored after startBattle returns, which is safe because
        // they are read only later in runEnter. Plain startBattle keeps whatever values an earlier
        // call left.
        startBattle(fromScene, hasStory, battleType, mapId, allyType, allyKeyDriven, enemyType, enemyKeyDriven);
        IntroScene.allyHp = allyHp;
        IntroScene.allyMp = allyMp;
    }
    
    public static void startBattle(
        int fromScene,
        boolean hasStory,
        int battleType,
        int mapId,
        int allyType,
        boolean allyKeyDriven,
        int enemyType,
        boolean enemyKeyDriven) {
        MainCanvas.currentScene = 1;
        IntroScene.battleType = battleType;
        IntroScene.battleMap = mapId;
        IntroScene.allyChar = allyType;
        IntroScene.allyKeyDriven = allyKeyDriven;
        IntroScene.enemyChar = enemyType;
        IntroScene.enemyKeyDriven = enemyKeyDriven;
        loadAssets();
        IntroScene.fromScene = fromScene;
        toScene = 4;
        state = 1;
        IntroScene.hasStory = hasStory;
        // Types 0 and 4 show both portraits, and every other type only the enemy.
        switch (battleType) {
            case 0:
            case 4:
                allyImage =
                    ImageLoader.load(
                        "/all" + Fighter.unitNames[allyChar] + ".png");
                enemyImage =
                    ImageLoader.load(
                        "/all" + Fighter.unitNames[enemyChar] + ".png");
                break;
            case 1:
            case 2:
            default:
                enemyImage =
                    ImageLoader.load(
                        "/all" + Fighter.unitNames[enemyChar] + ".png");
                break;
        }
        // The preview is chosen by map id, so map 3 loads /battlePreview_3.png.
        previewImage =
                ImageLoader.load(
                        "/battlePreview_" +
                        battleMap +
                        ".png");
    }
    
    /**
     * In states 1 and 3, MainCanvas paints the old or new scene in full and the band is drawn on
     * top; state 0 draws nothing.
     */
    public static void render(Graphics g) {
        switch (state) {
        case 0:
        default:
            break;
        case 1:
            MainCanvas.paintScene(g, fromScene);
            renderTransition(g);
            break;
        case 2:
            renderScene(g);
            break;
        case 3:
            MainCanvas.paintScene(g, toScene);
            renderTransition(g);
            break;
        }
    }
    
    private static void renderScene(Graphics g) {
        // Quitting draws nothing here.
        if (toScene == 3) {
            return;
        }
        if (toScene == 4) {
            // Black header and footer bands
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setColor(0);
            // The battle layout leaves rows 96 to 215 for the scene background and fills the areas
            // above and below with black.
            g.fillRect(0, 0, ScreenMetrics.screenWidth, 96);
            g.fillRect(
                0,
                216,
                ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight - 216);
            // Battle background image
            if (sceneBg == null) {
                // Loaded on first draw and kept until unloadAssets clears it.
                sceneBg = ImageLoader.load("/sceneBG.png");
            }
            g.drawImage(
                sceneBg,
                0,
                96,
                0);
        } else {
            g.setClip(
                0,
                0,
                ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight);
            g.setColor(0);
            g.fillRect(
                0,
                0,
                ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight);
        }
        // Loading bar frame
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.drawImage(
            loadingBack,
            ScreenMetrics.screenWidth / 2,
            ScreenMetrics.screenHeight - 4,
            Graphics.BOTTOM | Graphics.HCENTER);
        // Loading bar fill (clipped to progress: each step is 7.2 px out of 72)
        g.setClip(
            (ScreenMetrics.screenWidth / 2) - (144 / 4),
            ScreenMetrics.screenHeight - (144 / 24) - 4,
            72 * loadingProgress / 10,
            4);
        // The fill is drawn at the clip's corner, 36 pixels left of centre and 10 pixels above the
        // bottom, so at step 5 only its left 36 pixels show.
        g.drawImage(
            loadingBar,
            (ScreenMetrics.screenWidth / 2) -
                (144 / 4),
            ScreenMetrics.screenHeight - (144 / 24) - 4,
            0);
        // Battle preview content
        if (toScene == 4) {
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            // Types without an ally portrait move the preview to x 44, left of the enemy portrait
            // at x 192; types 0 and 4 centre it.
            if (battleType != 0 && battleType != 4) {
                g.drawImage(
                    previewImage,
                    44,
                    132,
                    Graphics.VCENTER | Graphics.HCENTER);
            } else {
                g.drawImage(
                    previewImage,
                    centerX,
                    132,
                    Graphics.VCENTER | Graphics.HCENTER);
            }
            // Ally portrait and dialogue (battle types 0 and 4 only)
            if (battleType == 0 || battleType == 4) {
                g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                g.drawImage(
                    allyImage,
                    48,
                    96,
                    Graphics.TOP | Graphics.HCENTER);
                MainCanvas.drawText(
                    g,
                    allyTalk,
                    20,
                    Graphics.BOTTOM | Graphics.LEFT,
                    4,
                    94,
                    1,
                    0xFFFFFF,
                    false,
                    0);
            }
            // Enemy portrait and dialogue (all modes)
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.drawImage(
                enemyImage,
                192,
                96,
                Graphics.TOP | Graphics.HCENTER);
            MainCanvas.drawText(
                g,
                enemyTalk,
                20,
                Graphics.TOP | Graphics.RIGHT,
                ScreenMetrics.screenWidth - 4,
                220,
                1,
                0xFFFFFF,
                false,
                0);
            // Enemy info strip and battle title
            if (battleType != 0 && battleType != 4) {
                // The three info lines stack upward from baseY in 14-pixel rows: level at y 198,
                // type at 184 and name at 170.
                int baseY = 120;
                String levelLabel =
                    (MainCanvas.systemText.getValue("selectChar.title") +
                    MainCanvas.systemText.getValue(
                        "level" +
                        MainCanvas.records[enemyChar][0] +
                        ".title"));
                MainCanvas.palette.draw(
                    g,
                    levelLabel,
                    4,
                    96 + baseY - 4 - 14);
                String typeLabel =
                    (MainCanvas.systemText.getValue("selectChar.type") +
                    MainCanvas.tacticText.getValue(
                        Fighter.unitNames[enemyChar] +
                        ".type"));
                MainCanvas.palette.draw(
                    g,
                    typeLabel,
                    4,
                    96 + baseY - 4 - 28);
                String enemyName =
                    (MainCanvas.tacticText.getValue(
                        Fighter.unitNames[enemyChar] +
                        ".name"));
                MainCanvas.palette.draw(
                    g,
                    enemyName,
                    4,
                    96 + baseY - 4 - 42);
                switch (battleType) {
                    case 1:
                        // Roster.index and Stats.count are shown plus one.
                        MainCanvas.drawText(
                            g,
                            MainCanvas.systemText.getValue(
                                "battle" + (Roster.index + 1)),
                            20,
                            Graphics.TOP | Graphics.HCENTER,
                            ScreenMetrics.screenWidth / 2,
                            2,
                            1,
                            0xFFFFFF,
                            false,
                            0);
                        break;
                    case 2:
                        MainCanvas.drawText(
                            g,
                            (MainCanvas.systemText.getValue(
                                "survival.title1") + (Stats.count + 1) +
                                MainCanvas.systemText.getValue(
                                    "survival.title3")),
                            20,
                            Graphics.TOP | Graphics.HCENTER,
                            ScreenMetrics.screenWidth / 2,
                            2,
                            1,
                            0xFFFFFF,
                            false,
                            0);
                        break;
                }
            }
            // The prompt is centred by assuming 14 pixels per character, so 10 characters start 70
            // pixels left of centre; it sits 28 pixels above the bottom.
            if (ready) {
                String prompt =
                    MainCanvas.systemText.getValue("anyKey");
                MainCanvas.palette.draw(
                    g,
                    prompt,
                    (ScreenMetrics.screenWidth / 2) -
                        (prompt.length() *
                        14 /
                        2),
                    (ScreenMetrics.screenHeight - 14) -
                        14);
            }
        }
    }
    
    /**
     * The band is centred vertically, so it closes from the middle outwards and covers everything
     * once its height passes the screen height.
     */
    private static void renderTransition(Graphics g) {
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        if (transitionHeight > 0) {
            g.setColor(0);
            g.fillRect(
                0,
                (ScreenMetrics.screenHeight / 2) - transitionHeight / 2,
                ScreenMetrics.screenWidth,
                transitionHeight);
        }
    }
    
    public static void updateState() {
        switch (state) {
        case 0:
        default:
            break;
        case 1:
            transitionHeight += transitionStep;
            if (transitionHeight > ScreenMetrics.screenHeight) {
                state++;
            }
            break;
        case 2:
            // The ready check makes the scene change run once. A battle then stays in state 2
            // until handleInput moves it to 3, while other targets advance through finishLoading.
            if (!ready) {
                runExit();
                runEnter();
            }
            break;
        case 3:
            transitionHeight -= transitionStep;
            // When the band has fully opened, control passes to toScene and unloadAssets drops
            // this scene's images and sets state back to 0.
            if (transitionHeight <= 0) {
                MainCanvas.currentScene = toScene;
                unloadAssets();
            }
            break;
        }
    }
    
    /**
     * Frees the scene being left according to its id, then requests garbage collection so its
     * memory can be reclaimed before the next scene loads; id 1 and unknown ids free nothing.
     */
    private static void runExit() {
        switch (fromScene) {
            case 0:
                MenuScene.unloadImages();
                break;
            case 1:
            default:
                break;
            case 5:
                RollScene.release();
                break;
            case 2:
                MenuScreen.exit();
                break;
            case 6:
                ResultScene.release();
                break;
            case 4:
                Battle.releaseBattle();
                break;
        }
        System.gc();
    }
    
    /**
     * Sets up the target scene. RollScene and MenuScreen receive fromScene, and ResultScene
     * receives the selectMode stored by startMenuScene.
     */
    private static void runEnter() {
        switch (toScene) {
            case 1:
            default:
                break;
            case 5:
                RollScene.setup(fromScene);
                break;
            case 2:
                MenuScreen.enter(fromScene);
                break;
            case 3:
                gameMIDlet.shouldQuit = true;
                break;
            case 6:
                ResultScene.init(selectMode);
                break;
            case 4:
                // A survival battle entered from scene 4 starts through startBattle with the ally's
                // life and magic; every other battle uses setupBattle.
                if (battleType == 2 && fromScene == 4) {
                    Battle.startBattle(
                        battleType,
                        battleMap,
                        allyChar,
                        allyKeyDriven,
                        enemyChar,
                        enemyKeyDriven,
                        allyHp,
                        allyMp);
                } else {
                    Battle.setupBattle(
                        battleType,
                        battleMap,
                        allyChar,
                        allyKeyDriven,
                        enemyChar,
                        enemyKeyDriven);
                }
                break;
        }
        // Only quitting and battles skip finishLoading. A battle fills the bar and sets ready but
        // stays in state 2 for the preview; quitting sets neither.
        if (toScene == 3 || toScene == 4) {
            if (toScene == 4) {
                loadingProgress = 10;
                MainCanvas.instance.repaint();
                MainCanvas.instance.serviceRepaints();
                ready = true;
            }
        } else {
            finishLoading();
        }
    }
    
    /**
     * Called by scenes during their setup, as ResultScene.init does, to advance the bar by one
     * tenth. The repaint is serviced at once so the step shows while setup still holds the thread.
     */
    public static void advanceLoading() {
        if (loadingProgress < 10) {
            loadingProgress++;
            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();
        }
    }
    
    /**
     * Fills the bar, shows it and moves straight from state 2 to 3, so the band opens on the new
     * scene.
     */
    public static void finishLoading() {
        loadingProgress = 10;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        ready = true;
        state++;
    }
    
    /**
     * Once ready, any key with a nonzero value ends the preview by starting the opening band.
     */
    public static void handleInput(KeyState input) {
        if (input.value != 0 && ready) {
            state = 3;
        }
    }
}
