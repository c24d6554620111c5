/*
 * Robolectric tests of the barcode scanner screen. frame() draws a Code 128 barcode into a
 * synthetic NV21 preview frame, and each frame is fed to the scanner through the shadow camera's
 * preview callback. The scanner should stay open on a frame with no code and finish with the text
 * as its "result" extra once a frame holds one. scan() does this for a scanner another screen
 * started and hands the result back; the purchase tests use it.
 */
package com.tordaria.hdorder.Ui.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityScannerTest {

    /** An NV21 preview frame (640x480, ShadowCamera's preview size) showing code as Code 128, upright or turned. */
    static byte[] frame(String code, boolean turned) {
        // NV21 holds a full luma plane followed by half as many interleaved chroma bytes: 640*480
        // = 307200 plus 153600 gives 460800 bytes.
        int w = 640, h = 480;
        byte[] f = new byte[w * h * 3 / 2];
        // Fills the whole buffer with one light value; the bars are then written darker, into the
        // luma plane only.
        Arrays.fill(f, (byte) 200);
        if (code != null) {
            // Encodes to a matrix 400 wide and 100 high for a short code such as the one the test
            // uses.
            BitMatrix m = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 400, 100);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        // Centred upright, the bars span columns 120 to 519 and rows 190 to 289;
                        // turned, the axes swap to columns 270 to 369 and rows 40 to 439, both
                        // inside the 640x480 frame.
                        int fx = turned ? w / 2 - m.getHeight() / 2 + y : w / 2 - m.getWidth() / 2 + x;
                        int fy = turned ? h / 2 - m.getWidth() / 2 + x : h / 2 - m.getHeight() / 2 + y;
                        f[fy * w + fx] = 20;
                    }
                }
            }
        }
        return f;
    }

    /** Runs the scanner the caller started last over a frame of code and hands its result back to the caller. */
    public static void scan(Activity caller, String code) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Makes sure the activity started for a result is the scanner before it is built.
        assertEquals(ActivityScanner.class.getName(), started.intent.getComponent().getClassName());
        ActivityScanner scanner = Robolectric.buildActivity(ActivityScanner.class, started.intent).setup().get();
        shadowOf(scanner.camera).invokePreviewCallback(frame(code, false));
        // One frame with a readable code is enough for the scanner to finish.
        assertTrue(scanner.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void keepsReadingFramesUntilOneHoldsACodeAndReturnsItsText() {
        ActivityScanner scanner = Robolectric.buildActivity(ActivityScanner.class).setup().get();
        // A frame with no code leaves the scanner open for the next frame.
        shadowOf(scanner.camera).invokePreviewCallback(frame(null, false));
        assertFalse(scanner.isFinishing());
        // The turned barcode is still read, and its text comes back unchanged.
        shadowOf(scanner.camera).invokePreviewCallback(frame("SN-48213", true));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("SN-48213", shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }
}
