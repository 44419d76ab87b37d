/*
 * Boots a phone only as far as the progress screen, which is enough for GameResources to hold the
 * outline font. It then tests StringUtil's static split and the font's measuring, wrapping and
 * glyph drawing. The drawing tests compare whole pixel arrays from small offscreen images.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StringUtilTest {

    private static StringUtil font;

    @BeforeClass
    public static void boot() throws Exception {
        // No record is given, so the game starts on a new pet; only the loaded font is used.
        Phone phone = new Phone(null);
        phone.waitFor(ProgressScreen.class);
        font = phone.resources().outlineFont;
    }

    @Test
    public void splitKeepsEmptyPiecesAndTheEnds() {
        // Leading, trailing and doubled separators each give an empty piece, so this input of four
        // commas gives five pieces.
        assertArrayEquals(new String[] {"", "a", "", "b c", ""}, StringUtil.split(",", ",a,,b c,"));
        assertArrayEquals(new String[] {""}, StringUtil.split("\n", ""));
        // The separator can be more than one character and is removed whole.
        assertArrayEquals(new String[] {"one", "two"}, StringUtil.split(", ", "one, two"));
    }

    @Test
    public void wrapBreaksBetweenWordsAndKeepsTheTextsOwnBreaks() {
        // w is exactly the width of two words and a space, so the first two words fit and the
        // third wraps.
        int w = font.textWidth("ab ab");
        assertEquals("ab ab\nab", font.wrapText("ab ab ab", w));
        // One pixel less and no two words fit, so each gets its own line.
        assertEquals("ab\nab\nab", font.wrapText("ab ab ab", w - 1));
        // A word wider than the limit is not broken; it sits whole on its own line.
        assertEquals("a\nverylongword\nb", font.wrapText("a verylongword b", w));
        assertEquals("ab\n\nab ab\nab", font.wrapText("ab\n\nab ab ab", w));
        Image image = Image.createImage(100, 100);
        // drawWrapped returns the number of lines drawn, matching the three lines wrapText gives
        // above.
        assertEquals(3, font.drawWrapped(image.getGraphics(), "a verylongword b", 0, 0, -1, w));
    }

    /**
     * Fills a 40 by 30 image with blue, draws at (5, 5), then checks the clip is the full width
     * again.
     */
    private static int[] draw(String first, String second, int secondX) {
        Image image = Image.createImage(40, 30);
        Graphics g = image.getGraphics();
        g.setColor(0x0000ff);
        g.fillRect(0, 0, 40, 30);
        font.drawText(g, first, 5, 5);
        if (second != null) font.drawText(g, second, secondX, 5);
        assertEquals(40, g.getClipWidth());
        int[] rgb = new int[40 * 30];
        image.getRGB(rgb, 0, 40, 0, 0, 40, 30);
        return rgb;
    }

    /* Each character shows its own glyph of the strip, as wide as its own pixels; the next follows at that width; the clip is given back */
    @Test
    public void drawsEachGlyphAtItsOwnWidth() {
        assertTrue(font.textWidth("i") < font.textWidth("m"));
        assertEquals(font.textWidth("A") + font.textWidth("B"), font.textWidth("AB"));
        int[] a = draw("A", null, 0), ab = draw("AB", null, 0);
        assertTrue(!Arrays.equals(a, draw("B", null, 0)));
        // Drawing B alone right after A's width gives the same pixels as drawing AB, so each glyph
        // advances exactly its own width.
        assertArrayEquals(draw("A", "B", 5 + font.textWidth("A")), ab);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                // The bound on x is inclusive, allowing one column past the text width. Everything
                // outside this box must still be the blue background.
                boolean inside = x >= 5 && x <= 5 + font.textWidth("AB") && y >= 5 && y < 5 + font.lineHeight();
                if (!inside) assertEquals(0xff0000ff, ab[y * 40 + x]);
            }
        }
    }
}
