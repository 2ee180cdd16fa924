/*
 * Collects the outcome of one upload through the setters and addStatus, then renders it as a
 * single line of space-separated key=value pairs in toString. success is the only field with a
 * getter, so the rest are read back only through that line. Status codes are kept in the order
 * they were added.
 */
package com.ralvabex.loader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The outcome of one patient's upload, written as one line of the upload or error log.
 */
public class UploadLog {

	private String primaryId;
	private String uploadId;
	private String originalId;
	private String payload;
	private String reference;
	private String uuid;
	private String size;
	private String message;
	/**
	 * Printed under the label "attempts", not "count".
	 */
	private int count;
	private boolean success;
	/**
	 * Starts empty, so a log with no codes prints "status=" with nothing after it. Duplicate codes
	 * are kept.
	 */
	private List<String> status = new ArrayList<String>();

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public void setOriginalId(String originalId) {
		this.originalId = originalId;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void addStatus(String code) {
		status.add(code);
	}

	@Override
	public String toString() {
		// Strings that were never set print as "null". Codes A then B join as "status=A,B".
		// message comes last, so any spaces inside it do not fall between other pairs.
		return "primaryId=" + primaryId + " uploadId=" + uploadId + " originalId=" + originalId
				+ " payload=" + payload + " reference=" + reference + " uuid=" + uuid + " size=" + size
				+ " attempts=" + count + " status=" + StringUtils.join(status, ",") + " success=" + success
				+ " message=" + message;
	}
}
