package com.jalnelix.wdb.flutter.setting.wdbsettings;

public final class R {
}
