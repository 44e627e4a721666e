/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package bvn.moball01;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="bvn.moball01.permission.C2D_MESSAGE";
    }
}
