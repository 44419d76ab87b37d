import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StringUtilTest {

    private static StringUtil font;

    @BeforeClass
    public static void boot() throws Exception {
        Phone phone = new Phone(null);
        phone.waitFor(ProgressScreen.class);
        font = phone.resources().outlineFont;
    }

    @Test
    public void splitKeepsEmptyPiecesAndTheEnds() {
        assertArrayEquals(new String[] {"", "a", "", "b c", ""}, StringUtil.split(",", ",a,,b c,"));
        assertArrayEquals(new String[] {""}, StringUtil.split("\n", ""));
        assertArrayEquals(new String[] {"one", "two"}, StringUtil.split(", ", "one, two"));
    }

    @Test
    public void wrapBreaksBetweenWordsAndKeepsTheTextsOwnBreaks() {
        int w = font.textWidth("x");
        assertEquals("aaa\nbb cc", font.wrapText("aaa bb cc", 5 * w));
        assertEquals("a\nverylongword\nb", font.wrapText("a verylongword b", 5 * w));
        assertEquals("one\n\ntwo\nthree", font.wrapText("one\n\ntwo three", 5 * w));
        Image image = Image.createImage(100, 100);
        assertEquals(3, font.drawWrapped(image.getGraphics(), "a verylongword b", 0, 0, -1, 5 * w));
    }

    /* Each character shows its own cell of the strip, inside its width, and the clip is given back */
    @Test
    public void drawsEachGlyphInItsCell() {
        int w = font.textWidth("x"), h = font.lineHeight();
        String[] drawn = new String[3];
        String[] texts = {"A", "B", "AB"};
        for (int t = 0; t < texts.length; t++) {
            Image image = Image.createImage(40, 30);
            Graphics g = image.getGraphics();
            g.setColor(0x0000ff);
            g.fillRect(0, 0, 40, 30);
            font.drawText(g, texts[t], 5, 5);
            assertEquals(40, g.getClipWidth());
            int[] rgb = new int[40 * 30];
            image.getRGB(rgb, 0, 40, 0, 0, 40, 30);
            StringBuffer cells = new StringBuffer();
            for (int y = 0; y < 30; y++) {
                for (int x = 0; x < 40; x++) {
                    boolean inside = x >= 5 && x < 5 + w * texts[t].length() && y >= 5 && y < 5 + h;
                    if (!inside) assertEquals(0xff0000ff, rgb[y * 40 + x]);
                    else cells.append(rgb[y * 40 + x] == 0xff0000ff ? '.' : '#');
                }
            }
            drawn[t] = cells.toString();
        }
        assertTrue(drawn[0].indexOf('#') >= 0);
        assertTrue(!drawn[0].equals(drawn[1]));
    }
}
