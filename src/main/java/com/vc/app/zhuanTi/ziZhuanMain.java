/*
 * Lists the films of one topic chosen on the topic screen, whose title and film-array string
 * arrive as the title and filmArr intent extras. loadFilms runs on a worker thread with its own
 * Looper, shows a loading dialog and queues a Retrofit request for that film string. A non-null
 * reply is stored in film and posted to the handler, which inflates one item per id and quits the
 * worker Looper. Failures quit the Looper and offer retry or exit. Tapping a poster opens
 * DetailMain with that film's data.
 */
package com.vc.app.zhuanTi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vc.app.R;
import com.vc.app.filmDetail.DetailMain;
import com.vc.app.filmDetail.TransitionHelper;
import com.vc.app.filmPlay.RatioImageView;
import com.vc.app.getNetUtil.Film;
import com.vc.app.getNetUtil.GetZiZhuan_Interface;
import com.zyao89.view.zloading.Z_TYPE;
import com.zyao89.view.zloading.ZLoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ziZhuanMain extends AppCompatActivity {
    /* 用于展示子专题内容 */

    private ZLoadingDialog loadingDialog;
    /**
     * Latest reply, read by the handler and the click listeners. Its getters return parallel
     * arrays in which index p describes one film.
     */
    private Film film;

    // 初始化专题
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zizhuan_layout);
        Intent zintent = getIntent();
        // Both extras are set by the topic screen's click handler; if one is missing, the call
        // that uses it receives null.
        setupToolbar(zintent.getStringExtra("title"));
        loadFilms(zintent.getStringExtra("filmArr"));

        // 统计应用启动数据
        PushAgent.getInstance(this).onAppStart();
    }

    // 发送友盟数据
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("子专题");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("子专题");
        MobclickAgent.onPause(this);
    }

    // 更新标题栏
    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.zizhuanbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(title);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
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

    // 填充影片内容
    @SuppressLint("ShowToast")
    public void loadFilms(final String filmsAll) {
        new Thread(() -> {
            // Prepares a message loop on the worker thread so the dialog can be created here; the
            // Looper is saved so the handler or the failure path can stop it.
            Looper.prepare();
            Looper looper = Looper.myLooper();
            // 显示加载动画
            loadingDialog = new ZLoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)//设置类型
                    .setLoadingColor(Color.parseColor("#3e52b0"))//颜色
                    .setHintText("内容加载中...")
                    .setHintTextSize(16.0F)//字体大小
                    .setHintTextColor(Color.GRAY)//字体颜色
                    .show();
            // Built anew on every call; Gson converts the JSON reply into a Film.
            GetZiZhuan_Interface getZiZhuan = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .addConverterFactory(GsonConverterFactory.create())//设置Json转换器
                    .build()
                    .create(GetZiZhuan_Interface.class);
            getZiZhuan.getCall(filmsAll).enqueue(new Callback<Film>() {
                @Override
                public void onResponse(Call<Film> call, Response<Film> response) {
                    film = response.body();
                    if (film == null) {
                        // A null body goes down the failure path, so the user sees the same retry
                        // or exit dialog.
                        onFailure(call, new retrofit2.HttpException(response));
                        return;
                    }
                    Message rMessage = handler.obtainMessage();
                    rMessage.what = 1;
                    // Passes the worker Looper so the handler can quit it after building the list.
                    rMessage.obj = looper;
                    handler.sendMessage(rMessage);
                }

                @Override
                public void onFailure(Call<Film> call, Throwable t) {
                    loadingDialog.dismiss();
                    looper.quitSafely();
                    // Reports the error to Umeng before asking the user whether to retry or quit.
                    MobclickAgent.reportError(ziZhuanMain.this, t);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ziZhuanMain.this);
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
                        // Retry repeats the request with the same film string on a new thread.
                        loadFilms(filmsAll);
                    });
                    builder.show();
                }
            });
            // 当 Looper 初始化一个新的消息循环后，启动消息循环
            Looper.loop();
        }).start();
    }

    // 在主线程中更新影片列表
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs on the main thread where the handler was created, and builds the list only for what
        // == 1.
        @Override
        public boolean handleMessage(Message msg) {
            // 更新电影列表
            if (msg.what == 1) {
                LinearLayout ziZhuan_lay = findViewById(R.id.ziZhuan_lay);
                ziZhuan_lay.setVisibility(View.VISIBLE);
                LayoutInflater layoutInflater = getLayoutInflater();
                View face;
                // The loop count comes from the id array, so the image, oneword and title arrays
                // must hold at least as many entries.
                for (int p = 0; p < film.getId().length; p++) {
                    // 填充布局
                    face = layoutInflater.inflate(R.layout.item_moive , ziZhuan_lay, false);
                    RatioImageView movie_alu = face.findViewById(R.id.movie_album);
                    // Index p is stored on the poster and read back on click; there is no paging
                    // here, so it indexes the arrays directly.
                    movie_alu.setContentDescription(String.valueOf(p));
                    Glide.with(ziZhuanMain.this).load(film.getImage()[p]).into(movie_alu);
                    TextView movie_author = face.findViewById(R.id.author_tag);
                    movie_author.setText(film.getOneword()[p]);
                    TextView movie_desc = face.findViewById(R.id.movie_desc);
                    movie_desc.setText(film.getTitle()[p]);
                    ziZhuan_lay.addView(face);

                    movie_alu.setOnClickListener(v -> {
                        int zIndex = Integer.parseInt(String.valueOf(v.getContentDescription()));
                        Intent detailIntent = new Intent(ziZhuanMain.this , DetailMain.class);
                        // Copies every per-film field at that index into the intent for
                        // DetailMain.
                        detailIntent.putExtra("id" , film.getId()[zIndex]);
                        detailIntent.putExtra("image" , film.getImage()[zIndex]);
                        detailIntent.putExtra("title" , film.getTitle()[zIndex]);
                        detailIntent.putExtra("oneword" , film.getOneword()[zIndex]);
                        detailIntent.putExtra("desr" , film.getDesr()[zIndex]);
                        detailIntent.putExtra("url" , film.getUrl()[zIndex]);
                        // type and deim hold a string array for each film, so they go into a
                        // Bundle that is merged into the intent.
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("type" , film.getType()[zIndex]);
                        bundle.putStringArray("deim" , film.getDeim()[zIndex]);
                        detailIntent.putExtras(bundle);
                        // Starts the detail screen through TransitionHelper, passing the tapped
                        // poster view and R.id.movie_poster.
                        TransitionHelper.getInstance().startActivity(ziZhuanMain.this , detailIntent, v, R.id.movie_poster);
                    });

                }
                // Dismisses the dialog and quits the worker Looper, ending the load's thread.
                loadingDialog.dismiss();
                ((Looper) msg.obj).quitSafely();
            }
            return false;
        }
    });

}
