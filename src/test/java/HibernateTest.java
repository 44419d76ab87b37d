/*
 * Chooses hibernate from the help screen, waits for the MIDlet to exit, checks the saved suspended
 * flag, then rewrites the record as if the phone had been off three hours and restarts to confirm
 * hunger hardly moved.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class HibernateTest {

    /* Hibernate saves the pet suspended and ends the game; the time until the next start does not count against it */
    @Test
    public void hibernatedPetSkipsTheTimeAway() throws Exception {
        Phone phone = new Phone(Phone.namedPet(0, new int[0]));
        phone.home();
        phone.menu(6, BathScreen.class);
        // Two UP presses from topic 0 reach topic 7, which the two following right soft presses
        // open and confirm.
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        int hunger = phone.pet().scaleHunger(2000);
        phone.press(Phone.RIGHT_SOFT);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof MobilePet; i++) Thread.sleep(50);
        assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof MobilePet));

        byte[] record = RecordStorage.loadRecord("simdata");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        in.readUTF();
        // The record is read by position: the name, eight ints and three longs come before the
        // suspended flag.
        for (int i = 0; i < 8; i++) in.readInt();
        for (int i = 0; i < 3; i++) in.readLong();
        assertTrue(in.readBoolean());

        RecordStorage.saveRecord(Phone.closedFor(record, 3 * 3600000L), "simdata");
        phone.restart();
        phone.home();
        // One unit of the 2000 scale is allowed for rounding.
        assertTrue(phone.pet().scaleHunger(2000) - hunger <= 1);
    }
}
