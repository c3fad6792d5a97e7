// Stand-in for the Megvii licence manager SDK (not rebuilt): the licence server always refuses, so
// taking a licence from the network stores nothing and every registered licence stays unauthorised.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private final List<ILicenseManager> licenseManagers = new ArrayList<>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        if (licenseManager != null) {
            licenseManagers.add(licenseManager);
        }
    }

    /** The licence server refuses every request: no licence is cached. */
    public void takeLicenseFromNetwork(String uuid) {
    }
}
