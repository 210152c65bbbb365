package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import core.voip.cost.type.CostRate;

/**
 * Part of the server stand-ins: reads their data file, stand-in-data.json beside them, with the
 * card-payment charge and internet package lists, call cost rates, sticker packs and campaigns.
 * The property stub.server.data names another file.
 */
final class StandInData {
    private static final String NAME = "stand-in-data.json";
    private static JsonObject data;

    private StandInData() {
    }

    static synchronized JsonObject get() {
        if (data == null) {
            File file = locate();
            try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                data = new JsonParser().parse(in).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return data;
    }

    private static File locate() {
        String named = System.getProperty("stub.server.data");
        if (named != null) {
            return new File(named);
        }
        String relative = "stubs/server/stubs/server/" + NAME;
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(StandInData.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // the working directory is searched alone
        }
        for (File start : starts) {
            for (File dir = start; dir != null; dir = dir.getParentFile()) {
                File file = new File(dir, relative);
                if (file.isFile()) return file;
            }
        }
        throw new IllegalStateException(NAME + " not found; set stub.server.data");
    }

    static JsonElement section(String name) {
        return get().get(name);
    }

    static List<CostRate> costRates() {
        List<CostRate> rates = new ArrayList<>();
        for (JsonElement element : get().getAsJsonArray("cost_rates")) {
            JsonObject rate = element.getAsJsonObject();
            rates.add(new CostRate(rate.get("prefixCode").getAsString(), rate.get("title").getAsString(),
                    rate.get("rialPerMinute").getAsInt(), rate.get("country").getAsString(),
                    rate.has("operator") ? rate.get("operator").getAsString() : null));
        }
        return rates;
    }
}
