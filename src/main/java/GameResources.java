import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameResources {

	public boolean initialized = false;
	public boolean active = true, debugLogs = false;
	/* Soft keys sent as -21 / -22 instead of -6 / -7 */
	public boolean altSoftKeys = false;
	public String newPatientMessage = "You have a new drug addict, select his name below.";

	public Display display = null;
	public Image panelImage = null, panelSmallImage = null;

	public StringUtil cartoonFont = null;
	public StringUtil outlineFont = null;
	public Vector shopItems = null;


	public boolean soundEnabled = true;
	public SoundManager soundPlayer = null;

	public String[] soundFiles = new String[] {
		"/sounds/fanfare.mp3",
		"/sounds/cashreg.mp3",
		"/sounds/chime_up.mp3",
		"/sounds/showpet.mp3",
		"/sounds/good.mp3",
		"/sounds/splash.mp3",
		"/sounds/boing.mp3",
		"/sounds/bad.mp3",
		"/sounds/pickup.mid",
		"/sounds/click.mp3"
	};

	/**
	 * Entries pair with soundFiles by index, so both arrays must keep the same order and length.
	 */
	public String[] soundTypes = new String[] {
		"audio/mpeg",
		"audio/mpeg",
		"audio/mpeg",
		"audio/mpeg",
		"audio/mpeg",
		"audio/mpeg",
		"audio/mpeg",
		"audio/mpeg",
		"audio/midi",
		"audio/mpeg"
	};

	/* Generator for pseudo-random numbers */
	private Random random = new Random();

	public StringBuffer log = new StringBuffer();

	private Runtime runtime = Runtime.getRuntime();


	/* Get a pseudo-random integer */
	public final int randomBelow(int limit) {
		// A zero limit would make the remainder throw ArithmeticException, so 0 is returned
		// instead.
		if (limit == 0) {
			System.out.println("Sanity check " + limit);
			return 0;
		}
		// The remainder takes the sign of nextInt(), so abs keeps the result in 0 to |limit|-1;
		// for limit 7 a remainder of -4 becomes 4.
		return Math.abs(random.nextInt() % limit);
	}


	/* Load all resources that are required to run */
	public final void loadResources() {
		if (debugLogs) log("GameResources.loadResources()", true);

		/* Create objects of the references */
		soundPlayer = new SoundManager();
		panelImage = loadImage("/panel.png");
		panelSmallImage  = loadImage("/panel_small.png");
		cartoonFont = new StringUtil("/fonts/cartoon");
		outlineFont = new StringUtil("/fonts/pxlhgr_outline");
		shopItems = new Vector();

		/* Load the shop items data */
		String[] shopData = readTextLines("/shop/items.txt");

		/* Create all the shop items */
		for (int i = 0; i < shopData.length; i ++) {

			/* Ignore empty or commented out lines */
			if (shopData[i].trim().length() == 0 || shopData[i].startsWith("#")) {
				// The "#" test runs on the untrimmed line, so an indented "#" line is read as a
				// record name.
				continue;
			}

			/* Create shop item using the information extracted from the data file */
			ShopItem item = new ShopItem(

				/* Name */
				shopData[i].trim(),

				/* Description */
				shopData[i + 1].trim(),

				/* Cost */
				Integer.parseInt(shopData[i + 2].trim()),

				/* Buy multiple or just once ? */
				shopData[i + 3].trim().equals("multiple")
			);

			/* Fill up the item with all the values for bonuses / deductions */
			String[] range = StringUtil.split(",", shopData[i + 4].trim());
			// Missing bonus values stay 0. More than five values throws
			// ArrayIndexOutOfBoundsException.
			int[] value  = new int[5];
			for(int j=0; j<range.length; j++) {
				value[j] = Integer.parseInt(range[j].trim());
			}
			item.setBonuses(value[0], value[1], value[2], value[3], value[4]);

			/* Add the item to the global list */
			shopItems.addElement(item);

			/* Skip the required number of data lines */
			i += 5;
		}
		if (debugLogs) log("Resources loaded.", true);
	}


	/* Read a image from the specified path and return the image */
	public static Image loadImage(String path) {
		Image image = null;
		try { image = Image.createImage(path); }
		catch(Exception exception) { System.out.println("Unable to load image: " + path); }
		// Returns null when the image cannot be created.
		return image;
	}


	/* Read a file at the specified path and return all the lines and return them as a array */
	public final String[] readTextLines(String path) {
		StringBuffer buffer = new StringBuffer();
		try {
			InputStream stream = null;
			if((stream = getClass().getResourceAsStream(path)) != null) {
				int c;
				// Each byte becomes one char, so only single-byte text decodes as written.
				while((c = stream.read()) != -1) {
					buffer.append((char)c);
				}
				stream.close();
			}
		} catch(Exception exception) { System.out.println(exception.toString()); }
		// Only "\n" splits lines; a trailing "\r" stays in the line until a caller trims it.
		return StringUtil.split("\n", buffer.toString());
	}


	/* Draw a string at the bottom left position of the given canvas */
	public final void drawBottomLeft(Graphics g, Canvas canvas, String string) {
		outlineFont.drawText(g, string, 3, canvas.getHeight() - outlineFont.lineHeight() - 1);
	}


	/* Draw a string at the bottom right position of the given canvas */
	public final void drawBottomRight(Graphics g, Canvas canvas, String string) {
		outlineFont.drawText(g, string, canvas.getWidth() - 3 - outlineFont.textWidth(string), canvas.getHeight() - outlineFont.lineHeight() - 1);
	}


	/* Log the string to a StringBuffer */
	public final void log(String string, boolean memory) {
		if (memory) {
			long free = runtime.freeMemory(), total = runtime.totalMemory();
			// This guards the division. For free 250000 and total 1000000 it logs 25% free.
			if (total > 0)
				string = string + " (" + free + "/" + total  + "  " + (free * 100 / total) + "% free)";
		}
		System.out.println(string);
		log.append(string);
		log.append("\n");
	}

	/* Play a sound given its name */
	public final void playSound(String name) {
		if (! soundEnabled) return;
		for(int i=0; i < soundFiles.length; i ++) {
			// The match is a case-insensitive substring and the first hit wins, so "mp3" plays
			// fanfare.mp3.
			if (soundFiles[i].toLowerCase().indexOf(name.toLowerCase().trim()) >= 0) {
				playSoundIndex(i);
				return;
			}
		}
		System.out.println("Unable to play " + name);
	}

	private void playSoundIndex(int index) {
		if (! soundEnabled) return;
		try {
			soundPlayer.play(soundFiles[index], soundTypes[index]);
		}
		catch(Exception exception) {
		}
	}

	/* Cache a sound given its name */
	public final void cacheSound(String name) {
		if (! soundEnabled) return;
		for(int i=0; i < soundFiles.length; i ++) {
			if (soundFiles[i].toLowerCase().indexOf(name.toLowerCase().trim()) >= 0) {
				cacheSoundIndex(i);
				return;
			}
		}
		System.out.println("Unable to cache " + name);
	}


	/* Cache the sound specified by the index */
	private void cacheSoundIndex(int index) {
		if (! soundEnabled) return;
		try {
			soundPlayer.preload(soundFiles[index], soundTypes[index]);
		}
		catch(Exception exception) {
		}
	}
}
