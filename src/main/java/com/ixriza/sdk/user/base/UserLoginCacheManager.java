/*
 * Keeps the recently logged-in accounts as a JSON list stored through PassportManager, read back
 * sorted newest first and written with at most five entries. updateUserOrAdd reads the list with
 * getUserList, merges one AccountInfo into it and saves it with updateLocal; the instance methods
 * only delegate to these static ones. getCachedUserList and updateUserOrAdd replace a null result
 * with an empty list.
 */
package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.UserListInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserLoginCacheManager {

    private static class UserListComparator implements Comparator<UserListInfo> {
        @Override
        public int compare(UserListInfo lhs, UserListInfo rhs) {
            // Orders by logintime descending: an entry at 200 sorts before one at 100.
            return lhs.getLogintime() > rhs.getLogintime() ? -1 : 1;
        }
    }

    public static List<UserListInfo> getUserList() {
        try {
            String infoStr = PassportManager.getInstance().getCacheListInfo();
            // Empty storage and any parse or sort exception both yield null, with the exception
            // sent to IxriZaLogger.
            if (TextUtils.isEmpty(infoStr)) {
                return null;
            }
            Gson gson = new Gson();
            Type type = new TypeToken<List<UserListInfo>>() {}.getType();
            List<UserListInfo> userListCache = gson.fromJson(infoStr, type);
            Collections.sort(userListCache, new UserListComparator());
            return userListCache;
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        return null;
    }

    public static void updateLocal(List<UserListInfo> userListCache) {
        // Only lists longer than five are sorted and cut to the five newest, e.g. seven entries
        // keep the five latest logintimes; shorter lists are saved in their current order and
        // sorted on the next read.
        if (userListCache != null && userListCache.size() > 5) {
            Collections.sort(userListCache, new UserListComparator());
            userListCache = userListCache.subList(0, 5);
        }
        Gson gson = new Gson();
        PassportManager.getInstance().saveUserList(gson.toJson(userListCache));
    }

    public static void updateUserOrAdd(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }

        List<UserListInfo> userListCache = getUserList();
        if (userListCache == null) {
            userListCache = new ArrayList<>();
        }

        String name = accountInfo.getName();
        String mobile = accountInfo.getMobile();
        String userid = accountInfo.getUserId();
        String encryptMobile = accountInfo.getEncryptMobile();

        // The mobile stands in for an empty name: name "" and mobile "123" give display name
        // "123".
        String displayName = TextUtils.isEmpty(name) ? mobile : name;

        // An account with no name and a missing mobile or encrypted mobile is treated as a guest:
        // its entries are removed and nothing is added; if none match, the method returns without
        // saving.
        if (TextUtils.isEmpty(name) && (TextUtils.isEmpty(mobile) || (TextUtils.isEmpty(encryptMobile)))) {
            List<UserListInfo> guestList = new ArrayList<>();
            for (UserListInfo info : userListCache) {
                if (info != null && TextUtils.equals(info.getUserid(), userid)) {
                    guestList.add(info);
                }
            }
            if (guestList.size() <= 0) {
                return;
            }
            userListCache.removeAll(guestList);//清除多余的 account
        } else {
            boolean updated = false;
            for (UserListInfo info : userListCache) {
                if (info == null) {
                    continue;
                }
                if (TextUtils.equals(info.getUserid(), userid)) {
                    updated = true;
                    info.setName(displayName);
                    // Stored mobile fields are replaced only when a new mobile is given, so a
                    // login with a name but no mobile keeps the earlier numbers.
                    if (!TextUtils.isEmpty(mobile)) {
                        info.setMobile(mobile);
                        info.setEncryptMobile(encryptMobile);
                    }
                    // Refreshing logintime moves this entry to the front on the next sort.
                    info.setLogintime(System.currentTimeMillis());
                    break;
                }
            }
            // No entry has this user id, so a new one is appended; if that makes six, updateLocal
            // drops the oldest.
            if (!updated) {
                UserListInfo newInfo = new UserListInfo();
                newInfo.setName(displayName);
                newInfo.setMobile(mobile);
                newInfo.setEncryptMobile(encryptMobile);
                newInfo.setUserid(userid);
                newInfo.setLogintime(System.currentTimeMillis());
                userListCache.add(newInfo);
            }
        }

        updateLocal(userListCache);
    }

    /**
     * Builds the same entry updateUserOrAdd would append, without reading or writing the stored
     * list.
     */
    public static UserListInfo parseUserInfo(AccountInfo accountInfo) {
        if (accountInfo == null) return null;

        String name = accountInfo.getName();
        String mobile = accountInfo.getMobile();
        String userid = accountInfo.getUserId();
        String encryptMobile = accountInfo.getEncryptMobile();

        name = TextUtils.isEmpty(name) ? mobile : name;

        UserListInfo newInfo = new UserListInfo();
        newInfo.setName(name);
        newInfo.setMobile(mobile);
        newInfo.setEncryptMobile(encryptMobile);
        newInfo.setUserid(userid);
        newInfo.setLogintime(System.currentTimeMillis());

        return newInfo;
    }

    public List<UserListInfo> getCachedUserList() {
        List<UserListInfo> list = getUserList();
        // Replaces null with an empty list so callers need not check for it.
        return list == null ? new ArrayList<UserListInfo>(0) :list;
    }

    public void updateUserListCache(List<UserListInfo> userList) {
        updateLocal(userList);
    }
}
