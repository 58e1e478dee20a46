/*
 * Shows an opening screen of three images on white, with the third one blinking. After 25 updates
 * it hands over to scene 2 through IntroScene.enterScene, naming itself as scene 0, whose exit
 * step later calls unloadImages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScene {

	public static MenuScene instance;
	private static Image[] images;
	private static int frame;
	private static int slideX;

	public MenuScene() {
		instance = this;
	}

	public static void loadImages() {
		images = new Image[3];
		images[0] = ImageLoader.load(
				"/dream.png");
		images[1] = ImageLoader.load(
				"/box.png");
		images[2] = ImageLoader.load(
				"/fun_Like_Down.png");
		frame = 0;
		slideX = ScreenMetrics.screenWidth;
	}

	public static void unloadImages() {
		images = null;
		System.out.println("splash Cleaned");
		frame = 0;
	}

	public static void render(Graphics g) {
		g.setClip(
                0,
                0,
                ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight);
		g.setColor(0xFFFFFF);
		g.fillRect(
			    0,
                0,
                ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight);
		g.drawImage(
			    images[0],
                ScreenMetrics.screenWidth / 2,
                ScreenMetrics.screenHeight / 4,
                Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(images[1],
                ScreenMetrics.screenWidth / 4,
                ScreenMetrics.screenHeight * 3 / 4,
                Graphics.VCENTER | Graphics.HCENTER);
		
		// frame / 4 % 2 toggles every four frames, so the third image is shown for four updates
		// and hidden for four.
		if (frame / 4 % 2 == 0) {
			g.drawImage(
			            images[2],
                        ((ScreenMetrics.screenWidth * 3) / 4) - 2,
                        ScreenMetrics.screenHeight * 3 / 4,
                        Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public static void update() {
		frame++;
		if (frame <= 13) {
			// For the first 13 updates, slideX moves left by a twenty-fourth of the screen width
			// each time.
			slideX -= ScreenMetrics.screenWidth / 2 / 12;
		}
		if (frame > 24) {
			IntroScene.enterScene( 0, 2);
		}
	}
}
