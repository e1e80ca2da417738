/*
 * Fullscreen splash screen that loads a remote background image and shows a 5-second skip
 * countdown label driven by SkipTimer. Tapping the label opens MainActivity and finishes the
 * splash, so Back does not return to it. The timer is cancelled when the activity is destroyed.
 */
package com.vc.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class WelcomeMain extends AppCompatActivity {
    private SkipTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // requestWindowFeature must come before setContentView, since window features cannot be
        // requested after content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_main);
        ImageView imageView=findViewById(R.id.bg_img);
       Glide.with(WelcomeMain.this)
               .load("http://www.cinema-app.example/vc/welcomebg/welcome.png")
               .into(imageView);
        TextView skip=findViewById(R.id.start_skip_count_down);
        skip.setText("5s 跳过");
        // The timer gets 5000 ms in total, 1000 ms ticks and the label, which starts at the
        // matching "5s" text.
        timer = new SkipTimer(5000,1000,skip);
        timer.start();
        // Finishing after starting MainActivity removes the splash from the back stack.
        skip.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(WelcomeMain.this,MainActivity.class);
            startActivity(intent);
            WelcomeMain.this.finish();
        });
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("启动页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("启动页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled before teardown so it stops running with the activity gone.
        if(timer!=null){
            timer.cancel();
        }
        super.onDestroy();
    }
}
