import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the vein mini-game. A thread redraws it about every 50 ms. It moves through these
 * screens in order: intro, timed play, time-up summary, then the final result picture.
 */
public final class VeinGameCanvas  extends Canvas implements Runnable {
	
	/**
	 * Midlet object
	 */
	private MobilePet midlet = null;
	
	private PetSimulation pet = null;
	
	/**
	 * The shared game resources
	 */
	private GameResources resources = null;
	
	/**
	 * Instructions text shown before the game starts
	 */
	private String instructions = "Hit the vein accurately to get your fix. The better you do the harder it will get!\nPress Any Key To Start";

	/**
	 * Show instructions before the game starts.
	 */
	private boolean showIntro = true;
	
	/**
	 * Game loop thread
	 */
	private Thread thread = null;
	
	/**
	 * Display the score and give instructions for continuing or going back to menu, etc.
	 */
	private boolean showResult; // Show the results of the previous round
	private boolean showFinalResult;
	private Image resultImage;
	private int earnings = 0;
	/**
	 * Sixteen offsets tracing a circle of radius about 5 around the needle position. drawScene
	 * walks through them to make the needle wobble.
	 */
	private int[][] needlePath = { {5,0},{4,1},{3,3},{1,4},
	 {0,5},{-1,4},{-3,3},{-4,1},
	 {-5,0},{-4,-1},{-3,-3},{-1,-4},{0,-5},
	 {1,-4},{3,-3},{4,-1} 
	};
	private int pathIndex = 0;
	private int[] veinPos;
	private boolean resultPending = false;
	
	// Object images
	private Image panelImage;
	private Image redUpImage;
	private Image greenDownImage;
	private Image moneyImage;
	private Image bodyImage;
	private Image needleImage;
	private Image veinImage;
	private Image hitImages[] = new Image[2];
	
	private int needleX;
	private int needleY;
	private int offsetX;
	private int offsetY;
	
	private int hitState = 0;//sets which image should be drawn (0: default, 1: good, 2: bad)
	private int hitCooldown = 0;//waiting period when the needle hits
	
	private int hits;
	private int attempts;
	
	/**
	 * Needle movement and round counter
	 */
	private int moveStep, round;
	private boolean movingRight, movingLeft;
	private boolean movingUp, movingDown;
	private long durationSeconds = 60; //one minute
	private long startTime = 0; //will be set at the beginning of each game
	private long score = 0;
	
	private boolean timeUp = false;
	
	/**
	 * Default constructor.
	 *
	 * @param midlet The midlet that instantiated us.
	 * @param pet The player's pet.
	 * @param resources The shared game resources.
	 */
	public VeinGameCanvas(MobilePet midlet, PetSimulation pet, GameResources resources) {
	    // Call parent Canvas constructor
	    super();
	    
	    // Use full screen mode
	    this.setFullScreenMode(true);
	    
	    // Save the midlet
	    this.midlet = midlet;
	    
	    // Save the game resources
	    this.resources = resources;
	    
	    // Save the pet
	    this.pet = pet;
	    
	    // Reset the game
	    this.resetGame();
	}
	
	/**
	 * Load resources.
	 */
	public final void loadResources() {
		// Check to see if debugging is enabled
		if (this.resources.debugLogs) {
			this.resources.log("DisGameCanvas.loadResources()", true);
		}
		
		// Load panel and indicator images
		this.panelImage = GameResources.loadImage("/game_panel.png");
		GameResources.loadImage("/games/green_up.png");
		this.greenDownImage = GameResources.loadImage("/games/green_down.png");
		this.redUpImage = GameResources.loadImage("/games/red_up.png");
		GameResources.loadImage("/games/red_down.png");
		
		// Load game images
		this.moneyImage = GameResources.loadImage("/money.png");
		this.needleImage = GameResources.loadImage("/games/dis/needle.png");
		this.bodyImage = GameResources.loadImage("/games/dis/body.png");
		this.veinImage = GameResources.loadImage("/games/dis/vein.png");
		// Load hit notification images
		this.hitImages[0] = GameResources.loadImage("/games/dis/good.png");
		this.hitImages[1] = GameResources.loadImage("/games/dis/bad.png");
		
		// Load hit sound
		this.resources.cacheSound("hit");
		
		// Check to see if debugging is enabled
		if (this.resources.debugLogs) {
			this.resources.log("DisGameCanvas.loadResources(): Resources loaded.", true);
		}
	}
	
