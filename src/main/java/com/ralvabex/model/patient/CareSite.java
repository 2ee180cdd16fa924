package com.ralvabex.model.patient;

/**
 * The site where care was given.
 */
public class CareSite extends BaseObject {

	private String careSiteName;

	public String getCareSiteName() {
		return careSiteName;
	}

	public void setCareSiteName(String careSiteName) {
		this.careSiteName = careSiteName;
	}
}
