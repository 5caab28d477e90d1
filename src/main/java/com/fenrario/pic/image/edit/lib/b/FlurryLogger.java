/*
 * Forwards events to FlurryAgent, turning a flat key-value varargs list into the map its parameter
 * overload takes.
 */
package com.fenrario.pic.image.edit.lib.b;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FlurryLogger {

    public static Map<String, String> toParamMap(String ... params) {
        Map<String, String> result;
        if (params == null || params.length == 0) {
            result = Collections.emptyMap();
        } else {
            result = new HashMap<>();
            // Pairs are counted by integer division, so a trailing odd key is dropped:
            // ("a","1","b") gives {a=1}; a repeated key keeps its last value.
            int numPairs = params.length / 2;
            for (int i = 0; i < numPairs; i ++) {
                result.put(params[2 * i], params[2 * i + 1]);
            }
        }
        return result;
    }

    public static void logEvent(String event, String ... params) {
        if (params == null || params.length == 0) {
            FlurryAgent.logEvent(event);
        } else {
            FlurryAgent.logEvent(event, toParamMap(params));
        }
    }
}
