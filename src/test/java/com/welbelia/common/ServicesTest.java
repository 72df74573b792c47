/*
 * Exercises the player activity's platform services one at a time. These are keyboard entry
 * through a second activity, music playback, the key-value store, HTTP requests, and textures from
 * images and text. Packaged asset reads, device facts, the loading indicator, vibration, links and
 * the crash screen are covered too. Every test starts a fresh player with the default project and
 * an empty call log. Results the player hands back to the game, such as keyboard text or HTTP
 * replies, arrive after the call that asked for them. They are checked as recorded engine calls or
 * by drawing frames until they surface.
 */
package com.welbelia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welbelia.PlayerStart;
import com.welbelia.PlayerTestCase;
import com.welbelia.common.plugins.KeyboardInputActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends PlayerTestCase {

    @Before
    public void startPlayer() throws Exception {
        start(null);
        clearCalls();
    }

    /**
     * Robolectric only records a started activity, so the keyboard activity is built here from the
     * exact intent the player sent and taken through create, start and resume.
     */
    private KeyboardInputActivity keyboard(String prompt, String initial, boolean numeric) {
        player.showKeyboard(prompt, initial, numeric);
        Intent request = shadowOf(player).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(KeyboardInputActivity.class, request).setup().get();
    }

    /** Hands the keyboard's result back to the player, as Android does when it finishes. */
    private void returnResult(Activity keyboard) {
        // Passing the keyboard's own intent, the one the player started, lets the result be
        // matched to the player's request.
        shadowOf(player).receiveResult(keyboard.getIntent(), shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());
    }

    @Test
    public void textEntryReturnsTheTypedTextOrACancel() {
        KeyboardInputActivity keyboard = keyboard("Your name?", "Ann", false);
        assertEquals("Your name?", ((TextView) keyboard.findViewById(R.id.textView1)).getText().toString());
        EditText field = keyboard.findViewById(R.id.editText1);
        assertEquals("Ann", field.getText().toString());
        // Masking with TYPE_MASK_CLASS keeps only the input class, so any flags the field adds on
        // top do not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText("Bea");
        keyboard.findViewById(R.id.button1).performClick();
        assertTrue(keyboard.isFinishing());
        returnResult(keyboard);
        // Confirming sends the edited text, not the initial one, as a one-item list.
        assertCalled("LuaRaiseExternalEvent(" + S + ", keyboardInputEntered, [Bea], 1)");

        KeyboardInputActivity numbers = keyboard("Age?", "", true);
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) numbers.findViewById(R.id.editText1)).getInputType() & InputType.TYPE_MASK_CLASS);
        // Back cancels, and the cancel event still carries a count of 1 with an empty list.
        numbers.onBackPressed();
        returnResult(numbers);
        assertCalled("LuaRaiseExternalEvent(" + S + ", keyboardInputCancelled, [], 1)");
    }

    @Test
    public void musicPlaysPausesGoesOnAndStops() {
        player.setMusicVolume(0.5f);
        player.playMusic("sounds/tone.wav", true);
        assertTrue(player.isMusicPlaying());
        // SystemClock.sleep lets playback advance, so the position read after pausing is above
        // zero.
        SystemClock.sleep(300);
        player.pauseMusic();
        assertFalse(player.isMusicPlaying());
        // The private _mp field is read to check the position directly; the same object is checked
        // again after resuming, which shows the paused player is reused rather than restarted.
        MediaPlayer mp = ReflectionHelpers.getField(player, "_mp");
        int position = mp.getCurrentPosition();
        assertTrue(position > 0);

        // Asking again for the paused track, by a name that is another string, goes on from there.
        player.playMusic(new String("sounds/tone.wav"), true);
        assertTrue(player.isMusicPlaying());
        assertTrue(mp.getCurrentPosition() >= position);
        assertTrue(mp.isLooping());

        player.stopMusic();
        assertFalse(player.isMusicPlaying());
        // A missing asset leaves music stopped and does not throw.
        player.playMusic("sounds/missing.wav", false);
        assertFalse(player.isMusicPlaying());
    }

    @Test
    public void savedValuesAreStoredReplacedAndDeleted() {
        assertNull(player.dbLoadValueForKey("best"));
        player.dbStoreValueForKey("10", "best");
        // A second store under the same key replaces the earlier value, and dbDeleteAllValues
        // below clears every key.
        player.dbStoreValueForKey("12", "best");
        player.dbStoreValueForKey("Ann", "name");
        assertEquals("12", player.dbLoadValueForKey("best"));
        assertEquals("Ann", player.dbLoadValueForKey("name"));
        player.dbDeleteAllValues();
        assertNull(player.dbLoadValueForKey("best"));
        player.dbClose();
    }

    private GSHttpResult nextHttpResult() throws Exception {
        // Polls for up to 500 frames with 10 ms pauses, about five seconds. The reply arrives
        // asynchronously and is only taken up when a frame is drawn. Returns the first result
        // found.
        for (int frame = 0; frame < 500; frame++) {
            PlayerStart.drawFrame();
            GSHttpResult result = player.getHttpResult();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no HTTP result");
    }

    @Test
    public void httpResultsReachTheGameOnALaterFrame() throws Exception {
        // Port 0 lets the system pick a free port. The handler echoes the method and body so each
        // request can be checked, and it answers POST with 201 so the status is seen to come from
        // the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            byte[] answer = (exchange.getRequestMethod() + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestMethod().equals("POST") ? 201 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/score";
        try {
            player.sendHttpRequest(url, "GET", null, 4);
            GSHttpResult get = nextHttpResult();
            assertEquals(4, get.callbackId);
            assertEquals(200, get.status);
            // A GET with a null body sends none, so the echo is just the method and a space.
            assertEquals("GET ", get.body);

            // The lowercase method goes out as POST, as the echoed text shows.
            player.sendHttpRequest(url, "post", "score=9", 5);
            GSHttpResult post = nextHttpResult();
            assertEquals(5, post.callbackId);
            assertEquals(201, post.status);
            assertEquals("POST score=9", post.body);
            // Each result is handed out once; after both were taken, another frame leaves nothing.
            PlayerStart.drawFrame();
            assertNull(player.getHttpResult());
        } finally {
            server.stop(0);
        }

        // Binding port 0 and closing at once gives a loopback port that nothing listens on.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        player.sendHttpRequest("http://127.0.0.1:" + port + "/", "GET", null, 6);
        GSHttpResult failed = nextHttpResult();
        assertEquals(6, failed.callbackId);
        // A failed request still reports its callback id, with status 0 and a non-null error in
        // place of a body.
        assertEquals(0, failed.status);
        assertNotNull(failed.error);
    }

    @Test
    public void imagesAndTextBecomeTexturesWithPowerOfTwoSizes() throws Exception {
        int[][] textures = new int[3][];
        // Texture loading runs on the GL thread, where GL calls are valid.
        PlayerStart.onGlThread(() -> {
            textures[0] = player.loadAssetBitmapAsTexture("images/sample.png");
            textures[1] = player.loadStringAsTexture("Hello", "Georgia", 20, 0, true, 100, 30);
            textures[2] = player.loadAssetBitmapAsTexture("images/missing.png");
        });
        // Elements 1 to 4 hold the content width and height and the power-of-two size they round
        // up to: 100 by 60 becomes 128 by 64, and 100 by 30 becomes 128 by 32.
        assertArrayEquals(new int[] { 100, 60, 128, 64 }, Arrays.copyOfRange(textures[0], 1, 5));
        assertArrayEquals(new int[] { 100, 30, 128, 32 }, Arrays.copyOfRange(textures[1], 1, 5));
        // A missing image gives all five elements as zero instead of throwing.
        assertArrayEquals(new int[] { 0, 0, 0, 0, 0 }, textures[2]);
    }

    @Test
    public void packagedFilesAreReadAndAMissingOneIsToldApart() throws Exception {
        byte[] game = player.getAssetBytes("game.gameproj");
        assertTrue(new String(game, StandardCharsets.UTF_8).contains("PurchaseTable"));
        // getAssetLength matches the byte count, and getTableBytes reads the same packaged file.
        assertEquals(game.length, player.getAssetLength("game.gameproj"));
        assertArrayEquals(game, player.getTableBytes("game.gameproj"));
        assertNull(player.getAssetBytes("missing.gameproj"));
        // A missing file is told apart by null bytes and a length of -1.
        assertEquals(-1, player.getAssetLength("missing.gameproj"));
    }

    @Test
    public void deviceFactsComeFromTheDeviceAndResources() {
        // Locale.setDefault is global, so it is set back to US before the next checks. For
        // zh-Hant-TW the language keeps its script and the region is TW.
        Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW"));
        assertEquals("zh-Hant", player.getLanguage());
        assertEquals("TW", player.getRegion());
        Locale.setDefault(Locale.US);
        assertEquals("en", player.getLanguage());
        // With manufacturer Acme, model "Acme X1" is kept as it is, and model "X1" gains the
        // manufacturer and a space in front, giving the same result both times.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        assertEquals("Acme X1", player.getDeviceModel());
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", player.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, player.getOsVersion());
        assertEquals("android", player.getOsName());
        // The app and user ids are fixed values that the started player reports.
        assertEquals(1001, player.getAppId());
        assertEquals(2002, player.getUserId_2());
        // Time is uptime in seconds; for example, 5000 ms gives 5.0.
        assertEquals(SystemClock.uptimeMillis() / 1000.0f, player.getTimeInSeconds(), 0.001f);
    }

    @Test
    public void theLoadingIndicatorShowsInTheCornerForTheOrientation() {
        // With gameOrientation 2 the indicator goes to the right and bottom edges, and no left
        // rule is set.
        GameState.gameOrientation = 2;
        player.showLoadingIndicator();
        // Showing and hiding are posted to the main thread, so the looper is idled before the view
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, player._loadingIndicator.getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) player._loadingIndicator.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_LEFT]);

        player.hideLoadingIndicator();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, player._loadingIndicator.getVisibility());
    }

    @Test
    public void buzzOpenALinkAndEnd() {
        player.buzzPhone();
        // buzzPhone vibrates for 500 ms.
        assertEquals(500, shadowOf((Vibrator) player.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        player.openUrl("https://example.org/more", false);
        Intent view = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/more"), view.getData());
        // A link that no app opens leaves the player running.
        shadowOf(player.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an unhandled intent fail, so this call shows the
        // failure does not finish the activity.
        player.openUrl("https://example.org/more", false);
        assertFalse(player.isFinishing());

        player.endActivity();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theCrashScreenShowsTheErrorMessage() {
        // The default handler for uncaught exceptions is a nested class of GSPlayerActivity, as
        // its name begins with that class name and a dollar sign.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(GSPlayerActivity.class.getName() + "$"));
        // The error screen reads its text from this extra and shows it as the first child of its
        // content view.
        Intent error = new Intent(player, DisplayErrorActivity.class).putExtra("com.welbelia.common.ErrorMessage", "Unexpected error:boom");
        DisplayErrorActivity screen = Robolectric.buildActivity(DisplayErrorActivity.class, error).setup().get();
        TextView message = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Unexpected error:boom", message.getText().toString());
    }
}
