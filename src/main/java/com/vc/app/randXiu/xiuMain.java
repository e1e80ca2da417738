/*
 * Shows films from the server as a vertical list of cards and opens a film's detail screen when
 * its poster is tapped. onCreate sets up the toolbar and calls loadFilms, which shows a loading
 * dialog and queues the request from a worker thread. A reply stores its body in the film field
 * and posts message 1 to handler, which builds one card per film and then dismisses the dialog. A
 * failure shows a dialog that either retries the whole load or ends the process.
 */
package com.vc.app.randXiu;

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
import com.vc.app.getNetUtil.GetXiu_Interface;
import com.zyao89.view.zloading.Z_TYPE;
import com.zyao89.view.zloading.ZLoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class xiuMain extends AppCompatActivity {
    /* 随机秀：随机排列的影片 */
    private ZLoadingDialog loadingDialog;
    /**
     * Set by the reply callback and read by handler and by every card's click listener. Each array
     * is indexed by the positions of getId(), so each must have at least that many entries.
     */
    private Film film;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zizhuan_layout);
        PushAgent.getInstance(this).onAppStart();
        setupToolbar();
        loadFilms();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("随机秀");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("随机秀");
        MobclickAgent.onPause(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.zizhuanbar);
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

    public void loadFilms() {
        new Thread(() -> {
            // The worker thread needs its own Looper before it can build the dialog; loop() then
            // keeps the thread serving that Looper's messages.
            Looper.prepare();
            loadingDialog = new ZLoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)
                    .setLoadingColor(Color.parseColor("#3e52b0"))
                    .setHintText("随机选片中...")
                    .setHintTextSize(16.0F)
                    .setHintTextColor(Color.GRAY)
                    .show();
            GetXiu_Interface getXiu = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(GetXiu_Interface.class);
            // Retrofit on Android runs these callbacks on the main thread, so they may touch views
            // and dialogs.
            getXiu.getCall().enqueue(new Callback<Film>() {
                @Override
                public void onResponse(@NonNull Call<Film> call, @NonNull Response<Film> response) {
                    // Stored before the message is sent, so handler reads this reply's films.
                    film = response.body();
                    Message rMessage = handler.obtainMessage();
                    rMessage.what = 1;
                    handler.sendMessage(rMessage);
                }

                @Override
                public void onFailure(@NonNull Call<Film> call, @NonNull Throwable t) {
                    loadingDialog.dismiss();
                    MobclickAgent.reportError(xiuMain.this, t);
                    AlertDialog.Builder builder = new AlertDialog.Builder(xiuMain.this);
                    builder.setCancelable(false);
                    builder.setTitle("服务器请求异常");
                    builder.setMessage("请检查您的网络，确保网络正常后，再试一次，或退出重启");
                    builder.setNegativeButton("退出重启", (di, i) -> {
                        di.dismiss();
                        finish();
                        System.exit(0);
                    });
                    // Retry calls loadFilms again, which starts a new thread and puts a new
                    // loading dialog in the loadingDialog field.
                    builder.setPositiveButton("再试一次", (di, i) -> {
                        di.dismiss();
                        loadFilms();
                    });
                    builder.show();
                }
            });
            Looper.loop();
        }).start();
    }

    // 在主线程中填充影片列表
    private Handler handler = new Handler(msg -> {
        // Runs on the main thread, because the Handler is built by the field initialiser while the
        // activity is constructed there. Message 1 with a non-null id array fills the list; any
        // other message only dismisses the dialog.
        if (msg.what == 1 && film.getId() != null) {
            LinearLayout xiuLay = findViewById(R.id.ziZhuan_lay);
            xiuLay.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater = getLayoutInflater();
            for (int p = 0; p < film.getId().length; p++) {
                View face = layoutInflater.inflate(R.layout.item_moive, xiuLay, false);
                RatioImageView movieAlbum = face.findViewById(R.id.movie_album);
                // The card's position is kept as its content description so the click listener can
                // find its film. The third card gets "2", which is parsed back to index 2.
                movieAlbum.setContentDescription(String.valueOf(p));
                Glide.with(xiuMain.this).load(film.getImage()[p]).into(movieAlbum);
                ((TextView) face.findViewById(R.id.author_tag)).setText(film.getOneword()[p]);
                ((TextView) face.findViewById(R.id.movie_desc)).setText(film.getTitle()[p]);
                xiuLay.addView(face);
                // Copies every field of the film at that index into the intent, with type and deim
                // passed as string arrays in a Bundle. The tapped poster goes to TransitionHelper,
                // so DetailMain's movie_poster grows out of it.
                movieAlbum.setOnClickListener(v -> {
                    int index = Integer.parseInt(String.valueOf(v.getContentDescription()));
                    Intent detailIntent = new Intent(xiuMain.this, DetailMain.class);
                    detailIntent.putExtra("id", film.getId()[index]);
                    detailIntent.putExtra("image", film.getImage()[index]);
                    detailIntent.putExtra("title", film.getTitle()[index]);
                    detailIntent.putExtra("oneword", film.getOneword()[index]);
                    detailIntent.putExtra("desr", film.getDesr()[index]);
                    detailIntent.putExtra("url", film.getUrl()[index]);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("type", film.getType()[index]);
                    bundle.putStringArray("deim", film.getDeim()[index]);
                    detailIntent.putExtras(bundle);
                    TransitionHelper.getInstance().startActivity(xiuMain.this, detailIntent, v, R.id.movie_poster);
                });
            }
        }
        loadingDialog.dismiss();
        // Returning false lets the Handler's own handleMessage run as well, and that method does
        // nothing here.
        return false;
    });
}
