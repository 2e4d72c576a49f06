package com.galdadex.app;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int logo = 2130968582;
  }

  public static final class font {
    private font() {}

    public static int inter_medium = 2131034112;

    public static int inter_regular = 2131034113;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131296256;

    public static int ic_launcher_round = 2131296257;
  }

  public static final class style {
    private style() {}

    public static int Theme_GaldaDex = 2131427338;
  }
}
