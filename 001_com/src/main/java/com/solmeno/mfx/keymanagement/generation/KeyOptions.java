/*
 * Holds the header settings for a key record. KeyGenerator writes the length flag, record version,
 * cookie, versions and creation date into the first 16 of the 32 header bytes, big-endian. Fields
 * that are zero, or negative for the shorts, are skipped and stay zero.
 */
package com.solmeno.mfx.keymanagement.generation;

public class KeyOptions {
	private boolean addTotalLength; // add 2 byte total length to beginning
	/**
	 * The six-argument constructor leaves this at 0, and KeyGenerator does not read it.
	 */
	private short totalLength;
	/**
	 * Written at header offset 2 when positive.
	 */
	private short recordVersion;
	/**
	 * Written as 4 bytes at offset 4 when nonzero.
	 */
	private int cookie;

	/**
	 * Written at offset 8 when positive.
	 */
	private short softwareVersion;
	/**
	 * Written at offset 10 when positive.
	 */
	private short keyVersion;
	/**
	 * Written as 4 bytes at offset 12 when nonzero.
	 */
	private int creationDate;
	
	public KeyOptions(){
		addTotalLength = false; // add 2 byte total length to beginning
		totalLength =  0; // total length of the key record
		recordVersion = 0;
		cookie = 0;
		softwareVersion = 0;
		keyVersion = 0;
		creationDate = 0;

		
	}
	public KeyOptions(boolean _addTotalLength,		
			short _recordVersion,
			int _cookie,
			short _softwareVersion, 
			short _keyVersion, 
			int _creationDate 
			
			) {
		
		this.addTotalLength = _addTotalLength;
		this.recordVersion = _recordVersion;
		this.cookie = _cookie;
		this.softwareVersion = _softwareVersion;
		this.keyVersion = _keyVersion;
		this.creationDate = _creationDate;
 
		
	}
	
	/**
	 * When true, each record writes its own byte length at offset 0. The length is cast to short,
	 * so a record of 40000 bytes would store -25536.
	 */
	public boolean addTotalLength() {
		return addTotalLength;
	}
	public void addTotalLength(boolean addTotalLength) {
		this.addTotalLength = addTotalLength;
	}
	public short getRecordVersion() {
		return recordVersion;
	}
	public void setRecordVersion(short recordVersion) {
		this.recordVersion = recordVersion;
	}
	public int getCookie() {
		return cookie;
	}
	public void setCookie(int cookie) {
		this.cookie = cookie;
	}
	public short getSoftwareVersion() {
		return softwareVersion;
	}
	public void setSoftwareVersion(short softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
	public short getKeyVersion() {
		return keyVersion;
	}
	public void setKeyVersion(short keyVersion) {
		this.keyVersion = keyVersion;
	}
	public int getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(int creationDate) {
		this.creationDate = creationDate;
	}
	public short getTotalLength() {
		return totalLength;
	}
	public void setTotalLength(short totalLength) {
		this.totalLength = totalLength;
	}
 
	
	
	
	
	
}
