package com.valdefen.war.free.online.multiplayer.fps.shooting.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valdefen.war.free.online.multiplayer.fps.shooting.game";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 230;
  public static final String VERSION_NAME = "2.15.4";
}
