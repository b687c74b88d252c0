package com.easemob.chat;

import java.io.File;

/**
 * Replacement of the IM SDK's voice body: a recorded file and its length in seconds.
 */
public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	public VoiceMessageBody(File voiceFile, int length) {
		super(voiceFile);
		this.length = length;
	}

	public int getLength() {
		return length;
	}
}
