/*
 * Draws a 50-character console bar and redraws it in place by starting with a carriage return.
 */
package com.ralvabex.loader.util;

/**
 * A progress bar on the console, redrawn in place.
 */
public class ProgressBar {

	private static final int WIDTH = 50;

	public static synchronized void printProgBar(int percent) {
		// Integer division: a percent of 37 gives 37*50/100 = 18, so 18 '=' characters followed by
		// '>'. At 100, done is 50 and no '>' is drawn.
		int done = percent * WIDTH / 100;
		StringBuilder bar = new StringBuilder("\r[");
		for (int i = 0; i < WIDTH; i++) {
			bar.append(i < done ? '=' : i == done ? '>' : ' ');
		}
		bar.append("] ").append(percent).append('%');
		System.out.print(bar);
		System.out.flush();
	}
}
