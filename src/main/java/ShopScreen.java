/*
 * Shows the items in resources.shopItems one at a time over the sky background and panel, steps
 * through them with the direction keys, and sells the shown one on the right soft key. A thread
 * started from showNotify repaints every 50 ms until hideNotify or unloadImages clears the thread
 * field. A purchase either charges the pet through pet.buyItem and plays a sound, or sets a
 * message that paint shows in an overlay and the next key press clears. loadImages must run before
 * paint, which uses the images without null checks.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* The dealer: shows one item at a time and sells it */
public final class ShopScreen extends Canvas implements Runnable {
    private MobilePet midlet = null;
    private PetSimulation pet = null;
    private GameResources resources = null;
    private SkyBackground background = null;
    private Image shopTitle, money, arrows, gamePanel;
    /**
     * Index into resources.shopItems, also passed to the pet as its item slot in getItemCount and
     * buyItem, so shop order and the pet's item slots must match.
     */
    private int itemIndex = 0;
    /**
     * While true, paint shows the message overlay instead of the soft key labels, and keyPressed
     * spends the next key only on clearing it.
     */
    private boolean showingMessage = false;
    private String message = "";

    /**
     * The run loop continues only while this field refers to the running thread, so setting it to
     * null ends the loop after the current sleep.
     */
    public Thread thread = null;

    public ShopScreen(MobilePet midlet, PetSimulation pet, GameResources resources) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.pet = pet;
        this.resources = resources;
    }

    public final void loadImages() {
        if (resources.debugLogs) resources.log("ShopScreen.loadImages()", true);
        this.shopTitle = GameResources.loadImage("/shop_title.png");
        this.money = GameResources.loadImage("/money.png");
        this.arrows = GameResources.loadImage("/arrows.png");
        this.gamePanel = GameResources.loadImage("/game_panel.png");
    }

    public final void unloadImages() {
        this.shopTitle = null;
        this.money = null;
        this.arrows = null;
        this.gamePanel = null;
        this.thread = null;
        if (resources.active) System.gc();
    }

    /**
     * Only shopTitle is checked, since loadImages and unloadImages set all four images together.
     */
    public final boolean imagesUnloaded() {
        return shopTitle == null;
    }

    public final void setBackground(SkyBackground background) {
        this.background = background;
    }

    public final void paint(Graphics g) {
        if (background != null) background.draw(g);
        int panelX = (getWidth() - resources.panelImage.getWidth()) / 2;
        int panelY = (getHeight() - resources.panelImage.getHeight()) / 2;
        g.drawImage(resources.panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
        // The title straddles the panel's top edge; if that puts it above y 2, it is clamped
        // there, e.g. panelY 10 with a 30-pixel title gives -5, raised to 2.
        int titleY = panelY - (shopTitle.getHeight() / 2);
        if (titleY < 2) titleY = 2;
        g.drawImage(shopTitle, (getWidth() - shopTitle.getWidth()) / 2, titleY, Graphics.TOP | Graphics.LEFT);
        // Arrows appear only when there is more than one item to step to, and overlap the panel's
        // bottom edge by 2 pixels.
        if (resources.shopItems.size() > 1) g.drawImage(arrows,
                (getWidth() - arrows.getWidth()) / 2,
                panelY + resources.panelImage.getHeight() - arrows.getHeight() + 2,
                Graphics.TOP | Graphics.LEFT);

        // The item
        ShopItem item = (ShopItem) resources.shopItems.elementAt(itemIndex);
        int x = panelX + 10;
        int y = panelY + 17;
        int width = resources.panelImage.getWidth() - 20;
        // drawWrapped returns the number of lines drawn, so y moves below the wrapped text; a name
        // wrapping to 2 lines in a 10-pixel font moves y by 20.
        y += resources.outlineFont.drawWrapped(g, item.name, x, y, -1, width) * resources.outlineFont.lineHeight();
        y += resources.outlineFont.drawWrapped(g, item.description, x, y, -1, width) * resources.outlineFont.lineHeight();
        y += resources.outlineFont.lineHeight() / 2;
        resources.outlineFont.drawText(g, "Cost: " + item.cost, x, y);
        y += resources.outlineFont.lineHeight();
        resources.outlineFont.drawText(g, "Owned: " + pet.getItemCount(itemIndex), x, y);
        y += resources.outlineFont.lineHeight() + 1;
        g.drawImage(money, x, y, Graphics.TOP | Graphics.LEFT);
        resources.outlineFont.drawText(g, Integer.toString(pet.getMoney()), x + money.getWidth() + 5, y);

        if (showingMessage) {
            g.drawImage(gamePanel, (getWidth() - gamePanel.getWidth()) / 2, (getHeight() - gamePanel.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            // The message is wrapped to the overlay panel's width less 20, then the block of lines
            // is centred vertically and each line horizontally.
            String[] lines = StringUtil.split("\n", resources.outlineFont.wrapText(message, gamePanel.getWidth() - 20));
            y = (getHeight() - lines.length * resources.outlineFont.lineHeight()) / 2;
            for (int i = 0; i < lines.length; i++) {
                resources.outlineFont.drawText(g, lines[i], (getWidth() - resources.outlineFont.textWidth(lines[i])) / 2, y);
                y += resources.outlineFont.lineHeight();
            }
        } else {
            resources.drawBottomLeft(g, this, "Back");
            resources.drawBottomRight(g, this, "Buy");
        }
    }

    private void buy() {
        ShopItem item = (ShopItem) resources.shopItems.elementAt(itemIndex);
        // The money check comes first, so a player who owns a single-purchase item but is short of
        // money sees the money message; only a completed purchase returns before showingMessage is
        // set.
        if (pet.getMoney() < item.cost) {
            message = "You haven't got enough money for " + item.name + ".";
        } else if (!item.consumable && pet.getItemCount(itemIndex) > 0) {
            message = "You've already got " + item.name + ".";
        } else {
            pet.buyItem(itemIndex, item.cost);
            resources.playSound("cashreg");
            return;
        }
        showingMessage = true;
    }

    public final void keyPressed(int i) {
        if (showingMessage) {
            showingMessage = false;
        } else if ((!resources.altSoftKeys && i == -6) || (resources.altSoftKeys && (i == -21 || i == 21))) {
            midlet.showMenu();
        } else if ((!resources.altSoftKeys && i == -7) || (resources.altSoftKeys && (i == -22 || i == 22))) {
            buy();
        } else {
            int keyEvent = getGameAction(i);
            if (keyEvent == Canvas.LEFT || keyEvent == Canvas.UP) {
                // Both directions wrap: with 5 items, LEFT at index 0 gives 4 and RIGHT at index 4
                // gives 5 % 5 = 0.
                itemIndex = (itemIndex == 0 ? resources.shopItems.size() : itemIndex) - 1;
            } else if (keyEvent == Canvas.RIGHT || keyEvent == Canvas.DOWN) {
                itemIndex = (itemIndex + 1) % resources.shopItems.size();
            }
        }
    }

    private void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void stopThread() {
        thread = null;
    }

    public final void run() {
        Thread myThread = Thread.currentThread();
        while (thread == myThread) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {}
        }
    }

    /**
     * Repainting runs only while the canvas is shown, started here and stopped by hideNotify.
     */
    public final void showNotify() {
        startThread();
    }

    public final void hideNotify() {
        stopThread();
    }
}
