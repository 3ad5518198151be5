/*
 * Stand-in for the app store's purchase service (billing is not rebuilt here): it always answers
 * that the premium version has not been bought. Only a test's own call may set it otherwise.
 */
package appstore;

import android.content.Context;

public class Purchases {

    private static boolean purchasedInTest;

    public static boolean isPurchased(Context context) {
        return purchasedInTest;
    }

    public static void setPurchasedInTest(boolean purchased) {
        purchasedInTest = purchased;
    }
}
