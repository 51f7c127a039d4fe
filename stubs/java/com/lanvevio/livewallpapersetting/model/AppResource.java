// Stand-in for the outside wallpaper-settings library, which no registry serves: one listed app.
package com.lanvevio.livewallpapersetting.model;

public class AppResource {
    public String package_name;
    public String name;
    public String icon;
    public String download_url;
}
