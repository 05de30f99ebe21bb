/*
 * Stand-in for the game's web service (a game's server, not rebuilt here). It answers the app's
 * GET requests to api.scores.example, scores.example and api.example from tables kept in memory,
 * and is reached as the JVM's HTTP proxy on this machine, so no address in the app changes.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebServiceStub implements HttpHandler {
    /** Integer columns: a value that is not a number is stored as 0, as the database does. */
    private static final List<String> NUMBERS = Arrays.asList("id", "score", "id_game", "param_1", "mise");
    /** Parameters whose column has another name. */
    private static final Map<String, String> COLUMNS = new HashMap<String, String>();

    static {
        COLUMNS.put("game_id", "id_game");
        COLUMNS.put("param1", "param_1");
        COLUMNS.put("param2", "param_2");
    }

    private final List<Map<String, Object>> players = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> games = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> sessions = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> challenges = new ArrayList<Map<String, Object>>();
    private final HttpServer server;
    private int lastId;

    /** Starts on a free port of 127.0.0.1 and makes it this JVM's HTTP proxy. */
    public WebServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> q = row(exchange.getRequestURI().getRawQuery());
        List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
        Map<String, Object> found;
        switch (exchange.getRequestURI().getPath()) {
            case "/select_score.php":
                found = session(q, false);
                if (found == null) {
                    found = find(players, "device_id", q.get("device_id"));
                }
                if (found != null) {
                    answer.add(only(found, "score"));
                }
                break;
            case "/select_player_name.php":
                found = find(players, "device_id", q.get("device_id"));
                if (found != null) {
                    answer.add(only(found, "name"));
                }
                break;
            case "/insertPeople.php":
                q.put("id", ++lastId);
                players.add(q);
                break;
            case "/update_session.php":
            case "/update_connect_date.php":
                found = session(q, true);
                if (found != null) {
                    q.remove("device_id");
                    q.remove("id_game");
                    found.putAll(q);
                }
                break;
            case "/insert_session.php":
                sessions.remove(session(q, false));
                sessions.add(q);
                break;
            case "/index.php":
                answer.addAll(players);
                break;
            case "/updatePlayer.php":
                for (Map<String, Object> player : players) {
                    if (q.get("device_id").equals(player.get("device_id"))) {
                        player.putAll(q);
                    }
                }
                break;
            case "/deletePeople.php":
                while (players.remove(find(players, "name", q.get("name")))) { }
                while (games.remove(find(games, "name", q.get("name")))) { }
                break;
            case "/select_game.php":
            case "/select_all_games.php":
                for (Map<String, Object> game : games) {
                    if (q.get("id") == null || q.get("id").equals(0) || q.get("id").equals(game.get("id"))) {
                        answer.add(game);
                    }
                }
                break;
            case "/insert_game.php":
                q.put("id", ++lastId);
                games.add(q);
                break;
            case "/select_session.php":
                for (Map<String, Object> session : sessions) {
                    if (session.get("id_game").equals(q.get("id_game"))) {
                        Map<String, Object> ranked = new LinkedHashMap<String, Object>(session);
                        found = find(players, "device_id", session.get("device_id"));
                        ranked.put("name", found == null ? "" : found.get("name"));
                        answer.add(ranked);
                    }
                }
                break;
            case "/insert_challenge.php":
                challenges.add(q);
                break;
            case "/select_alert_message.php":
                for (Map<String, Object> challenge : challenges) {
                    if (challenge.get("challenged").equals(q.get("device_id"))) {
                        answer.add(challenge);
                    }
                }
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        JSONArray json = new JSONArray();
        for (Map<String, Object> row : answer) {
            json.put(new JSONObject(row));
        }
        byte[] body = json.toString().getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The session of that player in that game; open says to open it for a known player. */
    private Map<String, Object> session(Map<String, Object> q, boolean open) {
        for (Map<String, Object> session : sessions) {
            if (session.get("device_id").equals(q.get("device_id")) && session.get("id_game").equals(q.get("id_game"))) {
                return session;
            }
        }
        Map<String, Object> player = find(players, "device_id", q.get("device_id"));
        if (!open || player == null) {
            return null;
        }
        Map<String, Object> session = new LinkedHashMap<String, Object>();
        session.put("statut", "Start");
        session.put("active", "0");
        session.put("device_id", q.get("device_id"));
        session.put("id_game", q.get("id_game"));
        session.put("score", player.get("score"));
        sessions.add(session);
        return session;
    }

    private static Map<String, Object> find(List<Map<String, Object>> table, String column, Object value) {
        for (Map<String, Object> row : table) {
            if (row.get(column) != null && row.get(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, Object> only(Map<String, Object> row, String column) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put(column, row.get(column));
        return result;
    }

    /** The columns of a query string. */
    private static Map<String, Object> row(String query) throws IOException {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String column = COLUMNS.getOrDefault(kv[0], kv[0]);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            row.put(column, NUMBERS.contains(column) ? number(value) : value);
        }
        return row;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
