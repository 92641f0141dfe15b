package com.solmeno.mfx.encryption.model;

import java.io.File;

/**
 * The file to encrypt or decrypt and the folder that receives the result.
 */
public class CryptoData {

	private File inputFile;
	/**
	 * Holds a folder path despite the name, and is a String while the input is a File.
	 */
	private String outputFile;

	/**
	 * @param inputFile the file to encrypt or decrypt
	 * @param outputFile the output folder
	 */
	public CryptoData(File inputFile, String outputFile) {
		this.inputFile = inputFile;
		this.outputFile = outputFile;
	}

	public File getInputFile() {
		return inputFile;
	}

	/**
	 * @return the output folder
	 */
	public String getOutputFile() {
		return outputFile;
	}
}
