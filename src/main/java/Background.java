/*
 * Runs one ambient screen effect at a time, chosen by mode: 1 drifting snow and 3 rising flame
 * share a particle pool of 9x9 sprite cells, and 2 draws falling slanted streaks in bursts with
 * occasional white flashes. startEffect must be called first; it stores the spawn rectangle, the
 * area rectangle and the settings in static fields and sizes the pools. After that, update
 * advances the effect once per tick and render draws it. Positions are kept in world coordinates
 * and shifted by offsetX/offsetY, which track the negated battle camera when followCamera is set.
 * Any other mode makes render and update do nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Background {

    private static int mode;
    private static int count;
    private static boolean randomStart;
    private static boolean followCamera;
    private static int offsetX;
    private static boolean burstActive;
    private static int offsetY;
    private static int spawnX;
    private static int spawnY;
    private static int spawnW;
    private static int spawnH;
    private static int areaX;
    private static int areaY;
    private static int areaW;
    private static int areaH;
    private static Image particleImage;
    /**
     * Each row is one particle: [0] is the sprite cell to show, set from randomRange(1, 5), with 0
     * marking a free slot; [1] and [2] are the position and [3] and [4] the per-tick velocity.
     */
    private static int[][] particles;
    private static int fallSpeedX;
    private static int fallSpeedY;
    private static int spawnChance;
    /**
     * burstTimer counts ticks of the current burst up to burstEnd. burstCount is how many leading
     * slots of lines may respawn; it ramps up during a burst and decays after it.
     */
    private static int burstTimer;
    private static int burstEnd;
    private static int burstCount;
    /**
     * While above 0, odd values make renderLines fill the screen white, so a value of 3 counts
     * down as flash, dark, flash.
     */
    private static int flashTimer;
    private static final int[] lineColors = {0x798C8A, 0xA2B6B4, 0xC8D9D7};
    /**
     * Each row is one streak: [0] picks a colour from lineColors by value minus one, with 0
     * marking a free slot; [1] and [2] are the lower end, [3] the length, [4] the per-tick speed
     * and [5] the y past which the streak is dropped.
     */
    private static int[][] lines;

    public static void startEffect(
        int mode,
        int count,
        boolean randomStart,
        boolean followCamera,
        int spawnX,
        int spawnY,
        int spawnW,
        int spawnH,
        int areaX,
        int areaY,
        int areaW,
        int areaH) {
        
        Background.mode = mode;
        Background.count = count;
        Background.randomStart = randomStart;
        Background.followCamera = followCamera;
        // The offset is the negated battle camera position, so the effect moves with the camera;
        // otherwise it stays at 0.
        if (followCamera) {
            offsetX = -Battle.cameraX;
            offsetY = -Battle.cameraY;
        } else {
            offsetX = 0;
            offsetY = 0;
        }
        Background.spawnX = spawnX;
        Background.spawnY = spawnY;
        Background.spawnW = spawnW;
        Background.spawnH = spawnH;
        Background.areaX = areaX;
        Background.areaY = areaY;
        Background.areaW = areaW;
        Background.areaH = areaH;
        
        // Modes 1 and 3 fall through after initParticles, so they get a lines array as well; mode
        // 2 gets only lines.
        switch (mode) {
        case 1: // snow
        case 3: // flame
            initParticles();
        case 2: // lines
            allocateLines();
            break;
        default:
            return;
        }
    }

    public static void allocateLines() {
        lines = new int[count][6];
    }

    public static void initParticles() {
        switch (mode) {
        case 1:
            fallSpeedX = -2;
            fallSpeedY = 2;
            spawnChance = 10;
            particleImage =
                ImageLoader.load("/snow.png");
            break;
        case 3:
            fallSpeedX = 1;
            fallSpeedY = -3;
            spawnChance = 10;
            particleImage =
                ImageLoader.load("/flame.png");
            break;
        default:
            break;
        }
        
        // A new array is all zeros, so without randomStart every slot starts free and the effect
        // fills in gradually through updateParticles. With randomStart, every slot is placed at
        // once anywhere in the area rather than in the spawn rectangle.
        particles = new int[count][5];
        if (randomStart) {
            for (int i = 0; i < count; i++) {
                particles[i][0] = MainCanvas.randomRange(1, 5);
                particles[i][1] =
                    MainCanvas.randomRange(areaX, areaX + areaW);
                particles[i][2] =
                    MainCanvas.randomRange(areaY, areaY + areaH);
                // Velocity is the mode's base speed plus a jitter of randomRange(0, 2) - 1, so
                // snow moves down and left from (-2, 2) and flame moves up and right from (1, -3).
                particles[i][3] =
                    fallSpeedX +
                    (MainCanvas.randomRange(0, 2) - 1);
                particles[i][4] =
                    fallSpeedY +
                    (MainCanvas.randomRange(0, 2) - 1);
            }
        }
    }

    public static void render(Graphics g) {
        switch (mode) {
        case 1:
        case 3:
            renderParticles(g);
            break;
        case 2:
            renderLines(g);
            break;
        default:
            return;
        }
    }

    private static void renderLines(Graphics g) {
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        if (flashTimer > 0 && flashTimer % 2 == 1) {
            g.setColor(0xFFFFFF);
            g.fillRect(
                0,
                0,
                ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight);
        }
        for (int i = 0; i < count; i++) {
            if (lines[i][0] > 0) {
                g.setColor(lineColors[lines[i][0] - 1]);
                // The streak runs from its lower end up and to the right, rising by its full
                // length while moving right by half of it; a streak of length 24 at (100, 50) is
                // drawn to (112, 26) before the offset.
                g.drawLine(
                    lines[i][1] + offsetX,
                    lines[i][2] + offsetY,
                    lines[i][1] + offsetX + (lines[i][3] / 2),
                    lines[i][2] + offsetY - lines[i][3]);
            }
        }
    }

    private static void renderParticles(Graphics g) {
        for (int i = 0; i < count; i++) {
            // A particle is drawn only when its whole 9x9 cell lies strictly inside the area, so
            // one near an edge stays alive but hidden until updateParticles drops it.
            if (particles[i][1] > areaX &&
                particles[i][1] + 9 < areaX + areaW &&
                particles[i][2] > areaY &&
                particles[i][2] + 9 < areaY + areaH) {
                // The clip limits drawing to one 9x9 cell. Shifting the image left by [0] times 9
                // brings that cell of the sprite strip under the clip: cell 2 draws the image 18
                // pixels left, exposing its pixels 18 to 26.
                g.setClip(
                    particles[i][1] + offsetX,
                    particles[i][2] + offsetY,
                    9,
                    9);
                g.drawImage(
                    particleImage,
                    particles[i][1] - (particles[i][0] * 9) + offsetX,
                    particles[i][2] + offsetY,
                    0);
            }
        }
    }

    public static void update() {
        // The offset is refreshed before anything moves, so this tick's positions and the next
        // render both use the current camera.
        applyOffset();
        switch (mode) {
        case 1:
        case 3:
            updateParticles();
            break;
        case 2:
            updateLines();
            break;
        default:
            return;
        }
    }

    private static void applyOffset() {
        if (followCamera) {
            offsetX = -Battle.cameraX;
            offsetY = -Battle.cameraY;
        }
    }

    private static void updateLines() {
        if (burstActive) {
            // A burst starts with burstCount 0, and 0 grows by 0/8, so nothing spawns for the
            // first ten ticks. At tick 10 the count jumps to 8 and then grows by an eighth each
            // tick (8, 9, 10 and on to 16, 18) until it reaches count; if it passes count, it is
            // clamped on the following tick.
            if (burstTimer == 10) {
                burstCount = 8;
            }
            if (burstCount < count) {
                burstCount += burstCount / 8;
            } else {
                burstCount = count;
            }
            // burstEnd is 250 plus randomRange(0, 125) minus 62, about 188 to 313 ticks. Once
            // burstTimer reaches it, both the burst and any running flash end.
            if (burstTimer < burstEnd) {
                burstTimer++;
            } else {
                burstTimer = 0;
                burstActive = false;
                flashTimer = 0;
            }
            // During a burst, when no flash is running, a new one of randomRange(1, 3) ticks
            // starts whenever randomRange(0, 99) comes out below 2.
            if (flashTimer == 0) {
                if (MainCanvas.randomRange(0, 99) < 2) {
                    flashTimer = MainCanvas.randomRange(1, 3);
                }
            } else {
                flashTimer--;
                if (flashTimer < 0) {
                    flashTimer = 0;
                }
            }
        } else {
            // Outside a burst the count shrinks by an eighth per tick (64, 56, 49, 43) and drops
            // to 0 once it is 8 or less. Only then can a new burst start, on its own small chance
            // per tick, with an opening flash of 3.
            if (burstCount > 8) {
                burstCount -= burstCount / 8;
            } else {
                burstCount = 0;
            }
            if (MainCanvas.randomRange(0, 99) < 1 &&
                burstCount == 0) {
                burstActive = true;
                flashTimer = 3;
                burstTimer = 0;
                burstEnd = (250 + (MainCanvas.randomRange(0, 125) - 62));
            }
        }
        for (int i = 0; i < count; i++) {
            // Free slots below burstCount respawn on an even chance each tick, so streak density
            // follows the burst ramp. Slots at or past burstCount stay empty, while streaks
            // already moving carry on.
            if (lines[i][0] == 0) {
                if (i < burstCount &&
                    MainCanvas.randomRange(0, 99) < 50) {
                    lines[i][0] =
                        MainCanvas.randomRange(1, 3);
                    lines[i][1] =
                        MainCanvas.randomRange(
                            spawnX,
                            spawnX + spawnW);
                    lines[i][2] =
                        MainCanvas.randomRange(
                            spawnY,
                            spawnY + spawnH);
                    // Brighter shades are longer: shade 2 gets 24 plus randomRange(0, 8) minus 3.
                    lines[i][3] =
                        (12 * lines[i][0]) +
                        (MainCanvas.randomRange(
                            0,
                            4 * lines[i][0]) - 3);
                    lines[i][4] =
                        24 +
                        (MainCanvas.randomRange(0, 2) - 1);
                    // Each streak gets its own random floor within the area, so streaks end at
                    // different heights.
                    lines[i][5] =
                        MainCanvas.randomRange(
                            areaY,
                            areaY + areaH);
                }
            } else {
                // Moving left half as far as down keeps each streak travelling along its own
                // slant; at speed 24 it moves 12 left and 24 down per tick.
                lines[i][1] -= lines[i][4] / 2;
                lines[i][2] += lines[i][4];
                // A streak is cleared once its upper end passes left of areaX or drops below its
                // floor in [5], which frees the slot for respawn.
                if (lines[i][1] + (lines[i][3] / 2) < areaX ||
                    lines[i][2] - lines[i][3] > lines[i][5]) {
                    lines[i][0] = 0;
                    lines[i][1] = 0;
                    lines[i][2] = 0;
                    lines[i][3] = 0;
                    lines[i][4] = 0;
                    lines[i][5] = 0;
                }
            }
        }
    }

    private static void updateParticles() {
        for (int i = 0; i < count; i++) {
            boolean remove = false;
            if (particles[i][0] == 0) {
                // Each free slot spawns inside the spawn rectangle when randomRange(0, 99) falls
                // below spawnChance, which both modes set to 10.
                if (MainCanvas.randomRange(0, 99) < spawnChance) {
                    particles[i][0] =
                        MainCanvas.randomRange(1, 5);
                    particles[i][1] =
                        MainCanvas.randomRange(
                            spawnX,
                            spawnX + spawnW);
                    particles[i][2] =
                        MainCanvas.randomRange(
                            spawnY,
                            spawnY + spawnH);
                    particles[i][3] =
                        fallSpeedX +
                        (MainCanvas.randomRange(0, 2) - 1);
                    particles[i][4] =
                        fallSpeedY +
                        (MainCanvas.randomRange(0, 2) - 1);
                }
            } else {
                particles[i][1] += particles[i][3];
                particles[i][2] += particles[i][4];
                // Removal follows each mode's base direction: snow is dropped past either side or
                // below the area, and flame past the right side or above the top.
                switch (mode) {
                case 1:
                    if (particles[i][1] < areaX ||
                        particles[i][1] > areaX +
                        areaW ||
                        particles[i][2] > areaY +
                        areaH) {
                        remove = true;
                    }
                    break;
                case 3:
                    if (particles[i][1] > areaX + areaW ||
                        particles[i][2] < areaY) {
                        remove = true;
                    }
                    break;
                default:
                    break;
                }
                if (remove) {
                    // All five fields are zeroed, but it is [0] being 0 that marks the slot free
                    // for the spawn branch.
                    particles[i][0] = 0;
                    particles[i][1] = 0;
                    particles[i][2] = 0;
                    particles[i][3] = 0;
                    particles[i][4] = 0;
                }
            }
        }
    }
}
