/*
 * About screen built on AbsAboutActivity. onCreateHeader fills the logo, name and version line.
 * onItemsCreated adds the list rows in display order: an About card, a developer entry and a
 * Thanks section with a license row for each library. onResume and onPause report page start and
 * end, plus the session, to MobclickAgent in mirrored pairs, so each page start is matched by an
 * end.
 */
package com.vc.app.aboutUs;

import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vc.app.R;

import me.drakeet.multitype.Items;
import me.drakeet.support.about.AbsAboutActivity;
import me.drakeet.support.about.Card;
import me.drakeet.support.about.Category;
import me.drakeet.support.about.Contributor;
import me.drakeet.support.about.License;

public class aboutMain extends AbsAboutActivity{
    @Override
    protected void onCreateHeader(@NonNull ImageView imgLogo, @NonNull TextView txtName, @NonNull TextView txtSlogan) {
        // Registers this launch with the push agent during header setup.
        PushAgent.getInstance(this).onAppStart();
        imgLogo.setImageResource(R.mipmap.ic_launcher);
        txtName.setText("关于喂C");
        txtSlogan.setText("v1.1");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page start is reported before the session resume, and onPause reports them in the
        // reverse order.
        MobclickAgent.onPageStart("关于我们");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onItemsCreated(@NonNull Items items) {
        // Rows appear in the order they are added, and each Category heads the rows that follow
        // it.
        items.add(new Category("About"));
        items.add(new Card(getString(R.string.card_content)));
        items.add(new Category("Developer"));
        items.add(new Contributor(R.drawable.devhead, "张三", "爱做产品的程序猿", "http://www.developer.example"));
        items.add(new Category("Thanks"));
        // Each license row gives the library name, its author, its license and its project page,
        // in that argument order.
        items.add(new License("retrofit2", "square", "Apache Software License 2.0", "https://github.com/square/retrofit"));
        items.add(new License("glide", "bumptech", "Apache Software License 2.0", "https://github.com/bumptech/glide"));
        items.add(new License("glide-transformations", "wasabeef", "Apache Software License 2.0", "https://github.com/wasabeef/glide-transformations"));
        items.add(new License("android-gpuimage", "CyberAgent", "Apache Software License 2.0", "https://github.com/CyberAgent/android-gpuimage"));
        items.add(new License("zloading", "zyao89", "Apache Software License 2.0", "https://github.com/zyao89/ZLoading"));
        items.add(new License("FlowLayout", "hongyangAndroid", "Apache Software License 2.0", "https://github.com/hongyangAndroid/FlowLayout"));
        items.add(new License("IjkPlayerView", "Rukey7", "Apache Software License 2.0", "https://github.com/Rukey7/IjkPlayerView"));
        items.add(new License("CouponView", "dongjunkun", "Apache Software License 2.0", "https://github.com/dongjunkun/CouponView"));
        items.add(new License("GiftCard", "ldoublem", "MIT License", "https://github.com/ldoublem/GiftCard"));
        items.add(new License("about-page", "android-links", "Apache Software License 2.0", "https://github.com/android-links/about-page"));
        items.add(new License("CheckVersionLib", "AlexLiuSheng", "Apache Software License 2.0", "https://github.com/AlexLiuSheng/CheckVersionLib"));
    }
}
