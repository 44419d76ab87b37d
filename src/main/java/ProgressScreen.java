/*
 * Draws a centered gauge on the sky background or a plain color, and fills it in 5 percent steps
 * every 50 milliseconds on a thread that runs while the canvas is shown. When the bar is full it
 * calls showSplash on the midlet. loadResources must run before the first paint, since paint reads
 * the gauge images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Progress bar shown after loading; leads on to the splash screen when full */
public final class ProgressScreen extends Canvas implements Runnable {

	private MobilePet midlet = null;
	private SkyBackground background = null;
	private int backgroundColor = 0xffffff;
	private Image gauge = null;
	private Image gaugeBar = null;

	/* Progress in percent */
	private int progress = 0;

	/**
	 * The loop in run keeps going only while this field holds its own thread, so setting it to
	 * null stops the loop at its next check.
	 */
	public Thread thread = null;


	/* Constructor */
	public ProgressScreen(MobilePet midlet, GameResources resources) {
		setFullScreenMode(true);
		this.midlet = midlet;
	}


	public final void loadResources() {
		gauge = GameResources.loadImage("/gauge.png");
		gaugeBar = GameResources.loadImage("/gauge_bar.png");
	}


	public final void purgeResources() {
		thread = null;
		gauge = null;
		gaugeBar = null;
	}


	public final void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}


	public final void setBackground(SkyBackground background) {
		this.background = background;
	}


	public final void paint(Graphics g) {
		if (background != null) {
			background.draw(g);
		} else {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		int x = (getWidth() - gauge.getWidth()) / 2;
		int y = (getHeight() - gauge.getHeight()) / 2;
		g.drawImage(gauge, x, y, Graphics.TOP | Graphics.LEFT);
		// The bar is clipped to a width that grows with progress, inside a one-pixel border: for a
		// gauge 102 pixels wide at 40 percent, (102 - 2) * 40 / 100 = 40 pixels show.
		g.setClip(x + 1, y + 1, (gauge.getWidth() - 2) * progress / 100, gaugeBar.getHeight());
		g.drawImage(gaugeBar, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, getWidth(), getHeight());
	}


	private void startThread() {
		// Progress is not reset here, so a screen that is hidden and shown again resumes filling
		// from where it stopped.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}


	private void stopThread() {
		thread = null;
	}


	/* Fill the bar, then show the splash screen */
	public final void run() {
		Thread currentThread = Thread.currentThread();
		while (thread == currentThread) {
			repaint();
			serviceRepaints();
			// The check comes after painting, so the full bar is drawn before the splash appears.
			if (progress >= 100) {
				thread = null;
				midlet.showSplash();
				return;
			}
			progress += 5;
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
	}


	public final void showNotify() {
		startThread();
	}


	public final void hideNotify() {
		stopThread();
	}
}
