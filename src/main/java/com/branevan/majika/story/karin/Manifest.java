/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.branevan.majika.story.karin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.branevan.majika.story.karin.permission.C2D_MESSAGE";
    }
}
