/*
 * Simulates a pet's stats on a background thread and saves them. Each stat is an int where
 * 1,000,000 is the full scale; every 20-second tick raises hunger and lowers happiness, strength
 * and cleanliness by rates worked out in the constructor, more slowly at night, and health falls
 * only while all four are bad. After every change, updateState turns the stats and the clock into
 * an index into spritePaths that the display uses to pick an animation. Care actions and items
 * change the stats directly. save and load write every field to the "simdata" record, and loading
 * replays the ticks missed while the app was closed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

public final class PetSimulation implements Runnable {
    
    /**
     * Indexed by state: updateState's values 0 to 7 pick these in order, such as 2 for hungry, 5
     * for the egg and 7 for sleep.
     */
    public static final String spritePaths[] = {
        "/happy",
        "/sad",
        "/hungry",
        "/naughty",
        "/weak",
        "/egg",
        "/hatched",
        "/sleep"
    };
    
    // Time of each simulation tick
    private int tickMillis = 1000 * 20;
    
    private boolean paused = false;
    private Thread thread = null;
    
    /**
     * Starts at 5, the egg animation.
     */
    private int state = 5;
    private String petName = "";
    private int age = 0;
    private int weight = 0;
    private int gender = -1;
    /**
     * Hunger rises toward 1,000,000 as things get worse, while the other stats fall toward 0.
     */
    private int happiness = 1000000;
    private int hunger = 600000;
    private int cleanliness = 800000;
    private int strength = 600000;
    private int health = 1000000;
    private int money = 0;
    
    /**
     * Amounts per tick, filled in by the constructor.
     */
    private int hungerRate = 0;
    private int happinessDecay = 0;
    private int strengthDecay = 0;
    private int cleanlinessDecay = 0;
    private int healthDecay = 0;

    private long bornTime = 0;
    /**
     * Clock time of the last tick; isHatched and getSecondsToHatch compare against it rather than
     * the current clock, so hatching is only noticed at a tick.
     */
    private long lastSimTime = 0;
    private long hatchTime = 0;
    /**
     * Saved as true by suspend so that the next load moves all times forward by the time away
     * instead of replaying it.
     */
    private boolean suspended = false;
    /**
     * Until set, updateState forces the egg or hatched state whenever hunger is at least 600,000.
     */
    private boolean hadFirstFeeding = false;

    /**
     * One count per shop item, indexed like resources.shopItems; serialize writes exactly 40.
     */
    private int itemCounts[] = new int[40];
    
    // Reference to the resources
    private GameResources resources = null;
    

    public PetSimulation(GameResources resources) {
        this.resources = resources;
        bornTime = System.currentTimeMillis();
        // Hatching is due (2 + randomBelow(3)) minutes after creation.
        hatchTime = bornTime + (2 + this.resources.randomBelow(3)) * 60 * 1000;

        // Compute rates per tick on a scale of 1 million, based on the number of days each stat takes to run out
        this.hungerRate = 1000000 / (24 * 60 * 60 * 1000 * 3 / 2 / this.tickMillis);
        this.happinessDecay = 1000000 / (24 * 60 * 60 * 1000 * 2 / this.tickMillis);
        this.strengthDecay = 1000000 / (24 * 60 * 60 * 1000 * 3 / this.tickMillis);
        this.cleanlinessDecay = 1000000 / (24 * 60 * 60 * 1000 * 3 / this.tickMillis);
        this.healthDecay = 1000000 / (24 * 60 * 60 * 1000 * 14 / this.tickMillis);
        
        // Initialise the array
        for (int i=0; i<this.itemCounts.length; i++) {
            this.itemCounts[i] = 0;
        }
    } 


    private void simulateTick() {
        // One live tick against the real clock; the start time is ignored when only one tick runs.
        simulate(1, 0);
    } // end of simulateTick()


    /**
     * More than one tick replays them on a clock counted from startTime; a single tick reads the
     * current hour.
     */
    private void simulate(int totalTicks, long startTime) {

        if (resources.debugLogs) resources.log("PetSimulation.simulate(" + totalTicks + ")", false);

        Calendar calendarDate = Calendar.getInstance();
        
        if (totalTicks > 1) {
            // We are running many ticks, starting from the given time
            calendarDate.setTime(new Date(startTime));

            int hr = calendarDate.get(Calendar.HOUR_OF_DAY);
            int min = calendarDate.get(Calendar.MINUTE);
            int secs = calendarDate.get(Calendar.SECOND);

            // Once all stats are bad, health keeps decaying for the remaining ticks
            boolean declining = false;

            for (int i=0; i<totalTicks; i++) {
                // Advance the clock by one tick
                secs += this.tickMillis / 1000;
                if (secs >= 60) {
                    secs = secs - 60;
                    min += 1;
                }
                
                if (min >= 60) {
                    min = min - 60;
                    hr += 1;
                }
                
                if (hr >= 24) {
                    hr = 0;
                }
                // Night vs. day
                if (hr >= 20 || hr < 8) {
                    // Slower decay at night
                    this.hunger += this.hungerRate / 2;
                    this.happiness -= this.happinessDecay / 4;
                    this.strength -= this.strengthDecay / 4;
                    this.cleanliness -= this.cleanlinessDecay / 4;
                } else {
                    // Full running decay
                    this.hunger += this.hungerRate;
                    this.happiness -= this.happinessDecay;
                    this.strength -= this.strengthDecay;
                    this.cleanliness -= this.cleanlinessDecay;
                }
                
                // Once all four thresholds are met during a replay, health keeps falling for every
                // remaining tick; stats are only clamped after the loop.
                if (!declining && this.hunger > 800000 && this.strength < 300000 && this.cleanliness < 300000 && this.happiness < 300000) {
                    declining = true;
                }
                if (declining) {
                    this.health -= this.healthDecay;
                }
            }
        } else {
        // Night vs. day
        if ((this.state == 3 || calendarDate.get(Calendar.HOUR_OF_DAY) < 20) && calendarDate.get(Calendar.HOUR_OF_DAY) >= 8) {
            // Full running decay
            this.hunger += this.hungerRate;
            this.happiness -= this.happinessDecay;
            this.strength -= this.strengthDecay;
            this.cleanliness -= this.cleanlinessDecay;
        } else {
            // Slower decay at night
            this.hunger += this.hungerRate >> 1;
            this.happiness -= this.happinessDecay / 3;
            this.strength -= this.strengthDecay >> 2;
            this.cleanliness -= this.cleanlinessDecay >> 2;
        }
        
        // Lose health only while all stats are bad
        if (this.hunger > 800000 && this.strength < 300000 && this.cleanliness < 300000 && this.happiness < 300000) {
            this.health -= this.healthDecay;
            }
        }

        // Enter range if out of floor/ceiling
        if (hunger > 1000000) hunger = 1000000;
        if (happiness < 0) happiness = 0;
        if (strength < 0) strength = 0;
        if (cleanliness < 0) cleanliness = 0;
        if (health < 0) health = 0;
        
        updateState();
    } // end of simulate()
    

    /**
     * Priority runs hunger at least 500,000, then strength at most 400,000, cleanliness at most
     * 400,000, happiness at most 500,000, else 0. Night (20:00 onward unless state is 3, or before
     * 8:00) and health below 200,000 both give 7. Special modes then win: the starting hunger of
     * 600,000 without a first feeding gives 5.
     */
    private void updateState() {
        Calendar calendarDate = Calendar.getInstance();

        state = 0;
        
        // Get the pet's status state
        if (hunger >= 500000)
            state = 2;
        else if (strength <= 400000)
            state = 4;
        else if (cleanliness <= 400000)
            state = 3;
        else if (happiness <= 500000)
            state = 1;
            
        // Sleep at night
        if ((this.state != 3 && calendarDate.get(Calendar.HOUR_OF_DAY) >= 20) || calendarDate.get(Calendar.HOUR_OF_DAY) < 8) {
            state = 7;
        }
        
        // Poor health
        if (health < 200000) {
            state = 7;
        }
        
        // Special modes
        if (!hadFirstFeeding && hunger >= 600000) {
            if (isHatched() && gender != -1)
                state = 6;
            else
             state = 5;   // hatch
        }
    } // end of updateState()


    /**
     * Clearing thread lets startThread create a fresh thread; the old one exits when it wakes and
     * sees it is no longer current. Hatching is due 20 seconds after reset, and the new state is
     * saved before restarting.
     */
    public final void reset() {
        stopThread();

        System.out.println("Resetting pet.");

        state = 5;
        petName = "";
        age = 0;
        weight = 0;
        gender = -1;
        happiness = 1000000;
        hunger = 600000;
        cleanliness = 800000;
        strength = 600000;
        health = 1000000;
        money = 0;
        hadFirstFeeding = false;
        
        suspended = false;
        bornTime = System.currentTimeMillis();
        hatchTime = bornTime + 1000 * 20;
        lastSimTime = 0;

        // Initialise the array
        for (int i=0; i<this.itemCounts.length; i++) {
            this.itemCounts[i] = 0;
        }

        save();
        
        startThread();
    } // end of reset()


    // FEED PET
    public final void feed(int foodAmount) {
        hunger -= foodAmount * 4 * 1000;
        if (hunger < 0) hunger = 0;

        happiness -= foodAmount * 1000;
        if (happiness < 0) happiness = 0;
        
        // Increase cleanliness
        cleanliness += 1000 * (foodAmount / 5);
        if (cleanliness > 1000000) cleanliness = 1000000;
        
        // Build strength slightly and over time
        strength += 1000 * (foodAmount / 3);
        if (strength > 1000000) strength = 1000000;
        
        hadFirstFeeding = true;
        updateState();
    } // end of feed()


    // EXERCISE PET
    public final void exercise(int intensity) {
        happiness -= intensity * 2000;
        if (happiness < 0) happiness = 0;

        cleanliness -= intensity * 1000;
        if (cleanliness < 0) cleanliness = 0;
        
        // Build strength slightly for longer workouts
        strength += 1000 * (intensity / 3);
        if (strength > 1000000) strength = 1000000;
        
        hunger -= 1000 * (intensity / 3);
        if (hunger < 0) hunger = 0;
        
        updateState();   
    } // end of exercise()


    // TREAT PET
    public final void treat(int treatAmount) {
        happiness += treatAmount * 3 * 2000;
        if (happiness > 1000000) happiness = 1000000;

        // Lose strength and cleanliness
        strength -= 1000 * treatAmount;
        if (strength < 0) strength = 0;
        cleanliness -= 1000 * (treatAmount / 2);
        if (cleanliness < 0) cleanliness = 0;
        
        // Add to hunger
        hunger += 1000 * (treatAmount / 2);
        if (hunger > 1000000) hunger = 1000000;
        
        updateState();   
    } // end of treat()


    // TRAIN PET
    public final void train(int intensity) {
        cleanliness -= intensity * 2 * 1000;
        if (cleanliness < 0) cleanliness = 0;

        happiness -= intensity * 1000;
        if (happiness < 0) happiness = 0;
        
        strength += 1000 * (intensity / 2);
        if (strength > 1000000) strength = 1000000;
        
        hunger -= 1000 * (intensity / 2);
        if (hunger < 0) hunger = 0;
        
        updateState();  
    } // end of train()


    public final int getState() {
        return this.state;
    } // end of getState


    public final String getPetName() {
        return petName;
    } // end of getPetName


    /**
     * The comparison is exact and case-sensitive, and it overwrites money and all four stats at
     * once.
     */
    public final void setPetName(String name) {
        this.petName = name;
        
        // Cheat name
        if (name.equals("badbabu")) {
            // Boost $
            money = 50000;

            // Worst stats
            happiness = 0;
            hunger = 1000000;
            strength = 0;
            cleanliness = 0;
        }
    } // end of setPetName()


    public final int getGender() {
        return gender;
    } // end of getGender()


    /**
     * Shows state 6 at once; the next updateState may replace it.
     */
    public final void hatch(int gender) {
        this.gender = gender;
        state = 6;
    } // end of hatch()


    /**
     * Age counts from hatchTime; 90,060 seconds splits into 1 day, 1 hour and 1 minute, printed as
     * "1d 1h 1m".
     */
    public final String getAgeText() {
        if (!isHatched()) return "Not born yet";
        
        // Convert the time in secs to days hours and mins
        long timeInSecs = (System.currentTimeMillis() - hatchTime) / 1000;
        
        long days = timeInSecs / 86400;
        timeInSecs = timeInSecs - (days * 24 * 60 * 60);
        
        long hours = timeInSecs / 3600;
        timeInSecs = timeInSecs - (hours * 60 * 60);
        
        long mins = timeInSecs / 60;

        return "" + days + "d " + hours + "h " + mins + "m";
    } // end of getAgeText()


    /**
     * A hunger of 600,000 with scale 50 gives 30; for any stat, scale must stay at or below 2,147
     * for the product to fit in an int.
     */
    public final int scaleHunger(int scale) {
        return hunger * scale / 1000000;
    }


    public final int scaleHappiness(int scale) {
        return happiness * scale / 1000000;
    }
    public final int scaleStrength(int scale) {
        return strength * scale / 1000000;
    }
    public final int scaleCleanliness(int scale) {
        return cleanliness * scale / 1000000;
    }
    public final int scaleHealth(int scale) {
        return health * scale / 1000000;
    }


    /** Item effects, amounts in percent **/ 
    private void restoreHealth(int amount) {
        health += 1000000 * amount / 100;
        if (health > 1000000) health = 1000000;
        updateState();  
    }
    private void satisfyHunger(int amount) {
        hunger -= 1000000 * amount / 100;
        if (hunger < 0) hunger = 0;
        updateState();  
    }
    private void restoreStrength(int amount) {
        strength += 1000000 * amount / 100;
        if (strength > 1000000) strength = 1000000;
        updateState();  
    }
    private void restoreCleanliness(int amount) {
        cleanliness += 1000000 * amount / 100;
        if (cleanliness > 1000000) cleanliness = 1000000;
        updateState();  
    }
    private void restoreHappiness(int amount) {
        happiness += 1000000 * amount / 100;
        if (happiness > 1000000) happiness = 1000000;
        updateState();  
    }


    /**
     * Measured from the last tick, not the current clock, and negative once hatched.
     */
    public final int getSecondsToHatch() {
        return (int) ((hatchTime - lastSimTime) / 1000);
    }
    
    
    public final boolean isHatched() {
        // lastSimTime is 0 after reset, so this stays false until the first tick.
        if (lastSimTime >= hatchTime)
            return true;
        return false;
    }


    /**
     * Saves with suspended set before stopping, so the time away is skipped on the next load.
     */
    public final void suspend() { 
        suspended = true;
        save();
        stopThread();
    } // end of suspend()


    //ITEMS////////////////
    public final int getMoney() {
        return money;
    } // end of getMoney()


    public final void addMoney(int amount) {
        money += amount;
    } // end of addMoney()


    /**
     * itemIndex is the item's position in resources.shopItems, not its position among owned items.
     */
    public final void buyItem(int itemIndex, int price) {
        money -= price;
        itemCounts[itemIndex]++;
    } // end of buyItem()


    public final int getItemCount(int itemIndex) {
        return itemCounts[itemIndex];
    } // end of getItemCount()


    /**
     * Counts distinct items with a positive count, not their total quantity.
     */
    public final int countOwnedItems() {
        int counter = 0;
        for (int i=0; i<itemCounts.length; i++) {
            if (itemCounts[i] > 0) counter++;
        }
        
        return counter;
    } // end of countOwnedItems()


    /**
     * itemIndex counts owned items only: with counts {0, 3, 0, 1}, index 1 means shop slot 3.
     * Items that are not consumable keep their count; the return value is the remaining count.
     */
    public final int useItem(int itemIndex) {
        ShopItem itemRef = getOwnedItem(itemIndex);
        int rIndex = getOwnedItemIndex(itemIndex);
        
        if (itemCounts[rIndex] > 0 && itemRef.consumable) {    
            itemCounts[rIndex]--;
            restoreHealth(itemRef.healthBonus);
            restoreStrength(itemRef.strengthBonus);
            restoreCleanliness(itemRef.cleanlinessBonus);
            restoreHappiness(itemRef.happinessBonus);
            satisfyHunger(itemRef.hungerRelief);
        }
        
        updateState();
        return itemCounts[rIndex];
    } // end of useItem()


    /**
     * Maps a position among owned items to its shop item, or null when there are not that many.
     */
    public final ShopItem getOwnedItem(int itemIndex) {
        int ownedItemCount = 0;
 
        for (int i=0; i<itemCounts.length; i++) {
            if (itemCounts[i] > 0) {
                ownedItemCount++;
                                
                if (ownedItemCount - 1 == itemIndex) {
                    return (ShopItem) resources.shopItems.elementAt(i);
                }
            }
        }

        return null;
    } // end of getOwnedItem()


    /**
     * Same walk as getOwnedItem, but returns the shop slot, and 0 when not found.
     */
    public final int getOwnedItemIndex(int itemIndex) {
        int ownedItemCount = 0;
 
        for (int i=0; i<itemCounts.length; i++) {
            if (itemCounts[i] > 0) {
                ownedItemCount++;
                
                if (ownedItemCount - 1 == itemIndex) {
                    return i;
                }
            }
        }

        return 0;
    } // end of getOwnedItemIndex()
    //ITEMS////////////////

    
    public final void startThread() {
        if (thread == null) {
            this.thread = new Thread(this);
            this.thread.start();        
        }
    } // end of startThread()


    public final void stopThread() {
        this.thread = null;
    } // end of stopThread


    /**
     * The first tick happens as soon as the thread starts, then one every tickMillis; lastSimTime
     * is stamped before simulating.
     */
    public final void run() {
        Thread thisThd = Thread.currentThread();
        
        while (thread == thisThd) {

            if (!paused) {
                lastSimTime = System.currentTimeMillis();
                simulateTick();
        
                if (resources.active) {
                    System.gc();
                }
            }

            try {
                // Sleep for the given time amount
                Thread.sleep(this.tickMillis);
            } catch (InterruptedException e) { }
        } // while (thread)
        
    } // end of run()
    
    //////////////////////////////////////////////
    
    
    private byte[] serialize() {
        // The field order here must match deserialize exactly; on an exception, whatever was
        // already written is returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeUTF(petName);
            dos.writeInt(age);
            dos.writeInt(gender);
            dos.writeInt(weight);
            dos.writeInt(happiness);
            dos.writeInt(hunger);
            dos.writeInt(cleanliness);
            dos.writeInt(strength);
            dos.writeInt(health);
            
            dos.writeLong(bornTime);
            dos.writeLong(lastSimTime);
            dos.writeLong(hatchTime);
            dos.writeBoolean(suspended);
            
            dos.writeBoolean(hadFirstFeeding);
            dos.writeInt(money);
            for (int i=0; i<40; i++) {
                dos.writeInt(itemCounts[i]);
            }
        }catch (Exception e) {}
        return baos.toByteArray();
    } // end of serialize()

    
    private void deserialize(byte[] input) {
        // Null input leaves the current fields unchanged.
        if (input == null) return;

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(input));

        try {
            petName = dis.readUTF();
            age = dis.readInt();
            gender = dis.readInt();
            weight = dis.readInt();
            
            happiness = dis.readInt();
            hunger = dis.readInt();
            cleanliness = dis.readInt();
            strength = dis.readInt();
            health = dis.readInt();

            bornTime = dis.readLong();
            lastSimTime = dis.readLong();
            hatchTime = dis.readLong();
            suspended = dis.readBoolean();

            hadFirstFeeding = dis.readBoolean();
            money = dis.readInt();

            // Restore items
            itemCounts = new int[40];
            for (int i=0; i<40; i++) {
                itemCounts[i] = dis.readInt();
            }
        } catch (Exception e) {}

        if (resources.debugLogs) resources.log(this.toString(), false);

        // If pet was suspended, shift time by the current time
        if (suspended) {
            // Closed at 10:00 and reopened at 12:00, all three times move two hours later, so the
            // catch-up below finds almost nothing to replay and the hatch countdown resumes.
            long elapsed = System.currentTimeMillis() - lastSimTime;
            bornTime += elapsed;
            lastSimTime += elapsed;
            hatchTime += elapsed;
            suspended = false;
        }
        
        // Catch up on the ticks missed since the last run
        if (gender != -1) {
            // Only a named pet catches up: five minutes since the last tick replays 300,000 /
            // 20,000 = 15 ticks from lastSimTime. A clock set backwards instead moves birth and
            // hatching to now.
            long elapsed = System.currentTimeMillis() - lastSimTime;
            if (elapsed >= this.tickMillis) {
                simulate((int) (elapsed/this.tickMillis), lastSimTime);
            } else if (elapsed < 0) {
                // Reset time
                System.out.println("time mismatch!!");
                bornTime = System.currentTimeMillis();
                hatchTime = bornTime;
            }
        }

        // Later catch-up and the hatch check count from the moment of loading.
        lastSimTime = System.currentTimeMillis();
    } // end of deserialize()
    

    public final void load() {
        if (resources.debugLogs) resources.log("PetSimulation.load()", false);

        try {
            // Without a saved record, the constructor's values stay in place.
            if (RecordStorage.recordExists("simdata")) {
                deserialize(RecordStorage.loadRecord("simdata"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // end of load()


    public final void save() {
        if (resources.debugLogs) resources.log("PetSimulation.save()", false);

        try {
            RecordStorage.saveRecord(serialize(), "simdata");
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // end of save()

    
    public final String toString() {
        // Used by the debug log after loading.
        return "Name: " + petName + "\n" +
            "Age: " + age + "\n" +
            "Gender: " + gender + "\n" +
            "Weight: " + weight + "\n" +
            "Happiness: " + happiness + "\n" +
            "Hunger: " + hunger + "\n" +
            "Strength: " + strength + "\n" +
            "Health: " + health + "\n" +
            "Born @ " + bornTime + "\n" +
            "Hatched @ " + hatchTime + "\n" +
            "Last Sim @ " + lastSimTime + "\n" +
            "HadFirstFeeding: " + hadFirstFeeding + "\n" +
            "Money: " + money;
    } // end of toString


    // True once the pet has been given a gender
    public final boolean isBorn() {
        if (gender == -1) return false;
        return true;
    } // end of isBorn


    /**
     * Case-insensitive, trimmed match on owned items only; returns the first match's count, or 0.
     */
    public final int getItemCountByName(String itemName) {
        for (int i=0; i<itemCounts.length; i++) {
            // Skip items not owned
            if (itemCounts[i] <= 0) continue;

            ShopItem si = (ShopItem) resources.shopItems.elementAt(i);
            if (si.name.toLowerCase().trim().equals(itemName.toLowerCase().trim())) return itemCounts[i];
        }
        
        // Not found
        return 0;
    }

} // end of PetSimulation
