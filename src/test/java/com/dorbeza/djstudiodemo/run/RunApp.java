package com.dorbeza.djstudiodemo.run;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.dorbeza.djstudiodemo.Host;
import com.dorbeza.djstudiodemo.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Not a test: starts the app for a person, as a launcher would, under Robolectric.
 *   mvn -q test -Dtest=RunApp -Drun.tap=Agree [-Drun.data=file:///path/song.mp3 -Drun.type=audio/mpeg]
 *       [-Drun.storage=folder]   (the folder serves as the device's external storage)
 *       [-Drun.shot=target/screen.png -Drobolectric.graphicsMode=NATIVE]   (the PNG needs x86)
 * run.tap is a comma-separated list of dialog buttons, view texts or view id names, tapped in order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        // The device's external storage (e.g. a Music folder with songs), else an empty one.
        String storage = System.getProperty("run.storage", "");
        if (!storage.isEmpty()) ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String data = System.getProperty("run.data", "");
        if (!data.isEmpty()) intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(data), System.getProperty("run.type"));
        host.start(SplashActivity.class, intent);
        host.settle(1500);
        System.out.println(host.describe());
        for (String name : System.getProperty("run.tap", "").split(",")) {
            if (name.trim().isEmpty()) continue;
            host.tap(name.trim());
            host.settle(3000);
            System.out.println("after tapping " + name.trim() + ":\n" + host.describe());
        }
        System.out.println("service bound: " + (host.service != null && host.service.get().messenger != null));
        String shot = System.getProperty("run.shot", "");
        if (!shot.isEmpty()) {
            View root = host.current().getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File f = new File(shot);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + f.getAbsolutePath());
        }
    }
}
