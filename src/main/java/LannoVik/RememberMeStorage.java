/*
 * Keeps a remember-me flag and the login cookie fields in memory, each backed by its own private
 * UTF-8 file. The constructor loads every field from its file, with a missing file giving an empty
 * string. StoreUserData with true writes "true" and copies the cookie domain, name, value, display
 * name and WFM base URL from a LoginResponse into both the fields and their files; with false it
 * empties only the flag.
 */
package LannoVik;

import Objects.LoginResponse;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

// Stores the remember-me choice and the login cookie data
public class RememberMeStorage
{
    /**
     * Each name is a separate file in the app's private storage, holding exactly one value.
     */
    static String rememberMeStorageLocation = "rememberMeStorageLocation";
    static String cookieDomainStorageLocation = "cookieDomainStorageLocation";
    static String cookieNameStorageLocation = "cookieNameStorageLocation";
    static String cookieValueStorageLocation = "cookieValueStorageLocation";
    static String cookieDisplayNameStorageLocation = "cookieDisplayNameStorageLocation";
    static String wfmBaseURLStorageLocation = "wfmBaseURLStorageLocation";

    /**
     * Holds "true" when the user chose to be remembered, and an empty string otherwise, including
     * before any choice was saved.
     */
    public  String rememberMe;
    public  String cookieDomain;
    public  String cookieName;
    public  String cookieValue;
    public  String cookieDisplayName;
    public  String wfmBaseURL;

    public RememberMeStorage(Context context)
    {
        rememberMe = GetFromStorage(context, rememberMeStorageLocation);
        cookieDomain = GetFromStorage(context, cookieDomainStorageLocation);
        cookieName = GetFromStorage(context, cookieNameStorageLocation);
        cookieValue = GetFromStorage(context, cookieValueStorageLocation);
        cookieDisplayName = GetFromStorage(context, cookieDisplayNameStorageLocation);
        wfmBaseURL = GetFromStorage(context, wfmBaseURLStorageLocation);
    }

    /**
     * Each value is set in memory before its file is written, and a failed write is only logged,
     * so the field and its file can then differ.
     */
    public void StoreUserData(Context context, LoginResponse response, boolean rememberMeBool)
    {
        if(rememberMeBool)
        {
            rememberMe = "true";
            SaveToStorage(context, rememberMeStorageLocation, rememberMe);

            cookieDomain = response.getCookiedomain();
            SaveToStorage(context, cookieDomainStorageLocation, cookieDomain);

            cookieName = response.getCookiename();
            SaveToStorage(context, cookieNameStorageLocation, cookieName);

            cookieValue = response.getCookievalue();
            SaveToStorage(context, cookieValueStorageLocation, cookieValue);

            cookieDisplayName = response.getDisplayName();
            SaveToStorage(context, cookieDisplayNameStorageLocation, cookieDisplayName);

            wfmBaseURL = response.getWfmBaseURL();
            SaveToStorage(context, wfmBaseURLStorageLocation, wfmBaseURL);
        }
        else
        {
            // Only the flag is cleared; the cookie fields keep their earlier values in memory and
            // in their files.
            rememberMe = "";
            SaveToStorage(context, rememberMeStorageLocation, rememberMe);
        }
    }

    void SaveToStorage(Context context, String storageLocation, String stringToStore)
    {
        FileOutputStream fOut = null;
        try
        {
            // MODE_PRIVATE overwrites the whole file, so each save replaces the previous value
            // instead of appending to it.
            fOut = context.openFileOutput(storageLocation,  Context.MODE_PRIVATE);
            fOut.write(stringToStore.getBytes("UTF-8"));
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
    }

    /**
     * A missing file returns "". The text is read as UTF-8, as SaveToStorage writes it.
     */
    String GetFromStorage(Context context, String storageLocation)
    {
        String returnString = "";
        FileInputStream fin;
        try
        {
            fin = context.openFileInput(storageLocation);
            InputStreamReader reader = new InputStreamReader(fin, "UTF-8");
            int c;
            while ((c = reader.read()) != -1)
            {
                // The reader yields one UTF-16 unit at a time, each appended in order; an empty
                // file leaves the result empty.
                returnString = returnString + Character.toString((char)c);
            }
            fin.close();
        }
        catch (FileNotFoundException e)
        {
            returnString="";
        }
        catch (IOException e)
        {
            // Other read errors return whatever characters were read before the failure.
            e.printStackTrace();
        }

        return returnString;
    }
}
