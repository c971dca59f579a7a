package com.jalnelix.flutter.lib.stackmanager;

public final class R {
}
