/*
 * A timed key-press mini-game drawn full screen. After an intro panel dismissed by any key, a
 * thread ticks about every 50 ms: it moves strength between 0 and 4999, choosing one of five
 * frames, by strengthStep, which decays each tick and grows when the player presses the digit
 * shown on the button. Each tick adds the step to power and 1000 to maxPower, so power * 100 /
 * maxPower is the average speed as a percentage. When the time runs out the soft keys apply that
 * percentage to the pet and award half of it as money. loadResources must run before the canvas is
 * painted, and purgeResources resets the game and drops the images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StrengthGameCanvas extends Canvas implements Runnable {
    private MobilePet midlet = null;
    private GameResources context = null;
    private PetSimulation petData = null;
    /**
     * Shown wrapped to 110 pixels while introShowing is true.
     */
    private String introText = "Its time to get high, the faster you roll the quicker you can get stoned!\nPress Any Key To Start";
    private boolean introShowing = true;
    /**
     * Indexed by strength / 1000, so strength must stay within 0 to 4999.
     */
    private Image[] frames = new Image[5];
    private int strength = 0;
    /**
     * Distance strength moves per tick, kept between 0 and 1000.
     */
    private int strengthStep = 0;
    /**
     * Sum of the step over all ticks; with maxPower growing by 1000 per tick, an average step of
     * 500 gives 50 percent.
     */
    private int power = 0;
    private int maxPower = 0;
    /**
     * Set by the first right soft key after the game ends; the next right key then leaves to the
     * menu.
     */
    private boolean showingResult;
    private boolean rising = true;
    private Image buttonUpImage;
    private Image buttonDownImage;
    private Image panelImage;
    private Image redImage;
    private Image greenImage;
    private Image moneyImage;
    /**
     * Set again when the intro is dismissed, so the timer counts from the first key press.
     */
    private long startTime = 0L;
    /**
     * Game length; the thread finishes once startTime plus this many seconds has passed.
     */
    private long durationSeconds = 30L;
    private boolean finished = false;
    private Thread animationThread = null;
    private int frameCount = 0;
    /**
     * Digit the player must press next; it starts at 1 after each reset.
     */
    private int target = 1;
    /**
     * True when the pet owns at least one sports towel: the step then starts at 1000, decays by 15
     * instead of 20 and grows by 250 instead of 200.
     */
    private boolean hasTowel = false;
    /**
     * Half of the power percentage, the amount of money awarded.
     */
    private int powerPercent = 0;
    /**
     * Loaded only when the result is shown; purgeResources drops it.
     */
    private Image resultImage = null;

    public StrengthGameCanvas(MobilePet midlet, PetSimulation petData, GameResources context) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.context = context;
        this.petData = petData;
        this.introShowing = true;
        // reset reads the item count from petData, so petData must be assigned before this call.
        this.reset();
    }

    public final void loadResources() {
        if(this.context.debugLogs) {
            this.context.log("StrengthGameCanvas.loadResources()", true);
        }

        for(int i = 0; i < this.frames.length; ++i) {
            // Frames 0 to 4 match the five possible values of strength / 1000.
            this.frames[i] = GameResources.loadImage("/games/train/" + i + ".png");
        }

        this.buttonUpImage = GameResources.loadImage("/games/train/button_up.png");
        this.buttonDownImage = GameResources.loadImage("/games/train/button_down.png");
        this.panelImage = GameResources.loadImage("/game_panel.png");
        GameResources.loadImage("/games/green_up.png");
        this.greenImage = GameResources.loadImage("/games/green_down.png");
        this.redImage = GameResources.loadImage("/games/red_up.png");
        GameResources.loadImage("/games/red_down.png");
        this.moneyImage = GameResources.loadImage("/money.png");
        this.context.cacheSound("click");
        if(this.context.debugLogs) {
            this.context.log("StrengthGameCanvas.loadResources(): Resources loaded.", true);
        }

    }

    public final void purgeResources() {
        // reset also clears animationThread, so a running game thread stops at its next loop
        // check.
        this.reset();
        if(this.context.debugLogs) {
            this.context.log("StrengthGameCanvas.purgeResources()", true);
        }

        this.animationThread = null;

        for(int i = 0; i < this.frames.length; ++i) {
            this.frames[i] = null;
        }

        this.buttonUpImage = null;
        this.resultImage = null;
        this.buttonDownImage = null;
        this.panelImage = null;
        this.redImage = null;
        this.greenImage = null;
        this.moneyImage = null;
        if(this.context.active) {
            System.gc();
        }

        if(this.context.debugLogs) {
            this.context.log("StrengthGameCanvas.purgeResources(): Resources purged.", true);
        }

    }

    public final boolean isPurged() {
        // The first frame serves as the marker for purged resources; MobilePet uses it to decide
        // whether showStrength needs a loading stage.
        return this.frames[0] == null;
    }

    /**
     * The loop runs only while animationThread still names this thread; stopAnimation, reset or
     * the timeout clear it, and the thread exits after finishing its current pass.
     */
    public final void run() {
        Thread current = Thread.currentThread();

        while(this.animationThread == current) {
            if(!this.introShowing) {
                // Clearing animationThread here lets this pass and its repaint complete, then ends
                // the loop with finished set.
                if(System.currentTimeMillis() >= this.startTime + this.durationSeconds * 1000L) {
                    this.animationThread = null;
                    this.finished = true;
                    this.context.playSound("fanfare");
                }

                // the strength bar swings between 0 and 4999, one frame per 1000
                if(this.rising) {
                    // Example: strength 4500 with step 800 becomes 5300 and is clamped to 4999;
                    // the next tick sees 4999, clicks and reverses. Reversal ticks still add the
                    // step to power.
                    if(this.strength >= 4999) {
                        this.context.playSound("click");
                        this.rising = false;
                        this.strength = 4999;
                        this.power += this.strengthStep;
                    } else {
                        this.strength += this.strengthStep;
                        this.power += this.strengthStep;
                        if(this.strength >= 5000) {
                            this.strength = 4999;
                        }
                    }
                } else if(this.strength <= 0) {
                    this.rising = true;
                    this.strength = 0;
                    this.power += this.strengthStep;
                } else {
                    this.strength -= this.strengthStep;
                    this.power += this.strengthStep;
                    if(this.strength < 0) {
                        this.strength = 0;
                    }
                }

                // 1000 is the largest possible step, so maxPower is what power would be at full
                // speed.
                this.maxPower += 1000;
                // Drives the button blink in paint.
                ++this.frameCount;
            }

            this.repaint();
            // Waiting for the paint to finish paces the loop to drawing speed plus the 50 ms
            // sleep.
            this.serviceRepaints();

            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }

            if(!this.introShowing) {
                // the step slows down over time, less so with the towel
                if(this.hasTowel) {
                    // Example without the towel: a step of 1000 falls to 0 after 50 ticks; with
                    // it, after 67 ticks.
                    this.strengthStep -= 15;
                } else {
                    this.strengthStep -= 20;
                }

                if(this.strengthStep < 0) {
                    this.strengthStep = 0;
                }
            }
        }

    }

    /**
     * reset clears animationThread, so a new thread is always started here and any older one exits
     * at its next check.
     */
    public final void startGame() {
        this.reset();
        if(this.animationThread == null) {
            this.animationThread = new Thread(this);
            this.animationThread.start();
        }

    }

    public final void stopAnimation() {
        this.animationThread = null;
    }

    public final void reset() {
        this.animationThread = null;
        this.finished = false;
        this.showingResult = false;
        this.frameCount = 0;
        this.power = 0;
        this.maxPower = 0;
        // Without the towel the step starts at 0, so the bar moves only after a correct digit.
        this.strengthStep = 0;
        this.target = 1;
        this.introShowing = true;
        this.startTime = System.currentTimeMillis();
        if(this.petData.getItemCountByName("sports towel") > 0) {
            this.hasTowel = true;
            this.strengthStep = 1000;
        } else {
            this.hasTowel = false;
        }

    }

    /**
     * Also painted before the game starts, so the frame images and the sky background must already
     * be loaded.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.midlet.skyBackground.draw(graphics);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        int x = (this.getWidth() - this.frames[this.strength / 1000].getWidth()) / 2;
        int y = (this.getHeight() - this.frames[this.strength / 1000].getHeight()) / 2 + 10;

        try {
            graphics.drawImage(this.frames[this.strength / 1000], x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }

        if(!this.introShowing && !this.finished) {
            x = (this.getWidth() - this.buttonUpImage.getWidth()) / 2;
            y = this.getHeight() - this.buttonUpImage.getHeight() - 5;
            // Bit 4 of frameCount flips every four ticks, alternating the up and down button
            // images; the digit is shifted 2 pixels to follow the pressed button.
            if((this.frameCount & 4) == 4) {
                graphics.drawImage(this.buttonUpImage, x, y, Graphics.TOP | Graphics.LEFT);
                this.context.cartoonFont.drawText(graphics, Integer.toString(this.target), x + 10, y + 8);
            } else {
                graphics.drawImage(this.buttonDownImage, x, y, Graphics.TOP | Graphics.LEFT);
                this.context.cartoonFont.drawText(graphics, Integer.toString(this.target), x + 12, y + 10);
            }
        }

        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        // Shift binds lower than subtraction, so this centres the panel: (width - panel width) /
        // 2.
        x = this.getWidth() - this.context.panelSmallImage.getWidth() >> 1;
        graphics.drawImage(this.context.panelSmallImage, x, 2, Graphics.TOP | Graphics.LEFT);
        if(this.introShowing) {
            y = 2 + (this.context.panelSmallImage.getHeight() + 3);
            graphics.drawImage(this.panelImage, x, y, Graphics.TOP | Graphics.LEFT);
            y += 8;
            String[] lines = StringUtil.split("\n", this.context.outlineFont.wrapText(this.introText, 110));

            for(int line = 0; line < lines.length; ++line) {
                this.context.outlineFont.drawText(graphics, lines[line], (this.getWidth() - this.context.outlineFont.textWidth(lines[line])) / 2, y);
                y += this.context.outlineFont.lineHeight() + 2;
            }

            this.context.outlineFont.drawText(graphics, "Roll a Joint", this.getWidth() - this.context.outlineFont.textWidth("Roll a Joint") >> 1, 9);
            this.context.drawBottomLeft(graphics, this, "Menu");
        } else {
            if(this.showingResult) {
                graphics.drawImage(this.context.panelSmallImage, x, 2, Graphics.TOP | Graphics.LEFT);
                y = 2 + (this.context.panelSmallImage.getHeight() + 3);
                // finished is only set in a pass that then adds 1000 to maxPower, so this division
                // never sees zero.
                int percent = this.power * 100 / this.maxPower;
                String mood = "I\'m tripping.";
                // Thresholds of 33 and 66 percent pick the mood; for example 50 percent gives the
                // middle message.
                if(percent >= 33) {
                    mood = "I\'m paranoid.";
                }

                if(percent >= 66) {
                    mood = "I\'m feeling good.";
                }

                this.context.outlineFont.drawText(graphics, mood, this.getWidth() / 2 - this.context.outlineFont.textWidth(mood) / 2, 9);
                graphics.drawImage(this.panelImage, x, y, Graphics.TOP | Graphics.LEFT);
                y += 13;
                graphics.drawImage(this.resultImage, this.getWidth() / 2 - this.resultImage.getWidth() / 2, y - 8, Graphics.TOP | Graphics.LEFT);
                this.context.drawBottomLeft(graphics, this, "Menu");
                this.context.drawBottomRight(graphics, this, "Continue");
            } else {
                if(!this.finished) {
                    long elapsed = (System.currentTimeMillis() - this.startTime) / 1000L;
                    String text = "Time: " + (this.durationSeconds - elapsed);
                    this.context.outlineFont.drawText(graphics, text, this.getWidth() - this.context.outlineFont.textWidth(text) >> 1, 9);
                    this.context.drawBottomLeft(graphics, this, "Menu");
                } else {
                    this.context.outlineFont.drawText(graphics, "Roll a Joint Over!", this.getWidth() - this.context.outlineFont.textWidth("Roll a Joint Over!") >> 1, 9);
                    this.context.drawBottomLeft(graphics, this, "Menu");
                    this.context.drawBottomRight(graphics, this, "Continue");
                    int row = 2 + (this.context.panelSmallImage.getHeight() + 3);
                    graphics.drawImage(this.panelImage, x, row, Graphics.TOP | Graphics.LEFT);
                    row += 8;
                    x += 15;
                    // The money figure below is percent / 2, the same amount keyPressed awards.
                    int percent = this.power * 100 / this.maxPower;
                    this.context.outlineFont.drawText(graphics, "Power", x, row);
                    this.context.outlineFont.drawText(graphics, percent + "%", x + 60, row);
                    row += this.context.outlineFont.lineHeight() + 2;
                    this.context.outlineFont.drawText(graphics, "Money", x, row);
                    graphics.drawImage(this.moneyImage, x + 60, row, Graphics.TOP | Graphics.LEFT);
                    this.context.outlineFont.drawText(graphics, Integer.toString(percent / 2), x + 60 + this.moneyImage.getWidth() + 3, row);
                    row += this.context.outlineFont.lineHeight() + 2;
                    this.context.outlineFont.drawText(graphics, "Sickness", x, row);
                    graphics.drawImage(this.greenImage, x + 60, row, Graphics.TOP | Graphics.LEFT);
                    row += this.context.outlineFont.lineHeight() + 2;
                    this.context.outlineFont.drawText(graphics, "Sadness", x, row);
                    graphics.drawImage(this.greenImage, x + 60, row, Graphics.TOP | Graphics.LEFT);
                    row += this.context.outlineFont.lineHeight() + 2;
                    this.context.outlineFont.drawText(graphics, "Paranoia", x, row);
                    graphics.drawImage(this.redImage, x + 60, row, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

    }

    public final void keyPressed(int keyCode) {
        // Before the first game tick maxPower is 0; the division then throws and percent stays 0.
        int percent = 0;

        try {
            percent = this.power * 100 / this.maxPower;
        } catch (Exception e) {
        }

        this.powerPercent = percent / 2;
        // Left soft key (-6, or -21 and 21 when altSoftKeys is set) leaves to the menu; if the
        // game has ended and the result was not shown yet, the reward is applied here, so it is
        // applied once whichever soft key is used.
        if(!this.context.altSoftKeys && keyCode == -6 || this.context.altSoftKeys && (keyCode == -21 || keyCode == 21)) {
            if(this.finished && !this.showingResult) {
                this.petData.treat(percent);
                this.petData.addMoney(this.powerPercent);
            }

            this.stopAnimation();
            this.midlet.showMenu();
        } else if(!this.context.altSoftKeys && keyCode == -7 || this.context.altSoftKeys && (keyCode == -22 || keyCode == 22)) {
            if(this.finished) {
                if(this.showingResult) {
                    this.stopAnimation();
                    this.midlet.showMenu();
                    return;
                }

                this.petData.treat(percent);
                this.petData.addMoney(this.powerPercent);
                // Same 33 and 66 percent thresholds as the mood text, choosing the result image
                // file.
                String level = "low";
                if(percent >= 33) {
                    level = "medium";
                }

                if(percent >= 66) {
                    level = "high";
                }

                this.showingResult = true;

                try {
                    this.resultImage = Image.createImage("/games/result/" + level + ".png");
                } catch (Exception e) {
                }

                this.repaint();
            }
        } else if(this.introShowing) {
            this.introShowing = false;
            this.startTime = System.currentTimeMillis();
        } else if(keyCode == KEY_NUM0 && this.target == 0 || keyCode == KEY_NUM1 && this.target == 1 || keyCode == KEY_NUM2 && this.target == 2 || keyCode == KEY_NUM3 && this.target == 3 || keyCode == KEY_NUM4 && this.target == 4 || keyCode == KEY_NUM5 && this.target == 5 || keyCode == KEY_NUM6 && this.target == 6 || keyCode == KEY_NUM7 && this.target == 7 || keyCode == KEY_NUM8 && this.target == 8 || keyCode == KEY_NUM9 && this.target == 9) {
            // the right digit was pressed: pick a new one and speed up
            this.target = this.context.randomBelow(10);
            if(this.hasTowel) {
                // Example with the towel: 700 becomes 950 and 800 is set to the cap of 1000;
                // without it 600 becomes 800 and 800 is set to 1000.
                if(this.strengthStep < 750) {
                    this.strengthStep += 250;
                } else {
                    this.strengthStep = 1000;
                }
            } else if(this.strengthStep < 800) {
                this.strengthStep += 200;
            } else {
                this.strengthStep = 1000;
            }

        }
    }

    public final void keyReleased(int keyCode) {
    }
}
