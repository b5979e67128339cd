/*
 * Stand-in for the model server that ModelLoader and DiffModelLoader post to (path /model/get).
 * Reads the JSON request (algorithm name, the version the client holds), serves the model folder
 * stubs/server/data/model/<name>/: the file "version" is the model's version, every other file one
 * model item (name = file name, text and bytes = its content). Answers the model response (ModelResponse) in the
 * protobuf wire format: code 200 with the items, only version and "not modified" when the client's
 * version is current, code 404 for an unknown model. Keeps "<name> <version sent>" under "model".
 */
package stubserver;

import com.welbelio.AlgorithmConfig;
import com.welbelio.TileModelData;
import com.welbelio.ModelResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ModelEndpoint {

    private ModelEndpoint() {
    }

    static void install(StubServer s) {
        s.handle("/model/get", exchange -> {
            String name;
            String held;
            int areaLevel;
            try {
                JSONObject request = new JSONObject(new String(StubServer.readBody(exchange), StandardCharsets.UTF_8));
                name = request.getJSONArray("algorithmList").getJSONObject(0).getString("name");
                held = request.getJSONArray("areaList").getJSONObject(0)
                        .getJSONArray("modelVersionList").getJSONObject(0).optString("version");
                areaLevel = request.optInt("areaLevel");
            } catch (JSONException e) {
                throw new IOException(e);
            }
            s.keep("model", name + " " + held);
            Path dir = StubServer.DATA.resolve("model").resolve(name);
            Path versionFile = dir.resolve("version");
            if (name.contains("..") || !Files.isRegularFile(versionFile)) {
                StubServer.reply(exchange, 200, PbWriter.message(out -> {
                    out.writeInt32(ModelResponse.CODE_FIELD_NUMBER, 404);
                    out.writeString(ModelResponse.MESSAGE_FIELD_NUMBER, "no model " + name);
                }));
                return;
            }
            long version = Long.parseLong(Files.readString(versionFile).trim());
            boolean notModified = String.valueOf(version).equals(held);
            List<Path> items;
            try (Stream<Path> files = Files.list(dir)) {
                items = files.filter(f -> !f.equals(versionFile)).sorted().collect(Collectors.toList());
            }
            byte[] algorithm = PbWriter.message(out -> {
                out.writeString(AlgorithmConfig.ALGORITHMNAME_FIELD_NUMBER, name);
                out.writeInt32(AlgorithmConfig.AREALEVEL_FIELD_NUMBER, areaLevel);
                for (Path item : notModified ? items.subList(0, Math.min(1, items.size())) : items) {
                    byte[] data = Files.readAllBytes(item);
                    out.writeByteArray(AlgorithmConfig.MODELDATA_FIELD_NUMBER, PbWriter.message(m -> {
                        m.writeInt64(TileModelData.VERSION_FIELD_NUMBER, version);
                        m.writeBool(TileModelData.NOTMODIFIED_FIELD_NUMBER, notModified);
                        if (!notModified) {
                            m.writeString(TileModelData.TEXTMODEL_FIELD_NUMBER, new String(data, StandardCharsets.UTF_8));
                            m.writeString(TileModelData.MODELNAME_FIELD_NUMBER, item.getFileName().toString());
                            m.writeByteArray(TileModelData.BYTEDATA_FIELD_NUMBER, data);
                        }
                    }));
                }
            });
            StubServer.reply(exchange, 200, PbWriter.message(out -> {
                out.writeInt32(ModelResponse.CODE_FIELD_NUMBER, 200);
                out.writeString(ModelResponse.MESSAGE_FIELD_NUMBER, "ok");
                out.writeByteArray(ModelResponse.ALGORITHMCONFIG_FIELD_NUMBER, algorithm);
            }));
        });
    }
}
