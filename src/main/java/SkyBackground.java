import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* The sky drawn behind the splash, progress, menu, info, help and dealer screens */
public final class SkyBackground {

	private int width = 0;
	private int height = 0;
	private GameResources resources = null;
	private Image skyImage = null;


	/* Constructor */
	public SkyBackground(int width, int height, GameResources resources) {
		this.width = width;
		this.height = height;
		this.resources = resources;
	}


	/* Load the sky image */
	public final void loadImages() {
		if (resources.debugLogs) resources.log("SkyBackground.loadImages()", true);
		skyImage = GameResources.loadImage("/sky.png");
	}


	/* Free the sky image */
	public final void unloadImages() {
		skyImage = null;
	}


	public final boolean imagesUnloaded() {
		return skyImage == null;
	}


	/* Paint the sky over the whole width and height */
	public final void draw(Graphics g) {
		for (int y = 0; y < height; y += skyImage.getHeight()) {
			for (int x = 0; x < width; x += skyImage.getWidth()) {
				g.drawImage(skyImage, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
