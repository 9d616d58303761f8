/*
 * Stand-in for the maker's beldetia.license.LicenseThread (not served by any registry):
 * a thread that runs its Runnable.
 */
package beldetia.license;

public class LicenseThread extends Thread {

    public LicenseThread(Runnable target) {
        super(target);
    }
}
