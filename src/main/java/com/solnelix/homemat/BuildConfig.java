package com.solnelix.homemat;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.solnelix.homemat.spain";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "westernEuropeSpain";
  public static final int VERSION_CODE = 2737;
  public static final String VERSION_NAME = "2.1.7";
  public static final String BUILD_DATE = "1536157350484";
  public static final String BRANCH = "HEAD";
  public static final String SIMPLE_VERSION_NAME = "2.1.7";
  public static final String CANONICAL_VERSION_NAME = "2.1.7";
  public static final String COMMIT_HASH = "5140636a";
  public static final String VSC = "https://vcs.example/team/app-repo/";
}
