package de.alnofen.heliosnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndShowsSplashImage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView splash = activity.findViewById(com.calterix.android.pwa.R.id.splashImage);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(((BitmapDrawable) splash.getDrawable()).getBitmap());
    }
}
