package obmevex.dining;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
