package com.sydalor.categoryId_1;

/** Application manifest permission lists */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name string; it is prefixed with the application package so it stays unique
         * to this app.
         */
        public static final java.lang.String MIPUSH_RECEIVE = "com.sydalor.categoryId_1.permission.MIPUSH_RECEIVE";
    }
}
