/**
 * Runs the animation's resource loading on a new thread, then hands the same animation to the
 * canvas's onSpriteReady callback from that thread once loading returns.
 */
public final class BackgroundLoader implements Runnable {
    private PetAnimation animation = null;
    private PetCanvas callback = null;

    public BackgroundLoader(PetAnimation animation, PetCanvas canvas) {
        this.animation = animation;
        this.callback = canvas;
    }

    public final void start() {
        new Thread(this).start();
    }

    public final void run() {
        this.animation.loadResources();
        this.callback.onSpriteReady(this.animation);
    }
}
