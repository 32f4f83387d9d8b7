/*
 * Holds process-wide IM connection settings as mutable statics: long-link and HTTP hosts and
 * ports, temporary override hosts, media save directories and fixed limits. The set...Environment
 * methods overwrite the current hosts. getHttpServer, getLonglinkServer and getLonglinkPort choose
 * between those and the temporary values, depending on review state and the SDK HTTP environment.
 * A separate static list holds a single current line value.
 */
package com.ixriza.im.chat;

import android.os.Environment;
import android.text.TextUtils;

import com.ixriza.im.client.model.Conversation;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Config {
    private Config() {

    }

    public static final String IM_VERSAION_DATE = "V1.6_2020_03_31_1";
    public static final long TIMETEXTVIEW_SHOW = 1000 * 60;
    /**
     * Lists from Arrays.asList have a fixed size: elements can be replaced, but add or remove
     * throws UnsupportedOperationException.
     */
    public static final List<Conversation.ConversationType> types = Arrays.asList(new Conversation.ConversationType[]{Conversation.ConversationType.Single, Conversation.ConversationType.Group});
    public static final List<Conversation.ConversationType> Group = Arrays.asList(new Conversation.ConversationType[]{Conversation.ConversationType.Group});
    public static final List<Conversation.ConversationType> SINGLE = Arrays.asList(new Conversation.ConversationType[]{Conversation.ConversationType.Single});
    public static final long USER_SWITCH_0 = 0;
    public static final long USER_SWITCH_1 = 1;
    public static final int GROUP_MESSAGE_FALUT_SIZE = 20;
    public static final int MAX_OLD_MESSAGES_DAYS = 90; // 获取旧消息最多能获取的天数
    public static final int MAX_OLD_MESSAGES_COUNT = 1000; // 获取旧消息最多能获取条数
    // 发送文本消息：最大长度800
    public static final long SEND_TEXT_MESSAGE_MAX_LONGTH = 800;

    public static String IM_SERVER_HOST = "apiim.imhost.example";
    public static String IM_SERVER_HOST_TEMP = "";
    public static int IM_SERVER_PORT_TEMP = 80;
    public static String APP_SERVER_HOST_TEMP = "";

    public static int IM_SERVER_PORT = 80;
    public static String APP_SERVER_HOST = "https://apiim.imhost.example/";
    public static String APP_SERVER_REVIEW_HOST = "https://apiimreview.imhost.example/";
    public static int APP_SERVER_PORT = 8888;
    /**
     * Built once at class load from the external storage root, so a later change of that root is
     * not picked up.
     */
    public static String VIDEO_SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + "/OneMTIM/video";
    public static String AUDIO_SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + "/OneMTIM/audio";
    public static String PHOTO_SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + "/OneMTIM/photo";
    public static String FILE_SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + "/OneMTIM/file";

    public static long DOUBLECLICK_INTERVAL = 2000;//用于双击监听

    /**
     * True only when the game is not under review, the SDK environment is not RELEASE and
     * APP_SERVER_HOST_TEMP is non-empty. If any of these fails, callers get the regular hosts.
     */
    public static boolean isTempUrlEnabled() {
        return !IxriZaCore.isGameReviewing()
                && IxriZaCore.getHttpEnvironment() != OneMTSDKHttpEnvironment.RELEASE
                && !TextUtils.isEmpty(APP_SERVER_HOST_TEMP);
    }

    /**
     * Each environment setter overwrites only IM_SERVER_HOST and APP_SERVER_HOST; ports and
     * temporary hosts keep their values.
     */
    public static void setReleaseHttpEnvironment(){
        IM_SERVER_HOST = "apiim.imhost.example";
        APP_SERVER_HOST = "https://apiim.imhost.example/";
    }

    public static void setDevHttpEnvironment(){
        IM_SERVER_HOST = "apiimdev.imhost.example";
        APP_SERVER_HOST = "https://apiimdev.imhost.example/";
    }

    public static void setDebugHttpEnvironment(){
        IM_SERVER_HOST = "apiimdebug.imhost.example";
        APP_SERVER_HOST = "https://apiimdebug.imhost.example/";
    }

    public static void setBetaHttpEnvironment(){
        IM_SERVER_HOST = "apiimbeta.imhost.example";
        APP_SERVER_HOST = "https://apiimbeta.imhost.example/";
    }

    public static void setReviewHttpEnvironment(){
        IM_SERVER_HOST = "apiimreview.imhost.example";
        // Reuses APP_SERVER_REVIEW_HOST, so changing that field changes what this sets.
        APP_SERVER_HOST = Config.APP_SERVER_REVIEW_HOST;
    }

    public static String getHttpServer(){
        return isTempUrlEnabled() ? APP_SERVER_HOST_TEMP : APP_SERVER_HOST;
    }

    /**
     * Uses the same check as the HTTP host, which looks at APP_SERVER_HOST_TEMP.
     * IM_SERVER_HOST_TEMP is therefore returned whenever the HTTP temporary host is set, whatever
     * its own value.
     */
    public static String getLonglinkServer(){
        return isTempUrlEnabled() ? IM_SERVER_HOST_TEMP : IM_SERVER_HOST;
    }

    /**
     * Unlike the host getters, this ignores whether a temporary host is set. Outside review and
     * RELEASE it returns IM_SERVER_PORT_TEMP, which starts at 80.
     */
    public static int getLonglinkPort(){
        if (!IxriZaCore.isGameReviewing()
                && IxriZaCore.getHttpEnvironment() != OneMTSDKHttpEnvironment.RELEASE) {
            return IM_SERVER_PORT_TEMP;
        }
        return IM_SERVER_PORT;
    }

    /**
     * All other members are static, so this instance carries no state of its own.
     */
    private static final class SingletonHolder {
        private static final Config INSTANCE = new Config();
    }

    public static final Config getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static List<Integer> lines = new ArrayList<>();

    /**
     * Seeds the list with 0 when it is empty, so a first element exists before it is read.
     */
    public static int getLine(){
        if(lines.isEmpty()){
            lines.add(0);
        }
        return lines.get(0);
    }

    /**
     * Clearing first leaves exactly one element, so getLine returns this value afterwards.
     */
    public static void setLine(int line){
        lines.clear();
        lines.add(line);
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in getLine.
     */
    public static List<Integer> getLines(){
        if(lines.isEmpty()){
            lines.add(0);
        }
        return lines;
    }

}
