/*
 * Runs a timed memory mini-game on a full-screen MIDP canvas. Sixteen pill tiles sit on two rings
 * of eight; they are shown face up for a memorizing countdown, then hidden, and the player steers
 * a pointer to pick the good ones while avoiding the five spiked ones. Each level moves from intro
 * to memorize (timing) to play, then ends in a win (no good tile left, next level on a key press)
 * or a loss (a spiked pick or the play deadline passing) with a result screen. A thread started by
 * startLevel repaints about every sleepMs milliseconds and ends the memorize phase; paint draws
 * the current phase and, through formatTime, flags a timeout. keyPressed drives every other
 * transition and credits the pet when leaving after a loss, so loadImages must run before newGame.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as its own game-loop Runnable; the loop in run keeps going only while gameThread refers
 * to the thread executing it.
 */
public final class PillPuzzleCanvas
  extends Canvas
  implements Runnable  
{
  	private MobilePet midlet=null;
  	private PetSimulation pet=null;
    private GameResources resources=null;

  // app ===========================================================
  private Thread gameThread   = null;
  /**
   * Reseeded with the current time at each level start, so the tile layout differs per level.
   */
  private Random random   = new Random();
 
  /**
   * Pointer position: row picks one of the eight entries of tileOffsets and col the ring, 0 inner
   * and 1 outer.
   */
  private int row;
  private int col;
  /**
   * Vertical offset of the background image; startLevel resets it to 0.
   */
  private int          scrollY;
  private int         level              = 1;
  private int        variant            = 0;
  /**
   * Cycles 1, 2, 3, 1 on each play-phase tick of run.
   */
  private int        tick = 1;

  //level settings
  public int          puzzleTimeMs            = 3000;
  /**
   * Set once the loss result picture has been requested; a second right soft key press then
   * returns to the menu.
   */
  private boolean  showingResult;
  private Image    resultImage;
  /**
   * Seconds added to the play deadline; at level 1 the deadline is 10 - 1 + 22 = 31 seconds away.
   */
  private int        extraTime          = 21;
  /**
   * Good pills picked; reset only by newGame, so it accumulates over all levels of one game.
   */
  public int       pillCount;
  
  // gfx
  private int              canvasWidth;
  /**
   * Captured per level and used to bound repaints and reset the clip.
   */
  private int              canvasHeight;
  /**
   * Pause in milliseconds between loop iterations.
   */
  private int              sleepMs            = 100;
  
  // flags
  private boolean         timing;
  /**
   * True from level start until the first key press begins the memorize countdown.
   */
  private boolean         showingIntro;
  /**
   * Start of the current phase; the memorize countdown measures puzzleTimeMs from here.
   */
  private long            startMillis;
  /**
   * Absolute time at which the play phase runs out.
   */
  private long            deadlineMillis;
  /**
   * Starts true; the idle counter in run advances only while it is false.
   */
  private boolean         started = true;
  /**
   * Set by a good pick; hides the pointer until the next key press clears it through
   * checkAllCollected.
   */
  public boolean         gotGood;
  /**
   * Set by a spiked pick; routes paint to the failure screen until the right soft key turns it
   * into a loss.
   */
  public boolean         gotBad;
  /**
   * Set when no good tile remains; the next key press starts the next level.
   */
  public boolean         won;
  /**
   * Set by the right soft key after a spiked pick, or by formatTime when the deadline passes.
   */
  public boolean         lost;
  
  /** Tile offsets relative to the board center.
   * 1st dimension: tile index
   * 2nd dimension: 0: inner ring, 1: outer ring
   * [x, y, tile state index] */
  private int [][][]  tileOffsets        = {
                                            { {30, 12, 0}, {50, 20, 0} }, 
                                            { {12, 30, 0}, {21, 50, 0} }, 
                                            { {-12, 30, 0}, {-20, 50, 0} }, 
                                            { {-30, 12, 0}, {-50, 21, 0} }, 
                                            { {-30, -12, 0}, {-50, -20, 0} },
                                            { {-12, -30, 0}, {-21, -50, 0} },    
                                            { {12, -30, 0}, {20, -50, 0} }, 
                                            { {30, -12, 0}, {50, -21, 0} }
  };
  
  /** Tile states.
   * 1st dimension: tile state index
   * [spiked, available, revealed, unused] */
  public int [][]  tileState        = {
	    { 1, 1, 0, 0 }, 
	    { 0, 1, 0, 0 }, 
	    { 0, 1, 0, 0 }, 
	    { 0, 1, 0, 0 }, 
	    { 0, 1, 0, 0 },
	    { 0, 1, 0, 0 },    
	    { 0, 1, 0, 0 }, 
	    { 0, 1, 0, 0 }, 
	    { 0, 1, 0, 0 }, 
	    { 0, 1, 0, 0 }, 
	    { 0, 1, 0, 0 },
	    { 0, 1, 0, 0 },    
	    { 0, 1, 0, 0 }, 
	    { 0, 1, 0, 0 },
	    { 0, 1, 0, 0 },
	    { 0, 1, 0, 0 }

};
 
  /** Selected tile. */
  private int                 selectedTile;
  
  // images
  Image              girlImage;
  /**
   * Drawn at (0, scrollY) behind every screen.
   */
  Image              bgImage;
  Image              pointerImage;
  Image              tileImage;
  Image              panelImage;
  /**
   * Used on the loss summary as a fixed indicator beside Sickness; greenImage fills the same role
   * for Hunger and Paranoia.
   */
  private Image              redImage;
  private Image              greenImage; 
  private Image              moneyImage;

  /**
   * Reward shown and credited, recomputed on each key press as pillCount / 2.
   */
  private int money = 0;
  /**
   * Counts loop iterations while started is false and the game is not lost.
   */
  private int idleTicks;
  
  /**
   * Switches to full screen and keeps the collaborators; images are not loaded here.
   */
  public PillPuzzleCanvas(MobilePet midlet,PetSimulation pet,GameResources resources)
  {
      this.setFullScreenMode(true);
      this.midlet       = midlet;
      this.resources   = resources;
      this.pet=pet;
    	  
    // init result screen
      clearResult();
  }

  // resource ======================================================
  
  /**
   * Loads images.
   */
  public final void loadImages()
  {
      // images
      bgImage     = GameResources.loadImage("/games/play/bg.png");
      // Each image is fetched through GameResources.loadImage and kept for paint.
      girlImage   = GameResources.loadImage("/games/play/girl.png");
      tileImage   = GameResources.loadImage("/games/play/tile.png");
      pointerImage    = GameResources.loadImage("/games/play/pointer.png");
      panelImage      = GameResources.loadImage("/game_panel.png");
      GameResources.loadImage("/games/green_up.png");
      greenImage     = GameResources.loadImage("/games/green_down.png");
      redImage        = GameResources.loadImage("/games/red_up.png");
      GameResources.loadImage("/games/red_down.png");
      moneyImage      = GameResources.loadImage("/money.png");
  }

  /**
   * Destroys images.
   */
  public final void releaseImages()
  {
      // images
      clearResult();
      // Drops every image reference this canvas holds, including the result picture, so loadImages
      // must run again before the next paint.
      resultImage = null;
      bgImage     = null;
      girlImage   = null;
      tileImage   = null;
      pointerImage    = null;
      panelImage      = null;
      greenImage     = null;
      redImage        = null;
      moneyImage         = null;
  }

  /**
   * Checks if the images must be loaded before a game.
   * @return true: they are loaded for each game
   */
  public static boolean needsLoading()
  {
      // Always true, so the images are loaded for each game.
      return true;
  }

  // game ==========================================================
  
  /**
   * Starts a new game from level 1.
   */
  public final void newGame()
  {
      // Resetting the count here, and not in startLevel, lets it carry across levels.
      pillCount   = 0;
      clearResult();
      startLevel(1, 1);
  }

  /**
   * Starts specified level.
   * @param l level to start
   * @param v level variant
   */
  private void startLevel(int l, int v)
  {
	 
      // level
	  System.out.println("puzzle level: "+l);
      // Sizes are read per level so repaint bounds follow the current canvas.
      canvasWidth     = getWidth();
      canvasHeight    = getHeight();
      scrollY        = 0;
      timing         = false;
      showingIntro   = true;
	  
      //level time decreases with level
      puzzleTimeMs            = (10- l+3)*1000;
      // The memorize phase set just above lasts (13 - l) seconds: level 1 gives 12000 ms and level
      // 5 gives 8000 ms; from level 13 it is zero or less, so run ends it on its first check.
      level           = l;
      variant         = v;
    //level initialization
      this.initTileGrid();
	  // The pointer returns to entry 0 of the inner ring and all outcome flags are cleared.
	  selectedTile = 0;
	  row=0;
	  col=0;
	  gotGood = false;
	  gotBad=false;
	  won=false;
	  lost=false;
	  startMillis=System.currentTimeMillis();
      // Spiked flags are set by initTileGrid before this shuffle, so the five spiked rows are then
      // scattered over the sixteen positions.
      tileState = shuffleTiles(System.currentTimeMillis(), tileState);
      
      // link each tile position to its tile state index
      int c = 0;
      // Positions are numbered c = 2 * i + j, so position (row, col) uses tileState[2 * row +
      // col]; paint's running counter relies on the same order.
      for (int i = 0; i < tileOffsets.length; i++)
      {
          for (int j = 0; j < 2; j++)
          {
              tileOffsets[i][j][2] = c++;
          }
      }
      
      // start game thread
      gameThread  = new Thread(this);
      // Replacing gameThread makes any earlier loop exit at its next check, since it compares
      // against this field.
      gameThread.start();
  }
  
  /**
   * Marks the first five tiles as spiked pills.
   */
  private void initTileGrid()
  {
	  // Marks rows 0 to 4 as spiked and the other eleven as good, ahead of the shuffle.
	  for (int i=0;i<tileState.length;i++){
		  tileState[i][0] = i<5 ? 1 : 0;
	  }
  }
  
  /**
   * Starts level countdown.
   */
  private void startCountdown()
  {
      // First call leaves the intro and starts the memorize phase; the next call, from run on
      // timeout or from FIRE, ends memorizing and fixes the play deadline.
      if (showingIntro)
      {
          startMillis = System.currentTimeMillis();
          showingIntro = false;
          timing = true;
      }
      else if (timing)
      {
          timing = false;
          startMillis = System.currentTimeMillis();
          // At level 1 this is startMillis + (10 - 1 + 22) * 1000, 31 seconds ahead.
          deadlineMillis = startMillis + (10- level+(extraTime+1)) * 1000;
      }
  }
  
  /**
   * Clears result screen.
   */
  public final void clearResult()
  {
      showingResult = false;
  }
 
  /** Marks all tiles as available and not revealed. */
  private static int [][] resetTileFlags(int [][] tileState)
  {
      
      // Leaves the spiked column untouched, so only the availability and reveal flags reset.
      for (int i = 0; i < tileState.length; i++)
      {
    	  tileState[i][1]  = 1; //available
          tileState[i][2]  = 0; //not revealed
          tileState[i][3]  = 0; //not used
      }
	return tileState;
  }
  
  /** Shuffles tile states. */
  private int[][] shuffleTiles(long seed, int [][] tileState)
  {
	  
      // Whole row arrays are swapped below, so each row's spiked flag moves with it.
      tileState = resetTileFlags(tileState);
      random.setSeed(seed);
      for (int i = 0; i < tileState.length; i++)
      {
          tileState[i][2] = 0;
          tileState[i][3] = 0;
          // The remainder of nextInt by 16 lies in -15 to 15, so its absolute value is a valid
          // index.
          int j      = Math.abs(random.nextInt() % tileState.length);
          // swap tiles i and j
          int[] temp = tileState[j];
          tileState[j]       = tileState[i];
          tileState[i]       = temp;
      }
      return tileState;
  }
  
  // view ==========================================================
  
  /**
   * Paint current screen.
   * @param g target graphics object
   */
  public final void paint(Graphics g)
  {

      int cw   = this.getWidth();
      int ch   = this.getHeight();
      int pw     = resources.panelSmallImage.getWidth();
      // Centers the small panel horizontally; its x is reused for the info panel and labels.
      int px     = (cw - pw) / 2;
      int py     = 0;
      
      // clear screen
      g.setColor(0x000000);
      g.fillRect(0, 0, cw, ch);
      
      // draw background
      g.drawImage(bgImage, 0, scrollY, Graphics.LEFT | Graphics.TOP);
      
      // draw components
      if (showingIntro)
      {
    	  
          g.drawImage(resources.panelSmallImage, px, py + 2, Graphics.LEFT | Graphics.TOP);
          // Moves down past the small panel plus a 3-pixel gap before the info panel.
          py  += 2 + (resources.panelSmallImage.getHeight() + 3);
          
          // draw info panel
          g.drawImage(panelImage, px, py, Graphics.LEFT | Graphics.TOP);
          py  += 8;
          // Text is wrapped to 110 pixels and split at line breaks so each line can be centered.
          String[] lines = StringUtil.split("\n", 
                  resources.outlineFont.wrapText("Your dealer's given you a dodgy batch that's got mixed up with the good stuff. " +
                  		"Select the good E's. Press Any Key", 110));
          for (int i = 0; i < lines.length; i++)
          {
              resources.outlineFont.drawText(g, lines[i], (cw -resources.outlineFont.textWidth(lines[i])) / 2, py);
              py  += (resources.outlineFont.lineHeight() + 2);
          }
          
	        // draw menu
	  	  resources.drawBottomLeft(g, this, "Menu");
	
          // The title is centered at y 9 on top of the small panel.
          resources.outlineFont.drawText(g, "Take Ecstasy!", (cw - resources.outlineFont.textWidth("Take Ecstasy!"))>> 1, 9);
      }
      else if (showingResult)
      {
          g.drawImage(resources.panelSmallImage, px, py + 2, Graphics.LEFT | Graphics.TOP);
          py  += 2 + (resources.panelSmallImage.getHeight() + 3);

          String t = "I'm tripping." ;
          if (pillCount>= 33) t = "I'm paranoid.";
          if (pillCount >= 66) t = "I'm feeling good.";
          resources.outlineFont.drawText(g, t, (cw - resources.outlineFont.textWidth(t)) >> 1, 9);
          
          g.drawImage(panelImage, px, py, Graphics.LEFT | Graphics.TOP);
          py  += 13;
          
          // draw result
          g.drawImage(resultImage, getWidth() / 2 - resultImage.getWidth() / 2, py - 8, Graphics.LEFT | Graphics.TOP);

          resources.drawBottomLeft(g, this, "Menu");
          resources.drawBottomRight(g, this, "Continue");
      }
      else if (gotBad)
      {
          g.drawImage(resources.panelSmallImage, px, py + 2, Graphics.LEFT | Graphics.TOP);
          py  += 2 + (resources.panelSmallImage.getHeight() + 3);
 
          // draw info panel
          g.drawImage(panelImage, px, py, Graphics.LEFT | Graphics.TOP);
          py  += 8;
          String[] lines = StringUtil.split("\n",              		  
        		  resources.outlineFont.wrapText("Bad Luck!" +
            		  "\n\nYou chose a spiked E." + 
            		  "\n\nPress the continue key."    ,110));
          for (int i = 0; i < lines.length; i++)
          {
              resources.outlineFont.drawText(g, lines[i], (cw -resources.outlineFont.textWidth(lines[i])) / 2, py);
              py  += (resources.outlineFont.lineHeight() + 2);
          }
          
          // draw menu
		  resources.drawBottomLeft(g,this,"Menu");

          resources.drawBottomRight(g, this, "Continue");
	  
          resources.outlineFont.drawText(g, "Take Ecstasy!", (cw - resources.outlineFont.textWidth("Take Ecstasy!") )>> 1, 9);			  

      }
      else if (lost)
      {    

          // Loss summary: labels at px + 15 and values 60 pixels to their right.
          g.drawImage(resources.panelSmallImage, px, py + 2, Graphics.LEFT | Graphics.TOP);
          py  += 2 + (resources.panelSmallImage.getHeight() + 3);
          // draw info panel
          g.drawImage(panelImage, px, py, Graphics.LEFT | Graphics.TOP);
          resources.outlineFont.drawText(g, "Take Ecstasy Over!", (cw - resources.outlineFont.textWidth("Take Ecstasy Over!") )>> 1, 9);			  
          resources.drawBottomLeft(g, this, "Menu");
          resources.drawBottomRight(g, this, "Continue");
          py  += 8;
          px+=15;
          
          resources.outlineFont.drawText(g, "E's", px, py);
          resources.outlineFont.drawText(g, Integer.toString(pillCount), px + 60, py);
          py += (resources.outlineFont.lineHeight()+2);
          
          resources.outlineFont.drawText(g, "Money", px, py);
          g.drawImage(moneyImage, px + 60, py, Graphics.LEFT | Graphics.TOP);
          // Shows the same pillCount / 2 that keyPressed credits; 9 pills show 4.
          resources.outlineFont.drawText(g, Integer.toString(pillCount / 2), px + 60+moneyImage.getWidth()+3, py);
          py += (resources.outlineFont.lineHeight()+2);
          
          resources.outlineFont.drawText(g, "Hunger", px, py);
          g.drawImage(greenImage, px + 60, py, Graphics.LEFT | Graphics.TOP);
          py += (resources.outlineFont.lineHeight()+2);
          
          resources.outlineFont.drawText(g, "Paranoia", px, py);
          g.drawImage(greenImage, px + 60, py, Graphics.LEFT | Graphics.TOP);
          py += (resources.outlineFont.lineHeight()+2);
          
          resources.outlineFont.drawText(g, "Sickness", px, py);
          g.drawImage(redImage, px + 60, py, Graphics.LEFT | Graphics.TOP);

      }

      else
      {

          // Memorize or play screen with the board.
          g.drawImage(resources.panelSmallImage, px, py + 2, Graphics.LEFT | Graphics.TOP);
          String t = "Pills found: "+pillCount;

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_SMALL));
	        g.setColor(0xffffff);
	        
	        // draw status
	        
	        if (timing)
	        {

	        	// tiles
	            int i = 0;
	            // i counts positions in the same order startLevel numbered them, so tileState[i]
	            // is the state of position (y, x).
	            for (int y = 0; y < tileOffsets.length; y++)
	            {
	                for (int x = 0; x < 2; x++)
	                {
	                    // set clip
	                    int tx = 64 + (tileOffsets[y][x][0] * 3 / 4) - (tileImage.getWidth() / 4);
	                    // Tiles sit at offsets scaled by 3/4 around (64, 87); the image holds two
	                    // frames side by side, so with a 40-pixel-wide image offset 30 gives tx =
	                    // 64 + 22 - 10 = 76.
	                    int ty = 87 + (tileOffsets[y][x][1] * 3 / 4) - (tileImage.getHeight() / 2);

	                    // Clip to one frame, half the image width.
	                    g.setClip(tx, ty, tileImage.getWidth() / 2 ,tileImage.getHeight());
	                    // Shifting left by half the width for spiked tiles shows the second frame,
	                    // so in this phase every tile is shown face up.
	                    g.drawImage(tileImage, tx - tileState[i][0] * tileImage.getWidth()/2, ty, Graphics.LEFT | Graphics.TOP);
	                    i++;
	                }
	            }
	            // Restores the full clip before drawing text.
	            g.setClip(0, 0, canvasWidth, canvasHeight);

	        	// Seconds of memorize time left; integer division rounds toward zero.
	        	long secondsLeft = (startMillis+ puzzleTimeMs - System.currentTimeMillis())/1000;

	        	// Pads to two digits: 7 gives "Time: 07".
	        	String time = "Time: "+(secondsLeft < 10?"0":"")+secondsLeft;
		        resources.outlineFont.drawText(g, time, (getWidth() / 2 - resources.outlineFont.textWidth(time) / 2), 9);

	        } else
	        {


	        resources.outlineFont.drawText(g, t, px + 12, 9);
	        
	        // formatTime also sets lost once the deadline has passed.
	        String time = "Time: "+formatTime((deadlineMillis - System.currentTimeMillis()) / 1000);
	        
	        resources.outlineFont.drawText(g, time, px + 80, 9);
		      // draw only picked or revealed tiles, or all of them after a spiked pick
	        
	        // tiles
            int i = 0;
            for (int y = 0; y < tileOffsets.length; y++)
            {
                for (int x = 0; x < 2; x++)
                {
                    // In play only tiles already taken or revealed are drawn face up.
                    if (gotBad || tileState[i][1]<=0 || tileState[i][2]>0){ //if taken or revealed by player

	                    // set clip
	                    int tx = 64 + (tileOffsets[y][x][0] * 3 / 4) - (tileImage.getWidth() / 4);
	                    int ty = 87 + (tileOffsets[y][x][1] * 3 / 4) - (tileImage.getHeight() / 2);

	                    g.setClip(tx, ty, tileImage.getWidth() / 2 ,tileImage.getHeight());
	                    g.drawImage(tileImage, tx - tileState[i][0] * tileImage.getWidth()/2, ty, Graphics.LEFT | Graphics.TOP);
                    }
                    // i advances for every position, drawn or not, to stay matched to tileState.
                    i++;
                }
            }
	
	        }
	          // Restores the full clip after the tile loop.
	          g.setClip(0, 0, cw, ch);
                  
        //draw pointer
            if (!gotGood && !gotBad && !showingIntro && !timing && !lost){
	             // Pointer drawn at the selected tile's scaled offset from the board center.
	             int x = 64 + (tileOffsets[row][col][0] * 3 / 4)  ;
	             int y = 87 + (tileOffsets[row][col][1] * 3 / 4);	 
	             g.drawImage(pointerImage, x , y, Graphics.LEFT | Graphics.TOP);
	             
	             //check timer
	             formatTime((deadlineMillis - System.currentTimeMillis()) / 1000);
            }
	     	
            g.setColor(255, 255, 255);
	        
            // draw result
        	if (won)
        	{
	    		// Centered win picture; clearing gameThread stops the loop, and the next key press
	    		// starts a new thread through nextLevel.
	    		g.drawImage(girlImage, (canvasWidth- girlImage.getWidth())/2, (canvasHeight- girlImage.getHeight())/2, Graphics.LEFT | Graphics.TOP);
		    	gameThread = null;
	        }
       
	     	// draw menu
	         resources.drawBottomLeft(g, this, "Menu");

                
      }
  }
  
  // events ========================================================
  
  /**
   * Main game loop.
   */
  public final void run()
  {
	  
    // Captured once so the loop ends as soon as gameThread is replaced or cleared.
    Thread thisThread = Thread.currentThread();
	
      while (thisThread == gameThread)
      {
          try
          {
              // The monitor is required for wait; paint runs inside it via serviceRepaints.
              synchronized (this)
              {
                  try
                  {
                	  
                	// handle idle user
                      if (!started && !lost)
                      {
                        idleTicks++;
                      }

                      // advance timers
                      if (!showingIntro)
                      {    
	      
                          // During memorizing, once puzzleTimeMs has elapsed since startMillis,
                          // startCountdown switches to play.
                          if (timing)
	                        {
	                      	  //Countdown for timing puzzles
	                      	  if (System.currentTimeMillis()-startMillis>puzzleTimeMs){
	                      		  
	                      		  startCountdown();
	                      	  } 
	                        }
	                        else
	                        {
	                        	 tick=tick==3?1:tick+1;
	                        }
                       }
                      
                      // serviceRepaints forces the paint, and with it the deadline check, to
                      // finish before waiting.
                      repaint(0, 0, canvasWidth, canvasHeight);
                      this.serviceRepaints();
                      
                      // wait
                      this.wait(sleepMs);
                  }
                  catch (InterruptedException ie)
                  {
                  }
              }
          }
          catch (Exception e)
          {
          }
      }
  }
  
