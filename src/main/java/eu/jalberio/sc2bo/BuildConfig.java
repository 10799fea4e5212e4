package eu.jalberio.sc2bo;

public final class BuildConfig {

    public static final boolean DEBUG = true;
}
