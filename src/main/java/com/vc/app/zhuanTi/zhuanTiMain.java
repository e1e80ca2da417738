/*
 * Shows a growing list of topics fetched page by page from a server. Each call to loadZhuanTi
 * starts a worker thread that prepares a Looper, shows a loading dialog, queues a Retrofit request
 * at the current offset and then blocks in Looper.loop. A non-empty page is appended to the shared
 * titles and filmArrs arrays and posted to the handler. The handler inflates one item per image
 * and then quits that worker Looper. Empty and failed pages quit the Looper directly. Releasing a
 * touch at the bottom of the scroll view advances the offset by 5 and loads again.
 */
package com.vc.app.zhuanTi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vc.app.R;
import com.vc.app.filmPlay.RatioImageView;
import com.vc.app.getNetUtil.GetZhuanTi_Interface;
import com.vc.app.getNetUtil.Zhuanti;
import com.zyao89.view.zloading.Z_TYPE;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class zhuanTiMain extends AppCompatActivity {
    /* 精选专题 */
    private ZLoadingDialog loadingDialog;
    /**
     * Offset sent with each request. It starts at 0, rises by 5 on each bottom-reached touch and
     * stays the same on retry. A value of 0 marks the first page when the server returns no
     * images.
     */
    private int offset = 0;
    /**
     * Holds only the most recent page; the handler reads it to know how many items to add and what
     * they show.
     */
    private Zhuanti zhuanTi;
    private ScrollView scrollView;
    /**
     * Parallel arrays of every title and film-array string loaded so far, so one index picks a
     * topic's title and its film list; both are null until the first non-empty page arrives.
     */
    private String[] titles,filmArrs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhuanti_main);

        // 统计应用启动数据
        PushAgent.getInstance(this).onAppStart();

        scrollView = findViewById(R.id.sv_zhuanti);
        setupToolbar();
        loadZhuanTi();
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // 滑到底部时加载下一页
                        if (scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
                            offset = offset + 5;
                            loadZhuanTi();
                        }
                        break;
                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
    }

    // 发送友盟数据
    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as onPageEnd in onPause, so the two calls pair up for this
        // screen.
        MobclickAgent.onPageStart("精选专题");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("精选专题");
        MobclickAgent.onPause(this);
    }

    // 更新专题标题栏
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.zhuantibar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                // Clicks on the Up arrow arrive in onOptionsItemSelected as android.R.id.home.
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 加载专题
    @SuppressLint("ShowToast")
    public void loadZhuanTi() {
        new Thread(() -> {
            // Gives the worker thread its own message loop so Looper-bound work such as the dialog
            // can run here; the Looper is kept so later steps can stop it.
            Looper.prepare();
            Looper looper = Looper.myLooper();
            // 显示加载动画
            loadingDialog = new ZLoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)//设置类型
                    .setLoadingColor(Color.parseColor("#3e52b0"))//颜色
                    .setHintText("专题更新中...")
                    .setHintTextSize(16.0F)//字体大小
                    .setHintTextColor(Color.GRAY)//字体颜色
                    .show();
            GetZhuanTi_Interface getZhuanTi = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .addConverterFactory(GsonConverterFactory.create())//设置Json转换器
                    .build()
                    .create(GetZhuanTi_Interface.class);
            getZhuanTi.getCall(offset).enqueue(new Callback<Zhuanti>() {
                @Override
                public void onResponse(@NonNull Call<Zhuanti> call, @NonNull Response<Zhuanti> response) {
                    zhuanTi = response.body();
                    if (zhuanTi == null) {
                        // A missing body is treated like a network failure, so the same error
                        // dialog with retry appears.
                        onFailure(call, new retrofit2.HttpException(response));
                        return;
                    }
                    // A page without images means there is nothing more to show. On the first page
                    // (offset 0) the empty-state tip is revealed. On later pages a toast says the
                    // end is reached.
                    if (zhuanTi.getImage() == null) {
                        loadingDialog.dismiss();
                        looper.quitSafely();
                        if (offset == 0) {
                            TextView zhuanTiTip = findViewById(R.id.zhuanTiTip);
                            zhuanTiTip.setVisibility(View.VISIBLE);
                        } else Toast.makeText(zhuanTiMain.this, "客官，就这么多啦", Toast.LENGTH_LONG).show();
                    } else {
                        if (titles == null) {
                            titles = response.body().getTitle();
                            filmArrs = response.body().getFilmArr();
                        } else {
                            String[] moreTitles = response.body().getTitle();
                            String[] moreFilmArrs = response.body().getFilmArr();
                            int titleCount = titles.length, filmArrCount = filmArrs.length, moreTitleCount = moreTitles.length, moreFilmArrCount = moreFilmArrs.length;
                            // Grows each array and copies the new page onto its end, e.g. 5
                            // existing titles plus 5 new ones give a 10-slot array with the new
                            // titles at indices 5 to 9.
                            titles = Arrays.copyOf(titles, titleCount + moreTitleCount);
                            filmArrs = Arrays.copyOf(filmArrs, filmArrCount + moreFilmArrCount);
                            System.arraycopy(moreTitles, 0, titles, titleCount, moreTitleCount);
                            System.arraycopy(moreFilmArrs, 0, filmArrs, filmArrCount, moreFilmArrCount);
                        }
                        // The worker Looper travels in the message so the handler can stop it once
                        // the views are built.
                        Message rMessage = handler.obtainMessage();
                        rMessage.what = 1;
                        rMessage.obj = looper;
                        handler.sendMessage(rMessage);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Zhuanti> call, @NonNull Throwable t) {
                    loadingDialog.dismiss();
                    looper.quitSafely();
                    MobclickAgent.reportError(zhuanTiMain.this, t);
                    AlertDialog.Builder builder = new AlertDialog.Builder(zhuanTiMain.this);
                    builder.setCancelable(false);
                    builder.setTitle("服务器请求异常");
                    builder.setMessage("请检查您的网络，确保网络正常后，再试一次，或退出重启");
                    builder.setNegativeButton("退出重启", (di, i) -> {
                        di.dismiss();
                        finish();
                        // Ends the whole process after finishing this screen.
                        System.exit(0);
                    });
                    builder.setPositiveButton("再试一次", (di, i) -> {
                        di.dismiss();
                        // Retries with the unchanged offset on a fresh worker thread.
                        loadZhuanTi();
                    });
                    builder.show();
                }
            });
            // 当 Looper 初始化一个新的消息循环后，启动消息循环
            Looper.loop();
        }).start();
    }

    // 在主线程中更新专题列表
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs on the main thread, whose Looper the handler bound to when the activity was
        // constructed; what == 1 is the only message sent.
        @Override
        public boolean handleMessage(Message msg) {
            // 更新电影列表
            if (msg.what == 1) {
                LinearLayout zhuanti_lay = findViewById(R.id.zhuanti_lay);
                zhuanti_lay.setVisibility(View.VISIBLE);
                LayoutInflater layoutInflater = getLayoutInflater();
                View face;
                // Iterates only the latest page, so views from earlier pages stay and the new ones
                // are added below them.
                for (int p = 0; p < zhuanTi.getImage().length; p++) {
                    // 填充布局
                    face = layoutInflater.inflate(R.layout.item_zhuanti, zhuanti_lay, false);
                    RatioImageView zhuanTi_alu = face.findViewById(R.id.zhuanti_album);
                    // Stores the item's index across all loaded pages: total titles minus this
                    // page's count plus p, e.g. 10 titles of which 5 are new make p = 0 map to
                    // index 5.
                    zhuanTi_alu.setContentDescription(String.valueOf(titles.length - zhuanTi.getTitle().length + p));
                    Glide.with(zhuanTiMain.this).load(zhuanTi.getImage()[p]).into(zhuanTi_alu);

                    TextView rTitle = face.findViewById(R.id.title_tag);
                    rTitle.setText(zhuanTi.getTitle()[p]);
                    zhuanti_lay.addView(face);

                    zhuanTi_alu.setOnClickListener(v -> {
                        // Reads the stored index back to pick matching entries from the
                        // accumulated arrays; the next screen receives them as the title and
                        // filmArr extras.
                        int zIndex = Integer.parseInt(String.valueOf(v.getContentDescription()));
                        Intent ziZhuanIntent = new Intent(zhuanTiMain.this, ziZhuanMain.class);
                        ziZhuanIntent.putExtra("title", titles[zIndex]);
                        ziZhuanIntent.putExtra("filmArr", filmArrs[zIndex]);
                        startActivity(ziZhuanIntent);
                    });

                }
                // Closes the dialog and quits the worker Looper carried in msg.obj, which lets
                // that load's thread finish.
                loadingDialog.dismiss();
                ((Looper) msg.obj).quitSafely();
            }
            // Returning false lets Handler's own handleMessage run too, which does nothing here.
            return false;
        }
    });

}
