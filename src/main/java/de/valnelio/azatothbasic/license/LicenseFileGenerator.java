/*
 * Builds a digit-only license string tied to a system id and an expiry time, plus an entry point
 * that writes one for the current machine and checks it. generateLicenseString mixes runs of
 * random digits with the three digits of a random pointer, one timestamp digit per system id
 * character, and a hash of the padded timestamp. addRandom supplies every filler digit. main works
 * out the expiry, writes the file, then passes the same string to LicenseToolkit.validate.
 */
package de.valnelio.azatothbasic.license;

import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.LicenseToolkit;
import de.valnelio.azatothbasic.toolkit.MathToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.azatothbasic.toolkit.support.LicenseException;

import java.io.File;
import java.io.IOException;

public class LicenseFileGenerator {

    /**
     * Writes a license for this system, valid for one day, to ./license.vs and validates it.
     */
    public static void main(String[] args) {
        String id = LicenseToolkit.getSystemId();
        long days = 1;
        long hours = 0;
        long target = TimeToolkit.now();
        // One day becomes 24 hours, and 24 * 3,600,000 = 86,400,000 ms is added to now; all
        // operands are long, so the product cannot overflow an int.
        hours += days * 24;
        target += hours * 60 * 60 * 1000;
        String license = generateLicenseString(id, target);
        try {
            FileToolkit.writeStringToFile(FileToolkit.getFileByPath("./license.vs"), license, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Validation uses the string in memory, not the file, so it still runs when the write
        // above failed.
        try {
            LicenseToolkit.validate(LicenseToolkit.getSystemId(), license, TimeToolkit.now());
        } catch (LicenseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a digit string that hides a random pointer, one expiration timestamp digit per system id character
     * and a checksum of the timestamp between blocks of random digits, followed by random salt.
     */
    public static String generateLicenseString(String systemId, long expirationTimestamp) {
        StringBuilder license = new StringBuilder();

        int pointer = MathToolkit.randomInt(1, 999);
        String pointerString = pointer + "";
        // Pads to at least three characters, so charAt(0), charAt(1) and charAt(2) exist even for
        // a one-digit pointer such as 7.
        pointerString = StringToolkit.expandToMinimalLengthString(pointerString, 3);
        addRandom(license, 7);
        license.append(pointerString.charAt(0));
        addRandom(license, 5);
        license.append(pointerString.charAt(1));
        addRandom(license, 10);
        license.append(pointerString.charAt(2));

        // Pads the timestamp to at least the id length and turns padding spaces into zeros, so
        // every index the loop reads holds a digit; if the timestamp is longer than the id, only
        // its first id-length digits are embedded.
        String timestampString = StringToolkit.expandToMinimalLengthString(expirationTimestamp, systemId.length()).replace(' ', '0');
        int index = 0;
        for (char c : systemId.toCharArray()) {
            // The char widens to its code value, which becomes the count of filler digits, e.g.
            // 'A' adds 65 digits before the pointer-sized run.
            addRandom(license, c);
            addRandom(license, pointer);
            license.append(timestampString.charAt(index));
            index++;
        }
        int expiryChecksum = Math.abs(timestampString.hashCode());
        addRandom(license, pointer);
        // The checksum is appended as decimal digits of varying length, with no marker for where
        // it ends.
        license.append(expiryChecksum);
        // Salt length is drawn between twice the pointer and five times the current length, e.g.
        // pointer 10 and length 500 gives a range of 20 to 2500.
        int saltSize = MathToolkit.randomInt((2 * pointer), license.length() * 5);
        addRandom(license, saltSize);
        return license.toString();
    }

    public static void generateLicenceFile(String systemID, long expirationTimestamp, File f) {
    }


    /**
     * Appends one randomInt(0, 9) digit per count; zero or a negative count appends nothing.
     */
    private static void addRandom(StringBuilder license, int randomNumbers) {
        for (int i = 0; i < randomNumbers; i++) {
            license.append(MathToolkit.randomInt(0, 9));
        }
    }
}
