/*
 * Plain holder pairing a numeric error code with a technical message and a user-facing message.
 */
package de.briredex.videoplayer.lib.model;

public class ErrorInfo {
	public int errorCode;
	public String errorMessage;
	public String userMessage;
}
