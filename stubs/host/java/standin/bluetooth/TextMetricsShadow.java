/*
 * Stands in for the device's font engine where BTPrinter needs it. Robolectric's legacy graphics
 * (its default, and the only mode with native code on every host) leave Paint.ascent() and
 * descent() at 0, so the line bitmaps BTPrinter sizes from them would be 0 px high and
 * Bitmap.createBitmap refuses them. This shadow answers them from the text size with the
 * proportions of Android's default typeface (Roboto: ascent 1900 and descent 500 of 2048 units).
 * robolectric.properties (src/test/resources) applies it to every run, the tests' and the launcher's.
 */
package standin.bluetooth;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

@Implements(Paint.class)
public class TextMetricsShadow extends ShadowPaint {

    @Implementation
    protected float ascent() {
        return -getTextSize() * 1900 / 2048;
    }

    @Implementation
    protected float descent() {
        return getTextSize() * 500 / 2048;
    }
}
