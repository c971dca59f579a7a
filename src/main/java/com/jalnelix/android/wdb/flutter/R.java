package com.jalnelix.android.wdb.flutter;

public final class R {
    public static final class layout {
        public static final int wdb_flutterwrap_activity_flutter_wrapper = 0x66020000;
    }

    public static final class id {
        public static final int fra_root = 0x66010000;
        public static final int view_mask = 0x66010001;
    }
}
