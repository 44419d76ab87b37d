/*
 * Plays Inject Heroin by steering the needle from its reflected position fields. A shot is judged
 * a hit or a miss by the same box test the game applies, and the test checks that hitState and the
 * hits count agree. After the minute runs out it checks the result, the payout and the happiness
 * drop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VeinGameTest {

    private static int get(VeinGameCanvas game, String name) throws Exception {
        return ((Integer) Phone.field(game, name)).intValue();
    }

    /* FIRE hits when the needle's tip is on the vein and misses beside it; returns whether it hit */
    private static boolean fire(Phone phone, VeinGameCanvas game) throws Exception {
        while (get(game, "hitState") != 0) Thread.sleep(50);
        int hits = get(game, "hits");
        int[] vein = (int[]) Phone.field(game, "veinPos");
        phone.press(Phone.FIRE);
        // The tip's position relative to the vein, after adding the offsets. A hit needs 0 < x <
        // 24 and 0 < y < 8, with both edges excluded.
        int x = get(game, "needleX") + get(game, "offsetX") - (15 + vein[0]);
        int y = get(game, "needleY") + get(game, "offsetY") - (17 + vein[1]);
        boolean on = x > 0 && x < 24 && y > 0 && y < 8;
        // hitState 1 marks a hit and 2 a miss, and it returns to 0 before the next shot is taken.
        assertEquals(on ? 1 : 2, get(game, "hitState"));
        assertEquals(on ? hits + 1 : hits, get(game, "hits"));
        return on;
    }

    /* Steers the needle with the direction keys */
    private static void steer(Phone phone, VeinGameCanvas game, String axis, int to, int less, int more) throws Exception {
        // Taps a key at most 60 times until the field is within 2 pixels of the target; a hold and
        // release make one step.
        for (int i = 0; i < 60 && Math.abs(get(game, axis) - to) > 2; i++) {
            int key = get(game, axis) > to ? less : more;
            phone.hold(key);
            phone.release(key);
        }
    }

    /* Inject Heroin: hits and misses, then after a minute the result trains the pet and pays, and Menu on the picture pays no more */
    @Test
    public void injectHeroinCountsHitsAndPays() throws Exception {
        Phone phone = new Phone(Phone.namedPet(0, new int[0]));
        phone.home();
        VeinGameCanvas game = (VeinGameCanvas) phone.menu(4, VeinGameCanvas.class);
        PetSimulation pet = phone.pet();
        phone.press(Phone.FIRE);

        boolean hit = false;
        for (int i = 0; i < 20 && !hit; i++) {
            int[] vein = (int[]) Phone.field(game, "veinPos");
            // Targets 27 and 21 past the vein put the tip at 12 and 4 before the offsets, the
            // middle of the hit box. Up to 20 tries are made because the offsets can still push it
            // out.
            steer(phone, game, "needleX", 27 + vein[0], Phone.LEFT, Phone.RIGHT);
            steer(phone, game, "needleY", 21 + vein[1], Phone.UP, Phone.DOWN);
            hit = fire(phone, game);
        }
        assertTrue(hit);
        while (get(game, "hitState") != 0) Thread.sleep(50);
        // Holding RIGHT and DOWN for 3 seconds drives the needle well away from the vein, so the
        // next shot must miss.
        phone.hold(Phone.RIGHT);
        phone.hold(Phone.DOWN);
        Thread.sleep(3000);
        phone.release(Phone.RIGHT);
        phone.release(Phone.DOWN);
        assertTrue(!fire(phone, game));

        // Allows 65 seconds for the one-minute round.
        Phone.waitUntil(game, "timeUp", 65);
        // Integer percent of shots that hit; for example 1 hit in 2 attempts gives 50, which pays
        // 25.
        int percent = get(game, "hits") * 100 / get(game, "attempts");
        int money = pet.getMoney();
        int paranoia = pet.scaleHappiness(1000);
        assertTrue(phone.shows(game, "Injections"));
        assertTrue(phone.shows(game, Integer.toString(percent / 2)));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(money + percent / 2, pet.getMoney());
        // Happiness on the 0-1000 scale drops by the whole percent, for example by 50.
        assertEquals(paranoia - percent, pet.scaleHappiness(1000));
        money = pet.getMoney();
        // Leaving through the picture must not pay a second time.
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        assertEquals(money, pet.getMoney());
    }
}
