import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Canvas for the game */
public final class ImageScreen extends Canvas implements Runnable {

	private int backgroundColor = 0xffffff;
	private Image image = null;
	private MobilePet midlet = null;

	public Thread thread = null;

	private SkyBackground drawable = null;


	/* Constructor */
	public ImageScreen(String path, MobilePet midlet, boolean fullScreen) {
		setFullScreenMode(fullScreen);
		this.midlet = midlet;
		// If the image cannot be loaded it stays null, and paint then draws only the background.
		try { image = Image.createImage(path); } catch(Exception e) { /* Ignore */ }
	}


	/* Sets the background color */
	public final void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}


	/* Sets the drawable to be used */
	public final void setDrawable(SkyBackground d) {
		drawable = d;
	}


	/* Free utilized resources */
	public final void release() {
		image = null;
		midlet = null;
		System.gc();
	}


	/* Return the image associated with the canvas */
	public final Image getImage() {
		return image;
	}


	/* Called when the canvas is required to be redrawn */
	public final void paint(Graphics g) {
		if (drawable != null) {
			drawable.draw(g);
		} else {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		// The image is centred, so one larger than the canvas gets a negative offset and is
		// cropped on both sides.
		if (image != null)
			g.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, Graphics.TOP|Graphics.LEFT);
	}


	/* Get called when a key is pressed */
	public final void keyPressed(int keyCode) {
		midlet.onSplashDone(this);
	}


	/* Start the thread */
	private void startThread() {
		// Without a drawable the screen never changes between frames, so no thread is started.
		if (thread == null && drawable != null) {
			thread = new Thread(this);
			thread.start();
		}
	}


	/* Stop the thread */
	private void stopThread() {
		// Clearing the field ends the loop in run, which keeps going only while the field holds
		// its own thread.
		thread = null;
	}


	/* Thread implementation */
	public final void run() {
		Thread currentThread = Thread.currentThread();
		// A second start after a stop makes a new thread, and the old loop then sees a different
		// thread and exits.
		while (thread == currentThread) {
			// Update the graphics
			repaint();
			serviceRepaints();
			// Sleep 50 ms between frames
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				/* Ignore */
			}
		}
	}


	/* Called when the canvas is shown; start the animation */
	public final void showNotify() {
		startThread();
	}


	/* Called when the canvas is hidden; stop the animation */
	public final void hideNotify() {
		stopThread();
	}
}
