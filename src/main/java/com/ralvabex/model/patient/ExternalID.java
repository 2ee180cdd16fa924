package com.ralvabex.model.patient;

/**
 * An id of a patient or record, given by an assigning authority.
 */
public class ExternalID {

	private String id;
	private String type;
	private String assignAuthority;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAssignAuthority() {
		return assignAuthority;
	}

	public void setAssignAuthority(String assignAuthority) {
		this.assignAuthority = assignAuthority;
	}
}
