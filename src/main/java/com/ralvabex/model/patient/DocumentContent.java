/*
 * Holds where a document's bytes are, their MIME type and a hash string. The hash is stored as
 * given and is not computed here.
 */
package com.ralvabex.model.patient;

import java.net.URI;

/**
 * Where a document's bytes are, and their type.
 */
public class DocumentContent extends BaseObject {

	/**
	 * ParserUtils.parseURI turns an opaque relative file: URI, such as file:docs/a.pdf, into an
	 * absolute one based on the current directory.
	 */
	private URI uri;
	private String mimeType;
	private String hash;

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
