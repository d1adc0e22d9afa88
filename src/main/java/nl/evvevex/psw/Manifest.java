package nl.evvevex.psw;

/**
 * Holds the name of the app-specific permission for receiving C2D push messages.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "nl.evvevex.psw.permission.C2D_MESSAGE";
  }
}
