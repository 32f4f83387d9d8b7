/*
 * Detects and masks words from a dictionary file using a character trie. init reads one word per
 * line, and addSensitiveWordMap turns them into nested maps keyed by lower-cased characters.
 * checkSensitiveWord walks that trie from one text position and returns the match length, which
 * contains, getSensitiveWord and the replace methods build on. Lookup lower-cases the text and
 * replacement uses case-insensitive literal patterns, so matching ignores case. Until init builds
 * a non-empty trie, queries return false, empty sets or the text unchanged.
 */
package com.ixriza.im.chat.sensitive;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class SensitiveManager {

    private static SensitiveManager instance = null;
    /**
     * Trie root: child nodes are keyed by Character, and each inner HashMap also holds the String
     * key "isEnd"; it stays null until init builds it.
     */
    private ConcurrentHashMap sensitiveWordMap;
    private static final char maskChar = '*';

    /**
     * Min stops at the first word end from a position, and Max keeps walking to the longest. With
     * "ab" and "abc" in the dictionary, "abcd" from index 0 gives 2 under Min and 3 under Max.
     */
    public final static int MinMatchTYpe = 1;
    public final static int MaxMatchType = 2;


    public static SensitiveManager getInstance() {
        if (instance == null) {
            synchronized (SensitiveManager.class) {
                if (instance == null) {
                    instance = new SensitiveManager();
                }
            }
        }
        return instance;
    }

    public void init(String sensFilePath) {
        Log.e("OneMTIM", "sensFilePath=" + sensFilePath);
        if (TextUtils.isEmpty(sensFilePath)) {
            return;
        }

        // A non-empty trie means init already ran, so later calls, even with another path, are
        // ignored.
        if (sensitiveWordMap != null && !sensitiveWordMap.isEmpty()) {
            return;
        }

        Set<String> sensitiveWordSet = new HashSet<>();

        InputStreamReader read = null;
        // Read errors are only printed; words read before the failure are still added, and a
        // missing file leaves an empty trie, which contains treats as no match.
        try {
            FileInputStream dictFile = new FileInputStream(sensFilePath);
            read = new InputStreamReader(dictFile, "UTF-8");

            BufferedReader bufferedReader = new BufferedReader(read);
            String str = null;
            while (((str = bufferedReader.readLine()) != null)) {
                // Lines are stored as read; duplicates collapse in the set, and an empty line adds
                // no node because the inner loop never runs.
                sensitiveWordSet.add(str);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        addSensitiveWordMap(sensitiveWordSet);
    }

    /**
     * Builds a character trie of the lower-cased words; "isEnd" is "1" on the node that ends a word.
     */
    private void addSensitiveWordMap(Set<String> sensitiveWordSet) {
        sensitiveWordMap = new ConcurrentHashMap(sensitiveWordSet.size());
        Map nowMap;
        Map<String, String> newWorMap = null;
        for (String key : sensitiveWordSet) {
            key = key.toLowerCase();
            nowMap = sensitiveWordMap;
            for (int i = 0; i < key.length(); i++) {
                char keyChar = key.charAt(i);
                // keyChar autoboxes to Character, the same key type checkSensitiveWord uses, so it
                // cannot collide with the "isEnd" String key.
                Object wordMap = nowMap.get(keyChar);

                if (wordMap != null) {
                    newWorMap = (Map) wordMap;
                } else {
                    newWorMap = new HashMap();
                    // Only newly created nodes get "0", so adding "abc" after "ab" keeps the "ab"
                    // node marked as a word end.
                    newWorMap.put("isEnd", "0");
                    nowMap.put(keyChar, newWorMap);
                }
                nowMap = newWorMap;
                if (i == key.length() - 1) {
                    nowMap.put("isEnd", "1");
                }
            }
        }
    }


    /**
     * Tries every start index and keeps going after a hit; true if any start gives a positive
     * length.
     */
    public boolean contains(String txt, int matchType) {
        if (null == sensitiveWordMap || sensitiveWordMap.isEmpty()){
            return false;
        }


        boolean flag = false;
        for (int i = 0; i < txt.length(); i++) {
            int matchFlag = this.checkSensitiveWord(txt, i, matchType);
            if (matchFlag > 0) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean contains(String txt) {
        return contains(txt, MaxMatchType);
    }

    /**
     * Substrings come from the original text, so the case is kept, for example "AB" for dictionary
     * word "ab".
     */
    public Set<String> getSensitiveWord(String txt, int matchType) {
        Set<String> sensitiveWordList = new HashSet<String>();

        if (null == sensitiveWordMap) {
            return sensitiveWordList;
        }

        for (int i = 0; i < txt.length(); i++) {
            int length = this.checkSensitiveWord(txt, i, matchType);
            if (length > 0) {
                sensitiveWordList.add(txt.substring(i, i + length));
                // Skips past the hit (the loop's i++ lands on i + length), so overlapping words
                // are missed: with "ab" and "bc", text "abc" yields only "ab".
                i = i + length - 1;
            }
        }
        return sensitiveWordList;
    }

    public Set<String> getSensitiveWord(String txt) {
        if (null == sensitiveWordMap) {
            return new HashSet<String>();
        }
        return getSensitiveWord(txt, MaxMatchType);
    }

    private String replaceSensitiveWord(String txt, char replaceChar, int matchType) {
        if (null == sensitiveWordMap) {
            return txt;
        }


        String resultTxt = txt;
        Set<String> set = getSensitiveWord(txt, matchType);
        Iterator<String> iterator = set.iterator();
        String word = null;
        String replaceString = null;
        while (iterator.hasNext()) {
            word = iterator.next();
            replaceString = getReplaceChars(replaceChar, word.length());
            // Every occurrence of the word is replaced, ignoring case, by a run of replaceChar of
            // equal length; Pattern.quote keeps regex symbols in words literal.
            resultTxt = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE).matcher(resultTxt).replaceAll(replaceString);
        }
        return resultTxt;
    }

    public String replaceSensitiveWord(String txt, char replaceChar) {
        return replaceSensitiveWord(txt, replaceChar, MaxMatchType);
    }

    private String replaceSensitiveWord(String txt, int matchType) {
        String resultTxt = txt;
        Set<String> set = getSensitiveWord(txt, matchType);
        Iterator<String> iterator = set.iterator();
        String word = null;
        String replaceString = null;
        while (iterator.hasNext()) {
            word = iterator.next();
            replaceString = getReplaceChars(SensitiveManager.maskChar, word.length());
            Pattern pattern = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE);
            resultTxt = pattern.matcher(resultTxt).replaceAll(replaceString);
        }
        return resultTxt;
    }

    /**
     * Any exception yields an empty string rather than the input.
     */
    public String replaceSensitiveWord(String txt) {
        String resultTxt = "";
        try {
            resultTxt = replaceSensitiveWord(txt, MaxMatchType);
        } catch (Exception e) {
        }
        return resultTxt;
    }

    /**
     * Returns two elements: the masked text at index 0 and the found words joined by commas at
     * index 1, which is empty when none were found and follows HashSet order.
     */
    public List<Object> replaceSensitiveWords(String txt) {
        List<Object> resultList = new ArrayList<>();
        Set<String> set = getSensitiveWord(txt, MaxMatchType);

        StringBuffer stringBuilder = new StringBuffer();
        String resultTxt = txt;
        for (String word : set) {
            stringBuilder.append(word);
            stringBuilder.append(",");
            Pattern pattern = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE);
            resultTxt = pattern.matcher(resultTxt).replaceAll(getReplaceChars(SensitiveManager.maskChar, word.length()));
        }
        if (stringBuilder.length() > 0) {
            // Drops the trailing separator, so "ab,cd," becomes "ab,cd".
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        resultList.add(resultTxt);
        resultList.add(stringBuilder.toString());

        return resultList;
    }


    private String getReplaceChars(char replaceChar, int length) {
        // Starts with one character, so a length of 3 gives "***", and any length of 1 or less
        // still gives one character.
        StringBuilder resultReplace = new StringBuilder(String.valueOf(replaceChar));
        for (int i = 1; i < length; i++) {
            resultReplace.append(replaceChar);
        }
        return resultReplace.toString();
    }

    /**
     * Returns the length of the sensitive word starting at beginIndex, or 0 if none starts there.
     */
    private int checkSensitiveWord(String txt, int beginIndex, int matchType) {
        boolean flag = false;
        int matchFlag = 0;
        int matched = 0;
        char keyChar = 0;
        Map nowMap = sensitiveWordMap;

        // Lower-cased to match the trie keys built in addSensitiveWordMap.
        txt = txt.toLowerCase();

        for (int i = beginIndex; i < txt.length(); i++) {
            keyChar = txt.charAt(i);
            nowMap = (Map) nowMap.get(keyChar);
            if (nowMap != null) {
                matchFlag++;
                if ("1".equals(nowMap.get("isEnd"))) {
                    flag = true;
                    // Remembers the last word end passed. With "ab" and "abcd" under Max, "abcx"
                    // walks a, b (matched 2), c, then stops at x and returns 2.
                    matched = matchFlag;
                    if (SensitiveManager.MinMatchTYpe == matchType) {
                        break;
                    }
                }
            } else {
                break;
            }
        }
        // No word end reached means no match, even if a prefix was walked; a walk past the last
        // word end (towards a longer word that is not there) does not count.
        if (!flag) {
            matchFlag = 0;
        }
        return matched;
    }

}
