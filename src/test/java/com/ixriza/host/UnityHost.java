package com.ixriza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The Unity host example, not a test: it plays Unity's part for README's start command. It starts
 * the backend stand-in, the app (IxriZaApplication) and a game activity, then runs the JSON lines of the file named by
 * -Dcalls, one Unity call or screen action per line, and prints every reply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {
    private static Backend backend;
    private final List<Activity> activities = new ArrayList<>();
    /** The game's activity; the game opened again (from a notification) is the new one. */
    private Activity game;
    private List<String> shownNotifications = new ArrayList<>();

    /** The backend stand-in answers from before the app starts. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        installContentProviders();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        activities.add(game);
        OneMTSDKUnityBridge.activity = game;
        OneMTSDKUnityBridge bridge = new OneMTSDKUnityBridge();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            JSONObject call;
            try {
                call = new JSONObject(line);
            } catch (JSONException e) {
                call = new JSONObject(); // a malformed string: handed to UnityNativeMethod as Unity would send it
            }
            if (call.has("method_class") || call.length() == 0) {
                System.out.println("< UnityNativeMethod " + bridge.UnityNativeMethod(line));
            } else if (call.has("className")) {
                System.out.println("< Unity2SDK " + bridge.Unity2SDK(line));
            } else if (call.has("static")) {
                System.out.println("< " + new Gson().toJson(callStatic(call.getString("static"), call.optJSONArray("args"), game)));
            } else if (call.has("tap")) {
                View view = find(rootView(), call.getString("tap"));
                System.out.println("< tap " + (view != null && view.performClick()));
            } else if (call.has("type")) {
                JSONObject typed = call.getJSONObject("type");
                for (Iterator<String> keys = typed.keys(); keys.hasNext(); ) {
                    String id = keys.next();
                    View view = find(rootView(), id);
                    if (view instanceof EditText) {
                        ((EditText) view).setText(typed.getString(id));
                    }
                    System.out.println("< type " + id + " " + (view instanceof EditText));
                }
            } else if (call.has("screenshot")) {
                View root = rootView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(call.getString("screenshot"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("< screenshot " + call.getString("screenshot"));
            } else if (call.has("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(call.getLong("wait")));
                System.out.println("< wait " + call.getLong("wait"));
            } else if (call.has("notification")) {
                String title = call.getString("notification");
                Notification notification = notifications().stream().filter(n -> title
                        .contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))).findFirst().orElse(null);
                if (notification != null) {
                    notification.contentIntent.send();
                }
                System.out.println("< notification opened " + (notification != null));
            }
            settle();
            listNotifications();
        }
    }

    /**
     * A static call as Unity's AndroidJavaClass.CallStatic makes it; "$activity" is the game activity.
     * "Class.FIELD.method" or "Class.getter.method" calls a method of the object that a static field
     * or a static no-argument method holds, as AndroidJavaClass.GetStatic (or CallStatic) then Call do.
     */
    private static Object callStatic(String name, JSONArray args, Activity game) throws Exception {
        int dot = name.lastIndexOf('.');
        int count = args == null ? 0 : args.length();
        String owner = name.substring(0, dot);
        Object target = null;
        Class<?> type;
        try {
            type = Class.forName(owner);
        } catch (ClassNotFoundException e) {
            int memberDot = owner.lastIndexOf('.');
            Class<?> holder = Class.forName(owner.substring(0, memberDot));
            String member = owner.substring(memberDot + 1);
            target = Arrays.stream(holder.getFields()).anyMatch(f -> f.getName().equals(member))
                    ? holder.getField(member).get(null) : holder.getMethod(member).invoke(null);
            type = target.getClass();
        }
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name.substring(dot + 1)) || Modifier.isStatic(method.getModifiers()) != (target == null)
                    || method.getParameterCount() != count) {
                continue;
            }
            Object[] values = new Object[count];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < count; i++) {
                Object arg = args.get(i);
                values[i] = "$activity".equals(arg) ? game : arg instanceof String && types[i] == String.class ? arg
                        : new Gson().fromJson(String.valueOf(arg), types[i]);
            }
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(name + " with " + count + " arguments");
    }

    /** The manifest's content providers, which a device creates at the app's start (Robolectric does not). */
    @SuppressWarnings("unchecked")
    static void installContentProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Prints the notifications showing whenever they change. */
    private void listNotifications() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications()) {
            titles.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (!titles.equals(shownNotifications)) {
            System.out.println("notifications " + titles);
            shownNotifications = titles;
        }
    }

    /** Runs the main looper until it and the background work have been quiet for half a second. */
    private void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activities.get(activities.size() - 1)).getNextStartedActivity();
            if (started != null) {
                activities.add(buildActivity(started));
                if (activities.get(activities.size() - 1).getClass() == game.getClass()) {
                    game = activities.get(activities.size() - 1);
                    OneMTSDKUnityBridge.activity = game;
                }
                quiet = 0;
                continue;
            }
            Thread.sleep(100);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity buildActivity(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The window showing on top: the latest dialog, else the latest activity still running. */
    private View rootView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        activities.removeIf(Activity::isFinishing);
        return activities.get(activities.size() - 1).getWindow().getDecorView();
    }

    /** The view whose id name or text is the given one. */
    private static View find(View view, String name) {
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                if (name.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
