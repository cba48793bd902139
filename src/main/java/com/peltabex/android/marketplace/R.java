package com.peltabex.android.marketplace;

public final class R
{
  private R() {}

  public static final class raw
  {
    private raw() {}
    
    public static final int dispatcher_config = 2131427329;
    
    public static final int configurator_config = 2131427328;
  }
  
  public static final class string
  {

    public static final int peltabex_sdk_version = 2131492962;

    public static final int peltabex_sdk_build = 2131492961;

    private string() {}

  }
}
