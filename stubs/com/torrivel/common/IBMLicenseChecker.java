/*
 * Stand-in for the IBM licence module, which is not available here. LicenseChecker hands it the
 * serials of IBM-issued licences; this stand-in refuses every serial.
 */
package com.torrivel.common;

public class IBMLicenseChecker
{
    public static boolean verify(String serial)
    {
        return false;
    }
}
