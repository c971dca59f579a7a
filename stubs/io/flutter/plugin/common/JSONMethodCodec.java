/*
 * Stand-in for Flutter's JSONMethodCodec: maps arrive as org.json.JSONObject, lists as
 * JSONArray, other values as JSON gives them.
 */
package io.flutter.plugin.common;

import org.json.JSONObject;

public final class JSONMethodCodec implements MethodCodec {

    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    @Override
    public Object transfer(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped == JSONObject.NULL ? null : wrapped;
    }
}
