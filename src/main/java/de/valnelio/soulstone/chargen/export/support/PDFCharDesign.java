/*
 * Builds the fonts and colors for the character sheet PDF from an export configuration, and maps a
 * power's recharge label to header fill, stroke and text styles. The constructor only stores the
 * configuration. build(doc) must run before any font or color field is read or getHeaderFont is
 * called, because those fields and the header font map stay null until then. build picks the color
 * scheme first from the printer-friendly flag and then from useColors, and only after that creates
 * the PDFFont objects from those colors. getHeaderColor and getHeaderStrokeColor read the
 * configuration directly and work without build.
 */
package de.valnelio.soulstone.chargen.export.support;

import de.valnelio.alhazredpdf.support.PDFDesign;
import de.valnelio.alhazredpdf.support.PDFFont;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.soulstone.chargen.data.Power;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;

/**
 * Fonts and colors used for the character sheet PDF export
 */
public class PDFCharDesign extends PDFDesign {
    
    public PDFFont fontLogo;
    
    public PDFFont fontPowerSubHeader;
    public PDFFont fontPowerText;
    public PDFFont fontPowerKey;
    
    public PDFFont fontMinionHeader;
    public PDFFont fontMinionSubHeader;
    public PDFFont fontMinionSize;
    public PDFFont fontMinionText;
    
    /**
     * Header fonts per recharge label, keyed by the lower-case label; build fills it, so it is
     * null before build runs.
     */
    private Map<String, PDFFont> powerHeaderFontMap;
    
    public Color logoText;
    public Color badgeMain;
    public Color badgeMainOutline;
    public Color powerSubHeaderFill;
    public Color powerOutline;
    public Color minionHeaderFill;
    public Color minionHeaderStroke;
    public Color minionHeaderText;
    public Color minionSubHeaderFill;
    public Color minionText;
    public Color minionOutline;
    
    /**
     * Read by build and by the header color methods; the superclass receives its printer and debug
     * flags from it once, in the constructor.
     */
    private PDFExportConfiguration config;
    
    public PDFCharDesign(PDFExportConfiguration config) {
        super(PDType1Font.HELVETICA, PDType1Font.TIMES_ROMAN, config.isPrinterFriendly, config.showDebugFrames);
        
        this.config = config;
    }
    
