package com.zalneno.community;

/** Fake class used to provide custom permissions */
public final class Manifest
{
    public static final class permission
    {
        /**
         * Custom permission name, prefixed with the application package to keep it unique.
         */
        public static final String JPUSH_MESSAGE = "com.zalneno.community.permission.JPUSH_MESSAGE";
    }
}
