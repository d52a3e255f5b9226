/*
 * Checks a per-machine license and stops the process once no valid license has been found for
 * fifteen minutes. enforceLicense is meant to be called repeatedly. After a success it validates
 * again only once fifteen minutes have passed. After a failure it starts a fifteen-minute grace
 * period, warns at most once a minute, and then exits with status 1. validateLicense gets the
 * machine id from getSystemId and reads the license file, and validate pulls an expiry timestamp
 * and a checksum out of the license text at character positions derived from that id. All state is
 * kept in static fields that every caller shares, and nothing synchronizes access to them.
 */
package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.exceptions.IllegalOperationException;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.support.LicenseException;

import java.util.Date;

public class LicenseToolkit {

    private static final Logger log = LoggerFactory.getLogger(LicenseToolkit.class);

    /**
     * Time of the first failure in the current run of failures, and 0 while the license is valid;
     * the shutdown deadline is this value plus fifteen minutes.
     */
    private static long firstFailure = 0;
    /**
     * Time of the last successful validation; 0 forces the next call to validate again.
     */
    private static long lastSuccess = 0;
    /**
     * Time of the last console warning, used to limit reminders to one per minute.
     */
    private static long lastWarning = 0;
    /**
     * Makes sure the success message is printed only once per process.
     */
    private static boolean tested = false;

    private static final long ONE_MINUTE_IN_MS = 60 * 1000;
    private static final long FIFTEEN_MINUTES_IN_MS = 15 * ONE_MINUTE_IN_MS;

    public static void enforceLicense() {
        long now = System.currentTimeMillis();
        try {
            // lastSuccess starts at 0, so the first call always validates; later calls return
            // early until the last success is more than fifteen minutes old.
            if(lastSuccess + FIFTEEN_MINUTES_IN_MS < now) {
                validateLicense();
                // Resetting firstFailure ends any grace period that is running.
                firstFailure = 0;
                lastSuccess = now;
                if(!tested) {
                    tested = true;
                    String msg = "License ok for " + getSystemId() + ".";
                    System.out.println(msg);
                    log.info("License ok message sent to console: {}", msg);
                }
                return;
            }
        } catch (LicenseException e) {
            // Clearing lastSuccess makes every later call validate again until one of them
            // succeeds.
            lastSuccess = 0;
            if(firstFailure == 0) {
                firstFailure = now;
                String msg = "There is no valid license." +
                        "vs. You have 15 minutes to provide a valid one; otherwise this software will shut down forcefully. Might even result in data loss. Shutdown at "
                        + TimeToolkit.getFormattedDate(new Date(firstFailure + FIFTEEN_MINUTES_IN_MS), "yyyy-MM-dd HH:mm:ss") + ".";
                System.err.println(msg);
                log.warn("Warned to console: {}", msg);
                lastWarning = now;
            } else if(firstFailure + FIFTEEN_MINUTES_IN_MS < now) {
                long expired = e.getExpired();
                String id = getSystemId();
                if(expired >= 0) {
                    String date = TimeToolkit.getFormattedDate(new Date(expired), "yyyy-MM-dd");
                    String msg = "License expired at " + date +
                            ". Please contact support@licensing.example. They might need your system id, which is '" + id + "'.";
                    System.err.println(msg);
                    log.warn("Warned to console: {}", msg);
                } else {
                    String msg = "Please put your valid license." +
                            "vs into the execution folder of this application. If you don't have any, contact support@licensing.example. They might need your system id, which is '" + id + "'.";
                    System.err.println(msg);
                    log.warn("Warned to console: {}", msg);
                }
                // Ends the whole JVM with status 1.
                System.exit(1);
            } else {
                // Still inside the grace period: with a first failure at 10:00 and calls every ten
                // seconds, reminders appear about once a minute, and the first call after 10:15
                // exits.
                if(lastWarning + ONE_MINUTE_IN_MS < now) {
                    lastWarning = now;
                    String msg = "There is still no valid license." +
                            "vs. Shutdown at "
                            + TimeToolkit.getFormattedDate(new Date(firstFailure + FIFTEEN_MINUTES_IN_MS), "yyyy-MM-dd HH:mm:ss") + ".";
                    System.err.println(msg);
                    log.warn("Warned to console: {}", msg);
                }
            }
        }
    }
    public static void validateLicense() throws LicenseException {
        String id = getSystemId();
        if(id == null) {
            System.err.println("License can't be defined because your system has no readable id. Note that this only works on windows!");
            // A missing id fails with -1 before any file is read, so the exit message is the one
            // asking for a license file.
            throw new LicenseException(id, -1);
        } else {
            String license = FileToolkit.readFile("license." + "vs", "UTF-8");
            long timestamp = System.currentTimeMillis();
            validate(id, license, timestamp);
        }
    }

