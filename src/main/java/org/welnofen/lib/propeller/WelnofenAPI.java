/*
 * Names the wire fields and types of the dynamic data and makes the backend's HTTP requests.
 * request builds the query from the game's credentials and the name and value pairs, checks for a
 * 2xx status, and parses the whole body as one JSON object. It blocks on the network, and
 * PropellerSDK calls it from its executor thread.
 */
package org.welnofen.lib.propeller;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Welnofen API: the dynamic data's wire names and the backend's HTTP requests
 * 
 */
final class WelnofenAPI {

    enum DataType {
        BOOLEAN("boolean"),
        DECIMAL("decimal"),
        INTEGER("integer"),
        IMAGE("image"),
        STRING("string"),
        VIDEO("video");

        /**
         * The wire name written in the type field of a stored value.
         */
        public String value() {
            return mValue;
        }

        /**
         * Exact, case-sensitive match on the wire name. Unknown text or null gives null.
         */
        public static DataType findByValue(String value) {
            return sValueEnumMap.get(value);
        }

        private DataType(String value) {
            mValue = value;
        }

        /**
         * Filled once by the static block below from each constant's wire name; findByValue only
         * reads it.
         */
        private static Map<String, DataType> sValueEnumMap = new HashMap<String, DataType>();

        static {
            for (DataType dataType : DataType.values()) {
                sValueEnumMap.put(dataType.value(), dataType);
            }
        }

        private String mValue;
    }

    enum DataField {
        /**
         * A stored entry is a JSON object with these two fields, such as
         * {"type":"integer","value":"30"}.
         */
        DATA_TYPE("type"),
        DATA_VALUE("value");

        public String value() {
            return mValue;
        }

        private DataField(String value) {
            mValue = value;
        }

        private String mValue;
    }

    /**
     * Sends the request with the game's id and secret and the given name and value pairs as its
     * query, and gives the JSON object that it answers. Any answer but 2xx is an IOException.
     */
    public static JSONObject request(String method, String url, String gameId, String gameSecret,
            String... query) throws IOException, JSONException {
        // The credentials come first and the pairs follow in order. Uri.Builder encodes each name
        // and value.
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter(PropellerSDKParam.GAME_ID.value(), gameId)
                .appendQueryParameter(PropellerSDKParam.GAME_SECRET.value(), gameSecret);
        // query is read as name, value, name, value, so ("transactionID", "t1", "success", "true")
        // adds two parameters.
        for (int i = 0; i < query.length; i += 2) {
            builder.appendQueryParameter(query[i], query[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        try {
            connection.setRequestMethod(method);
            // Integer division maps every status from 200 to 299 to 2, while a 404 gives 4 and
            // throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException(method + " " + url + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                // With the \A delimiter, next returns the whole stream as one token, and an empty
                // body is parsed as {}.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            }
        } finally {
            // In finally, so the connection is closed on errors as well.
            connection.disconnect();
        }
    }

    // Prevents instantiation
    private WelnofenAPI() {
    }
}
