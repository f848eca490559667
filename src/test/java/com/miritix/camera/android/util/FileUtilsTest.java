/*
 * Builds zip archives in memory and unpacks them with FileUtils.unzip into a JUnit
 * TemporaryFolder. It checks that nested entries are created under the target folder and that an
 * entry naming a path outside it is refused.
 */
package com.miritix.camera.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Resource packages are unpacked into their folder, and nowhere else. */
public class FileUtilsTest {
    /**
     * TemporaryFolder gives each test a new root and deletes it afterwards, so the tests never see
     * each other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments alternate entry name and text, so they must come in pairs. Each text is written as
     * UTF-8.
     */
    private static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    @Test
    public void unzipWritesEntriesUnderTheFolder() throws IOException {
        String dir = new File(tmp.getRoot(), "filter").getPath();
        // The target folder does not exist yet, so unzip must create it along with the pkg/sub
        // parents.
        assertTrue(FileUtils.unzip(new ByteArrayInputStream(zip("pkg/a.txt", "A", "pkg/sub/b.txt", "B")), dir));
        assertEquals("B", new String(Files.readAllBytes(new File(dir, "pkg/sub/b.txt").toPath()), "UTF-8"));

        // deleteDirectory must remove the folder with its nested files, after which fileExists
        // reports it gone.
        assertTrue(FileUtils.deleteDirectory(dir));
        assertFalse(FileUtils.fileExists(dir));
    }

    @Test
    public void unzipRefusesEntriesLeavingTheFolder() throws IOException {
        String dir = new File(tmp.getRoot(), "sticker").getPath();
        // ../evil.txt would resolve to the temporary root beside sticker. unzip must return false
        // and leave no such file there.
        assertFalse(FileUtils.unzip(new ByteArrayInputStream(zip("../evil.txt", "X")), dir));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
