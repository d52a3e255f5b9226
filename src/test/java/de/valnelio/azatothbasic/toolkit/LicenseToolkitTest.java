package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.toolkit.support.LicenseException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * The licence check as NoLicenseShutdownTest runs it: without a valid licence it warns and counts
 * down instead of passing. No licence is made here.
 */
public class LicenseToolkitTest {

    @Test
    public void withoutAValidLicenceEnforcementWarnsOfTheShutdown() throws Exception {
        PrintStream console = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, "UTF-8"));
        try {
            LicenseToolkit.enforceLicense();
        } finally {
            System.setErr(console);
        }
        String warning = captured.toString("UTF-8");
        Assert.assertTrue(warning, warning.contains("There is no valid license") && warning.contains("Shutdown at "));
    }

    @Test
    public void aLicenceThatDoesNotFitIsRefused() {
        try {
            LicenseToolkit.validate("some system id", "1234567890".repeat(50), System.currentTimeMillis());
            Assert.fail("accepted");
        } catch (LicenseException e) {
            Assert.assertEquals(-1, e.getExpired());
        }
    }
}
