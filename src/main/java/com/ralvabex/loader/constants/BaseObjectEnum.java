/*
 * Lists the source object types, each with a display name that toString returns; the factories
 * resolve keys by constant name, so "problemsmora" and "ProblemsMORA" both find PROBLEMSMORA.
 */
package com.ralvabex.loader.constants;

public enum BaseObjectEnum {
	COVERAGE("Coverage"), CROSSWALK("Crosswalk"), DEMOGRAPHICS("Demographics"), DOCUMENTS("Documents"), PROCEDURES("Procedures"), PROVIDERS(
			"Providers"), ENCOUNTERS("Encounters"), EVENTS("Events"), CLAIMS("Claims"), PROBLEMS("Problems"), 
			PROBLEMSMORA("ProblemsMORA"),PROBLEMSMORB("ProblemsMORB"),PROBLEMSMORC("ProblemsMORC"),PROBLEMSRAPS("ProblemsRAPS");

	private final String name;

	private BaseObjectEnum(String s) {
		name = s;
	}

	/**
	 * Case-sensitive match on the display name; null yields false.
	 */
	public boolean equalsName(String otherName) {
		return (otherName == null) ? false : name.equals(otherName);
	}

	public String toString() {
		return this.name;
	}

}
