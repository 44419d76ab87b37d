/*
 * Paints Pet Info into an offscreen image and measures its gauges from the pixels. Each run of
 * rows holding the bar colour 0x33cc33 counts as one bar. The bar's width is taken from its first
 * row, then compared with the pet's scaled stats.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StatusTest {

    /* Pet Info fills each of the four gauges to the pet's paranoia, sickness, sadness and addiction */
    @Test
    public void petInfoShowsTheGauges() throws Exception {
        Phone phone = new Phone(Phone.record("Ben", new int[] {700000, 300000, 500000, 900000, 300000},
                System.currentTimeMillis(), false, 0, new int[0]));
        phone.home();
        StatusScreen status = (StatusScreen) phone.menu(0, StatusScreen.class);
        PetSimulation pet = phone.pet();
        Image image = Image.createImage(status.getWidth(), status.getHeight());
        status.paint(image.getGraphics());
        int w = image.getWidth(), h = image.getHeight();
        int[] rgb = new int[w * h];
        // The screen is painted directly rather than read from the display, so the picture does
        // not depend on when the phone last repainted.
        image.getRGB(rgb, 0, w, 0, 0, w, h);

        // widths of the gauge bars, top to bottom
        Vector bars = new Vector();
        // Holds the previous row's green count; -1 lets a bar start on the very first row.
        int last = -1;
        for (int y = 0; y < h; y++) {
            int count = 0;
            // Alpha is masked off so only the RGB colour is compared.
            for (int x = 0; x < w; x++) if ((rgb[y * w + x] & 0xffffff) == 0x33cc33) count++;
            // A bar is recorded only on the row where green appears after a row with none, so a
            // bar several rows tall counts once.
            if (count > 0 && last <= 0) bars.addElement(new Integer(count));
            last = count;
        }
        assertEquals(4, bars.size());
        assertTrue(phone.shows(status, "Addiction"));
        // Each bar is one pixel narrower than its stat scaled to 50. The order from top to bottom
        // is happiness, strength, cleanliness, health.
        assertEquals(pet.scaleHappiness(50) - 1, ((Integer) bars.elementAt(0)).intValue());
        assertEquals(pet.scaleStrength(50) - 1, ((Integer) bars.elementAt(1)).intValue());
        assertEquals(pet.scaleCleanliness(50) - 1, ((Integer) bars.elementAt(2)).intValue());
        assertEquals(pet.scaleHealth(50) - 1, ((Integer) bars.elementAt(3)).intValue());
    }
}
