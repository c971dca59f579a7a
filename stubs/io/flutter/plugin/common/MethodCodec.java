/*
 * Stand-in for Flutter's MethodCodec: gives a value as the other side of a channel receives it
 * once it has been encoded and decoded with this codec.
 */
package io.flutter.plugin.common;

public interface MethodCodec {

    Object transfer(Object value);
}
