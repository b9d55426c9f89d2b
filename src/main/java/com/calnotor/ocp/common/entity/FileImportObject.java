package com.calnotor.ocp.common.entity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * One file uploaded with a service call (a part of a multipart request), handed to the import hooks.
 */
public class FileImportObject {

	private String fieldName;
	private String fileName;
	private String contentType;
	private byte[] content;

	public FileImportObject(String fieldName, String fileName, String contentType, byte[] content) {
		this.fieldName = fieldName;
		this.fileName = fileName;
		this.contentType = contentType;
		this.content = content;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getContent() {
		return content;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}
}
