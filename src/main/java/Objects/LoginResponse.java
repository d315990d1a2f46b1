/*
 * Plain holder for the login reply, whose six fields Gson sets by matching JSON keys to field
 * names exactly. A key missing from the reply leaves its field null, and the getters only return
 * the fields.
 */
package Objects;

// Login reply from the server, as Gson reads it
public class LoginResponse {
    String access_token, cookiedomain, cookiename, cookievalue, displayName, wfmBaseURL;

    public String getAccess_token()
    {
        return access_token;
    }

    public String getCookiedomain()
    {
        return cookiedomain;
    }

    public String getCookiename()
    {
        return cookiename;
    }

    public String getCookievalue()
    {
        return cookievalue;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getWfmBaseURL()
    {
        return wfmBaseURL;
    }
}
