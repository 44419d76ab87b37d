/*
 * Boots a pet with 300 money and three item counts, opens menu entry 6, and presses through the
 * confirmation twice. The first try is backed out with LEFT_SOFT and changes nothing. The second
 * is confirmed with two RIGHT_SOFT presses and clears the pet, both in memory and in the record
 * saved to RMS.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ResetTest {

    /* Reset, confirmed from Help, makes the pet an egg again with no money and no items */
    @Test
    public void resetMakesANewEgg() throws Exception {
        Phone phone = new Phone(Phone.namedPet(300, new int[] {2, 0, 1}));
        phone.home();
        PetSimulation pet = phone.pet();
        phone.menu(6, BathScreen.class);
        phone.press(Phone.UP);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.LEFT_SOFT);
        // The LEFT_SOFT after the first RIGHT_SOFT leaves the money at 300, so nothing has been
        // reset yet.
        assertEquals(300, pet.getMoney());
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, pet.getState());
        assertEquals(0, pet.getMoney());
        assertEquals(0, pet.countOwnedItems());
        assertEquals(-1, pet.getGender());
        assertEquals("", pet.getPetName());
        assertFalse(pet.isHatched());
        // Reading RMS through a fresh PetSimulation shows the reset was saved, not only applied to
        // the running pet.
        assertEquals(0, phone.saved().getMoney());
    }
}
