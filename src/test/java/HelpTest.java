/*
 * Opens the help screen (a BathScreen at menu entry 6) through Phone and reads its private fields
 * by reflection to check that the topic list wraps and that long detail text scrolls line by line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    private static int get(BathScreen help, String name) throws Exception {
        return ((Integer) Phone.field(help, name)).intValue();
    }

    /* The topics scroll round; a topic shows its text, which scrolls when longer than the panel */
    @Test
    public void helpScrollsTopicsAndText() throws Exception {
        Phone phone = new Phone(null);
        phone.home();
        BathScreen help = (BathScreen) phone.menu(6, BathScreen.class);
        // UP from topic 0 wraps to the last topic, 8, and two DOWN presses go 8 to 0 to 1.
        phone.press(Phone.UP);
        assertEquals(8, get(help, "selection"));
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(1, get(help, "selection"));
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(((Boolean) Phone.field(help, "showingDetail")).booleanValue());
        // Scrolling is checked only once the detail text overflows the panel; two DOWN presses
        // give scroll 2 and one UP gives 1.
        Phone.waitUntil(help, "detailOverflow", 2);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(2, get(help, "detailScroll"));
        phone.press(Phone.UP);
        assertEquals(1, get(help, "detailScroll"));
        phone.press(Phone.LEFT_SOFT);
        assertTrue(!((Boolean) Phone.field(help, "showingDetail")).booleanValue());
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
    }
}
