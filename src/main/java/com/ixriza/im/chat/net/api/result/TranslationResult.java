/*
 * A bean with public fields and one Translation per translated message. messageList is null until
 * something fills it, and each entry ties a message id to a language and that language's content.
 */
package com.ixriza.im.chat.net.api.result;

import java.util.List;

/** The IM server's translations: one entry for each message it could translate. */
public class TranslationResult {
    public List<Translation> messageList;

    public static class Translation {
        /** The message's uid on the chat server. */
        public long messageId;
        /** The language translated into. */
        public String lang;
        public String content;
    }
}
