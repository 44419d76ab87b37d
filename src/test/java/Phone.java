import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;

/* Test helper: MicroEmulator without a window, records in memory, the game started as the phone starts it */
public final class Phone {

    /**
     * Key codes as the emulator's device sends them for the soft and direction keys; digit keys
     * are sent as their characters, '0' to '9'.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private final Common emulator;

    private final EmulatorContext context;

    /* Moves the phone's clock zone so that the local time now is in the given hour */
    public static void setHour(int hour) {
        // Hour of the day in UTC, because epoch milliseconds count from midnight UTC and 3600000
        // ms make an hour.
        int utc = (int) (System.currentTimeMillis() / 3600000L % 24);
        // Adding 36 keeps the sum positive, since hour - utc is at least -23. The result is always
        // in -12..11. For hour 12 at 20 UTC: (12 - 20 + 36) % 24 - 12 = -8, so GMT-8, where it is
        // 12.
        int offset = (hour - utc + 36) % 24 - 12;
        // Builds "GMT+n" or "GMT-n"; an offset of 0 gives "GMT+0".
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
    }

    /* A pet as PetSimulation saves it; stats: happiness, hunger, cleanliness, strength, health */
    public static byte[] record(String name, int[] stats, long lastSimTime, boolean suspended, int money, int[] items) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeUTF puts a 2-byte length before the name, which closedFor relies on.
        out.writeUTF(name);
        out.writeInt(0);
        // -1 for an empty name, 0 otherwise.
        out.writeInt(name.length() > 0 ? 0 : -1);
        out.writeInt(0);
        for (int i = 0; i < 5; i++) out.writeInt(stats[i]);
        // Three times are written, and only the middle one is lastSimTime itself; closedFor finds
        // that one by offset.
        out.writeLong(lastSimTime - 3600000L);
        out.writeLong(lastSimTime);
        out.writeLong(lastSimTime - 600000L);
        out.writeBoolean(suspended);
        out.writeBoolean(true);
        out.writeInt(money);
        // Always 40 item counts: a short items array is padded with 0, and entries past 40 are
        // dropped.
        for (int i = 0; i < 40; i++) out.writeInt(i < items.length ? items[i] : 0);
        return bytes.toByteArray();
    }

    /* A saved record with its last simulated time moved back, as if the game had been closed that long */
    public static byte[] closedFor(byte[] record, long millis) {
        byte[] copy = (byte[]) record.clone();
        // Skips the length prefix, the name's encoded bytes, eight ints (three plus five stats)
        // and the first long. For "Ben": 2 + 3 + 32 + 8 = 45.
        int at = 2 + ((record[0] & 0xff) << 8 | (record[1] & 0xff)) + 8 * 4 + 8;
        long time = 0;
        // Big-endian, as DataOutputStream wrote it.
        for (int i = 0; i < 8; i++) time = time << 8 | (copy[at + i] & 0xff);
        time -= millis;
        // Writes back from the last byte, shifting one byte off at each step.
        for (int i = 7; i >= 0; i--, time >>= 8) copy[at + i] = (byte) time;
        return copy;
    }

    /* A named, hatched pet in good health, saved just now */
    public static byte[] namedPet(int money, int[] items) throws Exception {
        return record("Ben", new int[] {700000, 300000, 700000, 700000, 1000000}, System.currentTimeMillis(), false, money, items);
    }

    /* Boots the emulator; a record given here is in RMS under "simdata" before the game first starts */
    public Phone(byte[] record) throws Exception {
        // Noon, so no test starts in the night rules unless it moves the clock itself.
        setHour(12);
        Headless headless = new Headless();
        // The emulator and context are private to Headless, so they are read by reflection.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        emulator = (Common) field.get(headless);
        context = (EmulatorContext) field(headless, "context");
        List args = new ArrayList();
        // Loads the game with the test's own class loader, so the casts to MobilePet and the
        // game's screen classes succeed.
        args.add("--usesystemclassloader");
        args.add("--rms");
        args.add("memory");
        args.add("MobilePet");
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // Stored before start(), so the game's first load finds it.
        if (record != null) RecordStorage.saveRecord(record, "simdata");
        start();
    }

    /* Starts MobilePet, as the phone does after the player picks it */
    public void start() {
        emulator.initMIDlet(true);
    }

    /* Starts the game again once it has ended and the emulator has settled back into its launcher */
    public void restart() throws Exception {
        // Waits up to 5 s for MobilePet to stop being current, then another second for the
        // launcher.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof MobilePet; i++) Thread.sleep(50);
        Thread.sleep(1000);
        start();
    }

    public MobilePet midlet() {
        return (MobilePet) MIDletBridge.getCurrentMIDlet();
    }

    public Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /* Presses and releases a key on the screen shown */
    public void press(int key) throws Exception {
        hold(key);
        release(key);
    }

    public void hold(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        settle();
    }

    public void release(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        settle();
    }

    /* Waits until the display has handled the events before this one, then a frame more */
    private static void settle() throws Exception {
        final boolean[] ran = {false};
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                synchronized (ran) {
                    ran[0] = true;
                    ran.notifyAll();
                }
            }
        });
        synchronized (ran) {
            if (!ran[0]) ran.wait(5000);
        }
        // Time for the repaint that follows the event.
        Thread.sleep(60);
    }

    /* From the start to the pet screen, past the splash */
    public PetCanvas home() throws Exception {
        // Waits up to 20 s for the splash: an ImageScreen other than the timer screen.
        for (int i = 0; i < 400 && (current() == midlet().timerScreen || !(current() instanceof ImageScreen)); i++) Thread.sleep(50);
        press(FIRE);
        return (PetCanvas) waitFor(PetCanvas.class);
    }

    public PetMenuCanvas openMenu() throws Exception {
        press(RIGHT_SOFT);
        return (PetMenuCanvas) waitFor(PetMenuCanvas.class);
    }

    /* From the pet screen to a menu entry's screen */
    public Displayable menu(int entry, Class screen) throws Exception {
        openMenu();
        for (int i = 0; i < entry; i++) press(DOWN);
        press(RIGHT_SOFT);
        return waitFor(screen);
    }

    /* Waits until the display shows a screen of the class */
    public Displayable waitFor(Class screen) throws Exception {
        for (int i = 0; i < 400; i++) {
            Displayable d = current();
            if (screen.isInstance(d)) {
                Thread.sleep(300);
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + screen.getName() + ", showing " + current());
    }

    /* A field of the game's, read as the screens read it */
    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public PetSimulation pet() throws Exception {
        return (PetSimulation) field(midlet(), "petData");
    }

    public GameResources resources() throws Exception {
        return (GameResources) field(midlet(), "context");
    }

    /* The pet as saved in RMS, read back by the game's own loader */
    public PetSimulation saved() throws Exception {
        // A separate PetSimulation loaded from RMS, independent of the running pet.
        PetSimulation saved = new PetSimulation(new GameResources());
        saved.load();
        return saved;
    }

    /* Polls a boolean field of a screen until it is true */
    public static void waitUntil(Object owner, String name, int seconds) throws Exception {
        // seconds * 20 polls, each 50 ms apart.
        for (int i = 0; i < seconds * 20 && !((Boolean) field(owner, name)).booleanValue(); i++) Thread.sleep(50);
        if (!((Boolean) field(owner, name)).booleanValue()) throw new AssertionError(name + " still false");
    }

    /* Whether the screen, painted now, shows the text in the outline font whole, nothing drawn over it */
    public boolean shows(Canvas screen, String text) throws Exception {
        int w = screen.getWidth(), h = screen.getHeight();
        Image shot = Image.createImage(w, h);
        // getMethod finds only public methods, so the screen's paint must be public.
        screen.getClass().getMethod("paint", new Class[] {Graphics.class}).invoke(screen, new Object[] {shot.getGraphics()});
        int[] screenRgb = new int[w * h];
        shot.getRGB(screenRgb, 0, w, 0, 0, w, h);
        return contains(screenRgb, w, h, text);
    }

    /* Whether the phone's display, as last painted, shows the text */
    public boolean onScreen(String text) throws Exception {
        MutableImage shot = context.getDisplayComponent().getDisplayImage();
        int w = shot.getWidth(), h = shot.getHeight();
        int[] screenRgb = new int[w * h];
        shot.getRGB(screenRgb, 0, w, 0, 0, w, h);
        return contains(screenRgb, w, h, text);
    }

    /**
     * Renders the text alone on 0x123456, which reads back as 0xff123456, and treats those pixels
     * as "don't care". Every other pixel must match the screen exactly at some position. Text
     * wider or taller than the screen is never found.
     */
    private boolean contains(int[] screenRgb, int w, int h, String text) throws Exception {
        StringUtil font = resources().outlineFont;
        // One column more than the text width, the same margin StringUtilTest checks.
        int tw = font.textWidth(text) + 1, th = font.lineHeight();
        Image alone = Image.createImage(tw, th);
        Graphics g = alone.getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, tw, th);
        font.drawText(g, text, 0, 0);
        int[] textRgb = new int[tw * th];
        alone.getRGB(textRgb, 0, tw, 0, 0, tw, th);
        for (int y = 0; y + th <= h; y++) {
            for (int x = 0; x + tw <= w; x++) {
                boolean same = true;
                for (int i = 0; i < textRgb.length && same; i++) {
                    same = textRgb[i] == 0xff123456 || textRgb[i] == screenRgb[(y + i / tw) * w + x + i % tw];
                }
                if (same) return true;
            }
        }
        return false;
    }
}
