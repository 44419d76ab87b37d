/*
 * Plays sounds through a single MMAPI Player that is kept between calls and reused when the same
 * source is requested again. play resolves the requested content type to one the device lists,
 * releases the old player only if the source changed, and starts a thread whose run() either
 * prefetches without playing, replays the cached player, or creates a new one. The caller's thread
 * and the worker thread share source, mimeType, preloadOnly and player. On any playback error the
 * player is closed and the cache cleared, so the next call builds a new one.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager implements Runnable {
    /**
     * Source of the current player; empty when there is none, which forces a new player on the
     * next play.
     */
    private String loadedSource = "";
    private String loadedMimeType = "";
    private String source = "";
    private String mimeType = "audio/x-wav";
    /**
     * Set by preload and cleared by run or by an unsupported type, so one preload request affects
     * one run only.
     */
    private boolean preloadOnly = false;
    /**
     * Not changed anywhere in this class, so each release is followed by a collection request.
     */
    private boolean gcOnRelease = true;
    private Player player = null;
    private Thread thread = null;

    public final boolean play(String source, String type) {
        // The device's own name for the type is used, so a request for audio/x-wav can be played
        // as audio/wav.
        String supported = findSupportedType(type);
        if(supported != null) {
            this.source = source;
            this.mimeType = supported;
            // With force false the player survives when the source is unchanged, allowing replay
            // without reloading.
            this.killPlayer(false);
            this.thread = new Thread(this);
            this.thread.start();
            return true;
        } else {
            System.out.println("Unsupported mime-type: " + type);
            // Cleared here so a preload of an unsupported type does not turn the next play into a
            // preload.
            this.preloadOnly = false;
            return false;
        }
    }

    public final boolean preload(String source, String type) {
        this.preloadOnly = true;
        return this.play(source, type);
    }

    public final void run() {
        try {
            if(this.preloadOnly) {
                // A preload of the source already in the player does nothing.
                if(!this.source.equals(this.loadedSource)) {
                    this.createPlayer();
                    this.player.realize();
                    this.player.prefetch();
                }

                this.preloadOnly = false;
            } else if(this.source.equals(this.loadedSource)) {
                // rewind MIDI players before replaying them
                if(this.loadedMimeType.equals("audio/midi") || this.loadedMimeType.equals("audio/mid")) {
                    try {
                        // MMAPI clips a negative media time to zero, so the MIDI player restarts
                        // from the beginning; failures are ignored so start still runs.
                        this.player.setMediaTime(-1L);
                    } catch (Exception e) {
                    }
                }

                this.player.start();
            } else {
                // A different source needs a new player; realize before start loads the data, and
                // start prefetches if needed.
                this.createPlayer();
                this.player.realize();
                this.player.start();
            }
        } catch (Exception e) {
            System.out.println("SoundManager.run(): " + e.toString());
            if(this.player != null) {
                try {
                    this.player.stop();
                } catch (MediaException stopError) {
                }

                this.player.deallocate();
                this.player.close();
                this.player = null;
                this.loadedSource = "";
                if(this.gcOnRelease) {
                    System.gc();
                }
            }
        }

    }

    private void createPlayer() {
        try {
            // The sound is read from the application's own resources; a loop count of 1 plays it
            // once per start.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.source), this.mimeType);
            this.player.setLoopCount(1);
            // The cache fields are updated only after the player was created, so they always
            // describe the current player.
            this.loadedSource = this.source;
            this.loadedMimeType = this.mimeType;
        } catch (Exception e) {
            System.out.println("SoundManager.createPlayer(): " + e.toString());
            if(this.player != null) {
                try {
                    this.player.stop();
                } catch (MediaException stopError) {
                }

                this.player.deallocate();
                this.player.close();
                this.player = null;
                if(this.gcOnRelease) {
                    System.gc();
                }
            }
        }

    }

    private void killPlayer(boolean force) {
        try {
            // The player is kept when it already holds the requested source and force is false.
            if(this.player != null && (!this.source.equals(this.loadedSource) || force)) {
                try {
                    this.player.stop();
                } catch (MediaException stopError) {
                }

                this.player.deallocate();
                this.player.close();
                this.player = null;
                this.loadedSource = "";
                this.loadedMimeType = "";
                if(this.gcOnRelease) {
                    System.gc();
                }
            }
        } catch (Exception e) {
            System.out.println("SoundManager.killPlayer(): " + e.toString());
        }

    }

    // returns the device's content type matching the given one, or null
    private static String findSupportedType(String type) {
        // Device type names are compared after lower-casing and trimming the request.
        type = type.toLowerCase().trim();
        // A null protocol asks for the content types of every supported protocol.
        String[] supportedTypes = Manager.getSupportedContentTypes(null);

        // An exact match is preferred over any alias.
        for(int i = 0; i < supportedTypes.length; ++i) {
            if(type.equals(supportedTypes[i])) {
                return supportedTypes[i];
            }
        }

        // Otherwise known aliases are tried in device order: for example a request for audio/midi
        // on a device listing audio/x-midi returns audio/x-midi; null means nothing matched.
        for(int i = 0; i < supportedTypes.length; ++i) {
            if(type.equals("audio/mpeg")) {
                if(supportedTypes[i].equals("audio/mp3") || supportedTypes[i].equals("audio/mpeg3") || supportedTypes[i].equals("audio/x-mpeg")) {
                    return supportedTypes[i];
                }
            } else if(type.equals("audio/x-wav")) {
                if(supportedTypes[i].equals("audio/wav")) {
                    return supportedTypes[i];
                }
            } else if(type.equals("audio/midi")) {
                if(supportedTypes[i].equals("audio/mid") || supportedTypes[i].equals("audio/x-midi")) {
                    return supportedTypes[i];
                }
            } else if(type.equals("audio/x-smaf")) {
                if(supportedTypes[i].equals("audio/mmf") || supportedTypes[i].equals("audio/x-mmf") || supportedTypes[i].equals("application/x-smaf") || supportedTypes[i].equals("application/x-smaf-audio")) {
                    return supportedTypes[i];
                }
            } else if((type.equals("application/x-smaf-audio") || type.equals("application/x-smaf-phrase")) && (supportedTypes[i].equals("audio/mmf") || supportedTypes[i].equals("audio/x-mmf") || supportedTypes[i].equals("audio/x-smaf"))) {
                return supportedTypes[i];
            }
        }

        return null;
    }
}
