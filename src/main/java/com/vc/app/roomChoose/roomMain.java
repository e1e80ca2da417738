/*
 * Lets a logged-in user pay C coins for one of three halls showing a film, then opens that hall.
 * The film's id, image, title and url come in the intent and are passed on to the hall unchanged.
 * buy runs the payment from a worker thread. On success it saves a ticket and posts to handler,
 * which lowers the stored balance, broadcasts it and starts the hall's activity. Too few coins
 * gives a toast, and a network failure gives a retry-or-exit dialog.
 */
package com.vc.app.roomChoose;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vc.app.R;
import com.vc.app.filmPlay.IjkPlayerActivity;
import com.vc.app.filmPlay.IjkPlayerActivity3;
import com.vc.app.filmPlay.PipeiMain;
import com.vc.app.getNetUtil.Check;
import com.vc.app.getNetUtil.PostTicket_Interface;
import com.vc.app.getNetUtil.ZhifuCnum_Interface;
import com.vc.app.userLogReg.loginMain;
import com.zyao89.view.zloading.Z_TYPE;
import com.zyao89.view.zloading.ZLoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class roomMain extends AppCompatActivity {
    /* 选择影厅：普通厅 5C，情侣厅 10C，VIP厅 15C */
    private ZLoadingDialog loadingDialog;
    /**
     * Read once in onCreate and reused both for the ticket request and for the hall's extras.
     */
    private String filmId, imageUrl, title, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_main);
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        filmId = intent.getStringExtra("id");
        imageUrl = intent.getStringExtra("image");
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        setupToolbar();
        Glide.with(this).load(imageUrl).into((ImageView) findViewById(R.id.room_poster));
        ((TextView) findViewById(R.id.room_title)).setText(title);
        // Each button fixes a price and a target: normal costs 5 and opens IjkPlayerActivity,
        // couple costs 10 and opens PipeiMain, VIP costs 15 and opens IjkPlayerActivity3.
        findViewById(R.id.hall_normal).setOnClickListener(v -> buy("5", IjkPlayerActivity.class));
        findViewById(R.id.hall_couple).setOnClickListener(v -> buy("10", PipeiMain.class));
        findViewById(R.id.hall_vip).setOnClickListener(v -> buy("15", IjkPlayerActivity3.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择影厅");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择影厅");
        MobclickAgent.onPause(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.roombar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // 用 C 币购票：先支付，再保存小票，最后进入影厅
    public void buy(String price, Class<?> hall) {
        // "0" is both the default and the logged-out value. A missing UserId therefore sends the
        // user to the login screen before anything is charged.
        String userId = getSharedPreferences("LoginInfo", MODE_PRIVATE).getString("UserId", "0");
        if (userId.equals("0")) {
            startActivity(new Intent(roomMain.this, loginMain.class));
            return;
        }
        new Thread(() -> {
            Looper.prepare();
            loadingDialog = new ZLoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)
                    .setLoadingColor(Color.parseColor("#3e52b0"))
                    .setHintText("购票中...")
                    .setHintTextSize(16.0F)
                    .setHintTextColor(Color.GRAY)
                    .show();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // This first call charges the price to the user on the server. Only a reply with
            // status 1 goes on to save a ticket with the film's image and title.
            retrofit.create(ZhifuCnum_Interface.class).getCall(userId, price).enqueue(new Callback<Check>() {
                @Override
                public void onResponse(@NonNull Call<Check> call, @NonNull Response<Check> response) {
                    Check check = response.body();
                    if (check != null && check.getStatus() == 1) {
                        retrofit.create(PostTicket_Interface.class).getCall(userId, imageUrl, title, price).enqueue(new Callback<Check>() {
                            @Override
                            public void onResponse(@NonNull Call<Check> call, @NonNull Response<Check> response) {
                                // Sent whatever the ticket reply says. arg1 carries the price as a
                                // number and obj carries the hall's activity class.
                                handler.sendMessage(handler.obtainMessage(1, Integer.parseInt(price), 0, hall));
                            }

                            // 已付款：小票保存失败也进入影厅
                            @Override
                            public void onFailure(@NonNull Call<Check> call, @NonNull Throwable t) {
                                MobclickAgent.reportError(roomMain.this, t);
                                handler.sendMessage(handler.obtainMessage(1, Integer.parseInt(price), 0, hall));
                            }
                        });
                    } else {
                        // Any other reply, including a null body, is treated as too few coins.
                        loadingDialog.dismiss();
                        Toast.makeText(roomMain.this, "C币不足，客官先去签到或分享赚C币吧", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Check> call, @NonNull Throwable t) {
                    loadingDialog.dismiss();
                    MobclickAgent.reportError(roomMain.this, t);
                    AlertDialog.Builder builder = new AlertDialog.Builder(roomMain.this);
                    builder.setCancelable(false);
                    builder.setTitle("服务器请求异常");
                    builder.setMessage("请检查您的网络，确保网络正常后，再试一次，或退出重启");
                    builder.setNegativeButton("退出重启", (di, i) -> {
                        di.dismiss();
                        finish();
                        System.exit(0);
                    });
                    builder.setPositiveButton("再试一次", (di, i) -> {
                        di.dismiss();
                        // Retry reruns buy with the same price and hall, including the login check
                        // and a new worker thread.
                        buy(price, hall);
                    });
                    builder.show();
                }
            });
            Looper.loop();
        }).start();
    }

    // 支付成功：更新 C 币，通知首页，进入影厅
    private Handler handler = new Handler(msg -> {
        // The new balance is computed here from the stored CNum, not from the server reply. For
        // example, a stored "25" minus the VIP price 15 gives "10". CNum must hold an integer
        // string, as loginMain writes it; a missing value counts as 0.
        loadingDialog.dismiss();
        SharedPreferences pref = getSharedPreferences("LoginInfo", MODE_PRIVATE);
        String cnum = String.valueOf(Integer.parseInt(pref.getString("CNum", "0")) - msg.arg1);
        pref.edit().putString("CNum", cnum).apply();
        Intent update = new Intent();
        // Receivers of action.updatecnum get the new balance in the cnum extra; DetailTest sees it
        // in the home drawer.
        update.setAction("action.updatecnum");
        update.putExtra("cnum", cnum);
        sendBroadcast(update);
        // msg.obj is the Class chosen by the hall button, so one handler serves all three halls.
        Intent intent = new Intent(roomMain.this, (Class<?>) msg.obj);
        intent.putExtra("id", filmId);
        intent.putExtra("image", imageUrl);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
        return false;
    });
}
