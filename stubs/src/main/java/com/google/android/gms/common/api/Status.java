// Stand-in for Google Play services' Status: not the real library; success, or a failure with its reason.
package com.google.android.gms.common.api;

public final class Status {
	private final String failure;

	/** failure is null on success. */
	public Status(String failure) {
		this.failure = failure;
	}

	public boolean isSuccess() {
		return failure == null;
	}

	@Override
	public String toString() {
		return failure == null ? "Status{SUCCESS}" : "Status{FAILED: " + failure + "}";
	}
}
