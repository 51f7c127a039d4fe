// Stand-in for the outside wallpaper-settings library, which no registry serves: the resource list, read with Gson.
package com.lanvevio.livewallpapersetting.model;

import java.util.List;

public class ResourceList {
    public String title;
    public List<AppResource> redata;
    public List<AppResource> listdata;
    public List<AppResource> addata;
}
