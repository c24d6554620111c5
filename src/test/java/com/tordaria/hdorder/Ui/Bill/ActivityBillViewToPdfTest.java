package com.tordaria.hdorder.Ui.Bill;

import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.tordaria.hdorder.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityBillViewToPdfTest {
    /**
     * The host's WebView has no renderer to print from (and on Java 17 cannot close the file's
     * descriptor), so each print job ends in failure(): the wait ends and nothing is opened.
     */
    @Test
    public void downloadOffersSaveAndShareAndEachPrintJobEndsItsWait() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityBillViewToPdf page = Robolectric.buildActivity(ActivityBillViewToPdf.class,
                new Intent().putExtra("blno", "B-1001")).setup().get();
        for (String option : new String[]{"Share on WhatsApp", "Save to Phone"}) {
            page.downloadBtn.performClick();
            assertTrue(shown("Save & Share Notice"));
            Host.tap(option);
            assertFalse(shown("Please Wait"));
            assertNull(shadowOf(page).getNextStartedActivity());
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }
}
