package com.jalnelix.wdb.flutter.baseplugin;

public final class R {
}
