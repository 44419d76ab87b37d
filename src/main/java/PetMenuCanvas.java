/*
 * Draws the main menu over an optional background, moves the highlight with the up and down keys,
 * and sends the highlighted entry to a screen on the midlet. A thread started from showNotify
 * repaints about every 50 ms until hideNotify clears the thread field. Each paint also moves
 * scrollOffset one row toward the highlighted entry, so the scrolling is animated by that loop.
 * The game and shop entries first check the pet's hatched and born state and may show a message
 * panel instead, which the next key press closes. loadResources must run before the first paint,
 * because paint reads titleImage and panelImage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Main menu screen */
public final class PetMenuCanvas extends Canvas implements Runnable {

	private MobilePet midlet = null;

	private GameResources support = null;

	private PetSimulation pet = null;
	
	/**
	 * Optional background drawn first in paint; it is skipped while null.
	 */
	private SkyBackground overlay = null;

	private Image titleImage = null;
	private Image panelImage = null;

	/** Currently highlighted menu entry */
	private int selected = 0;

	/** Menu entries */
	private String[] menuItems = { "Pet Info", "Snort Cocaine", "Take Ecstasy", "Roll a joint", "Inject Heroin", "Dealer", "Help", "Exit" };

	/** Flag to indicate a message panel is shown */
	private boolean showingMessage = false;

	/** Game hint */
	private String message = "";

	/** Number of visible menu items */
	private int visibleRows = 6;

	/** Visible row the highlighted entry is scrolled towards */
	private int centerRow = 3;

	/** Index of the first visible menu entry */
	private int scrollOffset = menuItems.length - 3;

	/**
	 * The run loop continues only while this field holds the running thread, so setting it to null
	 * ends the loop after its current pass.
	 */
	public Thread thread = null;

