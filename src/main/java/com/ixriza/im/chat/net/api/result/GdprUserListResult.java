/*
 * A data holder of public fields with no logic; the list is neither copied nor checked.
 */
package com.ixriza.im.chat.net.api.result;

import java.util.List;

/** The players whose data was erased since the time asked, and the server's time of the list. */
public class GdprUserListResult {
    public List<String> uidList;
    public long updateTime;
}
