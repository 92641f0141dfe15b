package com.solmeno.mfx.encryption.services;

import com.solmeno.mfx.encryption.Utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Service class for zip file operations.
 */
public class ZipFileService {

	/**
	 * Extracts the entries of a zip file into the folder that holds it.
	 * @param file the zip file
	 * @throws IOException if the file cannot be read or an entry cannot be written
	 */
	public void unzip(File file) throws IOException {
		try (ZipInputStream unzipper = new ZipInputStream(new FileInputStream(file))) {
			byte[] buf = new byte[Constants.ZIP_BUFFER_SIZE];
			ZipEntry entry;
			while ((entry = unzipper.getNextEntry()) != null) {
				// Entries are placed relative to the zip's own folder. getAbsoluteFile gives a
				// parent even when the zip path has none.
				File entryFile = new File(file.getAbsoluteFile().getParentFile(), entry.getName());
				if (entry.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}
				// Parent folders are made here because a file entry may come with no directory
				// entry before it.
				entryFile.getParentFile().mkdirs();
				// An existing file with the entry's name is overwritten.
				try (FileOutputStream output = new FileOutputStream(entryFile)) {
					int len;
					// read returns -1 at the end of the current entry, not of the whole archive.
					while (-1 != (len = unzipper.read(buf))) {
						output.write(buf, 0, len);
					}
				}
			}
		}
	}
}
