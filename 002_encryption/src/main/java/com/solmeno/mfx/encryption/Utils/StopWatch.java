package com.solmeno.mfx.encryption.Utils;

/**
 * Measures the time between start and stop, in milliseconds.
 */
public class StopWatch {

	private long startTime;
	private long stopTime;

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
	}

	/**
	 * Prints the label and the time between start and stop.
	 */
	public void printResults(String label) {
		// Without a stop after start, stopTime is 0 or left from an earlier run, so the value is
		// wrong.
		System.out.println(label + ": " + (stopTime - startTime) + " ms");
	}
}
