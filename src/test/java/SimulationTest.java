/*
 * Checks catch-up for time spent closed. A record saved 100 ticks ago is simulated on the first
 * start. Then the saved last-simulated time is moved back another 100 ticks, the clock zone is set
 * to 23:00, and the game is restarted, which must add about half the hunger.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class SimulationTest {

    /**
     * One tick is 20000 ms, so this is 2,000,000 ms, about 33 minutes.
     */
    private static final long HUNDRED_TICKS = 100 * 20000L;

    private static void exitFromThePet(Phone phone) throws Exception {
        phone.press(Phone.LEFT_SOFT);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof MobilePet; i++) Thread.sleep(50);
        assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof MobilePet));
    }

    /* The ticks missed while the game was closed are simulated on the next start, at half the hunger by night */
    @Test
    public void missedTicksAreSimulatedOnTheNextStart() throws Exception {
        Phone phone = new Phone(Phone.record("Ben", new int[] {700000, 300000, 700000, 700000, 1000000},
                System.currentTimeMillis() - HUNDRED_TICKS, false, 0, new int[0]));
        phone.home();
        int hunger = phone.pet().scaleHunger(2000);
        // Hunger 300000 scales to 600 out of 2000, so 100 daytime ticks added about 30; rounding
        // allows 31.
        assertTrue(hunger == 630 || hunger == 631);
        exitFromThePet(phone);

        try {
            Phone.setHour(23);
            RecordStorage.saveRecord(Phone.closedFor(RecordStorage.loadRecord("simdata"), HUNDRED_TICKS), "simdata");
            phone.restart();
            phone.home();
            int night = phone.pet().scaleHunger(2000) - hunger;
            // By night the same 100 ticks add 15 or 16, half of the daytime 30 or 31.
            assertTrue(night == 15 || night == 16);
            assertEquals(7, phone.pet().getState());
        } finally {
            // Restores noon for later tests, since the default time zone is shared by the whole
            // JVM.
            Phone.setHour(12);
        }
    }
}
