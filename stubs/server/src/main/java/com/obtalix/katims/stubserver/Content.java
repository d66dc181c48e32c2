// Part of the stand-in API server: the content lists it serves, read from content.json.
package com.obtalix.katims.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

final class Content {
    static final JsonObject DATA;

    static {
        try (InputStreamReader r = new InputStreamReader(Content.class.getResourceAsStream("/content.json"), StandardCharsets.UTF_8)) {
            DATA = JsonParser.parseReader(r).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String list(String name) {
        return DATA.get(name).toString();
    }

    static String text(String object, String name) {
        return DATA.getAsJsonObject(object).get(name).getAsString();
    }

    private Content() {}
}
