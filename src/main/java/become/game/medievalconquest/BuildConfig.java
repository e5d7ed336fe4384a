package become.game.medievalconquest;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
