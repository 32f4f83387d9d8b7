/*
 * Drives the SDK as the game engine's bridge would, inside Robolectric. run reads the script named
 * by the calls system property and handles each line by its keys: bridge entry points, reflective
 * calls and field sets, waits and screen actions; settle then runs the main looper until it is
 * quiet, starting activities, granting permission prompts, returning results and printing toasts.
 * Reflective calls share saved, where "as" keeps results and each proxy listener keeps its latest
 * arguments, so later lines can pass them as $name or $method[i]. game follows the current game
 * activity and activities is the back stack whose top the screen actions search; DeviceRecorder
 * and DevicePlayer replace the media shadows so voice messages record and play with real lengths.
 */
package com.ixriza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.ixriza.sdk.DeclaredServices;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.media.MediaManager;
import com.ixriza.sdk.portrait.IxriZaAvatar;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import share.PlatformShareActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * The Unity host example, not a test: it plays Unity's part for README's start command. It starts
 * the backend stand-in, the app (IxriZaApplication) and a game activity, then runs the JSON lines of the file named by
 * -Dcalls, one Unity call or screen action per line, and prints every reply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {UnityHost.DeviceRecorder.class, UnityHost.DevicePlayer.class})
public class UnityHost {
    // Matches $name or $name[i] as a whole argument: group 1 is the kept name, group 2 the
    // optional index, e.g. $onResult[1] is the second argument of onResult's latest call.
    private static final Pattern SAVED = Pattern.compile("\\$(\\w+)(?:\\[(\\d+)])?");
    // Used only to print a listener's arguments: a Uri prints as its string rather than as Gson's
    // reflection of its fields.
    private static final Gson URIS_AND_VIEWS_AS_TEXT = new GsonBuilder().registerTypeHierarchyAdapter(Uri.class,
            (JsonSerializer<Uri>) (uri, type, context) -> new JsonPrimitive(uri.toString()))
            // a view a listener gets (a tapped button) prints as its kind and text
            .registerTypeHierarchyAdapter(View.class, (JsonSerializer<View>) (view, type, context) -> new JsonPrimitive(
                    view.getClass().getSimpleName() + (view instanceof TextView ? " " + ((TextView) view).getText() : "")))
            .create();
    // Static because @BeforeClass sets it before any instance exists; lines read its accounts'
    // lastCode and lastMailLink.
    private static Backend backend;
    // The back stack in start order: index 0 is the first game activity and the last is the top;
    // settle pushes and pops, and rootView also drops finished ones.
    private final List<Activity> activities = new ArrayList<>();
    /** The game's activity; the game opened again (from a notification) is the new one. */
    private Activity game;
    // The last printed list of "title | text" entries, compared so that only changes are printed.
    private List<String> shownNotifications = new ArrayList<>();
    /** Objects kept by "as", and the arguments of each listener method's latest call. */
    private final Map<String, Object> saved = new HashMap<>();
    /** How each activity the example built was started, to hand its result back. */
    private final Map<Activity, IntentForResult> startedBy = new HashMap<>();
    /** The latest request to an app of the device (camera, gallery), which an "answer" line answers. */
    private IntentForResult deviceRequest;
    // The prompt already granted, so settle answers each permission request once.
    private PermissionsRequest answeredPrompt;
    // How many toasts have been seen; settle prints only when the count grows.
    private int toasts;

