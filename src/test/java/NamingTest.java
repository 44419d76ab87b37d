/*
 * Loads a hatched pet with an empty name, waits for the naming panel and spells a name with
 * multi-tap keypad presses, checking the nine-place cursor and the values set once the name is
 * confirmed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NamingTest {

    private static void type(Phone phone, int key, int times) throws Exception {
        for (int i = 0; i < times; i++) phone.press(key);
    }

    /* Once hatched, the name panel takes letters from the keypad and names it */
    @Test
    public void hatchedPetIsNamedFromTheKeypad() throws Exception {
        // The empty name makes the hatched pet enter naming mode on the home screen.
        Phone phone = new Phone(Phone.record("", new int[] {700000, 300000, 700000, 700000, 1000000},
                System.currentTimeMillis(), false, 0, new int[0]));
        PetCanvas screen = phone.home();
        PetSimulation pet = phone.pet();
        Phone.waitUntil(screen, "namingMode", 5);

        // The cursor wraps over nine places: LEFT from 0 gives 8, RIGHT returns to 0.
        phone.press(Phone.LEFT);
        assertEquals(8, screen.cursor);
        phone.press(Phone.RIGHT);
        assertEquals(0, screen.cursor);
        type(phone, Canvas.KEY_NUM2, 5);   // C, 2, space, a, b
        phone.press(Phone.RIGHT);
        // Each later group types one letter per place, giving b, a, d, b, a, b and, with two
        // presses of 8, u.
        type(phone, Canvas.KEY_NUM2, 1);
        phone.press(Phone.RIGHT);
        type(phone, Canvas.KEY_NUM3, 1);
        phone.press(Phone.RIGHT);
        type(phone, Canvas.KEY_NUM2, 2);
        phone.press(Phone.RIGHT);
        type(phone, Canvas.KEY_NUM2, 1);
        phone.press(Phone.RIGHT);
        type(phone, Canvas.KEY_NUM2, 2);
        phone.press(Phone.RIGHT);
        type(phone, Canvas.KEY_NUM8, 2);
        // Gender stays -1 until the name is confirmed.
        assertEquals(-1, pet.getGender());
        phone.press(Phone.RIGHT_SOFT);

        assertEquals("badbabu", pet.getPetName());
        assertTrue(pet.isBorn());
        assertFalse(((Boolean) Phone.field(screen, "namingMode")).booleanValue());
        // Confirming replaces the loaded stats: 50000 money, full hunger and no happiness,
        // strength or cleanliness.
        assertEquals(50000, pet.getMoney());
        assertEquals(0, pet.scaleHappiness(100));
        assertEquals(100, pet.scaleHunger(100));
        assertEquals(0, pet.scaleStrength(100));
        assertEquals(0, pet.scaleCleanliness(100));
    }
}
