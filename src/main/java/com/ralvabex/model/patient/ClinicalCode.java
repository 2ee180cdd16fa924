/*
 * Holds the five parts of a coded value. ParserUtils.parseClinicalCode fills them from
 * DISPLAY^CODE^SYSTEM^OID^VERSION, trimming each part and leaving blank parts null. For example,
 * "Asthma^J45^ICD10" gives display Asthma, code J45 and system ICD10, with the OID and version
 * null.
 */
package com.ralvabex.model.patient;

/**
 * A code of a coding system.
 */
public class ClinicalCode {

	private String displayName;
	private String code;
	private String codingSystem;
	private String codingSystemOID;
	/**
	 * Holds the fifth part as one string; it is not split into several versions.
	 */
	private String codingSystemVersions;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodingSystem() {
		return codingSystem;
	}

	public void setCodingSystem(String codingSystem) {
		this.codingSystem = codingSystem;
	}

	public String getCodingSystemOID() {
		return codingSystemOID;
	}

	public void setCodingSystemOID(String codingSystemOID) {
		this.codingSystemOID = codingSystemOID;
	}

	public String getCodingSystemVersions() {
		return codingSystemVersions;
	}

	public void setCodingSystemVersions(String codingSystemVersions) {
		this.codingSystemVersions = codingSystemVersions;
	}
}
