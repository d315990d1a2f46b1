package LannoVik;

import Objects.Notification;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

// Stores the received push notifications
public class NotificationStorage
{
    /**
     * Private file holding all notifications as alternating date and message lines, newest first.
     */
    static String listOfNotificationsStringLocation = "listOfNotificationsStringLocation";
    String listOfNotificationsString;
    public ArrayList<Notification> listOfNotifications = new ArrayList<Notification>();

    /**
     * A missing or empty file leaves the list empty.
     */
    public NotificationStorage(Context context)
    {
        // Get the string storage of the notification
        listOfNotificationsString = GetFromStorage(context, listOfNotificationsStringLocation);

        // Convert it to a list
        if(listOfNotificationsString.length() > 0)
        {
            ConvertStorageStringToList(listOfNotificationsString);
        }
    }

    // Adds a received notification to the storage
    public void AddMessageToStorage(Context context, String message)
    {
        // We won't keep more than 25 notifications
        if(listOfNotifications.size() >= 25)
        {
            // Remove the 25th
            listOfNotifications.remove(24);
            // Rebuild the storage string
            ConvertListToStorageString();
        }

        // Add the new
        String stringToAddToStorage = listOfNotificationsString;
        // Month is two digits, day is unpadded, and the time is 12-hour with AM/PM.
        DateFormat df = new SimpleDateFormat("MM/d/yyyy h:mm a");
        Date date = Calendar.getInstance().getTime();

        // Get the time and message, and store it. A line break in the message becomes a space.
        stringToAddToStorage = df.format(date) + "\n" + String.valueOf(message).replace('\n', ' ') + "\n" + stringToAddToStorage;
        // The list is newest first, so index 24 removed above is the oldest. After this add, the
        // file holds at most 25 entries. The new entry goes in front of the rest.
        SaveToStorage(context, listOfNotificationsStringLocation, stringToAddToStorage);
        listOfNotificationsString = stringToAddToStorage;

        // Convert the string to a list so we can save it locally (using the object)
        ConvertStorageStringToList(stringToAddToStorage);
    }

    // Convert the receieved string to a list of notifications
    void ConvertStorageStringToList(String notificationString)
    {
        // The writer uses "\n", which is the Android line separator, and ends each line with it.
        // The -1 keeps an empty last message; the empty item after the last "\n" is skipped.
        String[] linesSplit = notificationString.split(System.getProperty("line.separator"), -1);
        listOfNotifications.clear();
        for(int i = 0; i + 1 < linesSplit.length; i+=2)
        {
            Notification notification = new Notification();
            notification.DateTime = linesSplit[i];
            notification.Message = linesSplit[i+1];
            listOfNotifications.add(notification);
        }
    }

    // Convert the list to a string to store for use when another comes in
    void ConvertListToStorageString()
    {
        // Rebuilds the same date/message line format, newest first, that
        // ConvertStorageStringToList reads.
        listOfNotificationsString = "";
        for(int i = 0; i < listOfNotifications.size(); i++)
        {
            // Add the date, newline, message, newline
            listOfNotificationsString += listOfNotifications.get(i).DateTime + "\n" + listOfNotifications.get(i).Message + "\n";
        }
    }


    /**
     * Replaces the whole file. MODE_PRIVATE keeps it readable by this app only.
     */
    void SaveToStorage(Context context, String storageLocation, String stringToStore)
    {
        FileOutputStream fOut = null;
        try
        {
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
            e.printStackTrace();
        }

        return returnString;
    }

    /**
     * Empties the file and the notifications in memory.
     */
    public void ClearOutList(Context context)
    {
        SaveToStorage(context, listOfNotificationsStringLocation, "");
        listOfNotificationsString = "";
        listOfNotifications.clear();
    }
}
