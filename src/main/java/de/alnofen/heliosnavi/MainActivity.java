package de.alnofen.heliosnavi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.calterix.android.pwa.ProgressiveWebApp;

public class MainActivity extends AppCompatActivity {

    private ProgressiveWebApp pwa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The PWA is a view in this layout, so setContentView must run first or findViewById
        // returns null.
        pwa = findViewById(R.id.pwa); // Keep a reference to the PWA

        Bitmap splashScreen = BitmapFactory.decodeResource(getResources(), R.mipmap.splash_screen); // Load Splash Screen image
        pwa.init(this, splashScreen, Consts.APP_ID, Consts.PWA_TARGET_VERSION, Consts.PLATFORM); // Hand Splash Screen image and the appId to PWA
    }

    /**
     * Handles permission request results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        pwa.permissionCallback(requestCode, permissions, grantResults); // Forward event to PWA
    }

    /**
     * Hands key presses to the PWA, which steps back in the web page history
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because of the short-circuit, default key handling runs only when the PWA did not
        // consume the key.
        return pwa.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event); // Forward event to PWA
    }
}
