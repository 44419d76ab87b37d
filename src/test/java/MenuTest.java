/*
 * Drives the pet menu through every entry with a pet whose stats make it refuse games, checking
 * wrap-around selection, the refusal messages, the screens the other entries open, and that the
 * last entry saves and exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class MenuTest {

    private static boolean showingMessage(PetMenuCanvas menu) throws Exception {
        return ((Boolean) Phone.field(menu, "showingMessage")).booleanValue();
    }

    /* The menu moves through its eight entries and opens each one's screen; a naughty pet won't play the first three games */
    @Test
    public void menuOpensEachEntry() throws Exception {
        // Stats are happiness, hunger, cleanliness, strength, health; low cleanliness gives state
        // 3, the naughty state in which entries 1 to 3 refuse.
        Phone phone = new Phone(Phone.record("Ben", new int[] {700000, 300000, 300000, 700000, 1000000},
                System.currentTimeMillis(), false, 0, new int[0]));
        phone.home();
        assertEquals(3, phone.pet().getState());
        PetMenuCanvas menu = phone.openMenu();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(StatusScreen.class);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);

        // Selection wraps both ways over eight entries, 0 to 7.
        phone.press(Phone.UP);
        assertEquals(7, Phone.field(menu, "selected"));
        phone.press(Phone.DOWN);
        assertEquals(0, Phone.field(menu, "selected"));
        for (int entry = 1; entry <= 3; entry++) {
            phone.press(Phone.DOWN);
            phone.press(Phone.RIGHT_SOFT);
            assertTrue(showingMessage(menu));
            assertTrue(((String) Phone.field(menu, "message")).indexOf("naughty") >= 0);
            // A key only clears the message, so selection stays on the refusing entry.
            phone.press(Phone.DOWN);
            assertFalse(showingMessage(menu));
            assertEquals(entry, Phone.field(menu, "selected"));
        }
        // Entries 4 to 6 open with FIRE as well as the right soft key, and each screen returns to
        // the menu with the left soft key.
        Class[] screens = {VeinGameCanvas.class, ShopScreen.class, BathScreen.class};
        for (int i = 0; i < screens.length; i++) {
            phone.press(Phone.DOWN);
            phone.press(Phone.FIRE);
            phone.waitFor(screens[i]);
            phone.press(Phone.LEFT_SOFT);
            phone.waitFor(PetMenuCanvas.class);
        }
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetCanvas.class);

        phone.pet().addMoney(12);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        // The menu keeps its selection of 6 across closing and reopening, so one DOWN reaches
        // entry 7.
        phone.press(Phone.DOWN);
        assertEquals(7, Phone.field(menu, "selected"));
        phone.press(Phone.RIGHT_SOFT);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof MobilePet; i++) Thread.sleep(50);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MobilePet);
        // The exit entry saves before leaving, so money added after loading appears in the stored
        // record.
        assertEquals(12, phone.saved().getMoney());
    }
}
