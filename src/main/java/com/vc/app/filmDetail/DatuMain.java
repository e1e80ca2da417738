/*
 * Shows one still full screen. The image URL arrives in the "deimsin" extra, Glide loads it into
 * the single ImageView, and a tap on that image closes the screen.
 */
package com.vc.app.filmDetail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vc.app.R;

public class DatuMain extends AppCompatActivity {
    /* 查看剧照大图，点击关闭 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datu_main);
        PushAgent.getInstance(this).onAppStart();
        ImageView bigImage = findViewById(R.id.datu_img);
        Glide.with(this).load(getIntent().getStringExtra("deimsin")).into(bigImage);
        bigImage.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause, so analytics count each
        // visible period under the same page name.
        MobclickAgent.onPageStart("剧照大图");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("剧照大图");
        MobclickAgent.onPause(this);
    }
}
