// Stand-in for the login server the app talks to. It serves GET /Login on a loopback port and
// checks the user name and password against the users it was started with.
// Usage: LoginServer <port> <user>:<password> ...
package loginserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginServer
{
    // Port 0 takes a free port; getAddress() tells which
    public static HttpServer start(int port, String... users) throws IOException
    {
        final Map<String, String> passwords = new HashMap<String, String>();
        for(String user : users)
        {
            String[] userAndPassword = user.split(":", 2);
            passwords.put(userAndPassword[0], userAndPassword[1]);
        }

        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Login", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                Map<String, String> query = new HashMap<String, String>();
                String rawQuery = exchange.getRequestURI().getRawQuery();
                for(String pair : (rawQuery == null ? "" : rawQuery).split("&"))
                {
                    String[] nameAndValue = pair.split("=", 2);
                    query.put(URLDecoder.decode(nameAndValue[0], "UTF-8"), nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
                }

                // Any other login gets an empty access_token
                Map<String, String> reply = new HashMap<String, String>();
                reply.put("access_token", "");
                String user = query.get("username");
                String password = passwords.get(user);
                if(password != null && password.equals(query.get("password")))
                {
                    String host = server.getAddress().getAddress().getHostAddress();
                    reply.put("access_token", UUID.randomUUID().toString());
                    reply.put("cookiedomain", host);
                    reply.put("cookiename", "session");
                    reply.put("cookievalue", UUID.randomUUID().toString());
                    reply.put("displayName", user);
                    reply.put("wfmBaseURL", "http://" + host + ":" + server.getAddress().getPort() + "/");
                }

                byte[] body = new Gson().toJson(reply).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Login server at http://127.0.0.1:" + server.getAddress().getPort());
    }
}
