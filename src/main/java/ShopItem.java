/* An item sold by the dealer, read from /shop/items.txt */
public final class ShopItem {

	public String name = "";
	public String description = "";
	public int cost = 0;

	/* Bought many times and used from the stash; otherwise bought once */
	public boolean consumable = false;

	/* Bonuses in percent, applied when the item is used */
	public int healthBonus = 0;
	public int strengthBonus = 0;
	public int cleanlinessBonus = 0;
	public int happinessBonus = 0;
	public int hungerRelief = 0;


	/* Constructor */
	public ShopItem(String name, String description, int cost, boolean consumable) {
		this.name = name;
		this.description = description;
		this.cost = cost;
		this.consumable = consumable;
	}


	public final void setBonuses(int health, int strength, int cleanliness, int happiness, int hunger) {
		healthBonus = health;
		strengthBonus = strength;
		cleanlinessBonus = cleanliness;
		happinessBonus = happiness;
		hungerRelief = hunger;
	}
}
