// Stand-in for io.github.skyhacker2.aboutpage.AboutPage (the maker's about-page library): a scrolling list of groups and items built in code.
package io.github.skyhacker2.aboutpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import io.github.skyhacker2.utils.Utils;

public class AboutPage {
    private final Context mContext;
    private final LinearLayout mList;

    public AboutPage(Context context) {
        mContext = context;
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
    }

    public AboutPage setAboutText(String text) {
        mList.addView(text(text, 16), 0);
        return this;
    }

    public AboutPage addGroup(String title) {
        mList.addView(text(title, 14));
        return this;
    }

    public AboutPage addItem(AboutItem item) {
        int pad = Utils.dp2px(mContext, 16);
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        if (item.icon != 0) {
            ImageView icon = new ImageView(mContext);
            icon.setImageResource(item.icon);
            if (item.iconColorRes != 0) icon.setColorFilter(ContextCompat.getColor(mContext, item.iconColorRes));
            int size = Utils.dp2px(mContext, 24);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.width > 0 ? item.width : size, item.height > 0 ? item.height : size);
            params.rightMargin = pad;
            row.addView(icon, params);
        }
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mContext);
        title.setText(item.title);
        texts.addView(title);
        if (item.subtitle != null) {
            TextView subtitle = new TextView(mContext);
            subtitle.setText(item.subtitle);
            texts.addView(subtitle);
        }
        row.addView(texts);
        row.setOnClickListener(item.clickListener);
        mList.addView(row);
        return this;
    }

    public AboutPage addDeveloper(String title) {
        return addItem(item(title, null, android.R.drawable.ic_dialog_info, "market://details?id=" + mContext.getPackageName(), Intent.ACTION_VIEW));
    }

    public AboutPage addRate(String title) {
        return addItem(item(title, null, android.R.drawable.btn_star_big_on, "market://details?id=" + mContext.getPackageName(), Intent.ACTION_VIEW));
    }

    public AboutPage addQQGroup(String group) {
        return addItem(item("QQ", group, android.R.drawable.ic_menu_myplaces, "mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&uin=" + group, Intent.ACTION_VIEW));
    }

    public AboutPage addEmail(String title, String email) {
        return addItem(item(title, email, android.R.drawable.ic_dialog_email, "mailto:" + email, Intent.ACTION_SENDTO));
    }

    public View build() {
        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(mList);
        return scroll;
    }

    private AboutItem item(String title, String subtitle, int icon, String uri, String action) {
        AboutItem item = new AboutItem();
        item.title = title;
        item.subtitle = subtitle;
        item.icon = icon;
        item.clickListener = v -> {
            try {
                mContext.startActivity(new Intent(action, Uri.parse(uri)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, uri, Toast.LENGTH_SHORT).show();
            }
        };
        return item;
    }

    private TextView text(String text, int sp) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextSize(sp);
        int pad = Utils.dp2px(mContext, 16);
        view.setPadding(pad, pad, pad, pad / 2);
        return view;
    }
}
