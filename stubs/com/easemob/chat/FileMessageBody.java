package com.easemob.chat;

import java.io.File;

/**
 * Replacement of the IM SDK's body of a message carrying a file (picture, voice): the file on this
 * device. There is no chat server here, so a file is never uploaded and keeps its local path.
 */
public abstract class FileMessageBody extends MessageBody {
	private final String fileName;
	private final String localUrl;

	FileMessageBody(File file) {
		this.fileName = file.getName();
		this.localUrl = file.getAbsolutePath();
	}

	public String getFileName() {
		return fileName;
	}

	/** The file's path on this device. */
	public String getLocalUrl() {
		return localUrl;
	}
}
