/*
 * Contract for code tables that answer whether a given code exists.
 */
package com.ralvabex.loader.codes;

public interface CodingSystem {
	public boolean containsCode(String code);
}
