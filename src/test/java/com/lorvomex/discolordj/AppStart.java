package com.lorvomex.discolordj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

/**
 * The start (README: mvn -B test -Dtest=AppStart): Robolectric creates the app's DiscolorDJ from the
 * manifest; this opens the MAIN/LAUNCHER activity on a phone with Bluetooth LE and Bluetooth on, and
 * writes a picture of it to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The host's part: a phone with Bluetooth LE, Bluetooth switched on. */
    public static void bluetoothPhone() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Opens the activity that the manifest names as MAIN/LAUNCHER, as the launcher does. */
    public static Activity launch() throws Exception {
        bluetoothPhone();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main).setup().get();
    }

    /**
     * Until System.setSecurityManager(null), System.exit runs atExit, then throws
     * SecurityException("exit " + status) instead of ending the JVM.
     */
    public static void trapExit(Runnable atExit) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                atExit.run();
                throw new SecurityException("exit " + status);
            }
        });
    }

    @Test
    public void start() throws Exception {
        View root = launch().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/screens/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("main menu picture: " + out.getAbsolutePath());
    }
}
