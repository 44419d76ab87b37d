public final class BackgroundLoader implements Runnable {
    private PetAnimation loadWork = null;
    private PetCanvas callback = null;

    public BackgroundLoader(PetAnimation animation, PetCanvas canvas) {
        this.loadWork = animation;
        this.callback = canvas;
    }

    public final void start() {
        Thread thread;
        (thread = new Thread(this)).start();
    }

    public final void run() {
        this.loadWork.loadResources();
        this.callback.onSpriteReady(this.loadWork);
    }
}
