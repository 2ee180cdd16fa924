package com.ralvabex.model.patient;

/**
 * An organization a care giver belongs to.
 */
public class Organization {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
