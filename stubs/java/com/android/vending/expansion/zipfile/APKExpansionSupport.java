/*
 * Stand-in for Google's APK expansion zip library (not served by a registry): opens the app's
 * expansion files in its OBB folder as one zip, the patch file over the main one. Called members only.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        ZipResourceFile zip = new ZipResourceFile();
        String[] names = {"main." + mainVersion, "patch." + patchVersion};
        for (String name : names) {
            // When neither file exists, this stub returns an empty zip; the library returns null.
            File file = new File(context.getObbDir(), name + "." + context.getPackageName() + ".obb");
            if (file.exists()) {
                zip.addPatchFile(file);
            }
        }
        return zip;
    }
}
