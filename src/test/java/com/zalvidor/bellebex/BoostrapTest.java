/*
 * Checks that the boot code can be reached both directly and through BootstrapReflector. It
 * reports availability and the device's first ABI, and it accepts as a new APK only an existing
 * zip that holds AndroidManifest.xml. It loads hot-update native libraries from the files folder,
 * or from a data dir set with use_data_dir.
 */
package com.zalvidor.bellebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.bellebex.commonlib.BootstrapReflector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BoostrapTest {
    /**
     * Writes a zip with one entry holding a single byte, which is enough for check_newapk to look
     * at entry names. Try-with-resources closes the stream, so the zip's directory is written
     * before the file is read.
     */
    private static File zip(File file, String entry) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(1);
        }
        return file;
    }

    @Test
    public void reflectorReachesBoostrapByName() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(BootstrapReflector.isAvailable());
        assertEquals(Build.SUPPORTED_ABIS[0], BootstrapReflector.get_arch_abi());
        // Only the entry name differs between these cases: the first zip holds
        // AndroidManifest.xml, the second holds only readme.txt, and the third path has no file at
        // all.
        assertTrue(BootstrapReflector.check_newapk(zip(new File(files, "new.apk"), "AndroidManifest.xml").getPath()));
        assertFalse(BootstrapReflector.check_newapk(zip(new File(files, "other.zip"), "readme.txt").getPath()));
        assertFalse(BootstrapReflector.check_newapk(new File(files, "missing.apk").getPath()));
        // No hot-update folder, then an empty one: nothing to load, nothing thrown.
        Boostrap.InitNativeLibBeforeUnityPlay(files.getPath(), true);
        new File(files, "so").mkdirs();
        BootstrapReflector.InitNativeLibBeforeUnityPlay(files.getPath(), true);
    }

    @Test(expected = UnsatisfiedLinkError.class)
    public void aLibraryThatIsNotOneFailsToLoadFromTheDataDirSet() throws Exception {
        // The library comes from the so folder of the data dir set below, even with /nowhere
        // passed as the path. A zip named libgame.so there is not a real library, so loading it
        // throws UnsatisfiedLinkError.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "data");
        new File(dir, "so").mkdirs();
        zip(new File(dir, "so/libgame.so"), "x");
        Boostrap.use_data_dir(dir.getPath());
        try {
            Boostrap.InitNativeLibBeforeUnityPlay("/nowhere", false);
        } finally {
            // The data dir is set through a static call, so resetting it to null in finally keeps
            // it out of later tests.
            Boostrap.use_data_dir(null);
        }
    }
}