//side effects of selecting a good pill
 private void onGoodPill(){
	// The count spans levels; checkAllCollected below may set won right away.
	gotGood = true;
	pillCount++;
	resources.playSound("good");
	//mark tile as revealed
	tileState[selectedTile][2] = 1;
	checkAllCollected();
 }

 //side effects of selecting a bad pill
 private void onBadPill(){
	 // Availability is not cleared, but the reveal flag keeps pickTile from scoring this tile
	 // again.
	 resources.playSound("bad");
	 gotBad=true;
	 //mark tile as revealed
	 tileState[selectedTile][2] = 1;
 }

 //side effects of selecting a tile
 private void pickTile(){
	 // Maps the pointer to its tileState row, 2 * row + col.
	 selectedTile = tileOffsets[row][col][2];
	//check if tile has already been dealt with.
	if (tileState[selectedTile][1]>0 && tileState[selectedTile][2]==0){
	 // Only tiles still available and unrevealed react.
	 if (tileState[selectedTile][0]>0)
 	    onBadPill();
   	 
	 else{ 	   
		 // Clearing availability also removes the tile from the good count in checkAllCollected.
		 tileState[selectedTile][1]=0; //to ensure they can't get onGoodPill events here twice
		 onGoodPill();
	 }
  }

 }
 
  public final void stopGame()
  {
      // The loop exits after its current wait, at its next check of this field.
      gameThread  = null;
  }
  
  //check there are no good pills left
