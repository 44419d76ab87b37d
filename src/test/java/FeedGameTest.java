import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FeedGameTest {

    private static boolean flag(Object game, String name) throws Exception {
        return ((Boolean) Phone.field(game, name)).booleanValue();
    }

    /* Three attempts, then the totals; Continue feeds the pet by the share snorted and pays for it */
    @Test
    public void snortCocaineFeedsAndPays() throws Exception {
        Phone phone = new Phone(Phone.namedPet(0, new int[0]));
        phone.home();
        FeedGameCanvas game = (FeedGameCanvas) phone.menu(1, FeedGameCanvas.class);
        PetSimulation pet = phone.pet();
        phone.press(Phone.FIRE);
        for (int attempt = 1; attempt <= 3; attempt++) {
            assertEquals(attempt, Phone.field(game, "attempt"));
            phone.hold(Phone.DOWN);
            for (int i = 0; i < 700 && !flag(game, "fell") && !flag(game, "succeeded") && !flag(game, "timeUp"); i++) Thread.sleep(50);
            phone.release(Phone.DOWN);
            phone.press(Phone.RIGHT_SOFT);
        }
        assertTrue(flag(game, "finished"));
        int share = game.snortedCells * 100 / game.totalCells;
        int money = pet.getMoney();
        int hunger = pet.scaleHunger(2000);
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(flag(game, "resultShown"));
        assertEquals(money + share / 5, pet.getMoney());
        assertEquals(Math.max(0, hunger - share * 8), pet.scaleHunger(2000));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
    }
}
