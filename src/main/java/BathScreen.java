/*
 * Full-screen help canvas that shows menuItems as a looping, centred list, a wrapped and
 * scrollable description for the chosen entry, and Yes/No dialogs for the Reset and Hibernate
 * entries. keyPressed only changes flags such as selection, showingDetail, resetConfirm and
 * hibernateConfirm. paint reads those flags on the next frame. A background thread started in
 * showNotify repaints every 50 ms until hideNotify clears it. loadResources must run before the
 * canvas is painted, because paint draws helpTitle, arrows and gamePanel without null checks.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BathScreen extends Canvas implements Runnable {
    private MobilePet midlet = null;
    private GameResources resources = null;
    private PetSimulation pet = null;
    private SkyBackground overlay = null;
    private Image helpTitle = null;
    private Image gamePanel = null;
    private Image arrows = null;
    /**
     * Dialog state: resetConfirm or hibernateConfirm opens a dialog, then resetDone or hibernated
     * marks the step after Yes, which swaps the dialog text and soft key labels until it is
     * dismissed.
     */
    private boolean resetDone = false;
    private boolean hibernated = false;
    private boolean resetConfirm = false;
    private boolean hibernateConfirm = false;
    private boolean showingDetail = false;
    /**
     * Index of the first wrapped description line drawn; UP lowers it toward zero and DOWN raises
     * it only while detailOverflow is set.
     */
    private int detailScroll = 0;
    /**
     * Set by paint when the description ran past the panel, so whether DOWN can scroll depends on
     * the last frame drawn.
     */
    private boolean detailOverflow = false;

    /**
     * Only the first seven entries have text at the same index in menuDescriptions; activate sends
     * Hibernate and Reset to dialogs, so they never index that array.
     */
    private String[] menuItems = {
        "About Your Pet",
        "Pet Info",
        "Snort Cocaine",
        "Take Ecstasy",
        "Roll a joint",
        "Inject Heroin",
        "Dealer",
        "Hibernate",
        "Reset"
    };

    private String[] menuDescriptions = {
        "About Your Pet\n\nA drug addict in your pocket! Look after your own drug addict, keep him hooked on the right balance of illicit drugs and he will stay with you for a long time, neglect him and he'll detox and eventually leave you to get a job and clean up his life. On startup you see your drug addict passed out on the floor, after an initial countdown you will need to give your drug addict a name and he will wake up!",
        "Pet Info\n\nThe pet info screen gives you your drug addict's status at any time. Each of the statistics - Happiness, Sickness, Sadness, Hunger and Paranoia is affected by a mini-game or item from the dealer. You can also access your stash from the Pet Info screen which stores items you have bought from the dealer for later use.",
        "Snort Cocaine\n\nThe Snort Cocaine game decreases your drug addict's paranoia and hunger but will make him sadder and increase his sickness levels. If you get it right his paranoia goes down, if you give him too much he goes mad and gets aggressive.",
        "Take Ecstasy\n\nDecide which are good E's and which are spiked! If you pick a bad E the drug addict will start tripping! Taking ecstasy reduces your drug addict's sadness, hunger and paranoia levels but will make him more sick.",
        "Roll a Joint\n\nSmoking a joint will make your Drug Addict less sick and sad but will give him the munchies and make him paranoid if he smokes too much. Press the buttons in the right order to roll a joint, the faster you do it the higher he will get!",
        "Inject Heroin\n\nInject heroin into your drug addict's arm, make sure you hit the right vein! Injecting Heroin increases your Drug Addict's sickness and sadness but reduces his hunger and paranoia.",
        "Dealer\n\nTry a variety of different drugs from your dealer, from Ketamine to Crystal Meth, he's got it all. Some items can be stored in your stash (accessed from the Pet Info screen) for use later and some take immediate effect."
    };

    private int selection = 0;
    /**
     * Rows drawn per frame, spaced 13 pixels apart.
     */
    private int visibleRows = 6;
    /**
     * Row position, counted from the top of the visible list, at which paint keeps the selected
     * entry.
     */
    private int scrollMargin = 3;
    /**
     * First menu index drawn. With nine items it starts at 6, so the list shows 6, 7, 8, 0, 1, 2
     * and selection 0 sits on the fourth row, matching scrollMargin 3.
     */
    private int scrollOffset = menuItems.length - 3;

    /**
     * Current repaint thread; run loops only while this still refers to it, so setting it to null
     * ends the loop.
     */
    public Thread thread = null;

    public BathScreen(MobilePet midlet, PetSimulation pet, GameResources resources) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.resources = resources;
        this.pet = pet;
    }

    public final void loadResources() {
        if (resources.debugLogs) resources.log("PetHelpCanvas.loadResources()", true);
        this.helpTitle = GameResources.loadImage("/help_title.png");
        this.gamePanel = GameResources.loadImage("/game_panel.png");
        this.arrows = GameResources.loadImage("/arrows_vert.png");
        if (resources.debugLogs) resources.log("PetHelpCanvas.loadResources(): Resources loaded", true);
    }

    /**
     * Drops the images for collection; paint fails until loadResources runs again. The gc hint is
     * issued only while resources.active is set.
     */
    public final void purgeResources() {
        if (resources.debugLogs) resources.log("PetHelpCanvas.purgeResources()", true);
        this.helpTitle = null;
        this.gamePanel = null;
        this.arrows = null;
        if (resources.active) System.gc();
        if (resources.debugLogs) resources.log("PetHelpCanvas.purgeResources(): Resources purged.", true);
    }

    /**
     * Only helpTitle is checked, since the load and purge methods set all three images together.
     */
    public final boolean isPurged(){
        if (helpTitle == null) return true;
        else return false;
    }

    public final void setOverlay(SkyBackground overlay) {
        this.overlay = overlay;
    }

    public final void paint(Graphics g) {
        if (overlay != null) overlay.draw(g);
        // Menu Panel
        int panelX = (getWidth() - resources.panelImage.getWidth()) / 2;
        int panelY = (getHeight() - resources.panelImage.getHeight()) / 2;
        g.drawImage(resources.panelImage,
                panelX, panelY, Graphics.TOP | Graphics.LEFT);
        // Menu title
        int titleX = (getWidth() - helpTitle.getWidth()) / 2;
        // Centres the title on the panel's top edge, but never lets it start above y = 2.
        int titleY = panelY - (helpTitle.getHeight() / 2);
        if (titleY < 2) titleY = 2;
        g.drawImage(helpTitle,
                titleX,
                titleY,
                Graphics.TOP | Graphics.LEFT);
        // Menu items/description
        if (showingDetail) {
            int descY = panelY + (helpTitle.getHeight() / 2) + 10;
            String[] itemDescription = StringUtil.split("\n",
                    resources.outlineFont.wrapText(
                    menuDescriptions[selection],
                    resources.panelImage.getWidth() - 20));
            detailOverflow = false;
            for (int i = 0; i < itemDescription.length; i++) {
                // Lines above detailScroll are skipped, so each scroll step moves the text up one
                // wrapped line.
                if (i >= detailScroll) {
                    resources.outlineFont.drawText(g,
                            itemDescription[i], panelX + 10, descY);
                    descY += resources.outlineFont.lineHeight();
                    // Stops when the pen passes the last two line heights of the panel and records
                    // that more text remains.
                    if (descY > panelY + resources.panelImage.getHeight() - (resources.outlineFont.lineHeight() * 2)) {
                        detailOverflow = true;
                        break;
                    }
                }
            }
            // The arrows appear whenever scrolling is possible in either direction.
            if (detailScroll > 0 || detailOverflow) {
                g.drawImage(arrows,
                        panelX + resources.panelImage.getWidth() - arrows.getWidth() + 3,
                        panelY + (resources.panelImage.getHeight() / 2) - (arrows.getHeight() / 2),
                        Graphics.TOP | Graphics.LEFT);
            }
            resources.drawBottomLeft(g, this, "Back");
        } else {
            int listStart = panelY + (helpTitle.getHeight() / 2) + 4;
            
            // determine scroll offset
            if (selection < scrollOffset) {
                // scrollOffset moves at most one step per frame, so a distant setSelection jump
                // settles over several frames. This branch covers a selection that has wrapped
                // past the end. For example, with offset 6 and selection 1, 9 - 6 + 1 = 4 > 3, so
                // the offset becomes 7 and item 1 is again the fourth row.
                if (menuItems.length - scrollOffset + selection > scrollMargin) scrollOffset++;
                else if (menuItems.length - scrollOffset + selection < scrollMargin) scrollOffset--;
            } else {
                // Without wrap, the distance is selection minus scrollOffset. For example, offset
                // 6 and selection 8 give 2 < 3, so the offset drops to 5.
                if (selection - scrollOffset > scrollMargin) scrollOffset++;
                else if (selection - scrollOffset < scrollMargin) scrollOffset--;
            }
            // Wraps the offset back into 0..length-1 so the row walk below starts on a valid
            // index.
            if (scrollOffset >= menuItems.length) scrollOffset = 0;
            if (scrollOffset < 0) scrollOffset = menuItems.length - 1;
            int row = scrollOffset;
            
            // draw items
            for (int i = 0; i < visibleRows; i++) {
                // The selected entry uses cartoonFont raised 2 pixels; the others use outlineFont.
                // Each entry is centred by its own width.
                if (selection == row) {
                    resources.cartoonFont.drawText(g,
                        menuItems[row],
                        (getWidth() - resources.cartoonFont.textWidth(menuItems[row])) / 2,
                        listStart - 2);
                } else {
                    resources.outlineFont.drawText(g,
                        menuItems[row],
                        (getWidth() - resources.outlineFont.textWidth(menuItems[row])) / 2,
                        listStart);
                }
                listStart += 13;
                row++;
                if (row >= menuItems.length) row = 0;
            }
        }
        // draw reset or hibernate confirmation
        if (resetConfirm || hibernateConfirm) {
            // Re-centres panelX and panelY on gamePanel for the dialog.
            panelX = (getWidth() - gamePanel.getWidth()) / 2;
            panelY = (getHeight() - gamePanel.getHeight()) / 2;
            
            g.drawImage(gamePanel,
                panelX,
                panelY,
                Graphics.TOP | Graphics.LEFT);
            String message = "";
            // The result flags are tested before the confirm flags, because after Yes they stay
            // set alongside them.
            if (resetDone) {
                message = "Your pet has been reset.";
                resources.drawBottomRight(g, this, "OK");
            } else if (hibernated) {
                message = "Your pet has gone into hibernation. It will wake up when you next start the game.";
                resources.drawBottomRight(g, this, "Exit");
            } else {
                if (hibernateConfirm) message = "Hibernate lets you suspend your pet until you start it up again.\nWould you like to hibernate your pet now?";
                else message = "Are you sure you want to reset your pet? You will lose all items you have bought and money earnt";
                resources.drawBottomLeft(g, this, "No");
                resources.drawBottomRight(g, this, "Yes");
            }
            String[] messageString = StringUtil.split("\n",
                    resources.outlineFont.wrapText(
                    message,
                    gamePanel.getWidth() - 20));
            // Lines start 8 pixels below the dialog top, are centred by width and advance one
            // pixel less than the line height.
            panelY += 8;
            for (int i = 0; i < messageString.length; i++) {
                resources.outlineFont.drawText(g,
                    messageString[i],
                    (getWidth() - resources.outlineFont.textWidth(messageString[i])) / 2,
                    panelY);
                panelY += resources.outlineFont.lineHeight() - 1;
            }
        }
        if (!resetConfirm && !hibernateConfirm) {
            resources.drawBottomLeft(g, this, "Back");
            if (!showingDetail) resources.drawBottomRight(g, this, "Select");
        }
    }

    /**
     * Reset and Hibernate are matched by label text, so renaming them would send them to the
     * description view.
     */
    private void activate() {
        if (menuItems[selection].equals("Reset")) {
            resetConfirm = true;
        } else if (menuItems[selection].equals("Hibernate")) {
            hibernateConfirm = true;
        } else {
            showingDetail = true;
            detailScroll = 0;
            detailOverflow = false;
        }
    }

    /**
     * Must be a valid menuItems index, because paint and activate index with it directly.
     */
    public final void setSelection(int selected) {
        selection = selected;
    }

    public final void keyPressed(int keyCode) {
        // Left soft key: -6 normally, or -21 or 21 when altSoftKeys is set. It closes the detail
        // view first. While a reset result shows, the key is ignored until OK. In a dialog it
        // cancels and clears hibernated. Otherwise it returns to the main menu.
        if ((!resources.altSoftKeys && keyCode == -6) || (resources.altSoftKeys && (keyCode == -21 || keyCode == 21))) {
            if (showingDetail) showingDetail = false;
            else if (resetDone) return;
            else if (resetConfirm || hibernateConfirm) {
                resetConfirm = false;
                hibernateConfirm = false;
                hibernated = false;
                return;
            }
            else midlet.showMenu();
        } else if ((!resources.altSoftKeys && keyCode == -7) || (resources.altSoftKeys && (keyCode == -22 || keyCode == 22))) {
            // Right soft key: -7, or -22 or 22 with altSoftKeys. Hibernating takes two presses:
            // Yes sets hibernated, then Exit calls saveAndExit.
            if (resetDone) {
                resetDone = false;
                resetConfirm = false;
            }
            else if (hibernated) midlet.saveAndExit();
            else if (resetConfirm) {
                // The reset runs on Yes; the dialog stays open with the result until OK clears
                // both flags.
                pet.reset();
                resetDone = true;
            } else if (hibernateConfirm) hibernated = true;
            else if (!showingDetail) {
                activate();
            }
        } else if (resetConfirm) return;
        else {
            // Navigation goes through game actions; the reset dialog returns before reaching here.
            int keyEvent = getGameAction(keyCode);
            if (keyEvent == Canvas.UP) {
                if (!showingDetail) {
                    // UP from the first item wraps to the last, e.g. 0 becomes 8; DOWN below wraps
                    // 8 to 0.
                    int last = selection;
                    if (last == 0) last = menuItems.length;
                    selection = last - 1;
                }
                else if (detailScroll > 0) detailScroll--;
            } else if (keyEvent == Canvas.DOWN) {
                if (!showingDetail) {
                    int next = selection + 1;
                    if (next == menuItems.length) next = 0;
                    selection = next;
                }
                else if (detailOverflow) detailScroll++;
            } else if (keyEvent == Canvas.FIRE && !showingDetail) activate();
        }
    }

    /**
     * A thread is created only if none is recorded, so repeated showNotify calls do not add extra
     * loops.
     */
    private void startThread(){
        if(thread == null){
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * The thread is not interrupted; run notices the change after at most one 50 ms sleep.
     */
    public final void stopThread(){
        thread = null;
    }

    public final void run(){
        Thread myThread = Thread.currentThread();
        // The identity check also lets a newer thread replace this one without both looping.
        while(thread == myThread){
            repaint();
            serviceRepaints();
            try{
                Thread.sleep(50L);
            }catch(Exception exception){}
        }
    }

    public final void showNotify() {
        startThread();
    }

    public final void hideNotify() {
        stopThread();
    }
}