    /** The backend stand-in answers from before the app starts. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void run() throws Exception {
        // Robolectric's log output goes to stdout, interleaved with the "<" replies.
        ShadowLog.stream = System.out;
        // The manifest's providers are created first, then Device.setUp adds the media store, all
        // before any line runs.
        installContentProviders();
        Device.setUp(RuntimeEnvironment.getApplication());
        // The whole script is read up front, so the first line can choose the game activity's
        // class.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")));
        // a file that starts with {"game":"FragmentActivity"} has a game activity that is one
        boolean fragmentGame = !lines.isEmpty() && lines.get(0).contains("\"game\"");
        Class<? extends Activity> gameType = fragmentGame ? FragmentGameActivity.class : GameActivity.class;
        // setup() takes the activity through create, start and resume before any line runs.
        game = Robolectric.buildActivity(gameType).setup().get();
        activities.add(game);
        // The bridge's static activity is set here, and set again in settle whenever the game
        // activity is replaced.
        OneMTSDKUnityBridge.activity = game;
        DeclaredServices.bind(game.getApplication());
        installSharePlatforms(game);
        OneMTSDKUnityBridge bridge = new OneMTSDKUnityBridge();
        // Each line is printed as "> line", handled by the first branch whose key it has, and then
        // followed by settle and listNotifications, even when no branch matched.
        for (String line : lines) {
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
            // A line with method_class, or one with no keys at all (malformed JSON included), goes
            // to UnityNativeMethod as its raw text.
            if (call.has("method_class") || call.length() == 0) {
                System.out.println("< UnityNativeMethod " + bridge.UnityNativeMethod(line));
            } else if (call.has("className")) {
                // A className line goes to Unity2SDK, also as its raw text.
                System.out.println("< Unity2SDK " + bridge.Unity2SDK(line));
            } else if (call.has("static") || call.has("call") || call.has("new")) {
                // new, call and static are checked in that order, so a line with several of them
                // is handled as the first; missing args means no arguments.
                Object result = call.has("new") ? construct(Class.forName(call.getString("new")), call.optJSONArray("args"), game)
                        : call.has("call") ? callOn(call.getString("call"), call.optJSONArray("args"), game)
                        : callStatic(call.getString("static"), call.optJSONArray("args"), game);
                // With "as" the result is kept and only its class name is printed; without it the
                // result is printed as JSON.
                if (call.has("as")) {
                    saved.put(call.getString("as"), result);
                }
                System.out.println("< " + (call.has("as") ? call.getString("as") + " = " + result.getClass().getSimpleName()
                        : new Gson().toJson(result)));
            } else if (call.has("setStatic")) {
                // a public static field, as AndroidJavaClass.SetStatic sets it
                String name = call.getString("setStatic");
                // The name splits at its last dot into a class and a public field, e.g. a.b.C.FLAG
                // sets C's static FLAG.
                java.lang.reflect.Field field = Class.forName(name.substring(0, name.lastIndexOf('.')))
                        .getField(name.substring(name.lastIndexOf('.') + 1));
                String value = String.valueOf(call.get("value"));
                // A String field takes the text as it is; any other type is parsed by Gson from
                // the value's text, e.g. true for a boolean or 5 for an int.
                field.set(null, field.getType() == String.class ? value : new Gson().fromJson(value, field.getType()));
                System.out.println("< " + name + " = " + field.get(null));
            } else if (call.has("game")) {
                // Prints the superclass name, which tells whether the game activity is a plain
                // Activity or a FragmentActivity.
                System.out.println("< game " + game.getClass().getSuperclass().getSimpleName());
            } else if (call.has("wait")) {
                // Advances the main looper's clock by the given milliseconds and runs what falls
                // due, so delayed posts such as the recorder's maximum-duration timer can fire.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(call.getLong("wait")));
                System.out.println("< waited " + call.getLong("wait") + " ms");
            } else if (call.has("tap")) {
                // find searches the top window by id name or by the full visible text.
                View view = find(rootView(), call.getString("tap"));
                // Climbs from a hit that is not clickable to the nearest clickable ancestor; the
                // reply is false when nothing was found or performClick had no listener to call.
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent(); // a label taps the button it sits on
                }
                System.out.println("< tap " + (view != null && view.performClick()));
            } else if (call.has("type")) {
                JSONObject typed = call.getJSONObject("type");
                // Each key is a view id or text and each value the text to type; one reply per
                // key, true only when an EditText took it.
                for (Iterator<String> keys = typed.keys(); keys.hasNext(); ) {
                    String id = keys.next();
                    View view = find(rootView(), id);
                    if (view instanceof ViewGroup) {
                        view = firstEditText((ViewGroup) view); // a field's box types into its text
                    }
                    if (view instanceof EditText) {
                        // "$code" types the last verification code the backend issued.
                        String text = typed.getString(id);
                        ((EditText) view).setText("$code".equals(text) ? backend.accounts.lastCode : text);
                    }
                    System.out.println("< type " + id + " " + (view instanceof EditText));
                }
            } else if (call.has("screenshot")) {
                View root = rootView();
                // a state change's drawable animation (a ticked box) shows its end, as on a device a moment later
                root.jumpDrawablesToCurrentState();
                // The bitmap has the root's laid-out size, and drawing the root draws the whole
                // window into it.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The screenshot value is the output path; an existing file is overwritten.
                try (FileOutputStream out = new FileOutputStream(call.getString("screenshot"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("< screenshot " + call.getString("screenshot"));
            } else if (call.has("open")) {
                // "$mail" opens the last link the backend mailed; the page is fetched over a real
                // HTTP connection, outside the emulated device.
                String link = "$mail".equals(call.getString("open")) ? backend.accounts.lastMailLink : call.getString("open");
                java.net.HttpURLConnection page = (java.net.HttpURLConnection) new URL(link).openConnection();
                // Statuses of 400 and above are read from the error stream, so a failing page's
                // body is printed too.
                try (InputStream in = page.getResponseCode() < 400 ? page.getInputStream() : page.getErrorStream()) {
                    System.out.println("< open " + link + " " + page.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } else if (call.has("notification")) {
                String title = call.getString("notification");
                // Picks the first notification whose title equals the given text; sending its
                // content intent acts as a tap on it.
                Notification notification = notifications().stream().filter(n -> title
                        .contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))).findFirst().orElse(null);
                if (notification != null) {
                    notification.contentIntent.send();
                }
                System.out.println("< notification opened " + (notification != null));
            } else if (call.has("answer")) {
                JSONObject answer = call.getJSONObject("answer");
                // An answer line needs a request that settle kept in deviceRequest, so it must
                // follow the line whose call asked the camera or gallery.
                Intent data = Device.answer(game, deviceRequest.intent, answer.getInt("resultCode"),
                        answer.has("file") ? new File(answer.getString("file")) : null);
                System.out.println("< answer " + deviceRequest.requestCode + " " + answer.getInt("resultCode") + " " + data);
                // Device.answer has already written the file, so the game activity gets its result
                // only once the Uri has content.
                shadowOf(game).receiveResult(deviceRequest.intent, answer.getInt("resultCode"), data);
                // Each kept request is answered once.
                deviceRequest = null;
            } else if (call.has("js")) {
                // the page's script on the WebView on top calls window.<name>.<method>(args)
                String[] target = call.getString("js").split("\\.");
                List<WebView> pages = new ArrayList<>();
                webViews(rootView(), pages);
                // Uses the first WebView found on the top window, in depth-first order.
                Object js = shadowOf(pages.get(0)).getJavascriptInterface(target[0]);
                System.out.println("< js " + new Gson().toJson(invoke(js.getClass(), js, target[1], call.optJSONArray("args"), game)));
            }
            // settle runs after every line, so activities, prompts and toasts that line caused are
            // dealt with before the next one.
            settle();
            listNotifications();
        }
    }

    /**
     * A static call as Unity's AndroidJavaClass.CallStatic makes it; "$activity" is the game activity.
     * "Class.FIELD.method" or "Class.getter.method" calls a method of the object that a static field
     * or a static no-argument method holds, as AndroidJavaClass.GetStatic (or CallStatic) then Call do.
     */
    private Object callStatic(String name, JSONArray args, Activity game) throws Exception {
        // The last dot separates the method; if the rest is not a class, its last part is read as
        // a static field or no-argument static method of the class before it, e.g.
        // a.B.INSTANCE.show calls show on B.INSTANCE.
        int dot = name.lastIndexOf('.');
        String owner = name.substring(0, dot);
        Class<?> type;
        try {
            type = Class.forName(owner);
        } catch (ClassNotFoundException e) {
            int memberDot = owner.lastIndexOf('.');
            Class<?> holder = Class.forName(owner.substring(0, memberDot));
            String member = owner.substring(memberDot + 1);
            // A public field is preferred over a method of the same name.
            Object target = Arrays.stream(holder.getFields()).anyMatch(f -> f.getName().equals(member))
                    ? holder.getField(member).get(null) : holder.getMethod(member).invoke(null);
            // The method is looked up on the object's runtime class, not on the field's or
            // method's declared type.
            return invoke(target.getClass(), target, name.substring(dot + 1), args, game);
        }
        // A null target limits invoke to static methods.
        return invoke(type, null, name.substring(dot + 1), args, game);
    }

