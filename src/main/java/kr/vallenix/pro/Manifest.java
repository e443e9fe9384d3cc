/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package kr.vallenix.pro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "kr.vallenix.pro.permission.C2D_MESSAGE";
    }
}
