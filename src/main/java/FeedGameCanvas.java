import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Minigame - snorting cocaine */
public final class FeedGameCanvas extends Canvas implements Runnable {

	/**
	 * The three attempts share one run of state. Each attempt stacks a larger grid of cells, and
	 * the player flies over the grid to empty cells. A timeout, a fall or a cleared grid ends an
	 * attempt.
	 */
	private MobilePet midlet = null;

	private PetSimulation pet = null;

	private GameResources support = null;

	private Thread thread = null;

	private int earnings = 0;

	private String introText = "You have 3 attempts to snort as much cocaine as possible, see how much you can snort\nPress Any Key To Start";
	private boolean introShowing = true;

	private int moveSpeed = 0;

	private int velocityX = 0;
	private int velocityY = 0;

	private Image resultImage;

	private boolean resultShown;

	/**
	 * totalCells and snortedCells add up over all attempts and never restart between them. Attempt
	 * 1 deals 45 cells on a 10x10 grid, attempt 2 adds 55 and attempt 3 adds 66, for 166 in all.
	 * resetGame always deals at least 45, so dividing by totalCells never divides by zero.
	 */
	int totalCells = 0;
	int snortedCells = 0;

	/** Cells left over from the earlier attempts */
	private int missedCells = 0;

	private boolean fell = false;

	/** Game panel image */
	private Image panelImage;

	/** Indicator and desk images */
	private Image redImage;
	private Image greenImage;
	private Image deskImage;

	/** Cells of the current attempt */
	private int[][] grid;

	/** Game states */
	private boolean leftHeld, rightHeld, upHeld, downHeld, timeUp, succeeded;

	/** Current attempt number */
	private int attempt;

	private Image[] addictImages = new Image[2];

	/** Player's position has an 'X' and a 'Y' component. */
	private int posX, posY;
	/**
	 * These offsets place the avatar image relative to posX/posY, which is the point snortCell
	 * tests against the grid.
	 */
	private int imageOffsetX = 116;
	private int imageOffsetY = 150;

	private int gridX;
	private int floorY;

	/** Money image */
	private Image moneyImage;

	/** Game length in seconds */
	private long durationSeconds = 30;

	/** Time when game started */
	private long startTime = 0;

	/** Flag to indicate if the game has finished */
	private boolean finished = false;
	
	/** Screen size */
	private int screenWidth, screenHeight;

	/** Create a new FEED game screen */
	public FeedGameCanvas(MobilePet midlet, PetSimulation pet, GameResources support) {
		
		setFullScreenMode(true);
		
		this.midlet = midlet;
		this.support = support;
		this.pet = pet;

		// get the screen size
		screenWidth = getWidth();
		screenHeight = getHeight();

		// resetGame centres the player and sets the floor from screenWidth and screenHeight, so
		// both must be read first.
		resetGame();
		
	}

	/** Load resources */
	public final void loadResources() {

  	    if (support.debugLogs) support.log("FeedGameCanvas.loadResources()", true);

		panelImage = GameResources.loadImage("/game_panel.png");
		
		deskImage = GameResources.loadImage("/games/feed/desk.png");
		addictImages[0] = GameResources.loadImage("/games/feed/addict1.png");
		addictImages[1] = GameResources.loadImage("/games/feed/addict2.png");

		GameResources.loadImage("/games/green_up.png");
		greenImage = GameResources.loadImage("/games/green_down.png");
		redImage = GameResources.loadImage("/games/red_up.png");
		GameResources.loadImage("/games/red_down.png");

		moneyImage = GameResources.loadImage("/money.png");

		support.cacheSound("gulp");

  	    if (support.debugLogs) support.log("FeedGameCanvas.loadResources(): Resources loaded.", true);

	}

	/** Purge resources */
	public final void purgeResources() {

		resetGame();

  	    if (support.debugLogs) support.log("FeedGameCanvas.purgeResources()", true);

		thread = null;
		resultImage = null;
		panelImage = null;
		deskImage = null;
		addictImages[0] = null;
		addictImages[1] = null;
		redImage = null;
		greenImage = null;
		moneyImage = null;

		if (support.active) System.gc();

  	    if (support.debugLogs) support.log("FeedGameCanvas.purgeResources(): Resources purged.", true);

	}

