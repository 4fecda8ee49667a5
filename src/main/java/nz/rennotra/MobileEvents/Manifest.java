/*
 * Holds the app's C2D_MESSAGE permission name, nested as Manifest.permission.
 */
package nz.rennotra.MobileEvents;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nz.rennotra.thenorthface.permission.C2D_MESSAGE";
    }
}
