/*
 * Robolectric tests that drive the activities end to end against a LoginServer started on a free
 * loopback port before each test and stopped after it. The helpers chain the screens as the app
 * does: launchWithoutBaseUrl follows MainActivity's redirect, and saveBaseUrl and login type into
 * the views and click. waitFor then spins the main looper until the background task has posted its
 * result. launchWithBaseUrl writes the BaseURLLocation file directly so login tests skip the URL
 * screen, and the notification tests send the GCM receive broadcast and check order, the 25-entry
 * limit and clearing.
 */
package com.example.aspectwfm;

import LannoVik.BaseUrlStorage;
import LannoVik.NotificationStorage;
import LannoVik.RememberMeStorage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aspect.aspectwfm.R;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import loginserver.LoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    Context context;
    HttpServer server;
    String serverUrl;

    @Before
    public void startServer() throws Exception
    {
        // One application context is shared by all storages, so what an activity saves is read
        // back by the new storage objects in the asserts.
        context = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port; the single user Zoë with password secret is the only login
        // that succeeds.
        server = LoginServer.start(0, "Zo\u00eb:secret");
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        // A delay of 0 stops the server at once, so each test gets its own server and port.
        server.stop(0);
    }

    // Runs the main looper until the background work has posted what makes condition true
    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // At most 200 rounds of 25 ms, about 5 seconds, before the final assert decides.
        for(int i = 0; i < 200 && !condition.call(); i++)
        {
            // Idling runs main-thread work posted so far, such as onPostExecute; the sleep gives
            // the worker thread time to finish its request.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last check, so a timeout fails the test here.
        assertTrue(condition.call());
    }

    BaseUrlActivity launchWithoutBaseUrl()
    {
        // With no BaseURLLocation file at the start of a test, MainActivity starts BaseUrlActivity
        // and finishes; the shadow hands back the intent it started.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseUrlActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not follow startActivity by itself, so the next activity is built from
        // the captured intent.
        return Robolectric.buildActivity(BaseUrlActivity.class, next).setup().get();
    }

    void saveBaseUrl(BaseUrlActivity activity, String url) throws Exception
    {
        // The dialog's dismiss is the last thing that the test of the URL posts
        final Dialog before = ShadowDialog.getLatestDialog();
        ((EditText)activity.findViewById(R.id.baseUrl)).setText(url);
        activity.findViewById(R.id.save).performClick();
        // Compared with the earlier dialog, a dialog left over from an earlier call can't end the
        // wait before this save is done.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void baseUrlOfLoginServerIsSavedAndOpensMainActivity() throws Exception
    {
        BaseUrlActivity activity = launchWithoutBaseUrl();
        saveBaseUrl(activity, serverUrl);

        // The save started MainActivity and kept the URL exactly as typed; a fresh MainActivity
        // then shows the login form.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(serverUrl, new BaseUrlStorage(context).BaseURL);
        assertEquals(View.VISIBLE, Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.loginForm).getVisibility());
    }

    @Test
    public void baseUrlWithoutLoginServerIsNotSaved() throws Exception
    {
        // A path with no Login (not JSON), and a JSON reply without access_token
        server.createContext("/empty/Login", exchange ->
        {
            // Length 2 is the two bytes of "{}", valid JSON with no access_token.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        // Each URL gets a new BaseUrlActivity, so the asserts see only that attempt's views and
        // started intents.
        for(String url : new String[] { serverUrl + "/none", serverUrl + "/empty" })
        {
            BaseUrlActivity activity = launchWithoutBaseUrl();
            saveBaseUrl(activity, url);

            assertEquals(View.VISIBLE, activity.findViewById(R.id.invalidBaseUrl).getVisibility());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Neither failure writes the URL, so BaseUrlStorage still reads back the empty string.
            assertEquals("", new BaseUrlStorage(context).BaseURL);
        }
    }

    MainActivity launchWithBaseUrl() throws Exception
    {
        // Writes the URL to the file BaseUrlStorage reads, so MainActivity opens on the login form
        // without the URL screen.
        FileOutputStream out = context.openFileOutput("BaseURLLocation", Context.MODE_PRIVATE);
        out.write(serverUrl.getBytes());
        out.close();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    MainActivity login(String password, boolean rememberMe) throws Exception
    {
        final MainActivity activity = launchWithBaseUrl();
        ((EditText)activity.findViewById(R.id.username)).setText("Zo\u00eb");
        ((EditText)activity.findViewById(R.id.password)).setText(password);
        ((CheckBox)activity.findViewById(R.id.rememberMe)).setChecked(rememberMe);
        activity.findViewById(R.id.login).performClick();
        // Ends on either outcome: the hidden form for success, or loginFailed for a refusal.
        waitFor(() -> activity.findViewById(R.id.loginForm).getVisibility() == View.GONE || activity.findViewById(R.id.loginFailed).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void rememberedLoginOpensTheSessionAtNextLaunch() throws Exception
    {
        login("secret", true);
        RememberMeStorage stored = new RememberMeStorage(context);
        assertEquals("true", stored.rememberMe);
        assertEquals("session", stored.cookieName);
        // LoginServer's wfmBaseURL ends in "/" while serverUrl does not, hence the added slash.
        assertEquals(serverUrl + "/", stored.wfmBaseURL);

        // A second MainActivity finds the remembered data and opens the session in onCreate, with
        // no click and no request.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.loginForm).getVisibility());
        assertEquals("Zo\u00eb", ((TextView)activity.findViewById(R.id.displayName)).getText().toString());
        assertEquals(serverUrl + "/", shadowOf((WebView)activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // With the cookie name session, CookieManager must give back exactly "session=" plus the
        // stored value for the stored domain.
        assertEquals("session=" + stored.cookieValue, CookieManager.getInstance().getCookie(stored.cookieDomain));
    }

    @Test
    public void loginWithoutRememberMeAsksAgainAtNextLaunch() throws Exception
    {
        MainActivity activity = login("secret", false);
        assertEquals("Zo\u00eb", ((TextView)activity.findViewById(R.id.displayName)).getText().toString());

        // Without remember me, a new launch shows the form again even though the first login
        // succeeded.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.loginForm).getVisibility());
    }

    @Test
    public void wrongPasswordShowsErrorAndStoresNothing() throws Exception
    {
        MainActivity activity = login("wrong", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginForm).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFailed).getVisibility());
        RememberMeStorage stored = new RememberMeStorage(context);
        // RememberMeStorage gives an empty string, not null, for values that were never stored.
        assertEquals("", stored.rememberMe);
        assertEquals("", stored.cookieValue);
    }

    void receive(String message)
    {
        // The asserts depend on this broadcast reaching GcmBroadcastReceiver; idling the looper
        // delivers it before the next step.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receivedNotificationsShowNewestFirstAndClear() throws Exception
    {
        receive("first\nline");
        receive("s\u00e9cond");
        MainActivity activity = launchWithBaseUrl();
        ListView list = (ListView)activity.findViewById(R.id.notifications);
        // The two messages were received before launch, so the list is filled from storage in
        // onCreate.
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: item 0 is the later message, after a date of two digits, some digits and
        // four digits, a time and AM or PM.
        assertTrue(((String)list.getAdapter().getItem(0)).matches("\\d\\d/\\d+/\\d{4} \\d+:\\d\\d [AP]M\ns\u00e9cond"));
        // The newline inside "first\nline" comes back as a space, so each row keeps one date line
        // and one message line.
        assertTrue(((String)list.getAdapter().getItem(1)).endsWith("\nfirst line"));

        activity.findViewById(R.id.clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        ListView relaunched = (ListView)Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.notifications);
        // A relaunch shows nothing, so Clear also emptied the stored list and not just the
        // adapter.
        assertEquals(0, relaunched.getAdapter().getCount());
    }

    @Test
    public void atMost25NotificationsAreKept()
    {
        // 26 messages are one over the limit, so one has to drop.
        for(int i = 1; i <= 26; i++)
        {
            receive("message " + i);
        }
        NotificationStorage storage = new NotificationStorage(context);
        assertEquals(25, storage.listOfNotifications.size());
        assertEquals("message 26", storage.listOfNotifications.get(0).Message);
        // Index 24 holds message 2, so message 1, the oldest, was the one dropped from the end.
        assertEquals("message 2", storage.listOfNotifications.get(24).Message);

        // Adds through the cleared storage keep only the new entries, once each
        storage.ClearOutList(context);
        // An empty message is kept like any other.
        storage.AddMessageToStorage(context, "");
        storage.AddMessageToStorage(context, "new");
        assertEquals(2, storage.listOfNotifications.size());
        NotificationStorage stored = new NotificationStorage(context);
        assertEquals(2, stored.listOfNotifications.size());
        // Index 1 is the older entry, the empty message, because new entries go to the front.
        assertEquals("", stored.listOfNotifications.get(1).Message);
    }
}
