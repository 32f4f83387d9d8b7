/*
 * A data holder with one public list field and no logic.
 */
package com.ixriza.im.chat.net.api.result;

import java.util.List;

/** The players the user has blocked. */
public class GetBlackResult {
    public List<String> blackList;
}
