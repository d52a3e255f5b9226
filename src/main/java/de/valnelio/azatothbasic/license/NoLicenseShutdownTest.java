/*
 * Prints this machine's system id, then calls LicenseToolkit.enforceLicense once a second forever,
 * so its effect without a valid license can be observed.
 */
package de.valnelio.azatothbasic.license;

import de.valnelio.azatothbasic.toolkit.LicenseToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

public class NoLicenseShutdownTest {

    public static void main(String[] args){
        System.out.println(LicenseToolkit.getSystemId());
        while(true){
            TimeToolkit.sleep(1000);
            LicenseToolkit.enforceLicense();
        }
    }

}