    @Override
    public void build(PDDocument doc) throws IOException {
        // Loads the custom header font into doc before the superclass build runs; fontLogo and
        // fontMinionHeader below reuse it, and a failed load throws IOException before any color
        // or font is set.
        customHeaderFont = PDType0Font.load(doc, FileToolkit.getFileByPath(".\\fonts\\BELEREN-BOLD.TTF"));
        super.build(doc);

        // Printer-friendly mode uses white fills and grey outlines where the screen mode uses dark
        // or light grey fills.
        if (isPrinterFriendly) {
            powerSubHeaderText = new Color(15, 15, 15);
            powerSubHeaderFill = new Color(255, 255, 255);
            powerOutline = new Color(127, 127, 127);
            minionHeaderFill = new Color(255, 255, 255);
            minionHeaderStroke = new Color(31, 31, 31);
            minionHeaderText = new Color(31, 31, 31);
            minionSubHeaderFill = new Color(255, 255, 255);
            minionText = new Color(0, 0, 0);
            minionOutline = new Color(127, 127, 127);
        } else {
            powerSubHeaderText = new Color(0, 0, 0);
            powerSubHeaderFill = new Color(207, 207, 207);
            powerOutline = new Color(255, 255, 255);
            minionHeaderFill = new Color(31, 31, 31);
            minionHeaderStroke = new Color(31, 31, 31);
            minionHeaderText = new Color(255, 255, 255);
            minionSubHeaderFill = new Color(207, 207, 207);
            minionText = new Color(0, 0, 0);
            minionOutline = new Color(195, 195, 195);
        }
        
        // useColors alone decides the logo and badge colors; printer mode only changes the
        // parchment inside each branch.
        if (config.useColors) {
            // custom colors with some accents
            logoText = new Color(38, 101, 201);
            badgeMain = new Color(247, 251, 255);
            badgeMainOutline = new Color(1, 8, 45);
            if (isPrinterFriendly) {
                parchment = new Color(255, 255, 255);
                // darker() multiplies each channel by 0.7 and truncates, giving (171, 156, 125)
                // here.
                parchmentOutline = new Color(245, 223, 179).darker();
            } else {
                parchment = new Color(254, 243, 224);
                parchmentOutline = new Color(245, 223, 179);
            }
        } else {
            // black and white
            logoText = new Color(239, 239, 239);
            badgeMain = new Color(255, 255, 255);
            badgeMainOutline = new Color(0, 0, 0);
            parchmentOutline = new Color(31, 31, 31);
            if (isPrinterFriendly) {
                parchment = new Color(255, 255, 255);
            } else {
                parchment = new Color(239, 239, 239);
            }
        }
        
        // FILL_STROKE both fills and outlines the glyphs, so the logo takes the text color and the
        // badge outline color, and both must already be set above.
        fontLogo = new PDFFont(RenderingMode.FILL_STROKE, logoText, badgeMainOutline, 96, customHeaderFont);
        
        // The minion fonts capture the minion colors chosen above, so creating them before the
        // color branches would pass null colors.
        fontMinionHeader = new PDFFont(RenderingMode.FILL, minionHeaderText, null, 40, customHeaderFont);
        fontMinionSubHeader = new PDFFont(RenderingMode.FILL, minionText, null, 35, PDType1Font.HELVETICA_OBLIQUE);
        fontMinionSize = new PDFFont(RenderingMode.FILL, minionHeaderText, null, 35, PDType1Font.HELVETICA_BOLD);
        fontMinionText = new PDFFont(RenderingMode.FILL, minionText, null, 35, PDType1Font.HELVETICA);
        
        int powerFontSize = 32;
        PDFont powerFont = PDType1Font.HELVETICA_BOLD;
        fontPowerSubHeader = new PDFFont(RenderingMode.FILL, powerSubHeaderText, null, powerFontSize, PDType1Font.HELVETICA_OBLIQUE);
        
        // A new map is built on each call. Its keys are lower-case so that getHeaderFont can match
        // after lowercasing its argument.
        powerHeaderFontMap = new HashMap<>();
        // Colored headers get white text for every recharge; useColors is checked first, so it
        // wins over printer-friendly mode.
        if (config.useColors) {
            powerHeaderFontMap.put("as instructed", new PDFFont(RenderingMode.FILL, Color.WHITE, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("special", new PDFFont(RenderingMode.FILL, Color.WHITE, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("at will", new PDFFont(RenderingMode.FILL, Color.WHITE, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("turn", new PDFFont(RenderingMode.FILL, Color.WHITE, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("challenge", new PDFFont(RenderingMode.FILL, Color.WHITE, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("milestone", new PDFFont(RenderingMode.FILL, Color.WHITE, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("rest", new PDFFont(RenderingMode.FILL, Color.WHITE, null, powerFontSize, powerFont));
        } else if (config.isPrinterFriendly) {
            powerHeaderFontMap.put("as instructed", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("special", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("at will", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("turn", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("challenge", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("milestone", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("rest", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
        } else {
            // In screen greyscale, getHeaderColor gives the first four recharges light fills, so
            // they get black text; challenge, milestone and rest have dark fills (95, 63 and 15
            // per channel), so they get white text.
            powerHeaderFontMap.put("as instructed", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("special", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("at will", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("turn", new PDFFont(RenderingMode.FILL, Color.BLACK, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("challenge", new PDFFont(RenderingMode.FILL, Color.WHITE, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("milestone", new PDFFont(RenderingMode.FILL, Color.WHITE, null, powerFontSize, powerFont));
            powerHeaderFontMap.put("rest", new PDFFont(RenderingMode.FILL, Color.WHITE, null, powerFontSize, powerFont));
        }
        // strongText is inherited and is read here, after super.build.
        fontPowerText = new PDFFont(RenderingMode.FILL, strongText, null, powerFontSize, PDType1Font.HELVETICA);
        fontPowerKey = new PDFFont(RenderingMode.FILL, strongText, null, powerFontSize, PDType1Font.HELVETICA_BOLD);
    }
    
    /**
     * Outline color for a power header. With colors the stroke equals the fill. Printer-friendly
     * greyscale uses near-black for rest and mid grey for every other label. Screen greyscale
     * darkens the fill: challenge (95, 95, 95) times 0.7 gives (66, 66, 66). A null recharge
     * throws.
     */
    public Color getHeaderStrokeColor(String recharge) {
        if (config.useColors) {
            return getHeaderColor(recharge);
        }
        if (config.isPrinterFriendly) {
            if (recharge.equalsIgnoreCase("rest")) {
                return new Color(15, 15, 15);
            }
            return new Color(63, 63, 63);
        } else {
            return getHeaderColor(recharge).darker();
        }
    }
    
    /**
     * Matching ignores case because the label is lowercased. Any unknown label falls into the
     * default branch with at will; in printer mode, as instructed and special share that branch
     * too and get white.
     */
    public Color getHeaderColor(String recharge) {
            if (config.useColors) {
                return getBaseColor(recharge);
            } else {
                // Printer-friendly greys darken step by step from turn to rest and stay lighter
                // than the screen greys for the same label.
                if (config.isPrinterFriendly) {
                    switch (recharge.toLowerCase()) {
                        case "as instructed":
                        case "special":
                        case "at will":
                        default:
                            return Color.WHITE;
                        case "turn":
                            return new Color(207, 207, 207);
                        case "challenge":
                            return new Color(175, 175, 175);
                        case "milestone":
                            return new Color(159, 159, 159);
                        case "rest":
                            return new Color(127, 127, 127);
                    }

                } else {
                    switch (recharge.toLowerCase()) {
                        case "as instructed":
                            return new Color(223, 223, 223);
                        case "special":
                            return new Color(223, 223, 223);
                        case "at will":
                        default:
                            return new Color(255, 255, 255);
                        case "turn":
                            return new Color(191, 191, 191);
                        case "challenge":
                            return new Color(95, 95, 95);
                        case "milestone":
                            return new Color(63, 63, 63);
                        case "rest":
                            return new Color(15, 15, 15);
                    }
                }
            }
    }
    /**
     * Returns the color constant on Power for the lowercased label; any unknown label gets the at
     * will color.
     */
    private Color getBaseColor(String recharge) {
        switch (recharge.toLowerCase()) {
            case "as instructed":
                return Power.RECHARGE_COLOR_AS_INSTRUCTED;
            case "special":
                return Power.RECHARGE_COLOR_SPECIAL;
            case "at will":
            default:
                return Power.RECHARGE_COLOR_AT_WILL;
            case "turn":
                return Power.RECHARGE_COLOR_TURN;
            case "challenge":
                return Power.RECHARGE_COLOR_CHALLENGE;
            case "milestone":
                return Power.RECHARGE_COLOR_MILESTONE;
            case "rest":
                return Power.RECHARGE_COLOR_REST;
        }
    }
    
    /**
     * Needs build to have filled the map first. The label is lowercased, and an unknown one such
     * as "Daily" falls back to the at will font.
     */
    public PDFFont getHeaderFont(String recharge) {
        recharge = recharge.toLowerCase();
        if (powerHeaderFontMap.containsKey(recharge)) {
            return powerHeaderFontMap.get(recharge);
        } else {
            return powerHeaderFontMap.get("at will");
        }
    }
}
