import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Bitmap font: one strip image of the printable ASCII characters (32 to 126) in cells of one width;
   each outlined glyph is as wide as its own pixels, and the next one's outline takes its last column */
public final class StringUtil {

	private Image glyphs = null;
	private int charWidth = 0;
	private int charHeight = 0;
	private int[] glyphLeft = new int[95];
	private int[] glyphWidth = new int[95];


	/* Constructor; loads the strip <path>.png */
	public StringUtil(String path) {
		glyphs = GameResources.loadImage(path + ".png");
		if (glyphs != null) {
			// Each cell is a 95th of the strip's width, and any leftover columns at the right are
			// ignored.
			charWidth = glyphs.getWidth() / 95;
			charHeight = glyphs.getHeight();
			// Measure each glyph's columns that hold a pixel
			int[] rgb = new int[glyphs.getWidth() * charHeight];
			glyphs.getRGB(rgb, 0, glyphs.getWidth(), 0, 0, glyphs.getWidth(), charHeight);
			for (int i = 0; i < 95; i++) {
				glyphLeft[i] = -1;
				for (int x = 0; x < charWidth; x++) {
					for (int y = 0; y < charHeight; y++) {
						// A column counts if any pixel in it has nonzero alpha. A blank cell keeps
						// width 0 and left -1.
						if ((rgb[y * glyphs.getWidth() + i * charWidth + x] >>> 24) != 0) {
							if (glyphLeft[i] < 0) glyphLeft[i] = x;
							glyphWidth[i] = x - glyphLeft[i] + 1;
						}
					}
				}
			}
		}
	}


	/* Pixels from one character to the next; a blank one (the space) is a quarter of a line */
	private int advance(char c) {
		int index = c - 32;
		// The advance is one less than the glyph width, so the next outline overlaps its last
		// column: a 6 pixel glyph advances 5.
		if (index >= 0 && index < 95 && glyphWidth[index] > 0) return glyphWidth[index] - 1;
		// Characters outside 32 to 126 advance by this too, but are never drawn.
		return charHeight / 4;
	}


	/* Split the text at each delimiter; empty pieces are kept */
	public static String[] split(String delimiter, String text) {
		Vector pieces = new Vector();
		int start = 0;
		int end;
		// Text without the delimiter gives one piece; "a\n\nb" gives "a", "" and "b", and a
		// trailing delimiter adds a final empty piece.
		while ((end = text.indexOf(delimiter, start)) >= 0) {
			pieces.addElement(text.substring(start, end));
			start = end + delimiter.length();
		}
		pieces.addElement(text.substring(start));
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}


	/* Draw a string with its top left corner at x, y */
	public final void drawText(Graphics g, String text, int x, int y) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		for (int i = 0; i < text.length(); i++) {
			int index = text.charAt(i) - 32;
			// Index 0 is the space, which is only advanced over.
			if (index > 0 && index < 95 && glyphWidth[index] > 0) {
				// Show only this character's glyph of the strip
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(x, y, glyphWidth[index], charHeight);
				// The strip is shifted so that this glyph's first inked column lands at x.
				g.drawImage(glyphs, x - index * charWidth - glyphLeft[index], y, Graphics.TOP | Graphics.LEFT);
			}
			x += advance(text.charAt(i));
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}


	/* Draw the text wrapped to the width, at most maxLines lines (-1: all); returns the lines drawn */
	public final int drawWrapped(Graphics g, String text, int x, int y, int maxLines, int width) {
		String[] lines = split("\n", wrapText(text, width));
		// A negative maxLines, or one above the line count, draws every line.
		int count = (maxLines < 0 || maxLines > lines.length) ? lines.length : maxLines;
		for (int i = 0; i < count; i++) {
			drawText(g, lines[i], x, y + i * lineHeight());
		}
		return count;
	}


	/* Width of a string in pixels */
	public final int textWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) width += advance(text.charAt(i));
		return width;
	}


	/* Height of a line in pixels */
	public final int lineHeight() {
		return charHeight;
	}


	/* Put a line break between words wherever a line would be wider than the width; the text's own breaks stay */
	public final String wrapText(String text, int width) {
		StringBuffer result = new StringBuffer();
		String[] paragraphs = split("\n", text);
		for (int p = 0; p < paragraphs.length; p++) {
			if (p > 0) result.append('\n');
			String[] words = split(" ", paragraphs[p]);
			String line = "";
			for (int w = 0; w < words.length; w++) {
				// A single word wider than the width still gets its own line and is never split.
				if (line.length() > 0 && textWidth(line + " " + words[w]) > width) {
					result.append(line).append('\n');
					line = words[w];
				} else {
					line = line.length() > 0 ? line + " " + words[w] : words[w];
				}
			}
			result.append(line);
		}
		return result.toString();
	}
}
