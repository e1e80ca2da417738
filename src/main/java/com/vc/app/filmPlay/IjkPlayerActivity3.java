/*
 * Plays one film from Intent extras without bullet comments or chat, shows a fixed VIP label and
 * lists more films below the player. onCreate starts the player and calls loadFilm with the id
 * extra. A background thread with its own Looper fetches a Film, and when the body is not null it
 * sends message 1 to the main-thread handler, which inflates one poster view per film. Clicking a
 * poster opens the detail screen with that film's fields, and the lifecycle, key and back methods
 * pass their events on to the player and the analytics agent.
 */
package com.vc.app.filmPlay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dl7.player.media.IjkPlayerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vc.app.R;
import com.vc.app.filmDetail.DetailMain;
import com.vc.app.filmDetail.TransitionHelper;
import com.vc.app.getNetUtil.Film;
import com.vc.app.getNetUtil.GetMore_Interface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IjkPlayerActivity3 extends AppCompatActivity {
    private IjkPlayerView playerView;
    private LinearLayout moreLayout;

    /**
     * Set by the load callback before message 1 is sent; the handler and each poster click read
     * its parallel arrays by index.
     */
    private Film film;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_player);

        PushAgent.getInstance(this).onAppStart();//友盟推送

        //获取传入的影片信息
        Intent filmIntent = getIntent();

        //初始化播放器
        playerView = findViewById(R.id.player_view);
        moreLayout = findViewById(R.id.ll_more);
        // The cover from the image extra is shown in the player's thumbnail view.
        Glide.with(IjkPlayerActivity3.this).
                  load(filmIntent.getStringExtra("image")).
                  into(playerView.mPlayerThumb);
        //设置标题和播放链接
        playerView.init().
                               setTitle(filmIntent.getStringExtra("title")).
                               setVideoPath(filmIntent.getStringExtra("url")).
                               setMediaQuality(2).
                               start();

        TextView onlineNum = findViewById(R.id.onlinenum);
        // A fixed label replaces the viewer count that the chat-room screen shows.
        onlineNum.setText("尊贵VIP独享");

        //加载更多影片
        String filmId = filmIntent.getStringExtra("id");
        loadFilm(filmId);
    }

    //加载更多影片
    public void loadFilm(String filmId) {
        // The thread blocks in Looper.loop until either callback calls quitSafely, so it ends
        // after one response or failure.
        Thread thread = new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            GetMore_Interface getFilmsInterface = retrofit.create(GetMore_Interface.class);
            Call<Film> call = getFilmsInterface.getCall(filmId);
                call.enqueue(new Callback<Film>() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onResponse(Call<Film> call, Response<Film> response) {
                        looper.quitSafely();
                        film = response.body();
                        // A missing body, for example on an HTTP error, goes through onFailure so
                        // it gets the same report and toast.
                        if (film == null) {
                            onFailure(call, new retrofit2.HttpException(response));
                            return;
                        }

                        // Message 1 asks the main-thread handler to build the poster list from
                        // film.
                        Message message = handler.obtainMessage();//获取message
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Call<Film> call, Throwable t) {
                        looper.quitSafely();
                        // The failure is reported to the analytics agent before the toast is
                        // shown.
                        MobclickAgent.reportError(IjkPlayerActivity3.this, t);
                        Toast.makeText(IjkPlayerActivity3.this, "服务器请求异常，稍后再试", Toast.LENGTH_LONG).show();
                    }
                });
            Looper.loop();
        });
        thread.start();
    }

    //动态加载更多电影
    private Handler handler = new Handler(new Handler.Callback() {
        // Built as a field on the main thread, so messages are handled on the thread that may
        // change views.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                LayoutInflater inflater = getLayoutInflater();
                // The loop count comes from the id array; the image, oneword and title arrays must
                // be at least as long.
                for (int i = 0; i < film.getId().length; i++) {
                    View movie = inflater.inflate(R.layout.item_moive, moreLayout, false);

                    //加载影片封面图片
                    RatioImageView movieAlbum = movie.findViewById(R.id.movie_album);
                    // The index is stored as text so the click lambda can read it back; the poster
                    // at index 4 carries "4".
                    movieAlbum.setContentDescription(String.valueOf(i));
                    Glide.with(IjkPlayerActivity3.this).
                              load(film.getImage()[i]).
                              into(movieAlbum);

                    //加载影片其他信息
                    TextView authorTag = movie.findViewById(R.id.author_tag);
                    authorTag.setText(film.getOneword()[i]);
                    TextView movieDesc = movie.findViewById(R.id.movie_desc);
                    movieDesc.setText(film.getTitle()[i]);

                    //添加到列表
                    moreLayout.addView(movie);

                    //点击封面图片启动详情页（使用转换动画）
                    movieAlbum.setOnClickListener(v -> {
                        // For a poster whose description is "4", counter is 4, and every extra
                        // below comes from index 4.
                        int counter = Integer.parseInt(String.valueOf(v.getContentDescription()));

                        Intent intent = new Intent(IjkPlayerActivity3.this, DetailMain.class);
                        intent.putExtra("id", film.getId()[counter]);
                        intent.putExtra("image", film.getImage()[counter]);
                        intent.putExtra("title", film.getTitle()[counter]);
                        intent.putExtra("desr", film.getDesr()[counter]);
                        intent.putExtra("url", film.getUrl()[counter]);

                        Bundle typebundle = new Bundle();
                        typebundle.putStringArray("type", film.getType()[counter]);

                        Bundle deimBundle = new Bundle();
                        deimBundle.putStringArray("deim", film.getDeim()[counter]);

                        // putExtras merges bundles, so the "type" and "deim" arrays both end up in
                        // the one intent.
                        intent.putExtras(typebundle);
                        intent.putExtras(deimBundle);
                        TransitionHelper.getInstance().startActivity(IjkPlayerActivity3.this, intent, v, R.id.movie_poster);
                    });
                }
            }
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        playerView.onResume();

        // The same page name is passed to onPageEnd in onPause, so analytics records each visible
        // period of this screen.
        MobclickAgent.onPageStart("VIP厅");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.onPause();

        MobclickAgent.onPageEnd("VIP厅");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player gets the new configuration so it can adjust to changes such as screen
        // rotation.
        playerView.configurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the player first; any key it does not handle gets the default
        // behavior.
        return playerView.handleVolumeKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The player handles Back first, and only when it returns false does the activity close.
        if (!playerView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
