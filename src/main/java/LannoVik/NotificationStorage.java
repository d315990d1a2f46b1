package LannoVik;

import Objects.Notification;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

        // Get the time and message, and store it
        stringToAddToStorage = df.format(date) + "\n" + message + "\n" + stringToAddToStorage;
        // The list is newest first, so index 24 removed above is the oldest. After this add, the
        // file holds at most 25 entries. The new entry goes in front of the rest.
        SaveToStorage(context, listOfNotificationsStringLocation, stringToAddToStorage);

        // Convert the string to a list so we can save it locally (using the object)
        ConvertStorageStringToList(stringToAddToStorage);
    }

    // Convert the receieved string to a list of notifications
    void ConvertStorageStringToList(String notificationString)
    {
        // The writer uses "\n", which is the Android line separator. The text must have an even
        // number of lines (date, then message), or i+1 runs past the array. A message containing a
        // newline shifts every later pair.
        String[] linesSplit = notificationString.split(System.getProperty("line.separator"));
        for(int i = 0; i < linesSplit.length; i+=2)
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
            fOut.write(stringToStore.getBytes());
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
     * A missing file returns "". Each byte becomes one char.
     */
    String GetFromStorage(Context context, String storageLocation)
    {
        String returnString = "";
        FileInputStream fin;
        try
        {
            fin = context.openFileInput(storageLocation);
            int c;
            while ((c = fin.read()) != -1)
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
     * Only the file is emptied. listOfNotifications in memory keeps its entries.
     */
    public void ClearOutList(Context context)
    {
        SaveToStorage(context, listOfNotificationsStringLocation, "");
    }
}
