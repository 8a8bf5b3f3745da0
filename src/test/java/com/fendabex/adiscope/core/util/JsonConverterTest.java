/*
 * Round-trips a model through the JsonConverter from CommonUtils. fromJson must turn the string
 * key "1" into an Integer map key and build a JSONArray from a JSON array. toJson must escape
 * newline and tab as \n and \t and write the array back in compact form.
 */
package com.fendabex.adiscope.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {
    public static class Model {
        Map<String, Map<Integer, Double>> scores;
        String text;
        JSONArray list;
    }

    @Test
    public void nestedMapTypesArraysAndControlCharactersSurviveARoundTrip() {
        JsonConverter converter = CommonUtils.getJsonConverter();
        Model model = converter.fromJson("{\"scores\": {\"a\": {\"1\": 2.5}}, \"list\": [1, \"b\"]}", Model.class);
        assertEquals(2.5, model.scores.get("a").get(1), 0);
        model.text = "line\nnext\ttab";
        String json = converter.toJson(model);
        assertTrue(json, json.contains("\"text\":\"line\\nnext\\ttab\""));
        assertTrue(json, json.contains("\"list\":[1,\"b\"]"));
    }
}
