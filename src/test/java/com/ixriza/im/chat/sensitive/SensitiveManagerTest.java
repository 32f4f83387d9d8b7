/*
 * Writes a three-entry word list to a temporary file, loads it into the shared SensitiveManager
 * and checks matching ignores case and that masking replaces a whole listed phrase with stars.
 */
package com.ixriza.im.chat.sensitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A word list file loaded, then found and masked in sentences, whatever their case. */
@RunWith(RobolectricTestRunner.class)
public class SensitiveManagerTest {
    @Test
    public void theListsWordsAreFoundAndMaskedButNotTheStartOfALongerOne() throws Exception {
        File words = File.createTempFile("words", ".txt");
        // "free" and "free gold" share a start, so the masking below shows which entry wins when
        // both match.
        Files.write(words.toPath(), "noob\nfree\nfree gold\n".getBytes(StandardCharsets.UTF_8));
        SensitiveManager manager = SensitiveManager.getInstance();
        manager.init(words.getPath());
        assertTrue(manager.contains("You NOOB"));
        assertFalse(manager.contains("Good game"));
        // Each match becomes one star per character, so "Free" and "noob" each turn into four
        // stars.
        assertEquals("**** gift for every ****", manager.replaceSensitiveWord("Free gift for every noob"));
        // Nine stars cover all of "free gold", so the longer entry wins over its prefix "free".
        assertEquals("********* here", manager.replaceSensitiveWord("free gold here"));
    }
}
