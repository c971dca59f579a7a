/* Stand-in for Flutter's PluginRegistry: hands each plugin the engine's messenger and the app. */
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {

    Registrar registrarFor(String pluginKey);

    interface Registrar {
        BinaryMessenger messenger();

        Context context();
    }
}