	public static boolean needsLoading() {
		return true;
	}

	//*************************************************************************

	public final void run() {

		Thread currentThread = Thread.currentThread();
		while (thread == currentThread) {

			// Any exception in a frame, including an interrupted sleep, is dropped and the loop
			// goes on.
			try {
				
				// timer for challenge game levels
				if (!introShowing && !fell && !succeeded && (System.currentTimeMillis() >= (startTime + (durationSeconds * 1000)))) {
					// Clearing thread ends this loop after the current frame is painted. The clock
					// only runs while an attempt is live, so after a fall or success the loop
					// keeps running.
					thread = null;
					timeUp = true;
					support.playSound("fanfare");
				}

				// handle movement keys
				if (!introShowing && !timeUp && !fell && !succeeded) {

					// Holding right or left changes horizontal speed by 1 per frame. With neither
					// held the speed halves and decays to 0 by integer division, e.g. 7, 3, 1, 0.
					velocityX = (rightHeld) ? (velocityX+1) : (leftHeld ? (velocityX-1) : velocityX/2);

					// Up and down change speed by moveSpeed each frame, which is 2, 3 or 4 on
					// attempts 1 to 3. With neither held, the downward pull grows by the attempt
					// number each frame, so later attempts fall faster.
					velocityY = (upHeld) ? (velocityY-moveSpeed) : (downHeld ? (velocityY+moveSpeed) : (velocityY+attempt));

					// Only a fifth of velocityY is applied, truncated, so any speed from -4 to 4
					// leaves posY unchanged.
					posY += (velocityY / 5);
					posX += velocityX;

					// The player is kept at least 11 px from each side, and touching an edge stops
					// horizontal motion.
					if (posX < 10) {
						posX = 11;
						velocityX = 0;
					} else if (posX > (getWidth() - 10)) {
						posX = getWidth() - 11;
						velocityX = 0;
					}
					
					// The top is clamped at 51. The bottom has no clamp: dropping more than 10 px
					// below floorY ends the attempt as a fall.
					if (posY < 50) {
						posY = 51;
						velocityY = 0;
					} else if ((posY - 10) > floorY) {
						support.playSound("bad");
						fell = true;
					}

					// check if cell needs snorting
					snortCell();

				}

				// The 50 ms frame time is measured from here, so the movement work above is not
				// part of it.
				long lastTimeMillis = System.currentTimeMillis();

				repaint();
				serviceRepaints();

				// keep a frame time of at least 50 ms
				long elapsed = System.currentTimeMillis() - lastTimeMillis;
				if (elapsed < 50) {
					Thread.sleep(50 - elapsed);
				}

			} catch (Exception e) {
			}

		} // end while

	} // end run()

	//*************************************************************************

	private void onSuccess() {
		support.playSound("good");
		succeeded = true;
	}

	/**
	 * This maps the player onto the grid and empties the cell there. Rows are 4 px high counting
	 * up from floorY, and each row sits 4 px further left than the one below, as in paint.
	 * Example: floorY 300 and posY 290 give row 2, which starts at gridX - 8. gridX is only set in
	 * paint; the intro frames paint before any call here.
	 */
	private void snortCell() {

		int _y = floorY - posY;
		int rowNum = 0, cellNum = 0;
		if (_y > 0 && _y < grid.length * 4) {

			rowNum = _y / 4;

			int _x = posX - (gridX - rowNum * 4);
			// Cells are 8 px wide. The strict > 0 checks leave the first pixel of each axis
			// outside the grid.
			if (_x > 0 && _x < grid[0].length * 8) {
				
				cellNum = _x / 8;

				try {

					// An empty cell is not counted again.
					if (grid[rowNum][cellNum] > 0) {
						grid[rowNum][cellNum] = 0;
					} else {
						return;
					}

					snortedCells ++;

					// missedCells holds what earlier attempts left, so this stays true until every
					// cell of the current grid is gone. Example: 30 of 45 snorted in attempt 1
					// gives missedCells 15 and totalCells 100, so attempt 2 succeeds when
					// snortedCells reaches 85.
					if (snortedCells + missedCells < totalCells) {

						// shuffle the cell content down one row if a cell underneath contains content
						for (int i = 0; i < grid.length - 1; i++) {
							for (int j = 0; j < grid[0].length; j++) {
								if (grid[i][j] == 0 && grid[i + 1][j] > 0) {
									grid[i][j] = grid[i + 1][j];
									grid[i + 1][j] = 0;
								}
							}
						}				

					} else {

						// Success leaves the thread running, so the screen keeps repainting for
						// the Continue prompt.
						onSuccess();
						return;

					}

				} catch (Exception e) {
				}

			}

		}

	}

