package com.easemob.chat;

import java.io.File;

/**
 * Replacement of the IM SDK's picture body.
 */
public class ImageMessageBody extends FileMessageBody {

	public ImageMessageBody(File imageFile) {
		super(imageFile);
	}
}
