// Stand-in for the in-app billing helper's result (see IabHelper).
package com.evberio.dailybibleverse.util;

public class IabResult {

	private final boolean success;
	private final String message;

	/**
	 * Takes a plain success flag, unlike the real result, which takes a billing response code and
	 * derives success from it.
	 */
	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	public String toString() {
		return "IabResult: " + message;
	}
}
