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

import com.google.gson.Gson;
import com.ixriza.sdk.media.MediaManager;
import com.ixriza.sdk.portrait.IxriZaAvatar;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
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
    /** How each activity the example built was started, to hand its result back. */
    private final Map<Activity, IntentForResult> startedBy = new HashMap<>();
    /** The latest request to an app of the device (camera, gallery), which an "answer" line answers. */
    private IntentForResult deviceRequest;
    private PermissionsRequest answeredPrompt;
    private int toasts;

    /** The backend stand-in answers from before the app starts. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Device.setUp(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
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
            } else if (call.has("answer")) {
                JSONObject answer = call.getJSONObject("answer");
                Intent data = Device.answer(game, deviceRequest.intent, answer.getInt("resultCode"),
                        answer.has("file") ? new File(answer.getString("file")) : null);
                System.out.println("< answer " + deviceRequest.requestCode + " " + answer.getInt("resultCode") + " " + data);
                shadowOf(game).receiveResult(deviceRequest.intent, answer.getInt("resultCode"), data);
                deviceRequest = null;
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

    /**
     * A callback object as Unity's AndroidJavaProxy makes it: each call is printed and returns
     * nothing.
     */
    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0] : method.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            System.out.println("callback " + type.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
            return null;
        });
    }

    /**
     * Runs the main looper until it and the background work have been quiet for half a second.
     * Meanwhile it opens the activities the SDK starts, keeps a request to the device's camera or
     * gallery for the next "answer" line, answers a permission prompt by granting, hands a finished
     * activity's result to the game activity and prints new toasts.
     */
    private void settle() throws Exception {
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = activities.get(activities.size() - 1);
            IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() == null) {
                deviceRequest = started;
            } else if (started != null) {
                Activity activity = buildActivity(started.intent);
                activities.add(activity);
                startedBy.put(activity, started);
                quiet = 0;
                continue;
            }
            PermissionsRequest prompt = shadowOf(top).getLastRequestedPermission();
            if (prompt != null && prompt != answeredPrompt) {
                answeredPrompt = prompt;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
                int[] granted = new int[prompt.requestedPermissions.length];
                System.out.println("< permission prompt granted " + String.join(" ", prompt.requestedPermissions));
                top.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, granted);
                quiet = 0;
                continue;
            }
            if (top.isFinishing() && activities.size() > 1) {
                activities.remove(top);
                IntentForResult request = startedBy.remove(top);
                if (request.requestCode >= 0) {
                    shadowOf(activities.get(0)).receiveResult(request.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                quiet = 0;
                continue;
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(100);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** The game's activity: it hands activity results to the SDK, as a game's activity must. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            IxriZaAvatar.onAvatarResult(this, requestCode, resultCode, data);
            MediaManager.onMediaResult(this, requestCode, resultCode, data);
            // IxriZaAccount.onActivityResult(requestCode, resultCode, data), by reflection until the
            // account module (issue 8) is built: then call it directly here.
            try {
                Class.forName("com.ixriza.sdk.entry.IxriZaAccount").getMethod("onActivityResult", int.class, int.class,
                        Intent.class).invoke(null, requestCode, resultCode, data);
            } catch (ClassNotFoundException e) {
                // not built yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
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
