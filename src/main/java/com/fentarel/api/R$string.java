package com.fentarel.api;

final class string {
    /**
     * Mutable static field, so reads see whatever value was last assigned.
     */
    public static int app_name = 0x7f030000;
}
