package com.obterio.calvaza.application.template;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.audiovisit.micropolisstore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "WZSetAudiovisitWZTpl1WZPackage";
  public static final int VERSION_CODE = 418262;
  public static final String VERSION_NAME = "1.7.43-8a9d563";
  public static final String DEFAULT_ASSET_LOCALE = null;
  public static final String FORCE_LOCALE_COUNTRY = null;
  public static final String FORCE_LOCALE_LANGUAGE = null;
  public static final String GA_ID = null;
  public static final String FLAVOR_settings = "WZSetAudiovisit";
  public static final boolean HAS_LANGUAGE_RIDE_SPLIT = false;
  public static final String FLAVOR_template = "WZTpl1";
  public static final boolean USE_CROSSWALK = false;
  public static final String FLAVOR_resource = "WZPackage";
}
