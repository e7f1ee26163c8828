// Stand-in for the JSON helper of the measurement library that the SDK bundles, which no registry
// serves: it hands the decoding on to Gson.
package com.iab.omid.library.startapp;

import com.google.gson.Gson;

public class b_2 {
    public static Object a(String json, Class<?> type) {
        return new Gson().fromJson(json, type);
    }
}