private void checkAllCollected(){
	// Counts good tiles still available; after all eleven are picked the count is 0 and the level
	// is won.
	int allGoodTiles = 0;
	//if all good tiles are 0, then all pills collected
	for (int i=0;i<tileState.length;i++){
	    if (tileState[i][0] == 0 && tileState[i][1]==1) allGoodTiles++;
	}
	if (allGoodTiles > 0){
		// Clears the transient pick flags so the pointer returns and play continues.
		gotGood = false;
		gotBad = false;
		showingIntro   = false;
	    timing         = false;
		//continue as normal
	}else{
    	resources.playSound("fanfare");
      	won = true;
	}
}

  
  private void nextLevel()
  {
      // The pill count carries over, and the higher level shortens the memorize phase.
      level++;
      startLevel(level, variant);
  }

  public final void keyPressed(int key)
  {

	  // Computed before any branch; 15 pills give 7.
	  money = pillCount / 2;  
      // Left soft key: credits the pet only when a loss has not yet reached the result screen,
      // since that screen's step already credited it.
      if (key == -6 || key == 21)
      {
		  if (lost && !showingResult){
		  	  pet.exercise(pillCount);
		  	  pet.addMoney(money);
		  }
		  // abort to main menu
			stopGame();
			midlet.showMenu();
			return;
      }      
      else  if (!resources.altSoftKeys && key == -7 || resources.altSoftKeys && (key == -22 || key == 22))
      {
    	  
          // Right soft key; && binds tighter than ||, so -7 counts only without altSoftKeys and
          // -22 or 22 only with it. A spiked pick becomes a loss here.
          if (gotBad)
          { 
        	  resources.playSound("fanfare");
        	  gotBad=false;
        	  lost=true;  
        	  repaint();

          }
          else if (lost){
        	  
	         // Second press on the result screen leaves to the menu.
	         if(showingResult){
	        	 //result already shown: back to the menu
	       	    stopGame();
	       	    midlet.showMenu();

	         }else{

		        System.out.println(pillCount);
	        	// Credits the pet once, before the result screen is shown.
	        	pet.exercise(pillCount);
	        	pet.addMoney(money);

	        	// 40 pills select "medium", 70 select "high".
	        	String res = "low";
	        	if (pillCount>= 33) res = "medium";
	        	if (pillCount >= 66) res ="high";
	
	        	// Set before loading so a failed load still moves on; paint then draws
	        	// resultImage.
	        	showingResult = true;
	        
	          	try
		        {
		        	  resultImage = Image.createImage("/games/result/"+res+".png");
		        }
		        catch (Exception e)
		        {
		        }
		        repaint();
	         }
          } 
          // The right soft key is consumed even when no branch above matched.
          return;
      } 
      else if (showingIntro)
      {
          // Any other key on the intro starts the memorize countdown.
          startCountdown();
          return;
      }
      
      int act = getGameAction(key);

      //advance to next level when won current one
      if (won)
      {
          // Any key after a win starts the next level.
          nextLevel();
      }else
      if (gotGood )
      {
          // Any key after a good pick clears the pick flags or confirms the win.
          checkAllCollected();
      }
      else if (lost )
       {
          // After a loss only the soft keys act; other keys stop the loop.
          gameThread = null;
          return;
      }
      else if (act == FIRE)
      {

    	  //if starting a new puzzle attempt, reset the timer
	         if (timing || showingIntro)
	         {
	             // FIRE during memorizing ends it early and starts the play deadline.
	             startCountdown();
	         }   
	         else{ //pick the tile under the pointer
	          
	        	 pickTile();
	         }
      }
      
      else if (!timing && !showingIntro)
      {
          // move left
          if (act == LEFT)
          {
        	  // Left on the inner ring walks toward entries 3 and 4 and then steps out: col 0, row
        	  // 0 goes to row 1; col 0, row 3 goes to col 1.
        	  if (col==0){
        		  if (row>=3 ){
        			  if (row <=4 ) col=1;
        			  else row--;
        		  }
        		  else  row++;
        	  }
        	  else{ //col==1
        		  if (row==0 || row==7 )col=0;
        		  else  if (row>=3 ){
        			  if (row >4 ) row--;
        		  }
        		  else  row++;
        	  }
          } 
          
          // move right
          else if (act == RIGHT)
          {
        	  // Right on the inner ring: rows 0 and 7 step out, rows 1 to 3 move down to row 0,
        	  // rows 4 to 6 move up to row 7.
        	  if (col==0){
        			  if (row==0 || row==7) col=1;
        			  else if (row < 4) row--;
        			  else if (row > 3) row++;
        	  }
        	  else{ //col==1
        		  // Right on the outer ring: rows 3 and 4 step in, rows 1 and 2 decrease, rows 5
        		  // and 6 increase.
        		  if (row==4 || row==3) col =0;
        		  else  if (row < 4 && row>0) row--;
	        	  else if (row > 3 && row<7) row++;  		 
        	  }
          }
          // move up
          else if (act == UP)
          {
        	  // Up on the inner ring: row 0 wraps to 7, rows 2 to 4 increase, rows 5 and 6 step
        	  // out, rows 1 and 7 decrease.
        	  if (col==0){
        		 if (row==0) row=7;
        		  else if (row>=2 && row<=6)
        			  if (row<5)row++;
        			  else col=1; 
		          else row--;
        	  }
        	  else{ //col==1
        		  // Up on the outer ring: rows 1 and 2 step in, row 0 wraps to 7, row 7 goes to 6,
        		  // rows 3 and 4 increase.
        		  if (row==2 || row==1) col=0;
        		  else if (row==0)row=7;
        		  else if (row>=5 ){
        		  		if (row >6 ) row--;
        		  }
        		  else  row++;
        	  }
          }     
          // move down
          else if (act == DOWN)
          {

        	  // Down on the inner ring: row 7 wraps to 0, rows 1 and 2 step out, rows 3 to 5
        	  // decrease, rows 0 and 6 increase.
        	  if (col==0){
         		 if (row==7 ) row=0;
         		 else  if (row==2 || row==1)col=1;

         		 else  if (row>2 && row<6)row--;
         		  else row++;
        	  }
        	  else{ //col==1
        		  // Down on the outer ring: rows 5 and 6 step in, row 7 wraps to 0, rows 3 and 4
        		  // decrease, row 0 goes to 1.
        		  if (row==5 || row==6)col=0;
        		  else if (row==7 ) row=0;

        		  else if (row>2 && row<6)row--;
        		  else if (row <1 || row>5 ) row++;
        		 
        	  }
          }
		
      }
      // Redraws at once so the pointer move shows without waiting for the loop.
      repaint();
      
  }
  
  /**
   * Formats remaining seconds as two digits; ends the game when time runs out.
   */
  private String formatTime(long s)
  {
      // A negative remainder means the deadline passed: the display shows 00 and the game is lost.
      if (s < 0)
      {
          s = 0;
		  resources.playSound("fanfare");

     	  lost = true; //out of time!
      }else if (s > 10- level+extraTime){
          s = 10- level+extraTime;
      }
      
      // Pads single digits: 5 becomes "05".
      return (s < 10 ? "0" + s : "" + s);
  }
  
}
