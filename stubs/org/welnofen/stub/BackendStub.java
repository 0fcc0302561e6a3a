/*
 * Answers on a local HttpServer at a free port. Any request without the matching gameID and
 * gameSecret query parameters gets 403. The challenge count, the tournament and the oldest queued
 * transaction come back as JSON. POST /acknowledge removes the named transaction, and anything
 * else gets 404 with an empty body.
 */
package org.welnofen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * STAND-IN for the game backend, which cannot be had here: a local HTTP server on 127.0.0.1 and a
 * free port, for one game id and secret, answering the SDK's sync requests from the state set
 * through this class. Not the real service.
 */
public final class BackendStub {

    public BackendStub(String gameId, String gameSecret) throws IOException {
        mGameId = gameId;
        mGameSecret = gameSecret;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL of the challenge, tournament and transaction APIs. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized void setChallengeCount(int count) {
        mChallengeCount = count;
    }

    public synchronized void setTournament(String name, String campaignName, String sponsorName,
            long startDate, long endDate, String logo) {
        mTournament = new JSONObject(Map.of("name", name, "campaignName", campaignName,
                "sponsorName", sponsorName, "startDate", startDate, "endDate", endDate, "logo", logo));
    }

    /** Queues a pending transaction; the oldest is the one served. */
    public synchronized void addTransaction(String transactionId, String... virtualGoods) {
        mTransactions.put(transactionId, List.of(virtualGoods));
    }

    public synchronized List<String> pendingTransactions() {
        return new ArrayList<>(mTransactions.keySet());
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JSONObject body = null;
        int status = 200;
        if (!mGameId.equals(query.get("gameID")) || !mGameSecret.equals(query.get("gameSecret"))) {
            status = 403;
        } else if (route.equals("GET /challengecount")) {
            body = new JSONObject(Map.of("count", mChallengeCount));
        } else if (route.equals("GET /tournamentinfo") && mTournament != null) {
            body = mTournament;
        } else if (route.equals("GET /virtualgoods") && !mTransactions.isEmpty()) {
            Map.Entry<String, List<String>> oldest = mTransactions.entrySet().iterator().next();
            body = new JSONObject(Map.of("transactionID", oldest.getKey(), "virtualGoods", oldest.getValue()));
        } else if (route.equals("POST /acknowledge") && mTransactions.remove(query.get("transactionID")) != null) {
            body = new JSONObject();
        } else {
            status = 404;
        }
        byte[] bytes = (body == null ? "" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private final String mGameId;
    private final String mGameSecret;
    private final HttpServer mServer;
    private int mChallengeCount;
    private JSONObject mTournament;
    private final LinkedHashMap<String, List<String>> mTransactions = new LinkedHashMap<>();
}
