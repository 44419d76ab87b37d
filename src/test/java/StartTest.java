import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    /* The phone starts MobilePet: loading image, progress bar, then by itself the splash over the sky; a key opens the pet */
    @Test
    public void startsThroughProgressAndSplashToThePet() throws Exception {
        // With no record, the game starts without a saved pet.
        Phone phone = new Phone(null);
        phone.waitFor(ProgressScreen.class);
        ImageScreen splash = (ImageScreen) phone.waitFor(ImageScreen.class);
        // The timer screen is also an ImageScreen, so the splash is told apart by identity.
        assertTrue(splash != phone.midlet().timerScreen);
        phone.press(Phone.FIRE);
        phone.waitFor(PetCanvas.class);
    }
}
