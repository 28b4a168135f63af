package com.garravex.smartble.uwatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** README's start command: starts the app, writes target/screen.png and prints the screen's texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity main = Host.start();
        // The path is relative to the working directory. The picture needs the NATIVE graphics
        // mode set on the class.
        Host.screenshot(main, "target/screen.png");
        System.out.println(Host.texts(main.getWindow().getDecorView()));
    }
}
