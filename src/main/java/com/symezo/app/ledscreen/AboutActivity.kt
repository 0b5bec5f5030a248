/*
 * Builds the About screen with an AboutPage builder and makes the built view the activity's
 * content. An activation-code entry comes first, but only when PaySDK reports the install as
 * active. A "more" group follows with a help link and developer, rating, group and feedback
 * entries. A group listing other apps from MyAppInfos comes last, and an analytics event is logged
 * once the content is set.
 */
package com.symezo.app.ledscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.symezo.app.ledscreen.utils.DialogUtils
import com.umeng.analytics.MobclickAgent

import io.github.skyhacker2.aboutpage.AboutItem
import io.github.skyhacker2.aboutpage.AboutPage
import io.github.skyhacker2.aboutpage.MyAppInfos
import io.github.skyhacker2.pay.PaySDK

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val page = AboutPage(this).setAboutText("能把手机屏幕变成LED显示屏的神奇App")
        val paySDK = PaySDK.getInstance(this)
        // Only activated installs show this entry, and the click handler reads the code again at
        // tap time instead of reusing the subtitle value.
        if (paySDK.isActive) {
            val activeCodeItem = AboutItem()
            activeCodeItem.title = "激活码"
            activeCodeItem.subtitle = PaySDK.getInstance(this).getActiveCode()
            activeCodeItem.icon = R.mipmap.ic_launcher
            activeCodeItem.clickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val code = PaySDK.getInstance(this@AboutActivity).getActiveCode()
                    DialogUtils.showPaySuccessDialog(this@AboutActivity, code)
                }
            }
            page.addItem(activeCodeItem)
        }

        val commonProblem = AboutItem()
        commonProblem.title = "常见问题"
        commonProblem.icon = R.drawable.ic_settings_donate_users
        commonProblem.iconColorRes = R.color.about_settings_donate_users
        // Width and height use the same dimension, so this entry's icon is square.
        commonProblem.width = resources.getDimensionPixelSize(R.dimen.about_item_size1)
        commonProblem.height = resources.getDimensionPixelSize(R.dimen.about_item_size1)
        commonProblem.clickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The help page opens outside the app through an ACTION_VIEW intent for the help
                // URL.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.HELP_URL))
                startActivity(intent)
            }
        }

        page.addGroup("更多")
                .addItem(commonProblem)
                .addDeveloper("开发者")
                .addRate("评分鼓励")
                .addQQGroup("100000000")
                .addEmail("意见反馈", "feedback@ledscreen.example")

        val myApps = MyAppInfos.getInstance(this)
        val apps = myApps.apps
        // The header is added only when apps exist, so an empty list leaves no bare header and the
        // loop below adds nothing.
        if (apps.size > 0) {
            page.addGroup("我的其他应用")
        }
        for (app in apps) {
            page.addItem(app)
        }

        // The page is built only after every group and item has been added.
        setContentView(page.build())
        MobclickAgent.onEvent(this, "AboutActivity")
    }
}
