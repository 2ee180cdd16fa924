package com.ralvabex.loader.util;

import java.util.Scanner;

/**
 * Asks the user whether to go on after a validation summary with errors.
 */
public class ValidatorUtils {

	public static void scanYesNo(Scanner scanner) {
		System.out.println("Errors were found. Continue? (y/n)");
		while (scanner.hasNextLine()) {
			String answer = scanner.nextLine().trim();
			if (answer.equalsIgnoreCase("y")) {
				return;
			}
			if (answer.equalsIgnoreCase("n")) {
				break;
			}
			System.out.println("Please answer y or n.");
		}
		System.out.println("Stopped by the user.");
		System.exit(1);
	}
}
