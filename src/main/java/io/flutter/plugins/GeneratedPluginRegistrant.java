/*
 * Registers the project's nine plugins on an engine's PluginRegistry, giving each plugin's static
 * registerWith a registrar named after its full class name. FlutterWrapActivity calls it with the
 * engine only from the page that created that engine. Later pages share the engine and its
 * registrations. FlutterPageTest expects every one of these plugin channels to answer once that
 * first page is open.
 */
package io.flutter.plugins;

import com.jalnelix.flutter.lib.stackmanager.StackManagerPlugin;
import com.jalnelix.wdb.flutter.baseplugin.ConfigPlugin;
import com.jalnelix.wdb.flutter.baseplugin.DebugPlugin;
import com.jalnelix.wdb.flutter.baseplugin.ErrorPlugin;
import com.jalnelix.wdb.flutter.baseplugin.ImagePlugin;
import com.jalnelix.wdb.flutter.baseplugin.LoginPlugin;
import com.jalnelix.wdb.flutter.baseplugin.ThorPlugin;
import com.jalnelix.wdb.flutter.baseplugin.UTPlugin;
import com.jalnelix.wdb.flutter.setting.wdbsettings.WdbSettingsPlugin;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers every plugin of the project with the engine, each under its class name.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(PluginRegistry registry) {
        StackManagerPlugin.registerWith(registry.registrarFor("com.jalnelix.flutter.lib.stackmanager.StackManagerPlugin"));
        ConfigPlugin.registerWith(registry.registrarFor("com.jalnelix.wdb.flutter.baseplugin.ConfigPlugin"));
        DebugPlugin.registerWith(registry.registrarFor("com.jalnelix.wdb.flutter.baseplugin.DebugPlugin"));
        ErrorPlugin.registerWith(registry.registrarFor("com.jalnelix.wdb.flutter.baseplugin.ErrorPlugin"));
        ImagePlugin.registerWith(registry.registrarFor("com.jalnelix.wdb.flutter.baseplugin.ImagePlugin"));
        LoginPlugin.registerWith(registry.registrarFor("com.jalnelix.wdb.flutter.baseplugin.LoginPlugin"));
        ThorPlugin.registerWith(registry.registrarFor("com.jalnelix.wdb.flutter.baseplugin.ThorPlugin"));
        UTPlugin.registerWith(registry.registrarFor("com.jalnelix.wdb.flutter.baseplugin.UTPlugin"));
        WdbSettingsPlugin.registerWith(registry.registrarFor("com.jalnelix.wdb.flutter.setting.wdbsettings.WdbSettingsPlugin"));
    }
}
