/*
 * Runs the app inside Robolectric as one JUnit test driven by system properties. start() brings up
 * the AdServer, launches AppActivity and passes each entry of the calls property to bridge(),
 * which invokes a static method by reflection. After each call, run() advances the main looper,
 * builds any activity the app asked to start and lets play() finish its video. It then prints the
 * bridge scripts added since the previous call. show(), find() and texts() walk view trees to
 * print what a screen displays, and printed is the only state kept between calls.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;
import android.media.MediaPlayer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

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
    /**
     * Number of bridge scripts already printed, so each run() prints only newer ones; with 3
     * printed and 5 in the list, items 3 and 4 are printed.
     */
    private int printed;

    @Test
    public void start() throws Exception {
        // Started before the activity is built and stopped in finally, so the server is released
        // even when a bridge call or a reflection lookup throws.
        AdServer server = new AdServer(AdServer.PORT).start();
        try {
            String link = System.getProperty("link", "");
            // Without a link the activity gets a plain ACTION_MAIN intent; with one it gets
            // ACTION_VIEW with the parsed URI as its data.
            Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            Activity app = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
            show(app);
            // An empty property still yields one empty entry, and a trailing semicolon yields
            // another; both are skipped. Each call is followed by run(app) so its effects settle
            // before the next call.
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

    /**
     * Resolves words[0] as Class.method in the org.cocos2dx.javascript package and invokes the
     * first public method with that name whose parameter count equals the remaining words.
     * Parameters declared int are parsed with Integer.valueOf, and all others get the word as a
     * String, so A.b 7 x becomes A.b(7, "x") when the first parameter is int. The target is null,
     * so only static methods work. A word with no dot makes substring throw, and no match throws
     * NoSuchMethodException.
     */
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
                if (method.getReturnType() != void.class) {
                    System.out.println("JS <= " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(words[0]);
    }

    /** runs the loopers for five seconds, launching each activity the app starts */
    private void run(Activity app) throws Exception {
        // 100 rounds of 50 ms give the main looper five seconds of virtual time, while the 20 ms
        // real sleeps let background threads progress; at most one started intent is taken per
        // round.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent started = shadowOf(app.getApplication()).getNextStartedActivity();
            // An intent naming a component is built as that activity, shown and played; one
            // without a component is only printed.
            if (started != null && started.getComponent() != null) {
                Activity activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
                show(activity);
                play(activity);
            } else if (started != null) {
                System.out.println("opens outside the app: " + started);
            }
        }
        show(app);
        for (String script : Cocos2dxJavascriptJavaBridge.scripts().subList(printed, Cocos2dxJavascriptJavaBridge.scripts().size())) {
            System.out.println("JS received: " + script);
            printed++;
        }
    }

    /** the media player's part, for a screen with a video: prepares its video, plays it through, completes */
    private static void play(Activity activity) throws Exception {
        VideoView view = find(activity.getWindow().getDecorView(), VideoView.class);
        if (view == null) {
            return;
        }
        ShadowVideoView video = shadowOf(view);
        // Waits at most 250 rounds of 20 ms, about five seconds, for the screen to set its video
        // path.
        for (int i = 0; i < 250 && video.getVideoPath() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("plays " + video.getVideoPath());
        final int duration = 3000;
        video.setDuration(duration);
        // Gives the shadow player a 3000 ms media info for any data source, so setDataSource
        // accepts the view's path.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(duration, 0);
            }
        });
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getVideoPath());
        // The shadow view plays nothing itself, so its prepared and completion listeners are fired
        // by hand, with the looper advanced by the full 3000 ms between them.
        video.getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration));
        video.getOnCompletionListener().onCompletion(player);
        show(activity);
    }

    /**
     * Depth-first pre-order search that checks view itself first and returns the first instance of
     * type, or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        texts(activity.getWindow().getDecorView(), texts);
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        // The page is appended only when the WebView is visible and its content came from
        // loadDataWithBaseURL.
        if (web != null && web.isShown() && shadowOf(web).getLastLoadDataWithBaseURL() != null) {
            texts.append(" page: ").append(shadowOf(web).getLastLoadDataWithBaseURL().data);
        }
        System.out.println("shows " + activity.getClass().getSimpleName() + ":" + texts);
    }

    private static void texts(View view, StringBuilder texts) {
        // isShown() is false when the view or any ancestor is hidden; buttons and other TextView
        // subclasses are included.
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
