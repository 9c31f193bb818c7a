// Stands in for the Gecko resource client (the maker's bundle download by channel): copies a channel from a local source.
package com.bytedance.geckox;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GeckoClient {
    /** Where channels live: {@code <sourceDir>/gecko/<channel>/}. The host sets it. */
    public static File sourceDir;

    /** Copies the channel's files (bundle.json, *.bundle, sub-folders) into destDir; false when absent or on error. */
    public static boolean download(String channel, File destDir) {
        File from = new File(sourceDir, "gecko/" + channel);
        if (sourceDir == null || !from.isDirectory()) {
            return false;
        }
        try {
            copy(from, destDir);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("cannot create " + to);
        }
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copy(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
