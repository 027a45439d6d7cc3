/*
 * Builds a PresetConfig from a JSONObject and its Source, throwing JSONException on bad data.
 */
package parser;

import input.Source;
import preset.PresetConfig;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonDeserializer {

    PresetConfig parse(Source source, JSONObject data) throws JSONException;
}
