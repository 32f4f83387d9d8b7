package com.ixriza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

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
    private Toast lastToast;

    /** The backend stand-in answers from before the app starts. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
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
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent(); // a label taps the button it sits on
                }
                System.out.println("< tap " + (view != null && view.performClick()));
            } else if (call.has("type")) {
                JSONObject typed = call.getJSONObject("type");
                for (Iterator<String> keys = typed.keys(); keys.hasNext(); ) {
                    String id = keys.next();
                    View view = find(rootView(), id);
                    if (view instanceof EditText) {
                        String text = typed.getString(id);
                        ((EditText) view).setText("$code".equals(text) ? backend.accounts.lastCode : text);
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
            }
            settle();
        }
    }

    /** A static call as Unity's AndroidJavaClass.CallStatic makes it; "$activity" is the game activity. */
    private static Object callStatic(String name, JSONArray args, Activity game) throws Exception {
        int dot = name.lastIndexOf('.');
        int count = args == null ? 0 : args.length();
        for (Method method : Class.forName(name.substring(0, dot)).getMethods()) {
            if (!method.getName().equals(name.substring(dot + 1)) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != count) {
                continue;
            }
            Object[] values = new Object[count];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < count; i++) {
                Object arg = args.get(i);
                values[i] = "$activity".equals(arg) ? game : "$proxy".equals(arg) ? proxy(types[i])
                        : new Gson().fromJson(String.valueOf(arg), types[i]);
            }
            return method.invoke(null, values);
        }
        throw new NoSuchMethodException(name + " with " + count + " arguments");
    }

    /** Unity's AndroidJavaProxy: an object of the interface that prints each call it gets. */
    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0] : method.getName().equals("hashCode")
                        ? System.identityHashCode(self) : type.getSimpleName() + "@proxy";
            }
            System.out.println("callback " + type.getSimpleName() + "." + method.getName() + " "
                    + new Gson().toJson(args == null ? new Object[0] : args));
            return null;
        });
    }

    /** Runs the main looper until it and the background work have been quiet for half a second. */
    private void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            Intent started = shadowOf(activities.get(activities.size() - 1)).getNextStartedActivity();
            if (started != null) {
                activities.add(buildActivity(started));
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

    /** The shown view whose id name or text is the given one; the screen on top is searched first. */
    private static View find(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
