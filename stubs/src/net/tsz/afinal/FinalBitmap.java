/*
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap (not served by any registry).
 * The app only declares fields of this type and never assigns or calls them, so it is empty.
 */
package net.tsz.afinal;

public class FinalBitmap {
}
