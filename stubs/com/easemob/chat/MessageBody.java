package com.easemob.chat;

/**
 * Replacement of the IM SDK's message body: the content of one EMMessage (text, picture or voice).
 */
public abstract class MessageBody {
}
