import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class PillGameTest {

    /* The tile under the pointer: [spiked, available, revealed] */
    private static int[] pointed(PillPuzzleCanvas game) throws Exception {
        int[][][] offsets = (int[][][]) Phone.field(game, "tileOffsets");
        int row = ((Integer) Phone.field(game, "row")).intValue();
        int col = ((Integer) Phone.field(game, "col")).intValue();
        // The third offset of the pointed cell indexes tileState.
        return game.tileState[offsets[row][col][2]];
    }

    /* Shows the pills, hides them, then walks the pointer and picks good ones until the count, and a spiked one past two if asked */
    private static void play(Phone phone, PillPuzzleCanvas game, int count, boolean spiked) throws Exception {
        // The first FIRE shows the pills and starts the timing; the second hides them.
        phone.press(Phone.FIRE);
        assertTrue(((Boolean) Phone.field(game, "timing")).booleanValue());
        phone.press(Phone.FIRE);
        assertFalse(((Boolean) Phone.field(game, "timing")).booleanValue());

        int[] moves = {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT};
        // A fixed seed makes the random walk the same on every run.
        Random random = new Random(7);
        for (int step = 0; step < 150 && !game.gotBad && game.pillCount < count; step++) {
            int[] tile = pointed(game);
            boolean good = tile[0] == 0 && tile[1] == 1;
            // A spiked pill is taken only after two good ones, so the payout checks below see at
            // least 1.
            if (good || (spiked && tile[0] == 1 && game.pillCount >= 2)) {
                int found = game.pillCount;
                phone.press(Phone.FIRE);
                assertEquals(good ? found + 1 : found, game.pillCount);
                assertEquals(!good, game.gotBad);
                assertTrue(!good || phone.shows(game, "Pills found: " + game.pillCount));
            } else {
                phone.press(moves[random.nextInt(4)]);
            }
        }
    }

    /* Good pills count and a spiked one ends the game; or the time runs out. The result table shows what Continue pays, and Continue exercises the pet and pays, and Menu on the picture pays no more */
    @Test
    public void takeEcstasyCountsGoodPillsUntilASpikedOneOrTheTime() throws Exception {
        Phone phone = new Phone(Phone.namedPet(0, new int[0]));
        phone.home();
        PillPuzzleCanvas game = (PillPuzzleCanvas) phone.menu(2, PillPuzzleCanvas.class);
        PetSimulation pet = phone.pet();
        // A count of 99 is never reached, so the walk stops at the spiked pill or after 150 steps.
        play(phone, game, 99, true);
        assertTrue(game.gotBad);
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(game.lost);
        int money = pet.getMoney();
        // Happiness is read on a 0..500 scale, and the game lowers it by one point per pill.
        int paranoia = pet.scaleHappiness(500);
        phone.press(Phone.RIGHT_SOFT);
        // Continue pays half the pills, rounded down.
        assertEquals(money + game.pillCount / 2, pet.getMoney());
        assertEquals(paranoia - game.pillCount, pet.scaleHappiness(500));
        money = pet.getMoney();
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        assertEquals(money, pet.getMoney());

        // From the menu, RIGHT_SOFT reopens the game, since the cursor is still on its entry.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(PillPuzzleCanvas.class);
        play(phone, game, 2, false);
        assertEquals(2, game.pillCount);
        // Waits up to 40 s for the time to run out with two pills found.
        Phone.waitUntil(game, "lost", 40);
        // 2 pills / 2 = 1, the payout the table should show.
        assertTrue(phone.shows(game, "1"));
        money = pet.getMoney();
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(money + 1, pet.getMoney());
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
    }
}
