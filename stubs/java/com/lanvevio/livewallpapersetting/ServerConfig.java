// Stand-in for the outside wallpaper-settings library, which no registry serves: the server addresses.
package com.lanvevio.livewallpapersetting;

public class ServerConfig {
    public static final String RESOURCE_URL = "http://ads.example/wallpaper/resources";
    public static final String REPORT_URL = "http://ads.example/wallpaper/report";
    public static final String REPORT_PARAM = "p";
}
