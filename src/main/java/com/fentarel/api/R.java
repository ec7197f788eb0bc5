package com.fentarel.api;

final class drawable {
    /**
     * Mutable static field, so reads see whatever value was last assigned.
     */
    public static int ic_launcher = 0x7f020000;
}
