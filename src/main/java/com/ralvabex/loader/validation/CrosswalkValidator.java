package com.ralvabex.loader.validation;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.codes.CodingSystem;

import java.util.Map;
import java.util.Scanner;

/**
 * Validator class for crosswalks.
 * 
 */
public class CrosswalkValidator implements Validator
{
	@Override
	public void validate(BaseObjectSource source, Map<String, CodingSystem> codingSystems, Scanner scanner)
	{
		//TODO:  Implement
	}
}
