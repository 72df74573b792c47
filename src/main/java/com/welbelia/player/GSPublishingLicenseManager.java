/*
 * Decides whether the app was made under a pro license. It reads the integer GSLicenseType
 * resource through the running player activity and compares it with the license type ids.
 */
package com.welbelia.player;

import android.content.res.Resources;

import com.welbelia.common.GSPlayerActivity;

public class GSPublishingLicenseManager {

    public enum GSLicenseType {
        GSLicenseTypeFree(0),
        GSLicenseTypeLegacyExpress(1),
        GSLicenseTypeLegacyPro(2),
        GSLicenseTypeProfessional(3);

        public final int id;
        GSLicenseType(int i) { id = i; }
    };

    public enum GSLicenseStatus {
        GSLicenseStatusUnknown,
        GSLicenseStatusValid,
        GSLicenseStatusNoLicenseFile,
        GSLicenseStatusNotValid,
    };

    public static boolean createdByProUser() {
        Resources res = GSPlayerActivity.Instance.getResources();
        int type = res.getInteger(res.getIdentifier("GSLicenseType", "integer", GSPlayerActivity.Instance.getPackageName()));
        // A value of 2 or 3 gives true; 0, 1 or any other value gives false.
        // GSPlayerActivity.Instance must already be set.
        return type == GSLicenseType.GSLicenseTypeLegacyPro.id ||
            type == GSLicenseType.GSLicenseTypeProfessional.id; 
    }
}
