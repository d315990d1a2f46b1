package Objects;

// Notification Object
public class Notification {
    /**
     * DateTime holds the formatted receive time; both fields are filled by NotificationStorage.
     */
    public String DateTime, Message;
}
