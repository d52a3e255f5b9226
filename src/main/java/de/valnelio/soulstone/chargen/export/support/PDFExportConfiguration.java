/*
 * Holds the PDF export switches: printer and color mode, debug frames, which content sections to
 * print, and defense display.
 */
package de.valnelio.soulstone.chargen.export.support;

public class PDFExportConfiguration {
    public boolean isPrinterFriendly = false;
    public boolean showDebugFrames = false;
    public boolean useColors = true;
    
    public boolean printMechanics = true;
    public boolean printStory = true;
    public boolean printSources = true;
    public boolean printImage = true;
    
    public boolean shortDefenseDisplay = true;
}
