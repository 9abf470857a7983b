/*
 * Checks the expand-once rule in Utils on a temporary web folder. checkExpandedVersion is false
 * before any expansion and true after expandZip. It turns false again for a different archive, and
 * becomes true once expandZip has recorded that new archive.
 */
package org.lanrelor.launcherapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void archiveIsExpandedOnceAndAgainWhenItChanges() throws Exception {
		File webDir = tmp.newFolder("web");
		// The bundled archive is read into memory, because each Utils call reads its stream to the
		// end and closes it.
		byte[] bundled = Files.readAllBytes(Paths.get(UtilsTest.class.getResource("/webapp.zip").toURI()));
		assertFalse(Utils.checkExpandedVersion(new ByteArrayInputStream(bundled), webDir));
		Utils.expandZip(new ByteArrayInputStream(bundled), webDir);
		assertTrue(new File(webDir, "index.html").isFile());
		assertTrue(Utils.checkExpandedVersion(new ByteArrayInputStream(bundled), webDir));

		ByteArrayOutputStream changed = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(changed)) {
			// A directory entry with no data, then a file entry whose parent folder css is absent
			// from the archive; expandZip must create both.
			zip.putNextEntry(new ZipEntry("empty/"));
			zip.putNextEntry(new ZipEntry("css/site.css"));
			zip.write("body {}".getBytes("UTF-8"));
		}
		// The record still holds the digest of the bundled archive, so the changed bytes do not
		// match it.
		assertFalse(Utils.checkExpandedVersion(new ByteArrayInputStream(changed.toByteArray()), webDir));
		Utils.expandZip(new ByteArrayInputStream(changed.toByteArray()), webDir);
		assertTrue(new File(webDir, "empty").isDirectory());
		assertTrue(new File(webDir, "css/site.css").isFile());
		assertTrue(Utils.checkExpandedVersion(new ByteArrayInputStream(changed.toByteArray()), webDir));
	}
}
