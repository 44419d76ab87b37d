import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* The pet's animation for one state: the frames <folder>/0.png, 1.png ... and <folder>/anim.txt */
public final class PetAnimation {

	private GameResources resources = null;
	private String folder = null;
	private Image[] frames = null;

	/* Read from anim.txt: anchors, time a frame shows, speech bubble message */
	private int horizontalAnchor = Graphics.HCENTER;
	private int verticalAnchor = Graphics.VCENTER;
	private int frameMillis = 500;
	private String message = "";

	private long startTime = 0;


	/* Constructor */
	public PetAnimation(GameResources resources, String folder) {
		this.resources = resources;
		this.folder = folder;
	}


	/* Read the animation file and load the frames */
	public final void loadResources() {
		if (resources.debugLogs) resources.log("PetAnimation.loadResources(" + folder + ")", true);

		// Lines: horizontal anchor (left, center, right); vertical anchor (top, center, bottom);
		// milliseconds a frame shows; number of frames; message
		String[] lines = resources.readTextLines(folder + "/anim.txt");
		String horizontal = lines[0].trim();
		horizontalAnchor = horizontal.equals("left") ? Graphics.LEFT : (horizontal.equals("right") ? Graphics.RIGHT : Graphics.HCENTER);
		String vertical = lines[1].trim();
		verticalAnchor = vertical.equals("top") ? Graphics.TOP : (vertical.equals("bottom") ? Graphics.BOTTOM : Graphics.VCENTER);
		frameMillis = Integer.parseInt(lines[2].trim());
		frames = new Image[Integer.parseInt(lines[3].trim())];
		message = lines.length > 4 ? lines[4].trim() : "";

		for (int i = 0; i < frames.length; i++) {
			frames[i] = GameResources.loadImage(folder + "/" + i + ".png");
		}
	}


	public final void unloadResources() {
		frames = null;
	}


	public final void startAnimation() {
		rewind();
	}


	/* Back to the first frame */
	public final void rewind() {
		startTime = System.currentTimeMillis();
	}


	/* The frame for the time passed since the animation started */
	public final Image getCurrentImage() {
		if (frames == null) return null;
		return frames[(int) ((System.currentTimeMillis() - startTime) / frameMillis) % frames.length];
	}


	public final int getHorizontalAnchor() {
		return horizontalAnchor;
	}


	public final int getVerticalAnchor() {
		return verticalAnchor;
	}


	public final String getMessage() {
		return message;
	}
}
