package com.jalnelix.wdb.flutter.wdbuyermodule;

public final class R {
}
