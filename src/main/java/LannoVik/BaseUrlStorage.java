/*
 * Loads a saved server base URL from a private app file on construction, and replaces it only
 * after a test login against a candidate URL succeeds. SaveBaseUrl records the candidate in
 * NewBaseURL and starts TestBaseURL, whose background task shows a progress dialog, registers with
 * Google Cloud Messaging, sends a GET login with fixed test credentials and parses the JSON reply
 * into a LoginResponse. A reply carrying an access token leaves the shared ValidUrl flag true, so
 * the candidate is written to the file and MainActivity is started; otherwise an error label is
 * shown. The passed context must be an ActionBarActivity holding that label, since all UI work
 * goes through its runOnUiThread.
 */
package LannoVik;

import Objects.LoginResponse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.aspect.aspectwfm.R;
import com.example.aspectwfm.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// Stores the Base URL to use when connecting to the server
public class BaseUrlStorage
{

    /**
     * Name of the private file holding the URL; TestBaseURL writes under the same name, so a later
     * constructor reads back what a passed test saved.
     */
    String BaseURLLocation = "BaseURLLocation";
    public String BaseURL;


    public BaseUrlStorage(Context context)
    {
        // gcm is static and assigned only here, so an instance must be constructed before any test
        // registers through it.
        gcm = GoogleCloudMessaging.getInstance(context);
        BaseURL = "";

        FileInputStream fin;
        try
        {
            fin = context.openFileInput(BaseURLLocation);
            int c;
            // Each byte read becomes one char, rebuilding the URL byte for byte; a missing file
            // leaves BaseURL empty.
            while ((c = fin.read()) != -1)
            {
                BaseURL = BaseURL + Character.toString((char)c);
            }
            fin.close();
        }
        catch (FileNotFoundException e)
        {
            BaseURL="";
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // Keep track of the new URL so we can test it before saving
    String NewBaseURL;

    // Test URL before finishing the Base URL save.
    public void SaveBaseUrl(Context context, String NewBaseURL)
    {
        // The candidate is held in a field because the background task reads it later; BaseURL
        // itself is not changed by saving.
        this.NewBaseURL = NewBaseURL;
        TestBaseURL(context);
        // If successful it saves to the Base URL file
    }

    // URL must be valid. Credentials don't matter
    static boolean ValidUrl;
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    static GoogleCloudMessaging gcm;
    void TestBaseURL(Context context)
    {
        final Context currContext = context;
        new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                try
                {
                    showLoadingMessage(currContext);
                    // try to login with test data. If we get an access_token, we're good
                    // The file will not save until its not a fake URL
                    ValidUrl = true;

                    // The registration id returned here is sent as a query parameter of the test
                    // login.
                    String regid = gcm.register(SENDER_ID);

                    HttpClient httpclient = new DefaultHttpClient();
                    // The path and query are appended straight onto the candidate, so a candidate
                    // ending in a slash gives two slashes before Login.
                    HttpResponse httpResponse = httpclient.execute(new HttpGet(NewBaseURL + "/Login?platform=android&installationid=1234&registrationid=" + regid + "&username=" + "test" + "&password=" + "test"));
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    if(inputStream != null) {
                        String result = convertInputStreamToString(inputStream);

                        Gson gson = new GsonBuilder().create();

                        // Any reply that parses and carries an access token counts as valid,
                        // whatever the test credentials.
                        LoginResponse responseObject = gson.fromJson(result, new TypeToken<LoginResponse>() {}.getType());

                        if (responseObject.getAccess_token() == null)
                        {
                            // If it hits this, its a fake URL. Keep waiting on the page
                            ValidUrl = false;
                            ((ActionBarActivity)currContext).runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    TextView invalidBaseUrl = (TextView)((ActionBarActivity)currContext).findViewById(R.id.invalidBaseUrl);
                                    invalidBaseUrl.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    }
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                        // Network, registration and parsing failures end here; an empty body makes
                        // fromJson return null, and the resulting NullPointerException is caught
                        // here too.
                        ValidUrl = false;
                        // If it hits this, its a fake URL. Keep waiting on the page
                        ((ActionBarActivity)currContext).runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                TextView invalidBaseUrl = (TextView)((ActionBarActivity)currContext).findViewById(R.id.invalidBaseUrl);
                                invalidBaseUrl.setVisibility(View.VISIBLE);
                            }
                        });
                }

                // Save the new BaseURL
                if(ValidUrl)
                {
                    // Only a passing test reaches this write, and MODE_PRIVATE replaces the
                    // previous file contents.
                    try
                    {
                        FileOutputStream fOut = currContext.openFileOutput(BaseURLLocation, Context.MODE_PRIVATE);
                        // getBytes uses the platform default charset, and the constructor reads
                        // back one char per byte.
                        fOut.write(NewBaseURL.getBytes());
                        fOut.close();
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // MainActivity is opened only after a passing test; on failure the user stays
                    // on the current page with the error label shown.
                    Intent openMainActivity = new Intent(currContext, MainActivity.class);
                    currContext.startActivity(openMainActivity);
                }
                // Runs for both outcomes, so the progress dialog is dismissed after success and
                // after failure.
                hideLoadingMessage(currContext);
                return null;
            }
        }.execute(null, null, null);
    }


    /**
     * Joins the lines without their line breaks, so a multi-line JSON reply becomes one string
     * that Gson still parses, since whitespace between JSON tokens is ignored.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }



    /**
     * Shared by both helpers: showLoadingMessage assigns it and hideLoadingMessage dismisses
     * whichever dialog was last shown.
     */
    static ProgressDialog dialog;
    public static void showLoadingMessage(final Context context)
    {
        ((ActionBarActivity)context).runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Indeterminate dialog with an empty title.
                dialog = ProgressDialog.show(context, "", "Testing Base URL. Please wait...", true);
            }
        });
    }

    public static void hideLoadingMessage(final Context context)
    {
        ((ActionBarActivity)context).runOnUiThread(new Runnable()
        {
            public void run()
            {
                dialog.dismiss();
            }
        });
    }
}
