/*
 * Stand-in for Flutter's StandardMethodCodec, the default codec of a channel: maps arrive as
 * HashMap, lists as ArrayList, other values as they are.
 */
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandardMethodCodec implements MethodCodec {

    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    @Override
    public Object transfer(Object value) {
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(transfer(entry.getKey()), transfer(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(transfer(item));
            }
            return list;
        }
        // Flutter's codec throws on unsupported types; here any value passes through unchanged.
        return value;
    }
}
