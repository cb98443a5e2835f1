/*
 * A plain record of one intruder photo's path and its date text.
 */
package com.aurorasm.model;

/**
 * One intruder photo: its file and the date it was taken.
 */
public class IntruderEntry {
	public String path;
	public String date;
}
