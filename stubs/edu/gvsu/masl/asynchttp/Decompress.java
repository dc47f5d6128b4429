// Replacement for outside helper code that no registry serves.
package edu.gvsu.masl.asynchttp;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	private final String zipFile;
	private final String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() {
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
				File out = new File(location, entry.getName());
				out.getParentFile().mkdirs();
				if (entry.isDirectory())
					out.mkdir();
				else
					Files.copy(zin, out.toPath(), REPLACE_EXISTING);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