    public static void validate(String id, String license, long timestamp) throws LicenseException {
        try {
            // Padding the id to at least 19 characters makes the expiry string at least 19
            // characters long, because one license character is taken for each id character.
            id = StringToolkit.expandToMinimalLengthString(id, 19);
            int index, pointer;
            // Three single digits at positions 7, 13 and 24 make a step value; the digits '3', '0'
            // and '5' give 305.
            pointer = 100 * Integer.parseInt("" + license.charAt(7));
            pointer += 10 * Integer.parseInt("" + license.charAt(13));
            pointer += Integer.parseInt("" + license.charAt(24));
            int[] relevantPositions = new int[id.length()];
            index = 25;
            int x = 0;
            // Each character moves the index forward by its char code plus the step, then one
            // more; with a step of 305, an id starting with 'A' (65) gives a first position of
            // 25+65+305 = 395, and the next move starts from 396.
            for(char c : id.toCharArray()) {
                index += c;
                index += pointer;
                relevantPositions[x] = index;
                index++;
                x++;
            }
            // The checksum starts one step past the final index.
            int checkSumPosition = index + pointer;
            String expiryString = "";
            for(int position : relevantPositions) {
                expiryString += license.charAt(position);
            }
            //Sometimes the hashcode is negative, so we use it to place the checksum with a math.abs()
            int expiryChecksum = Math.abs(expiryString.hashCode());
            // Surplus characters beyond 19 must all be '0' and are dropped; any other surplus
            // character rejects the license with -1.
            while (expiryString.length() > 19) {
                if(expiryString.charAt(0) != '0') {
                    throw new LicenseException(id, -1);
                } else {
                    expiryString = expiryString.substring(1);
                }
            }
            // A character that is not a digit raises NumberFormatException, which the general
            // catch turns into a -1 failure.
            long expiry = Long.parseLong(expiryString);
            // The expiry is tested before the checksum, so an expired timestamp is reported with
            // its date whether or not its checksum matches.
            if(expiry < System.currentTimeMillis()) {
                //Expired
                throw new LicenseException(id, expiry);
            }
            String checkSumString = StringToolkit.toString(Integer.valueOf(expiryChecksum));
            // The decimal checksum must appear exactly at checkSumPosition; text that is too short
            // throws and becomes a -1 failure.
            String foundHash = license.substring(checkSumPosition, checkSumPosition + checkSumString.length());
            if(!checkSumString.equals(foundHash)) {
                throw new LicenseException(id, -1);
            }
        } catch(LicenseException e) {
            // Rethrown unchanged so that an expiry date is kept and not replaced by the -1 failure
            // below.
            throw e;
        } catch(Exception e) {
            throw new LicenseException(id, -1);
        }
    }

    /**
     * Tries three sources in turn: the registry MachineGuid, the wmic product UUID and the wmic
     * disk serial numbers. The first non-null result is used, failures are ignored, and null is
     * returned if every source fails.
     */
    public static String getSystemId() {
        String systemId = null;
        try {
            systemId = WindowsToolkit.readRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Cryptography", "MachineGuid");
        } catch (Exception e) {

        }
        if(systemId == null) {
            try {
                systemId = FileToolkit.executeCommand("wmic", "csproduct", "get", "uuid");
            } catch (IllegalOperationException e) {

            }
        }
        if(systemId == null) {
            try {
                systemId = FileToolkit.executeCommand("wmic", "DISKDRIVE", "get", "SerialNumber");
            } catch (IllegalOperationException e) {

            }
        }
        if(systemId != null) {
            // Command output can span several lines, so newlines become spaces, tabs are removed
            // and runs of spaces collapse, giving a one-line id.
            systemId = systemId.replace("\n", " ").replace("\t", "");
            while (systemId.contains("  "))
                systemId = systemId.replace("  ", " ");
            return systemId;
        }
        return systemId;
    }


}
