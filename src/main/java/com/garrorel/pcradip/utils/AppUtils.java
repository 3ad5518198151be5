package com.garrorel.pcradip.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.palette.graphics.Palette;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * App-wide helpers: the signing certificate check, logo colour swatches and the UI language.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    public static final int INVALID = 0;
    /**
     * One more than INVALID: RadioService adds the result to 1 and expects INVALID + 2.
     */
    public static final int VALID = INVALID + 1;

    /**
     * SHA-256 of the release signing certificate, in hex. No other key (debug, test) matches it.
     */
    private static final String RELEASE_CERT_SHA256 =
            "0000000000000000000000000000000000000000000000000000000000000000";

    /**
     * VALID when one of the app's signing certificates hashes to RELEASE_CERT_SHA256, INVALID
     * otherwise (also when the certificates cannot be read).
     */
    @SuppressWarnings("deprecation")
    public int checkAppSignature(Context context) {
        // Any failure, such as a missing package entry or digest algorithm, is logged and falls
        // through to INVALID instead of throwing.
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // With no signature array, nothing can match and INVALID is returned.
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    // A fresh MessageDigest for each certificate, so no state carries over from
                    // the previous one.
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest) {
                        // Two lower-case hex digits per byte give a 64-character string, which
                        // must match the constant's case. A negative byte prints as its unsigned
                        // value, so -1 gives "ff".
                        hex.append(String.format("%02x", b));
                    }
                    if (RELEASE_CERT_SHA256.equals(hex.toString())) {
                        return VALID;
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "checkAppSignature: ", e);
        }
        return INVALID;
    }

    /**
     * The light vibrant swatch, else the light muted one; null when the image has neither.
     */
    public static Palette.Swatch getLightSwatch(Palette palette) {
        Palette.Swatch swatch = palette.getLightVibrantSwatch();
        return swatch != null ? swatch : palette.getLightMutedSwatch();
    }

    /**
     * The dark vibrant swatch, else the dark muted one; null when the image has neither.
     */
    public static Palette.Swatch getDarkSwatch(Palette palette) {
        Palette.Swatch swatch = palette.getDarkVibrantSwatch();
        return swatch != null ? swatch : palette.getDarkMutedSwatch();
    }

    /**
     * Returns resources set to the given language (a code such as "en" or "pt-BR"). The system
     * marker or an empty value brings back the system's locale. The configuration is only updated
     * when its locale differs, so repeated calls cost a comparison.
     */
    @SuppressWarnings("deprecation")
    public static Resources locateResources(Resources resources, String language, String systemMarker) {
        // TextUtils.isEmpty is tested first, so a null language never reaches equals. "pt_BR" is
        // turned into "pt-BR" before parsing, so both separators work.
        Locale locale = TextUtils.isEmpty(language) || language.equals(systemMarker)
                ? Resources.getSystem().getConfiguration().locale
                : Locale.forLanguageTag(language.replace('_', '-'));
        Configuration config = resources.getConfiguration();
        if (!locale.equals(config.locale)) {
            // Changes a copy, so the object that getConfiguration returned is not altered in
            // place.
            config = new Configuration(config);
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }
}
