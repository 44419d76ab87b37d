/*
 * Acts as the application's controller: it owns one instance of every screen, the shared
 * GameResources and the pet simulation, and switches the display between them. Any heavy switch
 * goes through loadStage, which stores a state code, shows the timer screen and starts a thread
 * whose run() frees the resources of the screens that are not needed, loads the target screen and
 * finally makes it current. The first run builds every object and ends on the progress screen. The
 * show methods display an already loaded screen directly and fall back to loadStage when its
 * resources have been purged. shutdown stops every screen thread and saves the pet data before the
 * MIDlet ends.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MobilePet extends MIDlet implements Runnable {
    /**
     * State codes compared in run(); loadStage stores one of them in currentState before the
     * loading thread starts, so run() reads the state it was started for.
     */
    private int stateLoading = 0;
    private int stateHome = 1;
    private int stateFeed = 2;
    private int stateExercise = 3;
    private int stateStrength = 4;
    private int stateVein = 5;
    private int stateShop = 6;
    private int stateMenu = 8;
    private int stateStatus = 9;
    private int stateBath = 10;
    /**
     * Starts at stateLoading, so the thread started by the constructor takes the full build branch
     * of run().
     */
    private int currentState = 0;
    private GameResources context = new GameResources();
    private ImageScreen splashScreen;
    /**
     * Shown during every load; run() polls for it to be current before doing any work.
     */
    public ImageScreen timerScreen;
    private PetSimulation petData;
    private PetCanvas homeScreen;
    private StatusScreen statusScreen;
    private PetMenuCanvas menuScreen;
    private FeedGameCanvas feedScreen;
    private PillPuzzleCanvas exerciseScreen;
    private StrengthGameCanvas strengthScreen;
    private VeinGameCanvas veinScreen;
    private ShopScreen shopScreen;
    /**
     * Public because StrengthGameCanvas.paint draws it through the MIDlet; its images are unloaded
     * and reloaded by the branches of run() as screens change.
     */
    public SkyBackground skyBackground;
    private BathScreen bathScreen;
    private ProgressScreen progressScreen;

    public MobilePet() {
        // The Display is stored in the shared context and used for every setCurrent call in this
        // class.
        context.display = Display.getDisplay(this);
        timerScreen = new ImageScreen("/timer/0.png", this, true);
        timerScreen.setBackgroundColor(0xFFFFFF);
        context.display.setCurrent(timerScreen);
        currentState = stateLoading;
        // The worker thread does all loading, so the constructor returns while the timer screen is
        // being shown.
        new Thread(this).start();
    }

    /**
     * Executed on a fresh thread for each loadStage call; the state is fixed before the thread
     * starts, and the chosen screen is made current only after its resources are loaded.
     */
    public void run() {
        // wait until the loading screen is actually shown
        while(context.display.getCurrent() != timerScreen) {
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }
        }

        // Set by whichever branch handles the state; two branches return early for unknown state
        // values, leaving the timer screen on display.
        Canvas screen;
        if(this.currentState == this.stateLoading) {
            // Order matters: shared resources load first, then the pet data is loaded and its
            // thread started, because every screen built below takes petData and context.
            this.context.loadResources();
            this.petData = new PetSimulation(this.context);
            this.petData.load();
            this.petData.startThread();
            this.splashScreen = new ImageScreen("/splash.png", this, true);
            this.splashScreen.setBackgroundColor(0x99CCFF);
            this.progressScreen = new ProgressScreen(this, this.context);
            this.progressScreen.loadResources();
            this.progressScreen.setBackgroundColor(0x99CCFF);
            // Sized from the timer screen, the only canvas that exists at this point.
            this.skyBackground = new SkyBackground(this.timerScreen.getWidth(), this.timerScreen.getHeight(), this.context);
            this.skyBackground.loadImages();
            this.splashScreen.setDrawable(this.skyBackground);
            this.progressScreen.setBackground(this.skyBackground);
            this.statusScreen = new StatusScreen(this, this.petData, this.context);
            this.menuScreen = new PetMenuCanvas(this, this.petData, this.context);
            this.homeScreen = new PetCanvas(this, this.petData, this.context);
            this.feedScreen = new FeedGameCanvas(this, this.petData, this.context);
            this.exerciseScreen = new PillPuzzleCanvas(this, this.petData, this.context);
            this.strengthScreen = new StrengthGameCanvas(this, this.petData, this.context);
            this.veinScreen = new VeinGameCanvas(this, this.petData, this.context);
            this.shopScreen = new ShopScreen(this, this.petData, this.context);
            this.bathScreen = new BathScreen(this, this.petData, this.context);
            // The first stage ends on the progress screen; the home screen is reached later
            // through showHome, which loads it via stateHome.
            screen = this.progressScreen;
        } else if(this.currentState == this.stateHome) {
            // the splash and progress screens are only needed once
            if(this.splashScreen != null) {
                this.splashScreen.release();
                this.progressScreen.purgeResources();
                this.skyBackground.unloadImages();
                this.splashScreen = null;
                this.progressScreen = null;
                // Collection is requested only while the context is active, the same rule used for
                // the other resource purges.
                if(this.context.active) {
                    System.gc();
                }
            }

            // Everything but the home screen is freed, including the sky background images and all
            // four mini-games, so only home resources stay loaded.
            this.menuScreen.purgeResources();
            this.statusScreen.purgeResources();
            this.skyBackground.unloadImages();
            this.shopScreen.unloadImages();
            this.releaseScreens(this.currentState);
            this.bathScreen.purgeResources();
            this.homeScreen.loadResources();
            this.homeScreen.tickSprite();
            this.homeScreen.startThread();
            screen = this.homeScreen;
        } else if(this.currentState != this.stateStrength && this.currentState != this.stateExercise && this.currentState != this.stateFeed && this.currentState != this.stateVein) {
            if(this.currentState == this.stateShop) {
                this.menuScreen.purgeResources();
                this.statusScreen.purgeResources();
                this.homeScreen.purgeResources();
                this.releaseScreens(this.currentState);
                this.bathScreen.purgeResources();
                // Home and the mini-game branches unload the sky images, so they are reloaded here
                // only when they are missing.
                if(this.skyBackground.imagesUnloaded()) {
                    this.skyBackground.loadImages();
                }

                this.shopScreen.loadImages();
                this.shopScreen.setBackground(this.skyBackground);
                screen = this.shopScreen;
            } else if(this.currentState == this.stateMenu || this.currentState == this.stateStatus) {
                this.homeScreen.purgeResources();
                this.shopScreen.unloadImages();
                this.releaseScreens(this.currentState);
                this.bathScreen.purgeResources();
                if(this.skyBackground.imagesUnloaded()) {
                    this.skyBackground.loadImages();
                }

                // Menu and status are always loaded together, so switching between them later
                // needs no loading stage; the requested one is shown.
                this.menuScreen.loadResources();
                this.statusScreen.loadResources();
                this.menuScreen.setOverlay(this.skyBackground);
                this.statusScreen.setOverlay(this.skyBackground);
                if(this.currentState == this.stateStatus) {
                    screen = this.statusScreen;
                } else {
                    screen = this.menuScreen;
                }
            } else {
                // Any state not matched above ends the thread without changing the screen.
                if(this.currentState != this.stateBath) {
                    return;
                }

                this.homeScreen.purgeResources();
                this.shopScreen.unloadImages();
                this.releaseScreens(this.currentState);
                this.menuScreen.purgeResources();
                this.statusScreen.purgeResources();
                if(this.skyBackground.imagesUnloaded()) {
                    this.skyBackground.loadImages();
                }

                this.bathScreen.loadResources();
                // The bath selection is reset to the first entry each time the bath screen is
                // loaded.
                this.bathScreen.setSelection(0);
                this.bathScreen.setOverlay(this.skyBackground);
                screen = this.bathScreen;
            }
        } else {
            // Mini-game branch: every non-game screen is purged and the sky images unloaded; of
            // the four games only strength reloads the sky, since its paint draws it.
            this.menuScreen.purgeResources();
            this.statusScreen.purgeResources();
            this.skyBackground.unloadImages();
            this.shopScreen.unloadImages();
            this.homeScreen.purgeResources();
            this.bathScreen.purgeResources();
            // Passing the current state keeps the selected game's resources and frees the other
            // three.
            this.releaseScreens(this.currentState);
            if(this.currentState == this.stateStrength) {
                this.skyBackground.loadImages();
                this.strengthScreen.loadResources();
                this.strengthScreen.reset();
                this.strengthScreen.startGame();
                screen = this.strengthScreen;
            } else if(this.currentState == this.stateExercise) {
                this.exerciseScreen.loadImages();
                this.exerciseScreen.clearResult();
                this.exerciseScreen.newGame();
                screen = this.exerciseScreen;
            } else if(this.currentState == this.stateFeed) {
                this.feedScreen.loadResources();
                this.feedScreen.resetGame();
                this.feedScreen.startThread();
                screen = this.feedScreen;
            } else {
                if(this.currentState != this.stateVein) {
                    return;
                }

                this.veinScreen.loadResources();
                this.veinScreen.resetGame();
                this.veinScreen.startGame();
                screen = this.veinScreen;
            }
        }

        // The display is switched once, from this worker thread, after the chosen screen is ready.
        this.context.display.setCurrent(screen);
    }

    /**
     * Callers use this to reach a screen whose resources are not loaded; currentState must be set
     * before the thread starts, and showing the timer screen is what ends the wait loop at the top
     * of run().
     */
    public final void loadStage(int stage) {
        System.out.println("Starting loading stage: " + stage);
        this.currentState = stage;
        this.context.display.setCurrent(this.timerScreen);
        new Thread(this).start();
    }

    // frees the mini-game screens other than the one for the given state
    public final void releaseScreens(int state) {
        // With a state that is no mini-game, for example stateHome, all four games are freed.
        if(state != this.stateExercise) {
            this.exerciseScreen.releaseImages();
        }

        if(state != this.stateFeed) {
            this.feedScreen.purgeResources();
        }

        if(state != this.stateStrength) {
            this.strengthScreen.purgeResources();
        }

        if(state != this.stateVein) {
            this.veinScreen.purgeResources();
        }

    }

    /**
     * Each show method follows the same rule: show the screen directly when its resources are
     * still loaded, otherwise go through loadStage with its state code.
     */
    public final void showMenu() {
        if(this.menuScreen.isPurged()) {
            this.loadStage(this.stateMenu);
        } else {
            this.context.display.setCurrent(this.menuScreen);
        }
    }

    public final void showHome() {
        if(this.homeScreen.isBackgroundMissing()) {
            this.loadStage(this.stateHome);
        } else {
            this.context.display.setCurrent(this.homeScreen);
        }
    }

    public final void showStatus() {
        if(this.statusScreen.isPurged()) {
            this.loadStage(this.stateStatus);
        } else {
            this.context.display.setCurrent(this.statusScreen);
        }
    }

    public final void showBath() {
        if(this.bathScreen.isPurged()) {
            this.loadStage(this.stateBath);
        } else {
            this.context.display.setCurrent(this.bathScreen);
        }
    }

    public final void showFeed() {
        // Feed, exercise and vein ask their class through a static check; when already loaded,
        // their game is restarted before being shown.
        if(FeedGameCanvas.needsLoading()) {
            this.loadStage(this.stateFeed);
        } else {
            this.feedScreen.startThread();
            this.context.display.setCurrent(this.feedScreen);
        }
    }

    public final void showExercise() {
        if(PillPuzzleCanvas.needsLoading()) {
            this.loadStage(this.stateExercise);
        } else {
            this.exerciseScreen.newGame();
            this.context.display.setCurrent(this.exerciseScreen);
        }
    }

    public final void showStrength() {
        if(this.strengthScreen.isPurged()) {
            this.loadStage(this.stateStrength);
        } else {
            this.strengthScreen.startGame();
            this.context.display.setCurrent(this.strengthScreen);
        }
    }

    public final void showVein() {
        if(VeinGameCanvas.needsLoading()) {
            this.loadStage(this.stateVein);
        } else {
            this.veinScreen.startGame();
            this.context.display.setCurrent(this.veinScreen);
        }
    }

    public final void showShop() {
        if(this.shopScreen.imagesUnloaded()) {
            this.loadStage(this.stateShop);
        } else {
            this.context.display.setCurrent(this.shopScreen);
        }
    }

    /**
     * The simulation is suspended first; shutdown then stops threads and saves.
     */
    public final void saveAndExit() {
        this.petData.suspend();
        this.shutdown();
    }

    /**
     * A system-requested destroy takes the same path as a user exit, so the pet data is saved
     * either way.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        this.shutdown();
    }

    /**
     * Every screen thread and the simulation thread are told to stop before save, and
     * notifyDestroyed is the last call.
     */
    public final void shutdown() {
        this.petData.stopThread();
        this.homeScreen.stopThread();
        this.statusScreen.stopThread();
        this.menuScreen.stopThread();
        this.feedScreen.stopThread();
        this.exerciseScreen.stopGame();
        this.strengthScreen.stopAnimation();
        this.veinScreen.stopGame();
        this.shopScreen.stopThread();
        this.bathScreen.stopThread();
        this.petData.save();
        this.notifyDestroyed();
    }

    /**
     * Only a callback from the splash screen leads to home; other canvases are ignored.
     */
    public final void onSplashDone(Canvas canvas) {
        if(canvas == this.splashScreen) {
            this.showHome();
        }

    }

    /**
     * All setup happens in the constructor and the loading thread, so start and pause do nothing.
     */
    public void startApp() {
    }

    public void pauseApp() {
    }

    public final void showSplash() {
        // The sound is requested before the splash is made current.
        this.context.playSound("splash");
        this.context.display.setCurrent(this.splashScreen);
    }
}
