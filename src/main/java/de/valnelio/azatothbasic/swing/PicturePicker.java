/*
 * Lets the user choose an image file in a file chooser limited to the suffixes ImageIO can read,
 * loads the file through ImageToolkit and passes the image to PictureCutFrame to be cut to the
 * target size. The cut image comes back together with the chosen file.
 */
package de.valnelio.azatothbasic.swing;

import de.valnelio.azatothbasic.swing.support.PictureCutFrame;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.tools.Pair;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PicturePicker {

    public static Pair<BufferedImage, File> readImage(final File openedDirectory, final Component parentComponent, final int targetWidth, final int targetHeight) {
        File selectedFile = null;
        BufferedImage img = null;
        final JFileChooser jfc = new JFileChooser(openedDirectory);
        final FileFilter imageFilter = new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes());
        jfc.setFileFilter(imageFilter);
        if (jfc.showOpenDialog(parentComponent) == JFileChooser.APPROVE_OPTION) {
            selectedFile = jfc.getSelectedFile();
            if (selectedFile != null) {
                img = ImageToolkit.getImage(selectedFile.getAbsolutePath());
                if (img != null) {
                    img = PictureCutFrame.cut(img, parentComponent, new Dimension(targetWidth, targetHeight));
                }
            }
        }
        // Returns null when the dialog was cancelled, the file could not be loaded or the cutting
        // step gave no image.
        if (img != null && selectedFile != null) {
            return new Pair<>(img, selectedFile);
        } else {
            return null;
        }
    }
}
