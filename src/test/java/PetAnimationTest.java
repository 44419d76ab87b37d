/*
 * Checks that the pet screen's sprite loads the animation folder for the pet's state, that its
 * frame changes over time, and that a state change makes the screen swap in the next state's
 * animation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PetAnimationTest {

    /**
     * The screen sets spriteReady after loading the sprite, so its frames and message are read
     * only after that.
     */
    private static PetAnimation readySprite(PetCanvas screen) throws Exception {
        Phone.waitUntil(screen, "spriteReady", 10);
        return (PetAnimation) Phone.field(screen, "sprite");
    }

    /* The pet screen plays the animation of the pet's state, frame after frame, and changes it with the state */
    @Test
    public void petScreenAnimatesThePetsState() throws Exception {
        Phone phone = new Phone(Phone.namedPet(0, new int[0]));
        PetCanvas screen = phone.home();
        PetSimulation pet = phone.pet();
        PetAnimation sprite = readySprite(screen);
        assertEquals(0, pet.getState());
        assertEquals(PetSimulation.spritePaths[0], Phone.field(sprite, "folder"));
        assertEquals("I'm so high!", sprite.getMessage());
        Image first = sprite.getCurrentImage();
        Image next = first;
        // getCurrentImage picks the frame from time elapsed, so polling up to 40 times 50 ms must
        // see a different frame.
        for (int i = 0; i < 40 && next == first; i++) {
            Thread.sleep(50);
            next = sprite.getCurrentImage();
        }
        assertNotSame(first, next);

        pet.exercise(200);
        assertEquals(1, pet.getState());
        // The screen replaces the sprite object on a state change; the loop waits for a different
        // object, and readySprite then for its frames.
        for (int i = 0; i < 100 && Phone.field(screen, "sprite") == sprite; i++) Thread.sleep(50);
        sprite = readySprite(screen);
        assertEquals(PetSimulation.spritePaths[1], Phone.field(sprite, "folder"));
        assertTrue(sprite.getCurrentImage() != null);
    }
}
