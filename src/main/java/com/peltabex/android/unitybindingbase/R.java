package com.peltabex.android.unitybindingbase;

public final class R {
  public static final class raw {
    public static final int configurator_config=0x7f0b0000;
    public static final int dispatcher_config=0x7f0b0001;
    public static final int uxm_schema=0x7f0b0003;

    private raw() {}
  }
  public static final class string {
    public static final int peltabex_sdk_build=0x7f0c0061;
    public static final int peltabex_sdk_version=0x7f0c0062;

    private string() {}
  }

  private R() {}
}
