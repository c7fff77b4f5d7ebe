/*
 * Plain holder for the settings of one alert: title, message, two button labels with their click
 * listeners, a priority level, and flags for system dialog and cancelability. The constructor
 * fills everything except the key listener, which stays null until setKeyListener is called. The
 * click listeners can only be set through the constructor.
 */
package de.briredex.videoplayer.lib.model;

import android.content.DialogInterface;
import android.view.View;

public class AlertInfo {

	/**
	 * Not a constructor parameter; it is null unless setKeyListener has run.
	 */
	private DialogInterface.OnKeyListener keyListener;
	private boolean isSystemDialog;

	private String title;
	private String message;
	private String positiveString;
	private String negativeString;
	private boolean isCancelable;

	/**
	 * Only the constructor assigns these and no setter replaces them; either may be null.
	 */
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	/**
	 * Stored and returned as given; this class imposes no range or ordering on it.
	 */
	private int priorityLevel;

	/**
	 * Message comes before title here, unlike the field order, so swapping those two strings still
	 * compiles but fills the wrong fields.
	 */
	public AlertInfo(int priorityLevel, String message, String title, String positiveString, String negativeString, View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean isSystemDialog, boolean isCancelable) {
		this.priorityLevel = priorityLevel;
		this.message = message;
		this.title = title;
		this.positiveString = positiveString;
		this.negativeString = negativeString;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		this.isSystemDialog = isSystemDialog;
		this.isCancelable = isCancelable;
	}


	public DialogInterface.OnKeyListener getKeyListener() {
		return keyListener;
	}

	public String getMessage() {
		return message;
	}

	public View.OnClickListener getNegativeListener() {
		return negativeListener;
	}

	public String getNegativeString() {
		return negativeString;
	}

	public View.OnClickListener getPositiveListener() {
		return positiveListener;
	}

	public String getPositiveString() {
		return positiveString;
	}

	public int getPriorityLevel() {
		return priorityLevel;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCancelable() {
		return isCancelable;
	}

	public boolean isSystemDialog() {
		return isSystemDialog;
	}

	public void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
		this.keyListener = keyListener;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNegativeString(String negativeString) {
		this.negativeString = negativeString;
	}

	public void setPositiveString(String positiveString) {
		this.positiveString = positiveString;
	}

	public void setPriorityLevel(int priorityLevel) {
		this.priorityLevel = priorityLevel;
	}

	public void setSystemDialog(boolean isSystemDialog) {
		this.isSystemDialog = isSystemDialog;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
