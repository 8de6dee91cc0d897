package com.appvador.ad;

/**
 * Stand-in for the AppVador SDK's ad result: a code and a message.
 */
public class AdResult {

	static final int NO_AD = 1;
	private final int code;
	private final String message;

	public AdResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "AdResult{code=" + code + ", message=" + message + "}";
	}
}
