// Stand-in for the Megvii licence manager SDK (not rebuilt): a licence that a Manager fetches from
// the licence server and caches.
package com.megvii.licensemanager;

public interface ILicenseManager {

    /** Seconds of licence left in the cache; zero or less means not authorised. */
    long checkCachedLicense();
}
