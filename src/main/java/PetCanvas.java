/*
 * Draws the pet screen on a full-screen canvas and handles its keys. A repaint thread started by
 * startThread checks the simulation's state each frame. When the state index changes, it unloads
 * the old animation, builds one for that state's sprite path and hands it to a background loader,
 * which calls onSpriteReady when done. Until then paint shows the timer screen's image; afterwards
 * it draws the animation frame, a wake-up countdown or speech bubble, and, once the pet has
 * hatched without a gender, a nine-box name panel whose letters number keys cycle. The right soft
 * key then stores the trimmed name and hatches the pet with gender 0.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetCanvas extends Canvas implements Runnable {

    // Key codes
    // -6 / -21 = left soft key (exit)
    // -7 / -22 = right soft key (menu or continue)
    
    private char keyLetters[][] = {
        {'0', ' '}, 
        {'1', ' '}, 
        {'a', 'b', 'c', 'A', 'B', 'C', '2', ' '},
        {'d', 'e', 'f', 'D', 'E', 'F', '3', ' '},
        {'g', 'h', 'i', 'G', 'H', 'I', '4', ' '},
        {'j', 'k', 'l', 'J', 'K', 'L', '5', ' '},
        {'m', 'n', 'o', 'M', 'N', 'O', '6', ' '},
        {'p', 'q', 'r', 's', 'P', 'Q', 'R', 'S', '7', ' '},
        {'t', 'u', 'v', 'T', 'U', 'V', '8', ' '},
        {'w', 'x', 'y', 'z', 'W', 'X', 'Y', 'Z', '9', ' '}
    };
    
    private GameResources resources = null;
    private MobilePet midlet = null;
    private PetSimulation pet = null;
    
    /**
     * Milliseconds the repaint loop sleeps after each frame, so at 50 it redraws roughly twenty
     * times a second.
     */
    private int frameDelay = 50;
    /**
     * While true, run skips the state and naming checks but keeps repainting.
     */
    private boolean paused = false;
    /**
     * The thread run keeps looping for; setting this to null (stopThread, purgeResources) makes a
     * running loop exit at its next check without interrupting it.
     */
    private Thread thread = null;
    
    /**
     * Set by run once the pet has hatched with no gender; it switches paint to the name panel and
     * the right soft key to confirming the name.
     */
    private boolean namingMode = false;
    private Image backgroundImage;
    private Image bubbleImage;
    
    /**
     * Index 0 to 8 of the name box being edited; keyPressed wraps it at both ends.
     */
    public int cursor = 0;
    /**
     * Only the value 0 is tested: boxes are filled, the cursor drawn and name keys accepted only
     * while it is 0.
     */
    public int cursorActive = 0;
    /**
     * Shown one character per box; rebuilt from nameIndices on every number key press and trimmed
     * when stored.
     */
    private String name = "Ben      ";
    /**
     * Pairs of key row and position in keyLetters, one per box; keyLetters[2][4] is 'B', [3][1] is
     * 'e', [6][1] is 'n' and {0,1} is a space, matching the starting name.
     */
    private int nameIndices[][] = {
        {2, 4},
        {3, 1},
        {6, 1},
        {0, 1},
        {0, 1},
        {0, 1},
        {0, 1},
        {0, 1},
        {0, 1},
        {0, 1}
    };

    /**
     * Animation for spriteIndex, replaced by run whenever the simulation state changes.
     */
    private PetAnimation sprite = null;
    /**
     * State the current sprite was built for; -1 forces a rebuild on the next frame.
     */
    private int spriteIndex = -1;
    /**
     * False from the moment a new sprite is requested until onSpriteReady, and paint shows the
     * splash meanwhile.
     */
    private boolean spriteReady = false;
    private BackgroundLoader spriteDriver = null;
    

    public PetCanvas(MobilePet midlet, PetSimulation pet, GameResources resources) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.resources = resources;
        this.pet = pet;
    } // end of constructor


    /**
     * Loads the speech bubble image and plays the "showpet" sound; if the image comes back null,
     * drawPetStatus simply leaves out the bubble and its message.
     */
    public final void loadResources() {
        if (resources.debugLogs) resources.log("PetCanvas.loadResources()", true);
        
        bubbleImage = GameResources.loadImage("/bubble.png");

        // Play sound here
        resources.playSound("showpet");
        
        if (resources.debugLogs) resources.log("PetCanvas.loadResources(): Resources loaded.", true);
        
    } // end of loadResources()
    
    
    /**
     * Stops the repaint loop and drops images and the sprite; resetting spriteIndex to -1 makes
     * the next run frame rebuild the sprite for the current state.
     */
    public final void purgeResources() {
        if (resources.debugLogs) resources.log("PetCanvas.purgeResources()", true);
        
        thread = null;
        
        bubbleImage = null;
        
        if (sprite != null) {
            sprite.unloadResources();
            sprite = null;
            spriteReady = false;
            spriteIndex = -1;
        }
        
        if (resources.active) {
            System.gc();
        }

        if (resources.debugLogs) resources.log("PetCanvas.purgeResources(): Resources purged.", true);
    } // end of purgeResources()


    public final boolean isBackgroundMissing() {
        if (backgroundImage == null) return true;
        return false;
    } // end of isBackgroundMissing()


    /**
     * Rewinds the current animation, if one exists.
     */
    public final void tickSprite() {
        if (sprite != null) sprite.rewind();
    } // end of tickSprite()


    /**
     * Starts at most one repaint thread; a call while one is recorded does nothing.
     */
    public final void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    } // end of startThread()


    public final void stopThread() {
        thread = null;
    } // end of stopThread


    /**
     * Each pass runs only while the thread field still points at this thread, so stopThread ends
     * the loop after the current frame.
     */
    public final void run() {
        Thread thisThread = Thread.currentThread();
        
        while (thread == thisThread) {
            try {
                if (!paused) {
                    // Determine what to do based on state
                    if (pet.getState() != spriteIndex) {
                        // Load new sprite
                        spriteReady = false;
                        
                        // Unload previous sprite
                        if (sprite != null) {
                            sprite.unloadResources();
                            sprite = null;
                            // The old frames are released and collected before the new sprite
                            // starts loading.
                            if (resources.active) System.gc();
                        }

                        // Create and load new sprite
                        spriteIndex = pet.getState();
                        // The state indexes spritePaths, so it must stay within 0 to 7.
                        sprite = new PetAnimation(resources, PetSimulation.spritePaths[spriteIndex]);

                        // Loading runs on BackgroundLoader so this loop keeps painting the splash
                        // meanwhile; onSpriteReady marks the end.
                        spriteDriver = new BackgroundLoader(sprite, this);

                        spriteDriver.start();
                    }
                    
                    // Show naming if born
                    if (pet.getGender() == -1 && pet.isHatched()) {
                        // Set pet naming mode
                        namingMode = true;
                    }

                } // end paused check
                
                // Force redraw
                this.repaint();
                // serviceRepaints blocks until paint has finished, so each loop pass draws exactly
                // one frame before sleeping.
                this.serviceRepaints();

                // Sleep until next frame
                Thread.sleep(frameDelay);

            } // end try
            catch (Exception e) { }
        } // end while(thread)
        
    } // end of run()


    /**
     * Callback from the background loader; the parameter shadows the field, and starting it is
     * what makes the frames advance.
     */
    public final void onSpriteReady(PetAnimation sprite) {
        this.spriteReady = true;
        sprite.startAnimation(); // go!
    } // end of onSpriteReady


    public final void paint(Graphics g) {
        // Background
        g.setColor(0xFFFFFF);
        // Cleared to white first because neither the splash nor a sprite frame has to cover the
        // whole screen.
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        if (!spriteReady) {
            // Show splash
            drawSplash(g);
            return;
        }
        
        // Play the sprite
        drawPetStatus(g);
       
        
        if (namingMode) {
             // Draw the name panel
            drawNameEntry(g);
            resources.drawBottomRight(g, this, "Continue");
        } else {
            resources.drawBottomRight(g, this, "Menu");
        }

        // Footer
        resources.drawBottomLeft(g, this, "Exit");
        
    } // end of paint()
    
    
    
    /**
     * Places the frame by its anchors: with HCENTER on a 240-pixel-wide screen and a 100-pixel
     * frame, x = (240 - 100) >> 1 = 70; LEFT or TOP leaves 0.
     */
    private void drawPetStatus(Graphics g) {
        Image currentFrame = null;
        int x = 0;
        int y = 0;
        
        if (sprite != null) {
        
            currentFrame = sprite.getCurrentImage();
        
            if (currentFrame != null) {
                
                if (sprite.getHorizontalAnchor() == Graphics.RIGHT) {
                    x = this.getWidth() - currentFrame.getWidth();
                } else if (sprite.getHorizontalAnchor() == Graphics.HCENTER) {
                    x = (this.getWidth() - currentFrame.getWidth()) >> 1;
                }
                
                if (sprite.getVerticalAnchor() == Graphics.BOTTOM) {
                    y = this.getHeight() - currentFrame.getHeight();
                } else if (sprite.getVerticalAnchor() == Graphics.VCENTER) {
                    y = (this.getHeight() - currentFrame.getHeight()) >> 1;
                }
                
                g.drawImage(currentFrame, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // Check if awake or not
        if (!pet.isHatched()) {

            // Overlay the time until the pet awakes
            g.drawImage(resources.panelSmallImage, (this.getWidth() - resources.panelSmallImage.getWidth()) / 2, 2, Graphics.TOP | Graphics.LEFT);
            // Under 60 seconds shows one minute; otherwise whole minutes plus one, so 150 seconds
            // gives 150 / 60 + 1 = 3 mins. The value only changes at simulation ticks.
            if (pet.getSecondsToHatch() < 60) {
                resources.outlineFont.drawText(g, "Will wake in 1 min", (this.getWidth() - resources.outlineFont.textWidth("Will wake in 1 min")) / 2, 9);
            } else {
                resources.outlineFont.drawText(g, "Will wake in " + (pet.getSecondsToHatch() / 60 + 1) + " mins",
                        (this.getWidth() - resources.outlineFont.textWidth("Will wake in " + (pet.getSecondsToHatch() / 60 + 1) + " mins")) / 2, 9);
            }
        } else {

            // An empty message draws no bubble; otherwise the text is centred across the bubble's
            // width.
            if (sprite.getMessage().length() > 0) {
                // Speech bubble with the pet's message centred in it
                if (bubbleImage != null) {
                    g.drawImage(bubbleImage, 3, 3, Graphics.TOP | Graphics.LEFT);
                    resources.cartoonFont.drawText(g, sprite.getMessage(), 3 + (bubbleImage.getWidth() - resources.cartoonFont.textWidth(sprite.getMessage())) / 2, 7);
                }
            }
            
        }
    } // end of drawPetStatus()

    
    private void drawSplash(Graphics g) {
        
        // Splash is the image from the midlet's timer screen, centred; nothing is drawn while it
        // is null.
        Image newImage = midlet.timerScreen.getImage();
        
        if (newImage != null) {
            g.drawImage(newImage, (this.getWidth() - newImage.getWidth()) / 2, (this.getHeight() - newImage.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
    
    
    /**
     * Centres the panel, then stacks the message, the label and one row of nine 10 by 13 pixel
     * boxes 12 pixels apart.
     */
    private void drawNameEntry(Graphics g) {
        int startX = (this.getWidth() - resources.panelImage.getWidth()) / 2;
        int startY = (this.getHeight() - resources.panelImage.getHeight()) / 2;
     
        // Large panel
        g.drawImage(resources.panelImage, startX, startY, Graphics.LEFT | Graphics.TOP);
        
        startY += 10;
        // Wrapped message; the returned line count moves the "Name:" label below it
        startY += resources.outlineFont.drawWrapped(g, resources.newPatientMessage, startX + 10, startY,
                -1,
                resources.panelImage.getWidth() - 20) * resources.outlineFont.lineHeight();
        resources.outlineFont.drawText(g, "Name:", startX + 10, startY);

        startY += resources.outlineFont.lineHeight();
        
        int x = startX + 10;
        for (int i=0; i<9; i++) {
            if (cursorActive == 0) {
                g.setColor(0xFFFFFF);
                g.fillRect(x, startY, 10, 13);
            }
            g.setColor(0x000000);
            g.drawRect(x, startY, 10, 13);
            
            // Draw the cursor
            if (cursorActive == 0 && i == this.cursor) {
                // The cursor is a second outline one pixel larger on every side of the current
                // box.
                g.drawRect(x - 1, startY - 1, 12, 15);
            }

            // Show the letter
            resources.outlineFont.drawText(g, name.substring(i, i+1), x + 2, startY + 2);
            x += 12;
        }
    }

    public final void hideNotify() {
    } // end of hideNotify



    public final void showNotify() {
    } // end of showNotify



    /**
     * Soft keys are checked before anything else so they act in every mode; altSoftKeys selects
     * which set of codes counts.
     */
    public final void keyPressed(int keyCode) {
        // Left soft key: exit
        if ((!resources.altSoftKeys && keyCode == -6) || (resources.altSoftKeys && (keyCode == -21 || keyCode == 21))) {
            // Stop running
            midlet.shutdown();
            return;
        }
        
        // Right soft key: confirm name or open the menu
        if ((!resources.altSoftKeys && keyCode == -7) || (resources.altSoftKeys && (keyCode == -22 || keyCode == 22))) {
            
            if (namingMode) {
                // Get name and store
                pet.setPetName(name.trim());

                // Once gender is no longer -1, run stops re-entering naming mode.
                pet.hatch(0);

                // Set pet naming mode false
                namingMode = false;

            } else {
                // Go to menu
                midlet.showMenu();
            }

            return;
        }
        
        int keyActionID = this.getGameAction(keyCode);
        
        if (namingMode && cursorActive == 0) {
            // Every digit is consumed here first, so a digit key never moves the cursor even when
            // getGameAction maps it to LEFT or RIGHT.
            if (cycleNameLetter(keyCode)) return;
          
            if (keyActionID == Canvas.RIGHT) {
                cursor = (cursor == 8 ? 0 : cursor + 1);
            } else if (keyActionID == Canvas.LEFT) {
                cursor = (cursor == 0 ? 8 : cursor - 1);
            }
        }
        
    } // end of keyPressed


    // Cycle the letter under the cursor through the letters of the number key pressed
    private boolean cycleNameLetter(int keyCode) {
        
        // Returns false for any non-digit key so keyPressed can try cursor movement instead.
        int keyIndex = -1;
        
        switch (keyCode) {
            case Canvas.KEY_NUM0: keyIndex = 0; break;
            case Canvas.KEY_NUM1: keyIndex = 1; break;
            case Canvas.KEY_NUM2: keyIndex = 2; break;
            case Canvas.KEY_NUM3: keyIndex = 3; break;
            case Canvas.KEY_NUM4: keyIndex = 4; break;
            case Canvas.KEY_NUM5: keyIndex = 5; break;
            case Canvas.KEY_NUM6: keyIndex = 6; break;
            case Canvas.KEY_NUM7: keyIndex = 7; break;
            case Canvas.KEY_NUM8: keyIndex = 8; break;
            case Canvas.KEY_NUM9: keyIndex = 9; break;
        }
        
        // Make sure key pressed is numeric
        if (keyIndex == -1) return false;
        
        // Pressing the box's current key again advances within its row and wraps after the last
        // entry: key 2 at position 7 (the space) returns to 0, 'a'. A different key starts at its
        // first letter.
        if (nameIndices[cursor][0] == keyIndex) {
            // Cycle letter if same number cycle
            if (nameIndices[cursor][1] != keyLetters[keyIndex].length - 1) {
                nameIndices[cursor][1]++;
            } else {
                // Reset index back to first position
                nameIndices[cursor][1] = 0;
            }
        } else {
            // Reset position and set key
            nameIndices[cursor][0] = keyIndex;
            nameIndices[cursor][1] = 0;
        }
        
        // Update the name variable
        name = "";
        // The whole name is rebuilt from every pair, not just the edited box.
        for (int i=0; i<this.nameIndices.length; i++) {
            name = name + (String.valueOf(keyLetters[this.nameIndices[i][0]][this.nameIndices[i][1]]));
        }

        return true;
        
    } // end of cycleNameLetter

} // end of PetCanvas
