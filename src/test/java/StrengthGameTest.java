/*
 * Drives the joint-rolling game. It checks that only the target digit drives strengthStep, plays
 * until finished, and then checks the payout and the happiness gain shown on the result. It then
 * buys the Sports Towel and reopens the game to see the towel set the starting step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StrengthGameTest {

    private static int step(StrengthGameCanvas game) throws Exception {
        // strengthStep is 0 until the right key is held and is read back after each key event.
        return ((Integer) Phone.field(game, "strengthStep")).intValue();
    }

    /* The shown digit speeds the joint up; after 30 seconds Continue treats the pet and pays; the towel changes the speed */
    @Test
    public void rollAJointTreatsAndPays() throws Exception {
        Phone phone = new Phone(Phone.record("Ben", new int[] {300000, 300000, 700000, 700000, 1000000},
                System.currentTimeMillis(), false, 50, new int[0]));
        phone.home();
        StrengthGameCanvas game = (StrengthGameCanvas) phone.menu(3, StrengthGameCanvas.class);
        PetSimulation pet = phone.pet();
        assertEquals(0, step(game));
        phone.press(Phone.FIRE);
        int target = ((Integer) Phone.field(game, "target")).intValue();
        // (target + 1) % 10 always differs from the target; for example a target of 9 presses '0'.
        // This must leave the step at 0.
        phone.press('0' + (target + 1) % 10);
        assertEquals(0, step(game));
        // Held, not pressed, so the step can be read while the right key is still down.
        phone.hold('0' + target);
        assertTrue(step(game) > 0);
        phone.release('0' + target);
        // Each press reads the target afresh, because it can change between presses. The
        // 1000-press cap keeps the loop bounded if the game never finishes.
        for (int i = 0; i < 1000 && !((Boolean) Phone.field(game, "finished")).booleanValue(); i++) {
            phone.press('0' + ((Integer) Phone.field(game, "target")).intValue());
        }

        // Allows 35 seconds for the 30-second round to end.
        Phone.waitUntil(game, "finished", 35);
        int power = ((Integer) Phone.field(game, "power")).intValue();
        // Integer percent of the power reached out of maxPower; for example 123 of 300 gives 41.
        int percent = power * 100 / ((Integer) Phone.field(game, "maxPower")).intValue();
        int money = pet.getMoney();
        int paranoia = pet.scaleHappiness(500);
        // the table's Money shows what Continue pays (above 19% no number on it holds another)
        assertTrue(percent > 19);
        assertTrue(phone.shows(game, Integer.toString(percent / 2)));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(money + percent / 2, pet.getMoney());
        // For example, 41 percent pays 20 and adds 123 to happiness on the 0-500 scale, which is
        // capped at 500.
        assertEquals(Math.min(500, paranoia + percent * 3), pet.scaleHappiness(500));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(PetMenuCanvas.class);

        // Two DOWN presses from the game's entry reach the shop. Money is at least 50 + 10 here,
        // enough for the 50 towel.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(ShopScreen.class);
        // LEFT from the first shop item selects the towel, as in the shop test.
        phone.press(Phone.LEFT);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, pet.getItemCountByName("Sports Towel"));
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        // Two UP presses undo the two DOWN presses, returning to the game's entry.
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(StrengthGameCanvas.class);
        // With the towel owned, the game opens with its step already at 1000 instead of 0.
        assertEquals(1000, step(game));
    }
}