	/**
	 * resetGame also releases the game thread before the images are dropped.
	 */
	public final void purgeResources() {
		// Reset the game
		resetGame();
		
		// Check to see if debugging is enabled
		if (this.resources.debugLogs) {
			this.resources.log("DisGameCanvas.purgeResources()", true);
		}
		
		// Set the thread to null
		this.thread = null;
		
		// Set images to null
		this.resultImage = null;
		this.panelImage = null;
		this.redUpImage = null;
		this.greenDownImage = null;
		this.moneyImage = null;
		this.veinImage = null;
		this.needleImage = null;
		this.bodyImage = null;
		// Request garbage collection if enabled
		if (this.resources.active){
			System.gc();
		}
		
		// Check to see if debugging is enabled
		if (this.resources.debugLogs) {
			this.resources.log("DisGameCanvas.purgeResources(): Resources purged.", true);
		}
	}
	
	public static boolean needsLoading() {
	    return true;
	}
	
	public final void run() {
		Thread thisThread = Thread.currentThread();
		
		// The loop runs only while this thread is the current one. stopGame, startGame and
		// resetGame end it by replacing or clearing the field.
		while (this.thread == thisThread) {
			try {
				// The clock is only checked during play, not on the intro or result screens.
				if(!showIntro && !showResult && !timeUp) {
					// Clearing thread ends this loop after the current pass. The needle, vein and
					// hit images are dropped because the time-up screen never draws the scene.
					if(System.currentTimeMillis()>=startTime+(durationSeconds*1000)) {
						thread = null;
						timeUp = true;
						// Play the fanfare sound
						this.resources.playSound("fanfare");
						// Null images that aren't needed anymore
						for(int i = 0; i < hitImages.length; i++) {
							hitImages[i] = null;
						}
						needleImage = null;
						veinImage = null;
					}
				}
				// Check to see if we need to countdown the hit cooldown
				if (hitCooldown > 0) {
	    			// Decrement cooldown
					this.hitCooldown--;
	    		} else {
	    			// Clear the good and bad images
	    			this.hitState = 0;
	    			// spawnVein also counts the new vein as an attempt. So attempts is the number
	    			// of veins shown, including the first one.
	    			if (resultPending) {
	    				spawnVein();
	    				resultPending = false;
	    			}
	    		}
				// Move the needle
				this.moveNeedle();
				
				// Just repaint Canvas and whatever just changed
				this.repaint();
				
				// Make sure to service the repaints
				this.serviceRepaints();
				
				// Sleep Timer
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Left takes priority over right and up over down when both keys are held. The needle is then
	 * clamped to the body area.
	 */
	private void moveNeedle() {
	    if (movingLeft) needleX -= moveStep;
	    else if (movingRight) needleX += moveStep;
	    
	    if (movingUp) needleY -= moveStep;
	    else if (movingDown) needleY += moveStep;
	    
	    // The needle stays within x 15..51 and y 17..118, the same origin the vein is drawn from.
	    if (needleX > 51){
	    	needleX = 51;
	    }
	    if (needleX < 15) {
	    	needleX = 15;
	    }
	    if (needleY > 118) {
	    	needleY = 118;
	    }
	    if (needleY < 17) {
	    	needleY = 17;
	    }

	  }

	
	/**
	 * resetGame always clears thread, so every start creates a new thread. Any older loop exits on
	 * its next identity check.
	 */
	public final void startGame() {
		this.resetGame();
		
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}
	
	public final void stopGame() {
		this.thread = null;
	}
	
	private void spawnVein() {
	    // === spawn new vein ===
	    //get random position
	    int rx = this.randomInt(25);
	    int ry = this.randomInt(80);
	    this.veinPos[0] = rx;
	    this.veinPos[1] = ry;
	    attempts++;
	    
	}
	
	/**
	 * Restores every per-game field and spawns the first vein. startTime is set again when the
	 * intro is dismissed.
	 */
	public final void resetGame() {
		durationSeconds = 60;
		score = 0;
		hitState = 0;
		hitCooldown = 0;
		earnings = 0;
		pathIndex = 0;
		attempts = 0;
		showFinalResult = false;
		resultPending = false;
		hits = 0;
		veinPos = new int[2];
		spawnVein();  
		showResult = false;
		moveStep = 2;
		movingDown = false;
		movingUp = false;
		movingLeft = false; 
	    movingRight = false;
	    // Needle position
	    needleX = 30;
	    needleY = 100;
	    round=1;
	    timeUp = false;
	    showIntro = true;
		startTime = System.currentTimeMillis();
	    thread = null;
	}
	
	public final void paint(Graphics g) {
	    // Clear the screen
	    g.setColor(0x00FFFFFF);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    
	    // Calculate the start x position for the panel to center it
	    int xPos = (this.getWidth() - this.resources.panelSmallImage.getWidth()) / 2;
	    int yPos = 0;
	    
	    g.drawImage(bodyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    
	    if (showResult || showIntro || timeUp) {
	    	g.drawImage(this.resources.panelSmallImage, xPos, 2, Graphics.TOP|Graphics.LEFT);
	    }
	    if(showIntro) {
	    	yPos = 2 + (this.resources.panelSmallImage.getHeight() + 3);
	    	
	    	g.drawImage(this.panelImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
	    
	    	yPos += 8;
	    
	    	String[] lines;
	    	String wrappedText;
	    	
	    	/* Wrap the instructions to the panel width */
	    	wrappedText = this.resources.outlineFont.wrapText(instructions, 110);
	    
	    	lines = StringUtil.split("\n", wrappedText);
	    	
	    	for (int i = 0; i < lines.length; i++) {
	    		// Draw each line centered on the screen
	    		
	    		this.resources.outlineFont.drawText(g, lines[i],
	    			   (this.getWidth() - this.resources.outlineFont.textWidth(lines[i])) / 2,
	    			   yPos);
	    		
	    		yPos += this.resources.outlineFont.lineHeight() + 2;
	    	}
	    	
	    	// The Game Label
            this.resources.outlineFont.drawText(
		    		g,
		    		"Inject Heroin",
		    		(this.getWidth() - this.resources.outlineFont.textWidth("Inject Heroin")) >> 1, 9);
            
            this.resources.drawBottomLeft(g, this, "Menu");
	    } else if(showResult) {
	    	yPos = 2 + (this.resources.panelSmallImage.getHeight() + 3);
	    	
	    	g.drawImage(this.panelImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
	    	
	    	// The Game Label
            this.resources.outlineFont.drawText(
		    		g,
		    		"Result",
		    		(this.getWidth() - this.resources.outlineFont.textWidth("Result")) >> 1, 9);
            
            // Show the score
    	    this.resources.outlineFont.drawText(g, "score: "+score,
    	    		(this.getWidth() - this.resources.outlineFont.textWidth("score: "+score)) >> 1,
    				   60);
            
            this.resources.drawBottomLeft(g, this, "Menu");
            
            if(round<3) {
            	this.resources.drawBottomRight(g, this, "Continue");
            } else {
            	this.resources.drawBottomRight(g, this, "Done");
            }
        } else if(showFinalResult) {
        	// Draw the panel graphic
        	g.drawImage(this.resources.panelSmallImage, xPos, 2, Graphics.TOP|Graphics.LEFT);
        	
        	yPos = 2 + (this.resources.panelSmallImage.getHeight() + 3);
        	int percentHit = (hits * 100) / attempts;
        	
        	String description = "I'm tripping.";
        	// Below 33% the result is tripping, 33-65% paranoid, and 66% or more feeling good. The
        	// same limits pick the severity picture.
        	if(percentHit >= 33) {
        		description = "I'm paranoid.";
        	}
        	if(percentHit>=66) {
        		description = "I'm feeling good.";
        	}
        	this.resources.outlineFont.drawText(g, description, (this.getWidth() / 2) - (this.resources.outlineFont.textWidth(description) / 2), 9);
        	// Draw the result
        	g.drawImage(this.panelImage, xPos, yPos, Graphics.TOP|Graphics.LEFT);
        	yPos += 13;
        	g.drawImage(this.resultImage, (this.getWidth() / 2) - (this.resultImage.getWidth() / 2), yPos-8, Graphics.TOP|Graphics.LEFT);
        	this.resources.drawBottomLeft(g, this, "Menu");
        	this.resources.drawBottomRight(g, this, "Continue");
        } else if (!timeUp) {
	        //==draw game image==
        	drawScene(g);
	    	
        	long now = System.currentTimeMillis();
	    	// Whole seconds, truncated. For example, 12.9 s elapsed shows 60 - 12 = 48.
	    	long timeSinceStart = (now - startTime) / 1000;
	    	this.resources.outlineFont.drawText(g, "Time: "+(durationSeconds-timeSinceStart), 65, 120);
	    	
	    	this.resources.outlineFont.drawText(g, "Score: "+hits, 65, 129);
	    	
	    	this.resources.drawBottomLeft(g, this, "Menu");
	    } else {
	    	// Draw the panel background image
	    	yPos = 2 + (this.resources.panelSmallImage.getHeight() + 3);
	    	
	    	g.drawImage(this.panelImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
	    	
	    	// The Game Label
            this.resources.outlineFont.drawText(
		    		g,
		    		"Inject Heroin Over!",
		    		(this.getWidth() - this.resources.outlineFont.textWidth("Inject Heroin Over!")) >> 1, 9);
            this.resources.drawBottomRight(g, this, "Continue");
            this.resources.drawBottomLeft(g, this, "Menu");
            
            yPos += 8;
            
            xPos += 15;
            
            // Calculate the hit percentage
            int percentHit = (hits * 100) / attempts;
            
            //Statistics label
            this.resources.outlineFont.drawText(g, "Injections", xPos, yPos);
            this.resources.outlineFont.drawText(g, ""+percentHit+"%", xPos + 60, yPos);
            
            yPos += this.resources.outlineFont.lineHeight() + 2;
            this.resources.outlineFont.drawText(g, "Money", xPos, yPos);
            g.drawImage(this.moneyImage, xPos + 60, yPos, Graphics.TOP | Graphics.LEFT);
            this.resources.outlineFont.drawText(g, Integer.toString(percentHit / 2), xPos + 60 + this.moneyImage.getWidth() + 3, yPos);
            
            yPos += this.resources.outlineFont.lineHeight() + 2;
            this.resources.outlineFont.drawText(g, "Sadness", xPos, yPos);
            g.drawImage(this.redUpImage, xPos + 60, yPos, Graphics.TOP | Graphics.LEFT);
            
            yPos += this.resources.outlineFont.lineHeight() + 2;
            this.resources.outlineFont.drawText(g, "Paranoia", xPos, yPos);
            g.drawImage(this.greenDownImage, xPos + 60, yPos, Graphics.TOP | Graphics.LEFT);
            
            yPos += this.resources.outlineFont.lineHeight() + 2;
            this.resources.outlineFont.drawText(g, "Sickness", xPos, yPos);
            g.drawImage(this.redUpImage, xPos + 60, yPos, Graphics.TOP | Graphics.LEFT);
	    }
	    
	}
	
	  private void drawScene(Graphics g){
		  if(hitState==0){
		      if(veinImage!=null) g.drawImage(veinImage,15+veinPos[0],17+veinPos[1], Graphics.TOP|Graphics.LEFT);
		      long timeLeft = (startTime+(durationSeconds*1000))-System.currentTimeMillis();
		      // Delay grows as time runs out. timeLeft is in milliseconds. With 60 s left, 6 - 6 =
		      // 0, which is raised to 1. With 35 s left, 6 - 3 = 3. With 4 s left, 6 - 0 = 6,
		      // which is capped at 5.
		      long delay = 6-(timeLeft/10000);
		      if(delay>5) delay = 5;
		      if(delay<=0) delay = 1;
		      //Needle speed grows as the remaining time runs out
		      offsetX = ((int)((delay/3)+1)) * needlePath[pathIndex][0];
		      offsetY = ((int)((delay/3)+1)) * needlePath[pathIndex][1];
		      // Step along the path by the current speed. Delay is at most 5 and the path has 16
		      // points, so one subtraction always brings the index back into range. For example,
		      // index 15 + 5 = 20 wraps to 4.
		      pathIndex += delay; //Advance along the path by the current speed
		      if(pathIndex > needlePath.length-1) pathIndex -= needlePath.length; //Wrap around to the start of the path
		      if(needleImage!=null) g.drawImage(needleImage,needleX+offsetX,needleY-needleImage.getHeight()+offsetY, Graphics.TOP|Graphics.LEFT);
		  } else {
			  //Display images when the user misses the vein or hits it
			  try { g.drawImage(hitImages[hitState-1], 0, 0, Graphics.TOP | Graphics.LEFT); } catch (Exception e) { e.printStackTrace(); }
			  if(veinImage!=null) g.drawImage(veinImage,15+veinPos[0],17+veinPos[1], Graphics.TOP|Graphics.LEFT);
			  // Clip to the needle's normal bounds, then draw it shifted 8 left and 8 down. This
			  // makes it look pushed into the arm. The clip is restored below.
			  if(needleImage!=null) g.setClip(needleX+offsetX, needleY-needleImage.getHeight()+offsetY, needleImage.getWidth(), needleImage.getHeight());
			  if(needleImage!=null) g.drawImage(needleImage,needleX+offsetX-8,needleY-needleImage.getHeight()+offsetY+8, Graphics.TOP|Graphics.LEFT);
		  }
		  // Reset the clip to the full screen
		  g.setClip(0,0,this.getWidth(),this.getHeight()); 
	}

	
	public final void keyPressed(int key) {
		// attempts is never zero here. resetGame zeroes it and then calls spawnVein, which raises
		// it to 1, and it only grows after that.
		int percentHit = (hits * 100) / attempts;
		// For example, a 70% hit rate gives 35 earnings. The Money line on the time-up screen
		// shows the same value.
		earnings = percentHit / 2;
	    int gameAction;
	    // Left soft key
	    if ((!this.resources.altSoftKeys && key == -6) ||
	      (this.resources.altSoftKeys && (key == -21 || key == 21))) {
	      // Leaving from the time-up screen before viewing the result still trains the pet, and
	      // pays half of the earnings.
	      if(timeUp && !showFinalResult) {
	    	  pet.train(percentHit);
	    	  pet.addMoney(earnings/2);
	      }
	      // Stop game
	      this.stopGame();
	      midlet.showMenu();
	    } else if ((!this.resources.altSoftKeys && key == -7) ||
	      (this.resources.altSoftKeys && (key == -22 || key == 22))) {
	      // Right soft key
	      if(timeUp) {
	    	  // Determine the result
	    	  
	    	  if(showFinalResult) {
	    		  this.stopGame();
	    		  midlet.showMenu();
	    	  } else {
	    		  pet.train(percentHit);
	    		  pet.addMoney(earnings);
	    		  // Calculate the severity
	    		  String severity = "low";

	    		  if(percentHit >= 33) {
	    			  severity = "medium";
	    		  }
	    		  if(percentHit >= 66) {
	    			  severity = "high";
	    		  }
	    		  showFinalResult = true;
	    		  // Load the result image for the severity
	    		  try {
	    			  // The file name is built from the severity, for example
	    			  // /games/result/medium.png. If loading fails, resultImage keeps its previous
	    			  // value.
	    			  resultImage = Image.createImage("/games/result/"+ severity + ".png");
	    		  } catch (Exception e) {
	    		  }
	    		  this.repaint();
	    	  }
	      }
	    } else if (showIntro) {
	    	showIntro = false;
	    	// Restart the clock so that time spent reading the intro does not count against the
	    	// minute.
	    	startTime = System.currentTimeMillis();
	    }else if (!showResult && !timeUp){
		    // Translate the game action
		    gameAction = this.getGameAction(key);
		    
		    // Ignore input while the hit cooldown is running
		    if(hitCooldown<=0){
			    // Check to see if the player is moving
			    if (gameAction == RIGHT) {
			      movingRight = true;
			      return;
			    } else if (gameAction == LEFT) {
			      movingLeft = true;
			      return;
			    } else if (gameAction == UP) {
			      movingUp = true;
			      return;
			    } else if (gameAction == DOWN) {
			      movingDown = true;
			      return;
			    } else if (gameAction == FIRE) {
			    	checkHit();
			    }
		    }
	    }
	}
	
	private void checkHit() {
	      // The hit test is relative to the vein's top-left corner, which is drawn at (15, 17)
	      // plus veinPos. The needle image's bottom-left sits at needleX+offsetX, needleY+offsetY,
	      // so that corner is the tip tested here. The offsets used are from the last drawn frame.
	      int imgX = needleX+offsetX-(15+veinPos[0]);
	      int imgY = needleY+offsetY-(17+veinPos[1]);
	      // Strict comparisons, so a tip exactly on the vein's edge counts as a miss.
	      if (imgX > 0){
		      if ((imgX < veinImage.getWidth()) 
		       && (imgY > 0) 
		       && (imgY < veinImage.getHeight())){
			      hits++;
			      hitState = 1;
			      this.resources.playSound("good");
		      } else { 
		    	  hitState = 2;
		    	  this.resources.playSound("bad");
		    	  }
	      } else {
		    	  hitState = 2;
		    	  this.resources.playSound("bad");
		    	  }
	      // The next vein spawns only after the 15-tick cooldown runs down in run(). Until then
	      // the hit or miss image stays on screen and keys are ignored.
	      resultPending = true;
	      hitCooldown = 15;
	}
	
	private int randomInt(int max) {
		return resources.randomBelow(max);
	}
	
	public final void keyReleased(int key) {
		int gameAction = this.getGameAction(key);
	    if (gameAction == RIGHT) 
	      movingRight = false;
	    else if (gameAction == LEFT) 
	      movingLeft = false;
	    else if (gameAction == UP) 
	      movingUp = false;
	    else if (gameAction == DOWN) 
	      movingDown = false;
	  }
	
}