	/** Simple rendering loop */
	public final void startThread() {
		// resetGame clears thread, so any running loop exits at its next check and a new thread
		// always starts here.
		resetGame();
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void stopThread() {
		thread = null;
	}

	//*************************************************************************

	/** Callback to reset the game */
	public final void resetGame() {

		// This returns to attempt 1 with fresh totals and the intro shown. The clock restarts
		// again when the intro is dismissed.
		earnings = 0;
		resultShown = false;

		fell = false;
		succeeded = false;

		velocityX = 0;
		velocityY = 0;      

    	moveSpeed = 2;

    	// reset the number of cells to be snorted
	    totalCells = 0;
	    snortedCells = 0;
	    missedCells = 0;

      	// place the player in the middle of the screen
		posX = (screenWidth / 2);
		posY = (screenHeight / 2);

		// place floor under the avatar
		floorY = screenHeight - 20;

		attempt = 1;

		// set grid size to allow for current attempt number
		grid = new int[attempt + 9][attempt + 9];

      	// generate content in each cell
	    for (int i = 0; i < grid.length; i++) {
	    	for (int j = 0; j < grid[0].length; j++) {
	    		if (j > i) {
	    			grid[i][j] = 1;
	    			totalCells ++;
	    		} else {
	    			grid[i][j] = 0;
	    		}
	    	}
	    }

	  	timeUp = false;

      	// game states
    	leftHeld = rightHeld = upHeld = downHeld = false;

		finished = false;

		introShowing = true;

		startTime = System.currentTimeMillis();
			
		// This stops any loop left from the previous game.
		thread = null;

	}

	/** Start the next attempt */
	private void nextAttempt() {

		// The next attempt keeps snortedCells and adds a larger grid. Its clock starts at once,
		// since no intro is shown.
		resultShown = false;

		System.out.println("continue");

		fell = false;
		succeeded = false;

		attempt ++;

		// cells that the earlier attempts left
		missedCells = totalCells - snortedCells;

		// set speed for this attempt
		moveSpeed = attempt + 1;

		// set grid size to allow for current attempt number
		grid = new int[attempt + 9][attempt + 9];

      	// generate content in each cell
	    for (int i = 0; i < grid.length; i++) {
	    	for (int j = 0; j < grid[0].length; j++) {
	    		if (j > i) {
	    			grid[i][j] = 1;
	    			totalCells ++;
	    		} else {
	    			grid[i][j] = 0;
	    		}
	    	}
	    }

		velocityX = 0;
		velocityY = 0;      

      	// place the player in the middle of the screen
		posX = (screenWidth / 2);
		posY = (screenHeight / 2);

		// set floor position to be under the avatar
		floorY = getHeight() - 20;

    	timeUp = false;

      	// game states
    	leftHeld = rightHeld = upHeld = downHeld = false;

		finished = false;

		startTime = System.currentTimeMillis();

		// After a timeout the loop has ended and a new thread starts. After a fall or success the
		// old loop is still running and carries on.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}

	}

	//*************************************************************************

	/** Paint the game screen */
	public final void paint(Graphics graphics) {
		
		// clear the viewscreen
		graphics.setColor(0x516A51);
    	graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.drawImage(deskImage, (screenWidth / 2) - (deskImage.getWidth() / 2), screenHeight - deskImage.getHeight(), Graphics.TOP | Graphics.LEFT);

		// clip the graphics to trim the bottom so the character seems to be behind the desk
		graphics.setClip(0, 0, screenWidth, screenHeight - deskImage.getHeight());

		// draw the two rectangles at the player's position
		graphics.setColor(0x628341);
		graphics.fillRect(posX - 70, posY - 25, 80, 240);
		graphics.setColor(0xCCFF99);
		graphics.fillRect(posX - 70 + 4, posY - 25, 72, 240);

		// cancel the clipping bounds
		graphics.setClip(0, 0, screenWidth, screenHeight);
		
		// get the position of the levels and offset the positions of the cells
		gridX = (getWidth() / 2) - ((((attempt + 9) * 8) / 2));
		int _x = gridX;

		// draw the visible rows of level content
  		graphics.setColor(0xffffff);
        for (int i = 0; i < grid.length; i++) {
        	for (int j = 0; j < grid[i].length; j++) {
      			if (grid[i][j] > 0) {
    				// Row i sits (i+1)*4 px above floorY. The 5 px ellipses overlap the row above
    				// by 1 px.
    				graphics.fillArc(_x + (j * 8), floorY - ((i+1) * 4), 8, 5, 0, 360);
      			}
        	}
        	// Each higher row shifts 4 px left; snortCell undoes the same slant.
        	_x -= 4;
        }
        
    	// get the X offset to center the panels
    	_x = (screenWidth - support.panelSmallImage.getWidth()) / 2;
    	
        if (fell) {

        	graphics.drawImage(addictImages[1], posX - imageOffsetX, posY - imageOffsetY + 14, Graphics.TOP | Graphics.LEFT);

	        support.drawBottomRight(graphics, this, "Continue");
	        
        } else if (succeeded) {

        	graphics.drawImage(addictImages[0], posX - imageOffsetX, posY - imageOffsetY, Graphics.TOP | Graphics.LEFT);
	        
			support.outlineFont.drawText(graphics, "Score: " + snortedCells, _x + 100, 9);
	        
	        support.drawBottomRight(graphics, this, "Continue");
	        
        } else {

        	graphics.drawImage(addictImages[0], posX - imageOffsetX, posY - imageOffsetY, Graphics.TOP | Graphics.LEFT);

        }

        // draw panel borders
        graphics.drawImage(support.panelSmallImage, _x, 2, Graphics.TOP | Graphics.LEFT);
				
		// current timer value
		if (introShowing) {

			// set y to below score panel
			int _y = 2 + (support.panelSmallImage.getHeight() + 3);

			graphics.drawImage(panelImage, _x, _y, Graphics.TOP | Graphics.LEFT);

			_y = _y + 8;
			
			// legend text
    		String[] lines = StringUtil.split("\n", support.outlineFont.wrapText(introText, 110));

    		// draw the instructions
    		for (int j = 0; j < lines.length; j++) {
    			support.outlineFont.drawText(graphics, lines[j], (screenWidth - support.outlineFont.textWidth(lines[j])) / 2, _y);
    			_y += support.outlineFont.lineHeight() + 2;
    		}
		
			String name = "Snort Cocaine";
			support.outlineFont.drawText(graphics, name, (screenWidth - support.outlineFont.textWidth(name)) >> 1, 9);
			support.drawBottomLeft(graphics, this, "Menu");

		} else if (timeUp) {

			// set y to below score panel
			int _y = 2 + (support.panelSmallImage.getHeight() + 3);

			graphics.drawImage(panelImage, _x, _y, Graphics.TOP | Graphics.LEFT);

			_y = _y + 8;
			
			// legend text
			String text = "grams total: " + totalCells;
			support.outlineFont.drawText(graphics, text, (screenWidth - support.outlineFont.textWidth(text)) / 2, _y);
			_y += support.outlineFont.lineHeight() + 2;

			text = "grams snorted: " + snortedCells;
			support.outlineFont.drawText(graphics, text, (screenWidth - support.outlineFont.textWidth(text)) / 2, _y);

			String result = "Result";
			support.outlineFont.drawText(graphics, result, (screenWidth - support.outlineFont.textWidth(result)) >> 1, 9);

			support.drawBottomLeft(graphics, this, "Menu");
	        
	        // This must match keyPressed, which starts another attempt only while attempt is below
	        // 3.
	        if (attempt < 3) {
	        	support.drawBottomRight(graphics, this, "Continue");
	        } else {
		        support.drawBottomRight(graphics, this, "Done");
	        }
	        
		} else if (resultShown) {

			// draw panel borders
			graphics.drawImage(support.panelSmallImage, _x, 2, Graphics.TOP | Graphics.LEFT);

			// set y to below score panel
			int _y = 2 + (support.panelSmallImage.getHeight() + 3);

			// This is the share of all cells over every attempt. The 33 and 66 cut-offs must stay
			// in step with the result image chosen in keyPressed.
			int score = (snortedCells * 100) / totalCells;

			String mood = "I'm tripping.";
			if (score >= 33) mood = "I'm paranoid.";
			if (score >= 66) mood = "I'm feeling good.";

			support.outlineFont.drawText(graphics, mood, (screenWidth - support.outlineFont.textWidth(mood)) >> 1, 9);

			graphics.drawImage(panelImage, _x, _y, Graphics.TOP | Graphics.LEFT);

			_y = _y + 13;

			graphics.drawImage(resultImage, (getWidth() / 2) - (resultImage.getWidth() / 2), _y - 8, Graphics.TOP | Graphics.LEFT);

			support.drawBottomLeft(graphics, this, "Menu");
	        support.drawBottomRight(graphics, this, "Continue");

		} else if (!finished) {

			long timeMillis = System.currentTimeMillis();

			// Whole seconds left, truncated.
			long newSeconds = (timeMillis - startTime) / 1000;
			newSeconds = durationSeconds - newSeconds;

			String text = "Time: " + String.valueOf(newSeconds);

			if (!fell && !succeeded) support.outlineFont.drawText(graphics, text, _x + 80, 9);

			if (!succeeded) {
				support.outlineFont.drawText(graphics, "Attempt: " + String.valueOf(attempt), _x + 15, 9);
			} else {

	      		String branded = "Good boy!";
	      		support.outlineFont.drawText(graphics, branded, (getWidth() / 2) - (support.outlineFont.textWidth(branded) / 2), 9);

			}

			support.drawBottomLeft(graphics, this, "Menu");

		} else {

			// set y to below score panel
			int _y = 2 + (support.panelSmallImage.getHeight() + 3);

			graphics.drawImage(panelImage, _x, _y, Graphics.TOP | Graphics.LEFT);
			
			String result = "Snort Cocaine over";
			support.outlineFont.drawText(graphics, result, (screenWidth - support.outlineFont.textWidth(result)) >> 1, 9);

			support.drawBottomLeft(graphics, this, "Menu");
	        support.drawBottomRight(graphics, this, "Continue");

	        _y += 8;

	        _x += 15;

			int pc = (snortedCells * 100) / totalCells;

			support.outlineFont.drawText(graphics, "Snorted", _x, _y);
			support.outlineFont.drawText(graphics, pc + "%", _x + 60, _y);
			_y += support.outlineFont.lineHeight() + 2;

			support.outlineFont.drawText(graphics, "Money", _x, _y);
			graphics.drawImage(moneyImage, _x + 60, _y, Graphics.TOP | Graphics.LEFT);
			support.outlineFont.drawText(graphics, Integer.toString(earnings), _x + 60 + moneyImage.getWidth() + 3, _y);
			_y += support.outlineFont.lineHeight() + 2;

			support.outlineFont.drawText(graphics, "Hunger", _x, _y);
			graphics.drawImage(greenImage, _x + 60, _y, Graphics.TOP | Graphics.LEFT);
			_y += support.outlineFont.lineHeight() + 2;

			support.outlineFont.drawText(graphics, "Paranoia", _x, _y);
			graphics.drawImage(greenImage, _x + 60, _y, Graphics.TOP | Graphics.LEFT);
			_y += support.outlineFont.lineHeight() + 2;

			support.outlineFont.drawText(graphics, "Sadness", _x, _y);
			graphics.drawImage(redImage, _x + 60, _y, Graphics.TOP | Graphics.LEFT);

		}

	} // end paint()

	//*************************************************************************

	/** Callback to handle key presses */
	public final void keyPressed(int k) {

		// earnings depend on the share of cells snorted
		earnings = (((snortedCells * 100) / totalCells) / 5);

		// early exit - cancel the game and go to the menu screen
		if ((!support.altSoftKeys && k == -6) || (support.altSoftKeys && (k == -21 || k == 21))) {

			// The left soft key (-6, or -21/21 with altSoftKeys) goes to the menu from any state.
			stopThread();
			midlet.showMenu();
			return;

      	} else if ((!support.altSoftKeys && k == -7) || (support.altSoftKeys && (k == -22 || k == 22))) {

      		// Once finished, the first right soft press records the score and shows the result
      		// image, and the second returns to the menu.
      		if (finished) {

        		if (resultShown) {
        			
        			stopThread();
        			midlet.showMenu();
        			return;

        		} else {
	        		// submit score to pet statistics
        			int score = (snortedCells * 100) / totalCells;
        			System.out.println(score);
	        		// resultShown is set even if the image fails, so the score and money are
	        		// submitted once.
	        		pet.feed(score);
	        		// earnings was recomputed on this press as percent / 5, so it ranges 0 to 20.
	        		// Example: 85 of 166 is 51%, which gives 10.
	        		pet.addMoney(earnings);

	        		// These are the same cut-offs as the mood text in paint.
	        		String result = "low";
  	                if (score >= 33) result = "medium";
  	                if (score >= 66) result = "high";

	        		resultShown = true;

  	                try {
  	                	resultImage = Image.createImage("/games/result/" + result + ".png");
  	                } catch (Exception e) {
  	                	return;
  	                }
  	                repaint();
	        		
        		}
        	
      		} else {
      		
      			// This does nothing while an attempt is running or the intro is up.
      			if (succeeded || fell || timeUp) {
					if (attempt < 3) {
						nextAttempt();
					} else {
		        		// last attempt done - show the final results
		                timeUp = false;
		                fell = false;
		                succeeded = false;
		                finished = true;
		                support.playSound("fanfare");
		                repaint();
		            }
      				
      			}
      			
      		}

            return;

        }

		// start the game on the first key press
		if (introShowing) {
			// The first non-soft key only dismisses the intro. The 30 second clock starts here,
			// not at reset.
			introShowing = false;
			startTime = System.currentTimeMillis();
			return;
		}

		// Held flags stay set until the matching release, and run reads them once per frame.
		switch (getGameAction(k)) {

			case Canvas.RIGHT:
	            rightHeld = true;
	           	return;

			case Canvas.LEFT:
				leftHeld = true;
	            return;

			case Canvas.UP:
				upHeld = true;
	            return;

			case Canvas.DOWN:
				downHeld = true;
	            return;

		}
		
	} // end keyPressed()

	/** Callback for key released event */
	public final void keyReleased(int k) {

		// Releases during the intro are ignored, since the reset already cleared the held flags.
		if (introShowing) return;

	    switch (getGameAction(k)) {

			case Canvas.LEFT:
				leftHeld = false;
		        return;

	      	case Canvas.RIGHT:
	      		rightHeld = false;
	      		return;

	      	case Canvas.UP:
	      		upHeld = false;
	      		return;

	      	case Canvas.DOWN:
	      		downHeld = false;
	      		return;

	    }

	}

} // end FeedGameCanvas
