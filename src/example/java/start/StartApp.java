package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

import adserver.AdServer;

/**
 * The app's start under Robolectric, the Android host here. It does the host's part: starts the ad
 * server stand-in, launches AppActivity (with the share link -Dlink, if given), forwards each JS
 * call of -Dcalls ("Class.method arg ...;...") to the game's static bridge methods as the engine's
 * reflection bridge does, launches each activity the app starts, runs the loopers, and prints what
 * JS received through evalString and what the started activities show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private int printed;

    @Test
    public void start() throws Exception {
        AdServer server = new AdServer(AdServer.PORT).start();
        try {
            String link = System.getProperty("link", "");
            Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            Activity app = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
            show(app);
            for (String call : System.getProperty("calls", "").split(";")) {
                if (!call.trim().isEmpty()) {
                    System.out.println("JS -> " + call.trim());
                    bridge(call.trim().split("\\s+"));
                    run(app);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void bridge(String[] words) throws Exception {
        int dot = words[0].lastIndexOf('.');
        Class<?> type = Class.forName("org.cocos2dx.javascript." + words[0].substring(0, dot));
        for (Method method : type.getMethods()) {
            if (method.getName().equals(words[0].substring(dot + 1)) && method.getParameterTypes().length == words.length - 1) {
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(words[i + 1]) : words[i + 1];
                }
                Object result = method.invoke(null, args);
                if (result != null) {
                    System.out.println("JS <= " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(words[0]);
    }

    /** runs the loopers for two seconds, launching each activity the app starts */
    private void run(Activity app) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            Intent started = shadowOf(app.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                show(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get());
            } else if (started != null) {
                System.out.println("opens outside the app: " + started);
            }
        }
        for (String script : Cocos2dxJavascriptJavaBridge.scripts().subList(printed, Cocos2dxJavascriptJavaBridge.scripts().size())) {
            System.out.println("JS received: " + script);
            printed++;
        }
    }

    private static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("shows " + activity.getClass().getSimpleName() + ":" + texts);
    }

    private static void texts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
