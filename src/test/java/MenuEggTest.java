import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuEggTest {

    /* Before the pet is born, each game and the dealer explain that it must hatch first; any key clears that */
    @Test
    public void eggCannotPlayOrShop() throws Exception {
        Phone phone = new Phone(null);
        phone.home();
        PetMenuCanvas menu = phone.openMenu();
        // Each refusal must leave a message up, and a key must clear it before moving to the next
        // entry.
        for (int entry = 1; entry <= 5; entry++) {
            phone.press(Phone.DOWN);
            phone.press(Phone.RIGHT_SOFT);
            assertTrue(((String) Phone.field(menu, "message")).indexOf("wait for your pet to be born") >= 0);
            assertTrue(((Boolean) Phone.field(menu, "showingMessage")).booleanValue());
            phone.press(Phone.RIGHT_SOFT);
            assertFalse(((Boolean) Phone.field(menu, "showingMessage")).booleanValue());
        }
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetCanvas.class);
    }
}
