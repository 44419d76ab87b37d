import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MobilePet extends MIDlet implements Runnable {
    private int stateLoading = 0;
    private int stateHome = 1;
    private int statePlay = 2;
    private int stateExercise = 3;
    private int stateStrength = 4;
    private int stateMemory = 5;
    private int stateShop = 6;
    private int stateFood = 8;
    private int stateStatus = 9;
    private int stateBath = 10;
    private int currentState = 0;
    private GameResources context = new GameResources();
    private ImageScreen splashScreen;
    public ImageScreen timerScreen;
    private PetSimulation petData;
    private PetCanvas homeScreen;
    private StatusScreen statusScreen;
    private PetMenuCanvas foodScreen;
    private FeedGameCanvas playScreen;
    private PillPuzzleCanvas exerciseScreen;
    private StrengthGameCanvas strengthScreen;
    private VeinGameCanvas memoryScreen;
    private ShopScreen shopScreen;
    public SkyBackground petSprite;
    private BathScreen bathScreen;
    private ProgressScreen progressScreen;

    public MobilePet() {
        context.display = Display.getDisplay(this);
        timerScreen = new ImageScreen("/timer/0.png", this, true);
        timerScreen.setBackgroundColor(16777215);
        context.display.setCurrent(timerScreen);
        currentState = stateLoading;
        Thread thread;
        (thread = new Thread(this)).start();
    }

    public void run() {
        // wait until the loading screen is actually shown
        while(context.display.getCurrent() != timerScreen) {
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }
        }

        Display display;
        Canvas screen;
        if(this.currentState == this.stateLoading) {
            this.context.loadResources();
            this.petData = new PetSimulation(this.context);
            this.petData.load();
            this.petData.startThread();
            this.splashScreen = new ImageScreen("/splash.png", this, true);
            this.splashScreen.setBackgroundColor(10079487);
            this.progressScreen = new ProgressScreen(this, this.context);
            this.progressScreen.loadResources();
            this.progressScreen.setBackgroundColor(10079487);
            this.petSprite = new SkyBackground(this.timerScreen.getWidth(), this.timerScreen.getHeight(), this.context);
            this.petSprite.loadImages();
            this.splashScreen.setDrawable(this.petSprite);
            this.progressScreen.setBackground(this.petSprite);
            this.statusScreen = new StatusScreen(this, this.petData, this.context);
            this.foodScreen = new PetMenuCanvas(this, this.petData, this.context);
            this.homeScreen = new PetCanvas(this, this.petData, this.context);
            this.playScreen = new FeedGameCanvas(this, this.petData, this.context);
            this.exerciseScreen = new PillPuzzleCanvas(this, this.petData, this.context);
            this.strengthScreen = new StrengthGameCanvas(this, this.petData, this.context);
            this.memoryScreen = new VeinGameCanvas(this, this.petData, this.context);
            this.shopScreen = new ShopScreen(this, this.petData, this.context);
            this.bathScreen = new BathScreen(this, this.petData, this.context);
            display = this.context.display;
            screen = this.progressScreen;
        } else if(this.currentState == this.stateHome) {
            // the splash and progress screens are only needed once
            if(this.splashScreen != null) {
                this.splashScreen.release();
                this.progressScreen.purgeResources();
                this.petSprite.unloadImages();
                this.splashScreen = null;
                this.progressScreen = null;
                if(this.context.active) {
                    System.gc();
                }
            }

            this.foodScreen.purgeResources();
            this.statusScreen.purgeResources();
            this.petSprite.unloadImages();
            this.shopScreen.unloadImages();
            this.releaseScreens(this.currentState);
            this.bathScreen.purgeResources();
            this.homeScreen.loadResources();
            this.homeScreen.tickSprite();
            this.homeScreen.startThread();
            display = this.context.display;
            screen = this.homeScreen;
        } else if(this.currentState != this.stateStrength && this.currentState != this.stateExercise && this.currentState != this.statePlay && this.currentState != this.stateMemory) {
            if(this.currentState == this.stateShop) {
                this.foodScreen.purgeResources();
                this.statusScreen.purgeResources();
                this.homeScreen.purgeResources();
                this.releaseScreens(this.currentState);
                this.bathScreen.purgeResources();
                if(this.petSprite.imagesUnloaded()) {
                    this.petSprite.loadImages();
                }

                this.shopScreen.loadImages();
                this.shopScreen.setBackground(this.petSprite);
                display = this.context.display;
                screen = this.shopScreen;
            } else if(this.currentState == this.stateFood || this.currentState == this.stateStatus) {
                this.homeScreen.purgeResources();
                this.shopScreen.unloadImages();
                this.releaseScreens(this.currentState);
                this.bathScreen.purgeResources();
                if(this.petSprite.imagesUnloaded()) {
                    this.petSprite.loadImages();
                }

                this.foodScreen.loadResources();
                this.statusScreen.loadResources();
                this.foodScreen.setOverlay(this.petSprite);
                this.statusScreen.setOverlay(this.petSprite);
                if(this.currentState == this.stateStatus) {
                    display = this.context.display;
                    screen = this.statusScreen;
                } else {
                    display = this.context.display;
                    screen = this.foodScreen;
                }
            } else {
                if(this.currentState != this.stateBath) {
                    return;
                }

                this.homeScreen.purgeResources();
                this.shopScreen.unloadImages();
                this.releaseScreens(this.currentState);
                this.foodScreen.purgeResources();
                this.statusScreen.purgeResources();
                if(this.petSprite.imagesUnloaded()) {
                    this.petSprite.loadImages();
                }

                this.bathScreen.loadResources();
                this.bathScreen.setSelection(0);
                this.bathScreen.setOverlay(this.petSprite);
                display = this.context.display;
                screen = this.bathScreen;
            }
        } else {
            this.foodScreen.purgeResources();
            this.statusScreen.purgeResources();
            this.petSprite.unloadImages();
            this.shopScreen.unloadImages();
            this.homeScreen.purgeResources();
            this.bathScreen.purgeResources();
            this.releaseScreens(this.currentState);
            if(this.currentState == this.stateStrength) {
                this.petSprite.loadImages();
                this.strengthScreen.loadResources();
                this.strengthScreen.reset();
                this.strengthScreen.startGame();
                display = this.context.display;
                screen = this.strengthScreen;
            } else if(this.currentState == this.stateExercise) {
                this.exerciseScreen.loadImages();
                this.exerciseScreen.clearResult();
                this.exerciseScreen.newGame();
                display = this.context.display;
                screen = this.exerciseScreen;
            } else if(this.currentState == this.statePlay) {
                this.playScreen.loadResources();
                this.playScreen.resetGame();
                this.playScreen.startThread();
                display = this.context.display;
                screen = this.playScreen;
            } else {
                if(this.currentState != this.stateMemory) {
                    return;
                }

                this.memoryScreen.loadResources();
                this.memoryScreen.resetGame();
                this.memoryScreen.startGame();
                display = this.context.display;
                screen = this.memoryScreen;
            }
        }

        display.setCurrent(screen);
    }

    public final void loadStage(int stage) {
        System.out.println(new StringBuffer().append("Starting loading stage: ").append(stage).toString());
        this.currentState = stage;
        this.context.display.setCurrent(this.timerScreen);
        Thread thread;
        (thread = new Thread(this)).start();
    }

    // frees the mini-game screens other than the one for the given state
    public final void releaseScreens(int state) {
        if(state != this.stateExercise) {
            this.exerciseScreen.releaseImages();
        }

        if(state != this.statePlay) {
            this.playScreen.purgeResources();
        }

        if(state != this.stateStrength) {
            this.strengthScreen.purgeResources();
        }

        if(state != this.stateMemory) {
            this.memoryScreen.purgeResources();
        }

    }

    public final void showFood() {
        if(this.foodScreen.isPurged()) {
            this.loadStage(this.stateFood);
        } else {
            this.context.display.setCurrent(this.foodScreen);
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

    public final void showPlay() {
        if(FeedGameCanvas.needsLoading()) {
            this.loadStage(this.statePlay);
        } else {
            this.playScreen.startThread();
            this.context.display.setCurrent(this.playScreen);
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

    public final void showMemory() {
        if(VeinGameCanvas.needsLoading()) {
            this.loadStage(this.stateMemory);
        } else {
            this.memoryScreen.startGame();
            this.context.display.setCurrent(this.memoryScreen);
        }
    }

    public final void showShop() {
        if(this.shopScreen.imagesUnloaded()) {
            this.loadStage(this.stateShop);
        } else {
            this.context.display.setCurrent(this.shopScreen);
        }
    }

    public final void saveAndExit() {
        this.petData.suspend();
        this.shutdown();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        this.shutdown();
    }

    public final void shutdown() {
        this.petData.stopThread();
        this.homeScreen.stopThread();
        this.statusScreen.stopThread();
        this.foodScreen.stopThread();
        this.playScreen.stopThread();
        this.exerciseScreen.stopGame();
        this.strengthScreen.stopAnimation();
        this.memoryScreen.stopGame();
        this.shopScreen.stopThread();
        this.bathScreen.stopThread();
        this.petData.save();
        this.notifyDestroyed();
    }

    public final void onSplashDone(Canvas canvas) {
        if(canvas == this.splashScreen) {
            this.showHome();
        }

    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public final void showSplash() {
        this.context.playSound("splash");
        this.context.display.setCurrent(this.splashScreen);
    }
}
