/*
 * Sends the user to BaseUrlActivity when no base URL is stored; otherwise shows the stored
 * notifications and either reopens a remembered session or waits for the login form. Login runs
 * GCM registration and GET /Login on a worker thread, then onPostExecute on the main thread either
 * shows loginFailed or stores the reply through RememberMeStorage and calls OpenSession.
 * OpenSession is shared by the remembered and the fresh path and is the only place that turns a
 * cookie and URL into the shown WebView. notificationStorage and notificationsAdapter are set in
 * onCreate and used again by Clear.
 */
package com.example.aspectwfm;

import LannoVik.BaseUrlStorage;
import LannoVik.NotificationStorage;
import LannoVik.RememberMeStorage;
import Objects.LoginResponse;
import Objects.Notification;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aspect.aspectwfm.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// Login, the logged-in site, and the received notifications
public class MainActivity extends ActionBarActivity
{
    /**
     * Set once in onCreate and put in front of /Login by Login; an empty value means no URL was
     * saved.
     */
    String BaseURL;
    NotificationStorage notificationStorage;
    ArrayAdapter<String> notificationsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a tested Base URL there is no server to log in to
        BaseURL = new BaseUrlStorage(this).BaseURL;
        // An empty string from BaseUrlStorage means nothing is saved; AppTest reads "" back in
        // that case.
        if(BaseURL.length() == 0)
        {
            startActivity(new Intent(this, BaseUrlActivity.class));
            // finish and return stop onCreate before setContentView, so this instance never gets
            // the views used below and leaves the back stack.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        // Date and message of each notification, newest first
        notificationStorage = new NotificationStorage(this);
        ArrayList<String> notifications = new ArrayList<String>();
        // Keeps the storage's order, which AppTest shows is newest first; each row is the date, a
        // newline, then the message.
        for(Notification notification : notificationStorage.listOfNotifications)
        {
            notifications.add(notification.DateTime + "\n" + notification.Message);
        }
        // The adapter works on this same list, so adapter.clear() in Clear also updates what the
        // ListView shows.
        notificationsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, notifications);
        ((ListView)findViewById(R.id.notifications)).setAdapter(notificationsAdapter);

        // A remembered login skips the form
        RememberMeStorage rememberMeStorage = new RememberMeStorage(this);
        // Only the exact string "true" counts; the "" seen before any successful login, or a login
        // without remember me, keeps the form.
        if(rememberMeStorage.rememberMe.equals("true"))
        {
            // Reuses the saved cookie fields and URL with no new request to the server.
            OpenSession(rememberMeStorage.cookieDomain, rememberMeStorage.cookieName, rememberMeStorage.cookieValue, rememberMeStorage.cookieDisplayName, rememberMeStorage.wfmBaseURL);
        }
    }

    // Login button: the same request as BaseUrlStorage.TestBaseURL, with the typed credentials
    public void Login(View view)
    {
        final String username = ((EditText)findViewById(R.id.username)).getText().toString();
        final String password = ((EditText)findViewById(R.id.password)).getText().toString();
        final boolean rememberMeBool = ((CheckBox)findViewById(R.id.rememberMe)).isChecked();
        // doInBackground runs the network calls on a worker thread, and onPostExecute touches
        // views on the main thread; the result travels as Object and is cast back there.
        new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                try
                {
                    // A new registration id is taken on every login and sent as registrationid
                    // together with the credentials.
                    String regid = GoogleCloudMessaging.getInstance(MainActivity.this).register(BaseUrlStorage.SENDER_ID);
                    // Only username and password are URL-encoded, so "Zoë" goes as "Zo%C3%AB";
                    // BaseURL and regid go in as they are, and installationid is always 1234.
                    HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(BaseURL + "/Login?platform=android&installationid=1234&registrationid=" + regid + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")));
                    // Any JSON body parses, and missing keys leave fields null, so success is
                    // judged only by access_token below.
                    return new Gson().fromJson(BaseUrlStorage.convertInputStreamToString(httpResponse.getEntity().getContent()), LoginResponse.class);
                }
                catch (Exception e)
                {
                    // Registration, network and parse failures all become null, which
                    // onPostExecute treats the same as a refused login.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result)
            {
                LoginResponse response = (LoginResponse)result;
                // A null reply and a missing or empty access_token all count as failure; a wrong
                // password gives an empty one in the tests.
                if(response == null || response.getAccess_token() == null || response.getAccess_token().length() == 0)
                {
                    // The form stays visible for another try, and nothing is stored on this path.
                    findViewById(R.id.loginFailed).setVisibility(View.VISIBLE);
                    return;
                }
                // Stored before the session opens; rememberMeBool decides whether the next launch
                // skips the form.
                new RememberMeStorage(MainActivity.this).StoreUserData(MainActivity.this, response, rememberMeBool);
                OpenSession(response.getCookiedomain(), response.getCookiename(), response.getCookievalue(), response.getDisplayName(), response.getWfmBaseURL());
            }
        }.execute();
    }

    // Hides the form and opens the site with the login cookie
    void OpenSession(String cookieDomain, String cookieName, String cookieValue, String displayName, String wfmBaseURL)
    {
        // The hidden loginForm is also what AppTest waits for to know a login succeeded.
        findViewById(R.id.loginForm).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.displayName)).setText(displayName);
        // The cookie is set before loadUrl so the page's first request can carry it; name session
        // and value v give "session=v" for that domain.
        CookieManager.getInstance().setCookie(cookieDomain, cookieName + "=" + cookieValue);
        WebView webView = (WebView)findViewById(R.id.webView);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(wfmBaseURL);
    }

    // Clear button: empties the stored notifications and the list shown
    public void Clear(View view)
    {
        // Both must be cleared: the storage for later launches and the adapter for the list on
        // screen now.
        notificationStorage.ClearOutList(this);
        notificationsAdapter.clear();
    }
}
