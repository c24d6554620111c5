/*
 * A Robolectric test of the bill page's Download menu saves the bill as a PDF and then shares that
 * same file with a messaging app. savedPdf() is public and static so that the target page's test
 * can run the same save path with its own download button id. It grants storage permissions, goes
 * through the save dialog and its open-file offer, and returns the file that the viewer intent
 * points to.
 */
package com.tordaria.hdorder.Ui.Bill;

import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tordaria.hdorder.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityBillViewToPdfTest {
    /**
     * Taps Download, then Save to Phone, then Yes on the offer to open the saved file (shared with
     * the target page's test); returns the PDF that the viewer was asked to open.
     */
    public static File savedPdf(Activity page, int downloadBtn) throws Exception {
        // Storage permissions are granted up front so that the save runs without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(downloadBtn).performClick();
        Host.tap("Save to Phone");
        // No Please Wait dialog remains, so the save has finished before the open-file offer is
        // checked.
        assertFalse(shown("Please Wait"));
        assertTrue(shown("Do you want to open the file?"));
        Host.tap("Yes");
        Intent open = shadowOf(page).getNextStartedActivity();
        // Action and MIME type are joined so that one assertion checks both.
        assertEquals(Intent.ACTION_VIEW + " application/pdf", open.getAction() + " " + open.getType());
        File pdf = new File(open.getData().getPath());
        // The file must lie in the HDOrder/pdf folder; its path serves as the failure message.
        assertTrue(pdf.getPath(), pdf.getParent().endsWith("/HDOrder/pdf"));
        // A PDF file starts with the ASCII bytes %PDF, so this prefix shows that a PDF was written
        // rather than an empty or text file.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));
        return pdf;
    }

    @Test
    public void downloadSavesTheBillAsAPdfAndSharesThatFile() throws Exception {
        ActivityBillViewToPdf page = Robolectric.buildActivity(ActivityBillViewToPdf.class,
                new Intent().putExtra("blno", "B-1001")).setup().get();
        File pdf = savedPdf(page, page.downloadBtn.getId());

        // A second Download tap opens the dialog that offers sharing; its title is checked before
        // the share option is tapped.
        page.downloadBtn.performClick();
        assertTrue(shown("Save & Share Notice"));
        Host.tap("Share on WhatsApp");
        assertFalse(shown("Please Wait"));
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " com.whatsapp", share.getAction() + " " + share.getPackage());
        // The shared stream must point at the file that savedPdf() returned, so sharing reuses the
        // saved file rather than writing a new one.
        assertEquals(pdf.getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }
}
