/*
 * Full-screen canvas with two views. The status view shows name, age, a hunger label, four clipped
 * gauge bars and money. The stash view pages through owned items one at a time and lets a
 * consumable be used after a Yes/No confirmation. keyPressed toggles showingStash, confirmUse and
 * itemUsed and moves stashIndex, while paintStash records selectedItem for the item on screen, so
 * the right soft key acts on whatever the last frame drew. A thread started in showNotify repaints
 * every 50 ms until hideNotify or purgeResources clears it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusScreen extends Canvas implements Runnable {
    private MobilePet midlet = null;
    private PetSimulation pet = null;
    private GameResources resources = null;
    private SkyBackground overlay = null;
    private Image gauge;
    private Image gaugeBar;
    private Image gaugeBarEnd;
    private Image money, suitcaseTitle, arrows, gamePanel;
    /**
     * Position among owned items only; getOwnedItemIndex converts it to an index into the full
     * item list.
     */
    private int stashIndex = 0;
    /**
     * Refreshed by paintStash on every stash frame and set to null when the stash is empty;
     * keyPressed reads it to decide whether to confirm and to name the used item.
     */
    private ShopItem selectedItem = null;
    private boolean showingStash = false;
    /**
     * confirmUse shows the Yes/No dialog. itemUsed then swaps it for a result message until OK or
     * Back clears both flags.
     */
    private boolean confirmUse = false;
    private boolean itemUsed = false;
    /**
     * Captured before useItem runs, since the owned list, and with it selectedItem, can change on
     * the next paint.
     */
    private String usedItemName = "";
    
    public Thread thread = null;

    public StatusScreen(MobilePet midlet, PetSimulation pet, GameResources resources) {
        setFullScreenMode(true);
        this.resources = resources;
        this.midlet = midlet;
        this.pet = pet;
    }

    public final void loadResources() {
        if (resources.debugLogs) resources.log("PetInfoCanvas.loadResources()", true);
        this.gauge = GameResources.loadImage("/gauge.png");
        this.gaugeBar = GameResources.loadImage("/gauge_bar.png");
        this.gaugeBarEnd = GameResources.loadImage("/gauge_bar_end.png");
        this.suitcaseTitle = GameResources.loadImage("/suitcase_title.png");
        this.money = GameResources.loadImage("/money.png");
        this.arrows = GameResources.loadImage("/arrows.png");
        this.gamePanel = GameResources.loadImage("/game_panel.png");
        if (resources.debugLogs) resources.log("PetInfoCanvas.loadResources(): Resources loaded", true);
    }

    public final void purgeResources() {
        if (resources.debugLogs) resources.log("PetInfoCanvas.purgeResources()", true);
        this.gauge = null;
        this.gaugeBar = null;
        this.gaugeBarEnd = null;
        this.money = null;
        this.suitcaseTitle = null;
        this.arrows = null;
        this.gamePanel = null;
        // Clearing thread also ends the repaint loop, and resetting confirmUse means the stash
        // reopens with no pending dialog.
        this.thread = null;
        confirmUse = false;
        if (resources.active) System.gc();
        if (resources.debugLogs) resources.log("PetInfoCanvas.purgeResources(): Resources purged", true);
    }

    /**
     * Only gauge is checked, since all images are loaded and cleared together.
     */
    public final boolean isPurged(){
        if (gauge == null) return true;
        else return false;
    }

    public final void setOverlay(SkyBackground overlay) {
        this.overlay = overlay;
    }

    public final void paint(Graphics g) {
        if (overlay != null) overlay.draw(g);
        if (showingStash) {
            paintStash(g);
            return;
        }
        // Panel
        int panelX = (getWidth() - resources.panelImage.getWidth()) / 2;
        int panelY = (getHeight() - resources.panelImage.getHeight()) / 2;
        g.drawImage(resources.panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
        // Gauges and values share a column 62 pixels into the panel; each row steps down one line
        // height plus one pixel.
        int barX = panelX + 62;
        int y = panelY + 9;
        //Name
        resources.outlineFont.drawText(g,
            "Name: " + pet.getPetName(),
            panelX + 10,
            y);
        //Age
        y += resources.outlineFont.lineHeight() + 1;
        String ageText = "Age: " + pet.getAgeText();
        // Before birth, the age shows 0 and the hunger label, gauge fills, money and Stash label
        // are left out.
        if (!pet.isBorn()) ageText = "Age: 0";
        resources.outlineFont.drawText(g, ageText, panelX + 10, y);
        //Hunger
        y += resources.outlineFont.lineHeight() + 1;
        resources.outlineFont.drawText(g, "Hunger", panelX + 10, y);
        String str = "Not Hungry";
        // scaleHunger(100) picks the label by threshold, highest first. For example, 75 gives Very
        // Hungry, 50 gives Hungry and 29 gives Not Hungry.
        if (pet.scaleHunger(100) >= 80) str = "Starving";
        else if (pet.scaleHunger(100) >= 70) str = "Very Hungry";
        else if (pet.scaleHunger(100) >= 50) str = "Hungry";
        else if (pet.scaleHunger(100) >= 30) str = "Peckish";
        if (!pet.isBorn()) str = "";
        resources.outlineFont.drawText(g, str, barX, y);
        //Paranoia
        y += resources.outlineFont.lineHeight() + 1;
        resources.outlineFont.drawText(g, "Paranoia", panelX + 10, y);
        g.drawImage(gauge, barX, y, Graphics.TOP | Graphics.LEFT);
        // The Paranoia fill comes from scaleHappiness(50); the rows below use scaleStrength,
        // scaleCleanliness and scaleHealth in the same way.
        if (pet.isBorn()) {
            // The clip width is the scaled value, so the full bar image is cropped to that many
            // pixels, e.g. 25 shows its first 25 columns. The end cap is drawn at the fill's last
            // column, so only its first column passes the clip.
            g.setClip(barX + 1,
                y + 1,
                pet.scaleHappiness(50),
                gaugeBar.getHeight());
            g.drawImage(gaugeBar, barX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(gaugeBarEnd,
                barX + 1 + pet.scaleHappiness(50) - 1,
                y + 1,
                Graphics.TOP | Graphics.LEFT);
        }
        //Sickness
        y += resources.outlineFont.lineHeight() + 1;
        // The previous gauge's clip is still in force, so it is reset to the whole screen before
        // the next label is drawn; otherwise that label would be cut off.
        g.setClip(0, 0, getWidth(), getHeight());
        resources.outlineFont.drawText(g, "Sickness", panelX + 10, y);
        g.drawImage(gauge, barX, y, Graphics.TOP | Graphics.LEFT);
        if (pet.isBorn()) {
            g.setClip(barX + 1, y + 1, pet.scaleStrength(50), gaugeBar.getHeight());
            g.drawImage(gaugeBar, barX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(gaugeBarEnd,
                barX + 1 + pet.scaleStrength(50) - 1,
                y + 1,
                Graphics.TOP | Graphics.LEFT);
        }
        //Sadness
        y += resources.outlineFont.lineHeight() + 1;
        g.setClip(0, 0, getWidth(), getHeight());
        resources.outlineFont.drawText(g, "Sadness", panelX + 10, y);
        g.drawImage(gauge, barX, y, Graphics.TOP | Graphics.LEFT);
        if (pet.isBorn()) {
            g.setClip(barX + 1,
                y + 1,
                pet.scaleCleanliness(50),
                gaugeBar.getHeight());
            g.drawImage(gaugeBar, barX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(gaugeBarEnd,
                barX + 1 + pet.scaleCleanliness(50) - 1,
                y + 1,
                Graphics.TOP | Graphics.LEFT);
        }
        //Addiction
        y += resources.outlineFont.lineHeight() + 1;
        g.setClip(0, 0, getWidth(), getHeight());
        resources.outlineFont.drawText(g, "Addiction", panelX + 10, y);
        g.drawImage(gauge, barX, y, Graphics.TOP | Graphics.LEFT);
        if (pet.isBorn()) {
            g.setClip(barX + 1, y + 1, pet.scaleHealth(50), gaugeBar.getHeight());
            g.drawImage(gaugeBar, barX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(gaugeBarEnd, barX + 1 + pet.scaleHealth(50) - 1, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        //Money
        y += resources.outlineFont.lineHeight() + 1;
        g.setClip(0, 0, getWidth(), getHeight());
        resources.outlineFont.drawText(g, "Money", panelX + 10, y);
        if (pet.isBorn()) {
            g.drawImage(money, barX, y - 2, Graphics.TOP | Graphics.LEFT);
            resources.outlineFont.drawText(g,
                Integer.toString(pet.getMoney()),
                barX + money.getWidth() + 5,
                y);
        }
        resources.drawBottomLeft(g, this, "Back");
        if (pet.isBorn()) resources.drawBottomRight(g, this, "Stash");
    }

    private void paintStash(Graphics g) {
        int panelX = (getWidth() - resources.panelImage.getWidth()) / 2;
        int panelY = (getHeight() - resources.panelImage.getHeight()) / 2;
        // Menu panel
        g.drawImage(resources.panelImage,
                panelX, panelY, Graphics.TOP | Graphics.LEFT);
        // Stash title
        int titleX = (getWidth() - suitcaseTitle.getWidth()) / 2;
        int titleY = panelY - (suitcaseTitle.getHeight() / 2);
        if (titleY < 2) titleY = 2;
        g.drawImage(suitcaseTitle, titleX, titleY, Graphics.TOP | Graphics.LEFT);

        // Stash items
        if (pet.countOwnedItems() > 1) g.drawImage(arrows,
                (getWidth() - arrows.getWidth()) / 2,
                panelY + resources.panelImage.getHeight() - arrows.getHeight() + 2,
                Graphics.TOP | Graphics.LEFT);
        // The arrows above are drawn only with more than one owned item, when paging has an
        // effect. Item text starts 10 pixels in and 17 pixels down from the panel corner.
        panelX += 10;
        panelY += 17;
        
        if (pet.countOwnedItems() > 0) {
            // i indexes the full item list for the quantity lookup, while stashIndex selects among
            // owned items.
            int i = pet.getOwnedItemIndex(stashIndex);
            selectedItem = pet.getOwnedItem(stashIndex);
            // Name and description are wrapped to the panel width minus 20 and stacked one line
            // height apart.
            String[] name = StringUtil.split("\n",
                    resources.outlineFont.wrapText(
                    selectedItem.name,
                    resources.panelImage.getWidth() - 20));
            for (int j = 0; j < name.length; j++) {
                resources.outlineFont.drawText(g,
                        name[j],
                        panelX,
                        panelY);
                panelY += resources.outlineFont.lineHeight();
            }
            String[] desc = StringUtil.split("\n",
                    resources.outlineFont.wrapText(
                    selectedItem.description,
                    resources.panelImage.getWidth() - 20));
            for (int j = 0; j < desc.length; j++) {
                resources.outlineFont.drawText(g,
                        desc[j],
                        panelX,
                        panelY);
                panelY += resources.outlineFont.lineHeight();
            }
            // Quantity and the Use key appear only for a consumable and are hidden while the
            // dialog is open.
            if (!confirmUse && selectedItem.consumable) {
                panelY += resources.outlineFont.lineHeight() / 2;
                resources.outlineFont.drawText(g,
                        "Quantity: " + pet.getItemCount(i),
                        panelX,
                        panelY);
                resources.drawBottomRight(g, this, "Use");
            }
        } else {
            // With no selected item, the right soft key cannot open a dialog on an empty stash.
            selectedItem = null;
            String str = "Your Stash is empty.";
            resources.outlineFont.drawText(g,
                    str,
                    (getWidth() - resources.outlineFont.textWidth(str)) / 2,
                    (getHeight() - resources.outlineFont.lineHeight()) / 2);
        }
        if (confirmUse) {
            int panelXConf = (getWidth() - gamePanel.getWidth()) / 2;
            int panelYConf = (getHeight() - gamePanel.getHeight()) / 2;
            g.drawImage(gamePanel, panelXConf, panelYConf, Graphics.TOP | Graphics.LEFT);
            String message = "";
            if (itemUsed) {
                message = usedItemName + " has been used!";
                resources.drawBottomRight(g, this, "OK");
            } else if (confirmUse) {
                message = "Are you sure you want to use " + selectedItem.name + "?";
                resources.drawBottomLeft(g, this, "No");
                resources.drawBottomRight(g, this, "Yes");
            }
            String[] messageString = StringUtil.split("\n",
                    resources.outlineFont.wrapText(
                    message,
                    gamePanel.getWidth() - 20));
            // Centres the block vertically with a 3-pixel gap between lines. For example, a
            // 220-pixel screen, two lines and a 12-pixel line height give (220 - 30) / 2 = 95.
            int y = (getHeight() - (messageString.length * (resources.outlineFont.lineHeight() + 3))) / 2;
            for (int i = 0; i < messageString.length; i++) {
                resources.outlineFont.drawText(g,
                    messageString[i],
                    (getWidth() - resources.outlineFont.textWidth(messageString[i])) / 2,
                    y);
                y += resources.outlineFont.lineHeight() + 3;
            }
        } else resources.drawBottomLeft(g, this, "Back");
    }

    public final void keyPressed(int keyCode) {
        if ((!resources.altSoftKeys && keyCode == -6) || (resources.altSoftKeys && (keyCode == -21 || keyCode == 21))) {
            // Back clears both dialog flags at once, whether the dialog was asking or showing a
            // result; outside a dialog it closes the stash, then returns to the menu.
            if (confirmUse) confirmUse = itemUsed = false;
            else if (showingStash) showingStash=false;
            else midlet.showMenu();
        } else if ((!resources.altSoftKeys && keyCode == -7) || (resources.altSoftKeys && (keyCode == -22 || keyCode == 22))) {
            // On the status view, the first right press only opens the stash.
            if (!showingStash) {
                showingStash = true;
                return;
            }
            if (itemUsed) {
                itemUsed = false;
                confirmUse = false;
            }
            else if (confirmUse) {
                // Plays the sound and stores the name before using the item; when useItem returns
                // 0, the selection goes back to the first owned item.
                resources.playSound("good");
                itemUsed = true;
                usedItemName = selectedItem.name;
                if (pet.useItem(stashIndex) == 0) stashIndex = 0;
            } else if (selectedItem != null && selectedItem.consumable) {
                // Only a consumable shown on screen can open the confirmation.
                confirmUse = true;
            }
        } else {
            int keyEvent = getGameAction(keyCode);
            // LEFT/UP and RIGHT/DOWN page through owned items and wrap. For example, with three
            // items, index 0 moves back to 2 and index 2 moves forward to 0.
            if (keyEvent == Canvas.LEFT || keyEvent == Canvas.UP) {
                stashIndex--;
                if (stashIndex >= 0) return;
                stashIndex = pet.countOwnedItems() - 1;
            } else if (keyEvent == Canvas.RIGHT || keyEvent == Canvas.DOWN) {
                stashIndex++;
                if (stashIndex < pet.countOwnedItems()) return;
                stashIndex = 0;
            }
        }
    }

    private void startThread(){
        // A thread is created only if none is recorded, so repeated showNotify calls do not add
        // loops.
        if(thread == null){
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * The thread is not interrupted; run sees the change after at most one 50 ms sleep.
     */
    public final void stopThread(){
        thread = null;
    }

    public final void run(){
        Thread myThread = Thread.currentThread();
        // The identity check lets a replaced or cleared thread exit while a newer one keeps
        // running.
        while(thread == myThread){
            repaint();
            serviceRepaints();
            try{
                Thread.sleep(50L);
            }catch(Exception exception){}
        }
    }

    /**
     * Visibility drives the repaint loop: it runs only while the canvas is shown.
     */
    public final void showNotify() {
        startThread();
    }

    public final void hideNotify() {
        stopThread();
    }
}