    /** A call on a kept object ("$name.method"), as AndroidJavaObject.Call makes it. */
    private Object callOn(String name, JSONArray args, Activity game) throws Exception {
        int dot = name.lastIndexOf('.');
        // substring(1, dot) drops the leading $ to get the saved name, e.g. $player.start calls
        // start on the object kept as player.
        Object target = saved.get(name.substring(1, dot));
        return invoke(target.getClass(), target, name.substring(dot + 1), args, game);
    }

    private Object invoke(Class<?> type, Object target, String name, JSONArray args, Activity game) throws Exception {
        // Overloads are told apart only by name, static-ness and argument count; the first match
        // in getMethods order is used, whatever its parameter types.
        int count = args == null ? 0 : args.length();
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers()) != (target == null)
                    || method.getParameterCount() != count) {
                continue;
            }
            // values converts each JSON argument to the chosen method's parameter types.
            return method.invoke(target, values(method.getParameterTypes(), args, game));
        }
        throw new NoSuchMethodException(name + " with " + count + " arguments");
    }

    /** The manifest's content providers, which a device creates at the app's start (Robolectric does not). */
    @SuppressWarnings("unchecked")
    static void installContentProviders() throws Exception {
        // Reads the providers from the app's own package info and creates each with its
        // ProviderInfo, so authority and attach-time setup follow the manifest.
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Prints the notifications showing whenever they change. */
    private void listNotifications() {
        // Title and text both count, so a notification whose text changes is printed again.
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications()) {
            titles.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // List equality also compares order, so a reordering is printed as a change.
        if (!titles.equals(shownNotifications)) {
            System.out.println("notifications " + titles);
            shownNotifications = titles;
        }
    }

    /** new AndroidJavaObject(class, args...): the first constructor whose parameters take the arguments. */
    private Object construct(Class<?> type, JSONArray args, Activity game) throws Exception {
        // Unlike invoke, a constructor whose parameters Gson cannot parse is skipped and the next
        // one with the same count is tried.
        int count = args == null ? 0 : args.length();
        for (Constructor<?> constructor : type.getConstructors()) {
            if (constructor.getParameterCount() == count) {
                Object[] values;
                try {
                    values = values(constructor.getParameterTypes(), args, game);
                } catch (JsonParseException e) {
                    continue;
                }
                return constructor.newInstance(values);
            }
        }
        throw new NoSuchMethodException("new " + type.getName() + " with " + count + " arguments");
    }

    /**
     * The arguments: "$activity" is the game activity, "$proxy" a listener that prints its calls
     * (as Unity's AndroidJavaProxy), "$name" a kept object and "$method[i]" the i-th argument of a
     * listener method's latest call.
     */
    private Object[] values(Class<?>[] types, JSONArray args, Activity game) throws Exception {
        // args is read only inside the loop, so a null args works when there are no parameters.
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            // Matched on the argument's text, so a numeric argument never counts as a kept name.
            Matcher kept = SAVED.matcher(String.valueOf(arg));
            // JSON null becomes Java null for any parameter type.
            if (arg == JSONObject.NULL) {
                values[i] = null;
            } else if ("$activity".equals(arg)) {
                values[i] = game;
            } else if ("$proxy".equals(arg)) {
                values[i] = listener(types[i]);
            } else if (kept.matches() && saved.containsKey(kept.group(1))) {
                Object value = saved.get(kept.group(1));
                // With an index the kept value must be an argument array, as listener keeps them.
                values[i] = kept.group(2) == null ? value : ((Object[]) value)[Integer.parseInt(kept.group(2))];
            } else {
                // A string for a String parameter is used as it is; anything else is parsed from
                // its JSON text, e.g. 3 for an int or {"a":1} for an object.
                values[i] = arg instanceof String && types[i] == String.class ? arg
                        : new Gson().fromJson(String.valueOf(arg), types[i]);
            }
        }
        return values;
    }

    private Object listener(Class<?> type) {
        // A dynamic proxy of just the requested interface: each of its methods prints its call,
        // keeps the arguments under the method's name and returns null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's methods answer by identity, so the proxy works as a key in sets and maps;
            // toString gives the interface name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            System.out.println("< " + type.getSimpleName() + "." + method.getName() + " "
                    + URIS_AND_VIEWS_AS_TEXT.toJson(args == null ? new Object[0] : args));
            // Keyed by method name only, so overloads and different proxies share one slot and the
            // latest call wins.
            saved.put(method.getName(), args);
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
        // quiet counts idle checks 100 ms apart in a row; five end the loop, and anything handled
        // resets it to 0.
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = activities.get(activities.size() - 1);
            // Plain starts are listed here too, with a negative request code, which is why results
            // are handed back below only for requestCode >= 0.
            IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            // An implicit intent that no installed activity resolves is a request to a device app
            // (camera, gallery); it waits for an answer line instead of opening a screen.
            if (started != null && started.intent.getComponent() == null
                    && top.getPackageManager().resolveActivity(started.intent, 0) == null) {
                deviceRequest = started;
            } else if (started != null) {
                Activity activity = buildActivity(started.intent);
                activities.add(activity);
                // A new screen's WebViews get their page-finished call at once.
                loadPages(activity.getWindow().getDecorView());
                startedBy.put(activity, started);
                // A second instance of the game's class replaces game for later lines and for the
                // bridge.
                if (activity.getClass() == game.getClass()) {
                    game = activity; // the game opened again, from a notification
                    OneMTSDKUnityBridge.activity = game;
                }
                // A new activity restarts the quiet count, since its creation may post more work.
                quiet = 0;
                continue;
            }
            PermissionsRequest prompt = shadowOf(top).getLastRequestedPermission();
            if (prompt != null && prompt != answeredPrompt) {
                answeredPrompt = prompt;
                // Every requested permission is granted; the new array is all zeros, and
                // PERMISSION_GRANTED is 0, so each one reads as granted.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
                int[] granted = new int[prompt.requestedPermissions.length];
                System.out.println("< permission prompt granted " + String.join(" ", prompt.requestedPermissions));
                // The result is delivered straight to the activity that asked.
                top.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, granted);
                quiet = 0;
                continue;
            }
            // The first activity is never popped, so the list never empties.
            if (top.isFinishing() && activities.size() > 1) {
                activities.remove(top);
                IntentForResult request = startedBy.remove(top);
                if (request != null && request.requestCode >= 0) {
                    // The result goes to the first activity in the list, the one opened at the
                    // start.
                    shadowOf(activities.get(0)).receiveResult(request.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                quiet = 0;
                continue;
            }
            // Only the latest toast's text is printed, so two toasts in one pass show as one line
            // with the last.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            // The sleep gives background threads time to post their results; idleness is judged
            // after it.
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
            IxriZaAccount.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A game's activity that is a FragmentActivity (AppCompat theme): the account's screens open in it,
     * and IxriZaAccount.onActivityResult hands sign-in results on only for such a game activity.
     */
    public static class FragmentGameActivity extends androidx.fragment.app.FragmentActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // The theme is set before super.onCreate, so the window and its fragments are built
            // with AppCompat's attributes.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            IxriZaAvatar.onAvatarResult(this, requestCode, resultCode, data);
            MediaManager.onMediaResult(this, requestCode, resultCode, data);
            IxriZaAccount.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Installs the share platforms' stand-in apps (stubs/share) as the device's apps. */
    public static void installSharePlatforms(Context context) throws Exception {
        // Each listed package gets a share activity that answers ACTION_SEND for text and images,
        // so share intents resolve in settle and buildActivity.
        for (String app : PlatformShareActivity.INSTALLED) {
            ComponentName screen = new ComponentName(app, PlatformShareActivity.class.getName());
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            filter.addDataType("image/*");
            // The activity is added before its filter, since the filter attaches to a known
            // component.
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(screen);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(screen, filter);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity buildActivity(Intent intent) {
        try {
            // an implicit intent (a share) goes to the activity the package manager resolves it to
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : activities.get(0).getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // The starting intent is handed to the new activity, so it reads its extras as it
            // would on a device.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric's WebView runs no page: for each WebView on a new screen this prints the URL it
     * loaded and tells its client the page has finished loading, as the browser engine would.
     */
    private static void loadPages(View root) {
        List<WebView> pages = new ArrayList<>();
        webViews(root, pages);
        for (WebView page : pages) {
            ShadowWebView web = shadowOf(page);
            System.out.println("webview " + web.getLastLoadedUrl());
            if (web.getWebViewClient() != null) {
                // The URL last loaded is the one reported as finished.
                web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl());
            }
        }
    }

    // Depth-first with children in order; a WebView's own children are not searched.
    private static void webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The window showing on top: the latest dialog, else the latest activity still running. */
    private View rootView() {
        // A showing dialog wins over every activity, even one started after it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        // Finished activities are dropped here too, so the top is the latest one still running.
        activities.removeIf(Activity::isFinishing);
        return activities.get(activities.size() - 1).getWindow().getDecorView();
    }

    private static EditText firstEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Depth-first; a child group with no EditText gives null and the search goes on with
            // its next sibling.
            View found = child instanceof ViewGroup ? firstEditText((ViewGroup) child) : child;
            if (found instanceof EditText) {
                return (EditText) found;
            }
        }
        return null;
    }

    /** The shown view whose id name or text is the given one; the screen on top is searched first. */
    private static View find(View view, String name) {
        // Hidden and gone views are skipped together with everything inside them.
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
        // The text must match in full, e.g. a button labelled "Sign in" is found by "Sign in" but
        // not by "Sign".
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched last first, so a later-drawn view, which lies on top, wins
            // over one under it.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The device's microphone: what it records is written on stop as AMR-NB (a quiet room: 6.7
     * kbit/s frames of 20 ms), and a set maximum duration stops it on time as a device does.
     */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        @RealObject
        private MediaRecorder recorder;
        /**
         * -1 means not recording; the start time also tags the run, so a timer left from an
         * earlier run sees a different value and does nothing.
         */
        private long startedAt = -1;

        @Implementation
        protected void start() {
            super.start();
            long started = SystemClock.uptimeMillis();
            startedAt = started;
            // Without a maximum duration no timer is posted.
            if (getMaxDuration() > 0) {
                new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The timer only tells the info listener that the maximum was reached; it does
                    // not stop the recorder itself.
                    if (startedAt == started && getInfoListener() != null) {
                        getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
                    }
                }, getMaxDuration());
            }
        }

        @Implementation
        protected void stop() {
            super.stop();
            // A stop without a start writes no file.
            if (startedAt < 0) {
                return;
            }
            // One frame per 20 ms of uptime, e.g. 3050 ms gives 152 frames and the remainder is
            // dropped.
            long frames = (SystemClock.uptimeMillis() - startedAt) / 20;
            startedAt = -1;
            // 18 bytes per frame: for the header byte 0x1C, (0x1C >> 3) & 0x0F is 3, which selects
            // 17 from DevicePlayer's table, plus 1 for the header, so the player counts one frame
            // per 18 bytes.
            byte[] frame = new byte[18];
            frame[0] = 0x1C;
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // The six-byte header that DevicePlayer checks before it counts frames.
                out.write("#!AMR\n".getBytes(StandardCharsets.ISO_8859_1));
                for (long i = 0; i < frames; i++) {
                    out.write(frame);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's player: it reads the file or URL and knows an AMR file's length from its frames. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        private static final int[] AMR_FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

        @Implementation
        protected void setDataSource(String path) throws IOException {
            byte[] audio;
            // Paths starting with http are fetched over the network; anything else is read as a
            // local file.
            try (InputStream in = path.startsWith("http") ? new URL(path).openStream() : Files.newInputStream(Paths.get(path))) {
                audio = in.readAllBytes();
            }
            // Anything that does not start with the AMR header is refused, so the caller gets an
            // IOException for other formats.
            if (audio.length < 6 || !new String(audio, 0, 6, StandardCharsets.ISO_8859_1).equals("#!AMR\n")) {
                throw new IOException("not an audio file the device can play: " + path);
            }
            int frames = 0;
            // Each frame is its header byte plus the size the table gives for four bits of that
            // byte, e.g. a file of 6 + 18 × 152 bytes counts 152 frames.
            for (int i = 6; i < audio.length; i += 1 + AMR_FRAME_SIZES[(audio[i] >> 3) & 0x0F]) {
                frames++;
            }
            // 20 ms per frame, e.g. 152 frames give 3040 ms; the info is registered before
            // super.setDataSource, which looks it up for the path.
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(frames * 20, 0));
            super.setDataSource(path);
        }
    }
}