	/** Construct the menu screen */
	public PetMenuCanvas(MobilePet midlet, PetSimulation pet, GameResources support) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.support = support;
		this.pet = pet;
	}

	/** Load resources */
	public final void loadResources() {

  	    if (support.debugLogs) support.log("PetMenuCanvas.loadResources()", true);

		titleImage = GameResources.loadImage("/menu_title.png");
		panelImage = GameResources.loadImage("/game_panel.png");

		if (support.debugLogs) support.log("PetMenuCanvas.loadResources(): Resources loaded", true);

	}

	/** Purge resources */
	public final void purgeResources() {

  	    if (support.debugLogs) support.log("PetMenuCanvas.purgeResources()", true);

		thread = null;
		panelImage = null;
		titleImage = null;

		if (support.active) System.gc();

  	    if (support.debugLogs) support.log("PetMenuCanvas.purgeResources(): Resources purged", true);

	}

	/**
	 * Only titleImage is checked, because loadResources sets it and purgeResources clears it.
	 */
	public final boolean isPurged() {
		if (titleImage == null)
			return true;
		else
			return false;
	}

	public final void setOverlay(SkyBackground overlay) {
		this.overlay = overlay;
	}

	public final void paint(Graphics graphics) {

		// title and background
		if (overlay != null) overlay.draw(graphics);

		// main panel
		int _x = (getWidth() - support.panelImage.getWidth()) / 2;
		int _y = (getHeight() - support.panelImage.getHeight()) / 2;
		graphics.drawImage(support.panelImage, _x, _y, Graphics.TOP | Graphics.LEFT);

		// The title is raised by half its height so it overlaps the top edge of the panel, but it
		// is clamped to y = 2 so it stays on screen when the display is short.
		_y -= titleImage.getHeight() / 2;
		if (_y < 2) _y = 2;
		graphics.drawImage(titleImage, (getWidth() - titleImage.getWidth()) / 2, _y, Graphics.TOP | Graphics.LEFT);

		// The list starts below the lower half of the title, with a 7 px gap.
		_y = ((getHeight() - support.panelImage.getHeight()) / 2) + (titleImage.getHeight() / 2) + 7;

		// Moves the window one row per frame until the highlighted entry sits in visible row
		// centerRow. Example with 8 entries: scrollOffset starts at 5 and selected at 0, giving (8
		// - 5) + 0 = 3, so nothing changes. After DOWN sets selected to 1, the value is 4, which
		// is more than 3, so scrollOffset becomes 6 and stops there on the next frame. The first
		// branch handles a selection that has wrapped past the end of the list.
		if(selected < scrollOffset) {
			if ((menuItems.length - scrollOffset) + selected > centerRow) scrollOffset++;
			else if ((menuItems.length - scrollOffset) + selected < centerRow) scrollOffset--;
		} else {
			if ((selected - scrollOffset) > centerRow) scrollOffset++;
			else if ((selected - scrollOffset) < centerRow) scrollOffset--;
		}
		
		// Wraps the offset in both directions so the list can scroll around its ends.
		if (scrollOffset >= menuItems.length) scrollOffset = 0;
		if (scrollOffset < 0) scrollOffset = menuItems.length - 1;

		// Draws visibleRows entries starting at scrollOffset. Setting i to -1 makes the next i++
		// continue at entry 0, so the list wraps around.
		for (int i = scrollOffset, ii = 0; ii < visibleRows; i++, ii++) {
			
			// The highlighted entry uses cartoonFont, drawn 2 px higher than the outline font.
			if (selected == i) {
				support.cartoonFont.drawText(graphics, menuItems[i], ((getWidth() - support.cartoonFont.textWidth(menuItems[i])) / 2), _y - 2);			
			} else {
				support.outlineFont.drawText(graphics, menuItems[i], ((getWidth() - support.outlineFont.textWidth(menuItems[i])) / 2), _y);
			}
			
			_y += 13;

			if (i + 1 >= menuItems.length)
				i = -1;

		}

		if (showingMessage) {

			// game message panel
			_x = (getWidth() - panelImage.getWidth()) / 2;
			_y = (getHeight() - panelImage.getHeight()) / 2;
			graphics.drawImage(panelImage, _x, _y, Graphics.TOP | Graphics.LEFT);

			// The text is wrapped to 20 px less than the panel width, then split into lines at the
			// line breaks that wrapText returns.
			String[] lines = StringUtil.split("\n", support.outlineFont.wrapText(message, panelImage.getWidth() - 20));

			// Centres the whole block of lines vertically on the screen, separately from the
			// panel's own position.
			_y = (getHeight() - (lines.length * support.outlineFont.lineHeight())) / 2;

			for (int i = 0; i < lines.length; i++) {

				support.outlineFont.drawText(graphics, lines[i], (getWidth() - support.outlineFont.textWidth(lines[i])) / 2, _y);
				_y += support.outlineFont.lineHeight();

			}

		} else {

			support.drawBottomRight(graphics, this, "Select");
			support.drawBottomLeft(graphics, this, "Show Pet");

		}

	} // end paint()

	/** Perform the currently selected action */
	private void activateSelected() {

		// Each case number is the index of the entry in menuItems.
		switch (selected) {

    		// display status
    		case 0:
    			midlet.showStatus();
    			return;

    		// snort cocaine
    		case 1:

    			if (!pet.isHatched()) {
    				showingMessage = true;
    				message = "You\'ll need to wait for your pet to be born before you can play with it. To do this select \'Show Pet\'.";
    				return;
    			}
    			if (!pet.isBorn()) {
    				showingMessage = true;
    				message = "You\'ll need to name your pet before you can play with it. To do this select \'Show Pet\' and choose its gender and name.";
    				return;
    			}
    			// Pet state 3 blocks the three game entries and shows a hint instead. The heroin
    			// and dealer entries check only whether the pet is hatched and born.
    			if (pet.getState() == 3) {
    				showingMessage = true;
    				message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to tickle it to make it behave!";
    				return;
    			}
    			midlet.showFeed();
    			return;

    		// take an ecstacy
    		case 2:

    			if (!pet.isHatched()) {
    				showingMessage = true;
    				message = "You\'ll need to wait for your pet to be born before you can play with it. To do this select \'Show Pet\'.";
    				return;
    			}
    			if (!pet.isBorn()) {
    				showingMessage = true;
    				message = "You\'ll need to name your pet before you can play with it. To do this select \'Show Pet\' and choose its gender and name.";
    				return;
    			}
    			if (pet.getState() == 3) {
    				showingMessage = true;
    				message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to tickle it to make it behave!";
    				return;
    			}
    			midlet.showExercise();
    			return;
    			
    		// roll a joint
    		case 3:
    			
    			if (!pet.isHatched()) {
    				showingMessage = true;
    				message = "You\'ll need to wait for your pet to be born before you can play with it. To do this select \'Show Pet\'.";
    				return;
    			}
    			if (!pet.isBorn()) {
    				showingMessage = true;
    				message = "You\'ll need to name your pet before you can play with it. To do this select \'Show Pet\' and choose its gender and name.";
    				return;
    			}
    			if (pet.getState() == 3) {
    				showingMessage = true;
    				message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to tickle it to make it behave!";
    				return;
    			}
    			midlet.showStrength();
    			return;
    		
    		// inject heroin
    		case 4:

    			if (!pet.isHatched()) {
    				showingMessage = true;
    				message = "You\'ll need to wait for your pet to be born before you can play with it. To do this select \'Show Pet\'.";
    				return;
    			}
    			if (!pet.isBorn()) {
    				showingMessage = true;
    				message = "You\'ll need to name your pet before you can play with it. To do this select \'Show Pet\' and choose its gender and name.";
    				return;
    			}
    			midlet.showVein();
    			return;

    		// buy something
    		case 5:

    			if (!pet.isHatched()) {
    				showingMessage = true;
    				message = "You\'ll need to wait for your pet to be born before you can start shopping. To do this select \'Show Pet\'.";
    				return;
    			}
    			if (!pet.isBorn()) {
    				showingMessage = true;
    				message = "You\'ll need to name your pet before you start shopping. To do this select \'Show Pet\' and choose its gender and name.";
    				return;
    			}
    			midlet.showShop();
    			return;

    		// help
    		case 6:
    			midlet.showBath();
    			return;

    		// exit
    		case 7:
    			// This is the last case, so no return is needed.
    			midlet.shutdown();

		} // end switch

	} // end activateSelected()

	//*************************************************************************

	public final void keyReleased(int k) {
	}

	/**
	 * Handle key events.
	 * <ul>
	 * <li>any key while a message is shown - close the message
	 * <li>left soft key - show the pet
	 * <li>right soft key or fire - perform the selected action
	 * <li>up / down - previous / next menu entry
	 * </ul>
	 */
	public final void keyPressed(int k) {

		// While a message is shown, any key only closes it. The left soft key is -6 and the right
		// is -7, or ±21 and ±22 when altSoftKeys is set.
		if (showingMessage) {

			// clear displayed message
			showingMessage = false;
			repaint();
			return;

		} else if ((!support.altSoftKeys && k == -6)
				|| (support.altSoftKeys && (k == -21 || k == 21))) {

			// show the pet
			midlet.showHome();
			return;

		} else if ((!support.altSoftKeys && k == -7)
				|| (support.altSoftKeys && (k == -22 || k == 22))) {

			// activate the selected menu entry
			activateSelected();
			return;

		}

		switch (getGameAction(k)) {

			// move selection up
			case UP: {
				// At entry 0, selected is first set to the length so the decrement that follows
				// lands on the last entry, 7.
				selected = (selected == 0) ? menuItems.length : selected;
				selected--;
				break;
			}

			// move selection down
			case DOWN: {
				// Moving down from the last entry wraps to entry 0.
				selected = (selected == (menuItems.length - 1)) ? 0 : selected + 1;
				break;
			}

			// activate the selected menu entry
			case FIRE: {
		 		activateSelected();
				break;
			}

		} // end switch

	} // end keyPressed()

	/** Simple rendering loop */
	private void startThread() {
		// Starts a loop only when none is running, so repeated showNotify calls do not create a
		// second repaint thread.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void stopThread() {
		thread = null;
	}

	public final void run() {

		Thread currentThread = Thread.currentThread();
		while (thread == currentThread) {
			repaint();
			// serviceRepaints waits for the pending paint to finish, so each pass runs exactly one
			// scroll step before it sleeps.
			serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}

	}

	/** Start rendering */
	public final void showNotify() {
		startThread();
	}

	/** Stop rendering */
	public final void hideNotify() {
		// Clearing the thread field stops the repaint loop while the menu is hidden.
		stopThread();
	}

} // end PetMenuCanvas
