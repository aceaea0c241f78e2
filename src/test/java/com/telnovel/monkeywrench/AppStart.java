package com.telnovel.monkeywrench;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dailyserver.DailyPuzzleServer;

import java.io.FileOutputStream;

// The README's start command: starts the daily-puzzle stand-in, runs the app from the manifest's
// launcher in Robolectric, prints the screen it hands over to with its pack buttons, and saves a
// screenshot to target/start.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        DailyPuzzleServer.start();
        AppDriver.launch();
        // 2000 ms lets the launcher screen hand over before next opens the screen it started.
        AppDriver.idle(2000);
        Activity shown = AppDriver.next();
        AppDriver.idle(100);
        System.out.println("Showing: " + shown.getClass().getSimpleName());
        for (String name : StartJobsTest.packNames(shown)) {
            System.out.println("Pack button: " + name);
        }
        View root = shown.getWindow().getDecorView();
        // The decor view has its laid-out size by now; a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        DailyPuzzleServer.stop();
    }
}
