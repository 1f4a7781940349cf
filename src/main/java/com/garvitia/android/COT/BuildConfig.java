package com.garvitia.android.COT;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
