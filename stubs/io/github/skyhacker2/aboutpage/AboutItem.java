// Stand-in for io.github.skyhacker2.aboutpage.AboutItem (the maker's about-page library): one row of the page.
package io.github.skyhacker2.aboutpage;

import android.view.View;

public class AboutItem {
    public String title;
    public String subtitle;
    public int icon;
    public int iconColorRes;
    public int width;
    public int height;
    public View.OnClickListener clickListener;
}
