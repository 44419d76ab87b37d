import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FeedGameTest {

    private static boolean flag(Object game, String name) throws Exception {
        return ((Boolean) Phone.field(game, name)).booleanValue();
    }

    private static void set(Object game, String name, int value) throws Exception {
        java.lang.reflect.Field field = game.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(game, value);
    }

    /* Puts the player over each cell left in the grid, one a frame, until none is left */
    private static void snortAll(FeedGameCanvas game) throws Exception {
        // At most 500 frames, so a cell the game never takes cannot hang the test.
        for (int k = 0; k < 500 && !flag(game, "succeeded"); k++) {
            int[][] grid = (int[][]) Phone.field(game, "grid");
            int row = -1, cell = -1;
            for (int i = 0; i < grid.length && row < 0; i++) {
                for (int j = 0; j < grid[i].length && row < 0; j++) {
                    // The first cell still holding a value, in row order.
                    if (grid[i][j] > 0) { row = i; cell = j; }
                }
            }
            if (row < 0) return;
            int gridX = ((Integer) Phone.field(game, "gridX")).intValue();
            int floorY = ((Integer) Phone.field(game, "floorY")).intValue();
            set(game, "velocityX", 0);
            set(game, "velocityY", 0);
            set(game, "posX", gridX - row * 4 + cell * 8 + 4);
            set(game, "posY", floorY - row * 4 - 2);
            // Gives the game time to take the cell before the grid is read again.
            Thread.sleep(60);
        }
    }

    /* Three attempts: a fall, every cell snorted, the time run out; then the totals. Continue feeds
       the pet by the share snorted over all attempts, pays for it and shows the result picture */
    @Test
    public void snortCocaineFeedsAndPays() throws Exception {
        Phone phone = new Phone(Phone.namedPet(0, new int[0]));
        phone.home();
        FeedGameCanvas game = (FeedGameCanvas) phone.menu(1, FeedGameCanvas.class);
        PetSimulation pet = phone.pet();
        phone.press(Phone.FIRE);
        assertEquals(1, Phone.field(game, "attempt"));
        phone.hold(Phone.DOWN);
        // Holding down until the fall, polled for at most 700 times 50 ms.
        for (int i = 0; i < 700 && !flag(game, "fell"); i++) Thread.sleep(50);
        phone.release(Phone.DOWN);
        assertTrue(game.snortedCells < game.totalCells);
        phone.press(Phone.RIGHT_SOFT);

        // the cells the first attempt left do not keep the second from succeeding
        assertEquals(2, Phone.field(game, "attempt"));
        snortAll(game);
        assertTrue(flag(game, "succeeded"));
        phone.press(Phone.RIGHT_SOFT);

        assertEquals(3, Phone.field(game, "attempt"));
        phone.hold(Phone.UP);
        Phone.waitUntil(game, "timeUp", 35);
        phone.release(Phone.UP);
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(flag(game, "finished"));
        // The share is a whole percent over all attempts, rounded down.
        int share = game.snortedCells * 100 / game.totalCells;
        assertTrue(share < 66);
        int money = pet.getMoney();
        int hunger = pet.scaleHunger(2000);
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(flag(game, "resultShown"));
        // A share of 40 pays 8 and takes 320 from hunger on the 2000 scale, never below 0.
        assertEquals(money + share / 5, pet.getMoney());
        assertEquals(Math.max(0, hunger - share * 8), pet.scaleHunger(2000));
        // the time ran out, so no game thread paints the picture
        assertTrue(phone.onScreen(share >= 33 ? "I'm paranoid." : "I'm tripping."));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
    }
}
