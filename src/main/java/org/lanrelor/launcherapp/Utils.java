package org.lanrelor.launcherapp;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

	private static final String LATEST_VERSION_URL = "http://launcher.example/version.txt";

	/**
	 * The application's own folder in the user's home.
	 */
	private static File appDir() {
		return new File(System.getProperty("user.home"), ".launcherapp");
	}

	/**
	 * Where the web application is expanded and served from.
	 */
	public static File webDir() {
		return new File(appDir(), "web");
	}

	/**
	 * Where log.txt is written.
	 */
	public static File logDir() {
		return new File(appDir(), "logs");
	}

	/**
	 * Opens the address in the user's web browser.
	 */
	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				// Used where Desktop cannot browse, such as a headless JVM.
				Runtime.getRuntime().exec(new String[] { "xdg-open", url });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the file in the system's file manager.
	 */
	public static void revealInFileNavigator(File file) {
		String os = System.getProperty("os.name").toLowerCase();
		String[] command;
		if (os.startsWith("windows")) {
			// Explorer takes "/select," joined to the path as one argument.
			command = new String[] { "explorer", "/select," + file.getAbsolutePath() };
		} else if (os.startsWith("mac")) {
			command = new String[] { "open", "-R", file.getAbsolutePath() };
		} else {
			// On other systems only the containing folder is opened. xdg-open cannot select a
			// file.
			command = new String[] { "xdg-open", file.getAbsoluteFile().getParent() };
		}
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when webDir holds the expansion of this very archive.
	 */
	public static boolean checkExpandedVersion(InputStream zip, File webDir) throws IOException {
		// Reads the whole stream and closes it. A missing record gives false, so a new folder is
		// always expanded.
		String digest = digestOfRest(digesting(zip));
		File record = expandedVersionFile(webDir);
		return record.exists() && digest.equals(new String(Files.readAllBytes(record.toPath()), "UTF-8"));
	}

	/**
	 * Unpacks every entry into webDir and records which archive it was.
	 */
	public static void expandZip(InputStream zip, File webDir) throws IOException {
		DigestInputStream in = digesting(zip);
		ZipInputStream zin = new ZipInputStream(in);
		for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
			File target = new File(webDir, entry.getName());
			if (entry.isDirectory()) {
				target.mkdirs();
				continue;
			}
			// Parents are created because an archive may list "css/site.css" without a "css/"
			// entry.
			target.getParentFile().mkdirs();
			// Copies only the current entry's bytes. Files left from an earlier archive that this
			// one lacks are not removed.
			Files.copy(zin, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The record is written last. If an expansion stops part-way, no record matches, and the
		// next check asks for a fresh expansion.
		File record = expandedVersionFile(webDir);
		record.getParentFile().mkdirs();
		// Reads what remains after the last entry, so the digest covers the whole archive. That is
		// the same byte sequence checkExpandedVersion hashes.
		Files.write(record.toPath(), digestOfRest(in).getBytes("UTF-8"));
	}

	/**
	 * The latest version published on the website, or null when it cannot be read.
	 */
	public static String checkLatestVersion() {
		try (Scanner scanner = new Scanner(new URL(LATEST_VERSION_URL).openConnection().getInputStream(), "UTF-8")) {
			// "\\A" makes the whole body one token. An empty body throws, which is caught and
			// gives null.
			return scanner.useDelimiter("\\A").next().trim();
		} catch (Exception e) {
			return null;
		}
	}

	private static File expandedVersionFile(File webDir) {
		return new File(webDir, "WEB-INF/expanded-archive.sha256");
	}

	private static DigestInputStream digesting(InputStream in) throws IOException {
		try {
			return new DigestInputStream(in, MessageDigest.getInstance("SHA-256"));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Reads the stream to its end and returns the digest of all it gave.
	 */
	private static String digestOfRest(DigestInputStream in) throws IOException {
		byte[] buf = new byte[8192];
		// Reads to the end so that every byte, not only those the caller consumed, enters the
		// digest.
		while (in.read(buf) >= 0) {
		}
		in.close();
		// Leading zero digits are dropped: a digest starting 0x0a gives "a…". Both the writer and
		// the checker format this way, so the strings still compare equal.
		return new BigInteger(1, in.getMessageDigest().digest()).toString(16);
	}
}
