/*
 * Boots one phone for the whole class, with a pet holding 160 money and no items. It checks the
 * shop list loaded into GameResources, then a run of buys in ShopScreen followed by uses in
 * StatusScreen. The buy test starts from the pet screen that boot leaves, and its money arithmetic
 * depends on starting from 160.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {

    /**
     * Shared by both tests; only the buy test changes its state.
     */
    private static Phone phone;

    @BeforeClass
    public static void boot() throws Exception {
        phone = new Phone(Phone.namedPet(160, new int[0]));
        phone.home();
    }

    /* /shop/items.txt: blocks of five lines and a separator, comments passed over */
    @Test
    public void shopFileLoadsIntoItems() throws Exception {
        // Item 0 is the one the buy test buys first, at 30 each, and uses later for a happiness
        // bonus of 30.
        ShopItem first = (ShopItem) phone.resources().shopItems.elementAt(0);
        assertEquals("Ketamine", first.name);
        assertEquals("Horse tranquilliser. Calms the paranoia right down.", first.description);
        assertEquals(30, first.cost);
        assertTrue(first.consumable);
        assertEquals(0, first.healthBonus);
        assertEquals(30, first.happinessBonus);
        ShopItem last = (ShopItem) phone.resources().shopItems.lastElement();
        assertEquals("Sports Towel", last.name);
        assertFalse(last.consumable);
        assertEquals(6, phone.resources().shopItems.size());
    }

    private static boolean showingMessage(ShopScreen shop) throws Exception {
        return ((Boolean) Phone.field(shop, "showingMessage")).booleanValue();
    }

    /* The dealer sells for the money the pet has, a once-only item once; the stash then uses what was bought */
    @Test
    public void dealerSellsAndTheStashUsesIt() throws Exception {
        PetSimulation pet = phone.pet();
        ShopScreen shop = (ShopScreen) phone.menu(5, ShopScreen.class);
        phone.press(Phone.RIGHT_SOFT);
        // Two buys of item 0 at 30 each: 160 - 60 = 100, and two are owned.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(100, pet.getMoney());
        assertEquals(2, pet.getItemCount(0));

        // LEFT from item 0 selects item 5, the Sports Towel, which costs 50, so 100 drops to 50.
        phone.press(Phone.LEFT);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(50, pet.getMoney());
        assertEquals(1, pet.getItemCount(5));
        // A second buy of the once-only item is refused with a message and takes no money.
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(showingMessage(shop));
        assertTrue(((String) Phone.field(shop, "message")).indexOf("already") >= 0);
        assertEquals(50, pet.getMoney());
        assertEquals(1, pet.getItemCount(5));
        // This RIGHT only dismisses the message; the selection stays on item 5.
        phone.press(Phone.RIGHT);
        assertFalse(showingMessage(shop));

        // This RIGHT moves from item 5 back to item 0. The first buy takes 50 down to 20, and the
        // second fails because 20 is less than 30.
        phone.press(Phone.RIGHT);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(20, pet.getMoney());
        assertEquals(3, pet.getItemCount(0));
        assertTrue(showingMessage(shop));
        assertTrue(((String) Phone.field(shop, "message")).indexOf("enough money") >= 0);

        phone.press(Phone.FIRE);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        // These presses start from wherever the menu opens after leaving the shop, and land on the
        // entry that shows StatusScreen.
        for (int i = 0; i < 3; i++) phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT_SOFT);
        StatusScreen status = (StatusScreen) phone.waitFor(StatusScreen.class);
        phone.press(Phone.RIGHT_SOFT);
        // Two kinds are owned, Ketamine and the towel, even though three Ketamine are held.
        assertEquals(2, pet.countOwnedItems());
        assertEquals("Ketamine", ((ShopItem) Phone.field(status, "selectedItem")).name);
        int paranoia = pet.scaleHappiness(100);
        // Two presses select and confirm using Ketamine. This takes one from the count (3 to 2)
        // and adds its bonus of 30 to happiness on the 0-100 scale.
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, pet.getItemCount(0));
        assertEquals(paranoia + 30, pet.scaleHappiness(100));

        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.DOWN);
        assertEquals("Sports Towel", ((ShopItem) Phone.field(status, "selectedItem")).name);
        // The towel is not consumable, so RIGHT_SOFT leaves no confirmation open and its count
        // stays 1.
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(((Boolean) Phone.field(status, "confirmUse")).booleanValue());
        assertEquals(1, pet.getItemCount(5));
    }
}
