/*
 * Starts Logo's main method in a separate JVM in headless mode, with the temporary folder as its
 * working directory. The test then checks the image files it writes there: the logo at 4096 by
 * 4096, four colour blocks, and a 1184 by 896 sheet.
 */
package de.valnelio.azatothbasic.logo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the Logo main in a temporary working directory. Headless, it writes every file and then
 * ends where it would show the sheet.
 */
public class LogoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BufferedImage read(String name) throws Exception {
        return ImageIO.read(new File(folder.getRoot(), name));
    }

    private static void assertColor(Color expected, BufferedImage image) {
        // Samples pixel (100, 100), so each block must be at least 101 pixels wide and high. new
        // Color(int) drops alpha, so only the RGB values must match.
        Assert.assertEquals(expected, new Color(image.getRGB(100, 100)));
    }

    @Test(timeout = 180000)
    public void mainWritesTheLogoItsColourBlocksAndTheSheet() throws Exception {
        // The child JVM's classpath is the directory or jar that Logo was loaded from.
        String classes = new File(Logo.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Uses the java binary of the running JDK. Output and errors are merged into output.txt in
        // the temporary folder, where they remain for inspection.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", classes, Logo.class.getName())
                .directory(folder.getRoot()).redirectErrorStream(true)
                .redirectOutput(new File(folder.getRoot(), "output.txt")).start();
        // waitFor returns false if the child is still running after 150 seconds. That limit is
        // below the 180-second test timeout, so a hang shows up as a failed assertion rather than
        // a timeout.
        Assert.assertTrue(process.waitFor(150, TimeUnit.SECONDS));

        BufferedImage logo = read("Logo.png");
        Assert.assertEquals(4096, logo.getWidth());
        Assert.assertEquals(4096, logo.getHeight());
        BufferedImage purple = read("LogoPurple.png");
        BufferedImage green = read("LogoGreen.png");
        // The purple and green blocks split each side of the 4096 logo between them, so their
        // widths add up to 4096 and so do their heights.
        Assert.assertEquals(4096, purple.getWidth() + green.getWidth());
        Assert.assertEquals(4096, purple.getHeight() + green.getHeight());
        assertColor(Logo.PURPLE, purple);
        assertColor(Logo.BLUE, read("LogoBlue.png"));
        assertColor(Logo.GRAY, read("LogoGray.png"));
        assertColor(Logo.GREEN, green);
        BufferedImage sheet = read("logos.png");
        Assert.assertEquals(1184, sheet.getWidth());
        Assert.assertEquals(896, sheet.getHeight());
    }
}
