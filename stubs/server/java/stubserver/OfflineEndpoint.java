/*
 * Stand-in for the offline-data server (POST /LoadOfflineData/..., the format of DownloadScheduler and
 * OfflineDbManager). A download {"area":"mcc:mnc:lac"} gets the cells of that area and the access points
 * placed in it from data/offline/areas.json, with the file's ttl; corrections {"corrections":[...]} are
 * accepted. Keeps "area <area>" and "correction <id>" under "offline".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class OfflineEndpoint {

    private OfflineEndpoint() {
    }

    static void install(StubServer s) {
        s.handle("/LoadOfflineData/", exchange -> {
            try {
                JSONObject request = new JSONObject(new String(StubServer.readBody(exchange), StandardCharsets.UTF_8));
                JSONObject answer = new JSONObject();
                JSONArray corrections = request.optJSONArray("corrections");
                if (corrections != null) {
                    for (int i = 0; i < corrections.length(); i++) {
                        s.keep("offline", "correction " + corrections.getJSONObject(i).getString("id"));
                    }
                    answer.put("accepted", corrections.length());
                } else {
                    String area = request.getString("area");
                    s.keep("offline", "area " + area);
                    JSONObject data = new JSONObject(Files.readString(StubServer.DATA.resolve("offline/areas.json")));
                    JSONArray cells = new JSONArray();
                    JSONArray aps = new JSONArray();
                    for (int i = 0; i < data.getJSONArray("cells").length(); i++) {
                        JSONObject cell = data.getJSONArray("cells").getJSONObject(i);
                        if (cell.getString("key").startsWith(area + ":")) {
                            cells.put(cell);
                        }
                    }
                    for (int i = 0; i < data.getJSONArray("aps").length(); i++) {
                        JSONObject ap = data.getJSONArray("aps").getJSONObject(i);
                        if (area.equals(ap.remove("area"))) {
                            aps.put(ap);
                        }
                    }
                    answer.put("area", area).put("ttl", data.getLong("ttl")).put("cells", cells).put("aps", aps);
                }
                StubServer.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            } catch (org.json.JSONException e) {
                StubServer.reply(exchange, 400, new byte[0]);
            }
        });
    }
}
