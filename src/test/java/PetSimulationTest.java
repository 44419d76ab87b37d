/*
 * Tests the pet simulation against records written straight into the "simdata" store: state chosen
 * from stats and hour, decay per tick, the four care actions, clamping of every stat, items, save
 * and load, and the record store's add-then-replace behaviour.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class PetSimulationTest {

    /**
     * One Phone booted once serves every test; tests share its resources and overwrite the same
     * record.
     */
    private static Phone phone;

    @BeforeClass
    public static void boot() throws Exception {
        phone = new Phone(null);
        phone.waitFor(ProgressScreen.class);
    }

    /* stats: happiness, hunger, cleanliness, strength, health */
    private static PetSimulation load(int[] stats, long lastSimTime) throws Exception {
        // Writes the record first, so the new simulation's load reads exactly these stats and
        // time.
        RecordStorage.saveRecord(Phone.record("Ben", stats, lastSimTime, false, 0, new int[0]), "simdata");
        PetSimulation pet = new PetSimulation(phone.resources());
        pet.load();
        return pet;
    }

    /* Loaded, then one tick of its own thread */
    private static PetSimulation ticked(int[] stats) throws Exception {
        PetSimulation pet = load(stats, System.currentTimeMillis());
        pet.startThread();
        // State 5 is what the pet reports before its first tick; polling up to 2 seconds waits for
        // one tick to set the real state.
        for (int i = 0; i < 40 && pet.getState() == 5; i++) Thread.sleep(50);
        pet.stopThread();
        return pet;
    }

    private static int[] stats(int happiness, int hunger, int cleanliness, int strength, int health) {
        return new int[] {happiness, hunger, cleanliness, strength, health};
    }

    @Test
    public void stateFollowsTheStats() throws Exception {
        assertEquals(0, ticked(stats(700000, 300000, 700000, 700000, 1000000)).getState());
        assertEquals(2, ticked(stats(700000, 600000, 300000, 300000, 1000000)).getState());
        assertEquals(4, ticked(stats(700000, 300000, 300000, 300000, 1000000)).getState());
        assertEquals(3, ticked(stats(400000, 300000, 300000, 700000, 1000000)).getState());
        assertEquals(1, ticked(stats(400000, 300000, 700000, 700000, 1000000)).getState());
        // Health 100000 gives state 7 even when the other stats are good.
        assertEquals(7, ticked(stats(700000, 300000, 700000, 700000, 100000)).getState());
        try {
            Phone.setHour(22);
            // At hour 22 good stats give 7 and low cleanliness still gives 3.
            assertEquals(7, ticked(stats(700000, 300000, 700000, 700000, 1000000)).getState());
            assertEquals(3, ticked(stats(700000, 300000, 300000, 700000, 1000000)).getState());
        } finally {
            // Restores daytime so later tests tick with the day rate.
            Phone.setHour(12);
        }
    }

    /* A tick adds 154 hunger by day and half that by night; health goes down only while every stat is bad */
    @Test
    public void ticksDecayTheStats() throws Exception {
        // Hunger 299900 plus 154 is 300054, scaled to 2000 as 600; at night it adds 77 to 299977,
        // which truncates to 599.
        assertEquals(600, ticked(stats(700000, 299900, 700000, 700000, 1000000)).scaleHunger(2000));
        try {
            Phone.setHour(22);
            assertEquals(599, ticked(stats(700000, 299900, 700000, 700000, 1000000)).scaleHunger(2000));
        } finally {
            Phone.setHour(12);
        }
        // A last sim time 100 ticks of 20000 ms ago replays those ticks on load: all-bad stats
        // lose health to 998, good stats keep 1000.
        long hundredTicksAgo = System.currentTimeMillis() - 100 * 20000L;
        assertEquals(998, load(stats(200000, 900000, 200000, 200000, 1000000), hundredTicksAgo).scaleHealth(1000));
        assertEquals(1000, load(stats(700000, 300000, 700000, 700000, 1000000), hundredTicksAgo).scaleHealth(1000));
    }

    @Test
    public void clockSetBackRestartsTheAge() throws Exception {
        // A last sim time in the future, as after the clock is set back, restarts the age at zero
        // and applies no ticks, so hunger stays 600.
        PetSimulation pet = load(stats(700000, 300000, 700000, 700000, 1000000), System.currentTimeMillis() + 3600000L);
        assertTrue(pet.isHatched());
        assertEquals("0d 0h 0m", pet.getAgeText());
        assertEquals(600, pet.scaleHunger(2000));
    }

    @Test
    public void feedExerciseTreatAndTrain() throws Exception {
        int[] half = stats(500000, 500000, 500000, 500000, 1000000);
        PetSimulation pet = load(half, System.currentTimeMillis());
        // From half stats, feed(30) lowers happiness by 30 and hunger by 120 thousandths and
        // raises cleanliness by 6 and strength by 10.
        pet.feed(30);
        assertArrayEquals(new int[] {470, 380, 506, 510}, scaled(pet));
        pet = load(half, System.currentTimeMillis());
        pet.exercise(30);
        assertArrayEquals(new int[] {440, 490, 470, 510}, scaled(pet));
        pet = load(half, System.currentTimeMillis());
        pet.treat(30);
        assertArrayEquals(new int[] {680, 515, 485, 470}, scaled(pet));
        pet = load(half, System.currentTimeMillis());
        pet.train(30);
        assertArrayEquals(new int[] {470, 485, 440, 515}, scaled(pet));
    }

    /* happiness, hunger, cleanliness, strength in thousandths */
    private static int[] scaled(PetSimulation pet) {
        return new int[] {pet.scaleHappiness(1000), pet.scaleHunger(1000), pet.scaleCleanliness(1000), pet.scaleStrength(1000)};
    }

    @Test
    public void everyStatStaysInItsRange() throws Exception {
        int[] half = stats(500000, 500000, 500000, 500000, 500000);
        PetSimulation pet = load(half, System.currentTimeMillis());
        // Huge amounts clamp each stat to 0 or 1000 thousandths instead of overflowing.
        pet.feed(5000);
        assertEquals(0, pet.scaleHunger(1000));
        assertEquals(0, pet.scaleHappiness(1000));
        pet.treat(5000);
        assertArrayEquals(new int[] {1000, 1000, 0, 0}, scaled(pet));
        pet.train(5000);
        assertArrayEquals(new int[] {0, 0, 0, 1000}, scaled(pet));
        pet.exercise(5000);
        assertArrayEquals(new int[] {0, 0, 0, 1000}, scaled(pet));
        // 100000 ticks drive every stat to its limit and health to 0; one item bought for nothing
        // and used restores health to 200.
        pet = load(half, System.currentTimeMillis() - 100000 * 20000L);
        assertArrayEquals(new int[] {0, 1000, 0, 0}, scaled(pet));
        assertEquals(0, pet.scaleHealth(1000));
        pet.buyItem(4, 0);
        pet.useItem(0);
        assertEquals(200, pet.scaleHealth(1000));
        // With five of the item in slot 3, two uses bring health to 1000 and leave three.
        RecordStorage.saveRecord(Phone.record("Ben", half, System.currentTimeMillis(), false, 0, new int[] {0, 0, 0, 5}), "simdata");
        pet = new PetSimulation(phone.resources());
        pet.load();
        pet.useItem(0);
        pet.useItem(0);
        assertEquals(1000, pet.scaleHealth(1000));
        assertEquals(3, pet.getItemCount(3));
    }

    @Test
    public void petSurvivesASaveAndLoad() throws Exception {
        PetSimulation pet = load(stats(610000, 320000, 730000, 840000, 950000), System.currentTimeMillis());
        pet.addMoney(77);
        // Buying item 2 for 7 out of 77 leaves 70 and one owned, which survive a save and reload.
        pet.buyItem(2, 7);
        pet.save();
        PetSimulation again = phone.saved();
        assertEquals("Ben", again.getPetName());
        assertEquals(70, again.getMoney());
        assertEquals(1, again.getItemCount(2));
        assertArrayEquals(scaled(pet), scaled(again));
        assertEquals(950, again.scaleHealth(1000));
    }

    /* The first save adds the record, later ones replace it */
    @Test
    public void recordIsAddedThenReplaced() throws Exception {
        // The first save creates store "test"; the second replaces its only record, leaving one
        // record holding the latest bytes.
        assertFalse(RecordStorage.recordExists("test"));
        RecordStorage.saveRecord(new byte[] {1, 2}, "test");
        RecordStorage.saveRecord(new byte[] {3}, "test");
        assertTrue(RecordStorage.recordExists("test"));
        assertArrayEquals(new byte[] {3}, RecordStorage.loadRecord("test"));
        RecordStore store = RecordStore.openRecordStore("test", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
