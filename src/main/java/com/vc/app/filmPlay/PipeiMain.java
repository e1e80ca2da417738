/*
 * Runs the pairing screen for a film. On resume it asks the server about the film id: if the reply
 * carries a head image, it tries to join the first room returned; if not, it posts a new room of
 * its own. Once it has a match it opens IjkPlayerActivity2 with the film extras, a room id and a
 * nickname. Each request runs a Retrofit call from its own worker thread, and the callbacks chain
 * the steps: queryMatch leads to waitForRoomMatch or postMatch, postMatch leads to startPolling,
 * and timer ticks drive checkRoomStatus until five answers still carrying a head image hand over
 * to waitForMatch. The timer, roomId and retryCount are shared across these steps, and onPause
 * stops the timer and sends cancelMatch.
 */
package com.vc.app.filmPlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vc.app.R;
import com.vc.app.getNetUtil.Check;
import com.vc.app.getNetUtil.DeletePipei_Interface;
import com.vc.app.getNetUtil.GetDelete_Interface;
import com.vc.app.getNetUtil.GetPipei_Interface;
import com.vc.app.getNetUtil.PostPipei_Interface;
import com.vc.app.getNetUtil.pipei;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PipeiMain extends AppCompatActivity {
    private RadarView radarView;
    private ImageView headImage;
    private TextView statusText;
    /**
     * Set by startPolling and cleared by onPause, by the five-answer branch of the handler and by
     * a matching checkRoomStatus reply.
     */
    private Timer timer = null;
    /**
     * filmId, imageUrl, title and url come from the launching intent and go to the player
     * unchanged. roomId is written only by postMatch, so it stays null until postMatch runs, and
     * checkRoomStatus, waitForMatch and cancelMatch send whatever it holds.
     */
    private String filmId, imageUrl, title, url, roomId;
    /**
     * Counts polls whose answer still carried a head image. Failed requests are not counted, and
     * each start of the polling resets the count.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pipei_main);
        PushAgent.getInstance(this).onAppStart();
        radarView = findViewById(R.id.radar_view);
        headImage = findViewById(R.id.iv_head);
        statusText = findViewById(R.id.pipei_title);
        Intent intent = getIntent();
        filmId = intent.getStringExtra("id");
        imageUrl = intent.getStringExtra("image");
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        initToolbar();
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.pipeibar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * 返回键
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // finish() does not end this method, so a home press still falls through to the
        // superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the radar, which does nothing if it is already sweeping, and starts
        // the whole matching sequence again from queryMatch.
        radarView.startSweep();
        queryMatch();
        MobclickAgent.onPageStart("情侣匹配");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancelMatch is sent before the timer is stopped; a tick already queued in the handler is
        // dropped once timer is null.
        cancelMatch();
        MobclickAgent.onPageEnd("情侣匹配");
        MobclickAgent.onPause(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void queryMatch() {
        new Thread(() -> {
            // Gives this worker thread a message queue. Looper.loop() below blocks the thread
            // until its looper quits, which the callbacks do once the reply is in. The same
            // pattern repeats in every request method.
            Looper.prepare();
            Looper looper = Looper.myLooper();
            // A new Retrofit instance is built for every request; every request method in this
            // class uses the same base URL and Gson conversion.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            GetPipei_Interface getPipei_interface = retrofit.create(GetPipei_Interface.class);
            // Only filmId is sent; the head image field of the reply picks the branch below.
            Call<pipei> call = getPipei_interface.getCall(filmId);
            call.enqueue(new Callback<pipei>() {
                @SuppressLint("ShowToast")
                @Override
                public void onResponse(@NonNull Call<pipei> call, @NonNull Response<pipei> response) {
                    looper.quitSafely();
                    pipei result = response.body();
                    if (result == null) {
                        // A reply without a body, such as an error status, goes through onFailure
                        // so it gets the same error report and toast.
                        onFailure(call, new retrofit2.HttpException(response));
                        return;
                    }
                    // With no head image there is no room to join, so this device opens its own;
                    // otherwise it tries to take the first room in the reply.
                    if (result.getHeadimg() == null) {
                        postMatch();
                    } else {
                        waitForRoomMatch(result);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<pipei> call, @NonNull Throwable t) {
                    looper.quitSafely();
                    // Nothing retries a failure here, so matching starts again only on the next
                    // onResume.
                    MobclickAgent.reportError(PipeiMain.this, t);
                    Toast.makeText(PipeiMain.this, "服务器请求异常，稍后再试", Toast.LENGTH_LONG).show();
                }
            });
            Looper.loop();
        }).start();
    }

    public void postMatch() {
        new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            PostPipei_Interface postPipei_interface = retrofit.create(PostPipei_Interface.class);
            // The stored user image is sent as this room's head image; the string "0" is sent when
            // none has been saved.
            String headimg = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("UserImg", "0");
            // Math.random() is in [0, 1), so the factor is in [1, 10) and the id is a six-digit
            // number from 100000 to 999999; for example, 0.5 gives 5.5 * 100000 = 550000.
            roomId = String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
            Call<Check> call = postPipei_interface.getCall(filmId, headimg, roomId);
            call.enqueue(new Callback<Check>() {
                @SuppressLint("ShowToast")
                @Override
                public void onResponse(@NonNull Call<Check> call, @NonNull Response<Check> response) {
                    looper.quitSafely();
                    Check result = response.body();
                    if (result == null) {
                        onFailure(call, new retrofit2.HttpException(response));
                        return;
                    }
                    // Status 1 starts polling for a partner; any other status goes straight to the
                    // success path with a random avatar and nickname.
                    if (result.getStatus() == 1) {
                        startPolling();
                    } else {
                        String[] urls = getResources().getStringArray(R.array.rand_head);
                        String[] names = getResources().getStringArray(R.array.rand_name);
                        Random rand = new Random();
                        // One random index, 0 to 44, picks both the avatar URL and the nickname,
                        // so the two stay paired.
                        int randNumber = rand.nextInt(45);
                        String urlStr = urls[randNumber];
                        String name = names[randNumber];
                        Glide.with(PipeiMain.this).load(urlStr).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(headImage);
                        statusText.setText("匹配成功，即将入场...");
                        // The 2 s delay keeps the success text and avatar on screen before the
                        // player opens and this screen finishes.
                        new Handler().postDelayed(() -> {
                            Intent intent = new Intent();
                            // The player receives the film extras as they came in, plus this
                            // device's own roomId and the nickname picked above.
                            intent.setClass(PipeiMain.this, IjkPlayerActivity2.class);
                            intent.putExtra("filmid", filmId);
                            intent.putExtra("image", imageUrl);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            intent.putExtra("roomid", roomId);
                            intent.putExtra("nickname", name);
                            startActivity(intent);
                            finish();
                        }, 2000);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Check> call, @NonNull Throwable t) {
                    looper.quitSafely();
                    MobclickAgent.reportError(PipeiMain.this, t);
                    Toast.makeText(PipeiMain.this, "服务器请求异常，稍后再试", Toast.LENGTH_LONG).show();
                }
            });
            Looper.loop();
        }).start();
    }

    public void checkRoomStatus() {
        new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            GetDelete_Interface getDelete_interface = retrofit.create(GetDelete_Interface.class);
            // Asks about this device's own roomId; a reply without a head image counts as a match.
            Call<pipei> call = getDelete_interface.getCall(roomId);
            call.enqueue(new Callback<pipei>() {
                @SuppressLint("ShowToast")
                @Override
                public void onResponse(@NonNull Call<pipei> call, @NonNull Response<pipei> response) {
                    looper.quitSafely();
                    pipei result = response.body();
                    if (result == null) {
                        onFailure(call, new retrofit2.HttpException(response));
                        return;
                    }
                    if (result.getHeadimg() == null) {
                        // A null timer means the polling has stopped: the user has left or a match
                        // is already under way.
                        if (timer == null) return;
                        // Stopping the timer before the delayed launch keeps later ticks from
                        // sending more checks during the 3 s wait.
                        timer.cancel();
                        timer = null;
                        statusText.setText("匹配成功，即将入场...");
                        new Handler().postDelayed(() -> {
                            Intent intent = new Intent();
                            intent.setClass(PipeiMain.this, IjkPlayerActivity2.class);
                            intent.putExtra("filmid", filmId);
                            intent.putExtra("image", imageUrl);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            intent.putExtra("roomid", roomId);
                            // Here the nickname is the fixed string "vc", as in waitForRoomMatch,
                            // not a random one.
                            intent.putExtra("nickname", "vc");
                            startActivity(intent);
                            finish();
                        }, 3000);
                    } else {
                        retryCount++;
                    }
                }

                @Override
                public void onFailure(@NonNull Call<pipei> call, @NonNull Throwable t) {
                    looper.quitSafely();
                    // A failed check is not counted in retryCount, but the timer keeps ticking, so
                    // polling goes on.
                    MobclickAgent.reportError(PipeiMain.this, t);
                    Toast.makeText(PipeiMain.this, "服务器请求异常，稍后再试", Toast.LENGTH_LONG).show();
                }
            });
            Looper.loop();
        }).start();
    }

    public void waitForRoomMatch(pipei result) {
        new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            DeletePipei_Interface deletePipei_interface = retrofit.create(DeletePipei_Interface.class);
            // Only the first room id in the reply is used, both here and when the player is
            // launched below.
            Call<Check> call = deletePipei_interface.getCall(result.getRoomid()[0]);
            call.enqueue(new Callback<Check>() {
                @SuppressLint("ShowToast")
                @Override
                public void onResponse(@NonNull Call<Check> call, @NonNull Response<Check> response) {
                    looper.quitSafely();
                    Check check = response.body();
                    if (check == null) {
                        onFailure(call, new retrofit2.HttpException(response));
                        return;
                    }
                    // On status 1 the other user's head image is shown and the player opens with
                    // their room id; any other status sends the same request again at once on a
                    // new thread, with no delay and no limit.
                    if (check.getStatus() == 1) {
                        Glide.with(PipeiMain.this).load(result.getHeadimg()[0]).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(headImage);
                        statusText.setText("匹配成功，即将入场...");
                        new Handler().postDelayed(() -> {
                            Intent intent = new Intent();
                            intent.setClass(PipeiMain.this, IjkPlayerActivity2.class);
                            intent.putExtra("filmid", filmId);
                            intent.putExtra("image", imageUrl);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            intent.putExtra("roomid", result.getRoomid()[0]);
                            intent.putExtra("nickname", "vc");
                            startActivity(intent);
                            finish();
                        }, 3000);
                    } else {
                        waitForRoomMatch(result);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Check> call, @NonNull Throwable t) {
                    looper.quitSafely();
                    // A failure ends this chain of retries; nothing more is scheduled until the
                    // next onResume.
                    MobclickAgent.reportError(PipeiMain.this, t);
                    Toast.makeText(PipeiMain.this, "服务器请求异常，稍后再试", Toast.LENGTH_LONG).show();
                }
            });
            Looper.loop();
        }).start();
    }

    public void waitForMatch() {
        new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            DeletePipei_Interface deletePipei_interface = retrofit.create(DeletePipei_Interface.class);
            // Polls with the same call and the same roomId that cancelMatch uses.
            Call<Check> call = deletePipei_interface.getCall(roomId);
            call.enqueue(new Callback<Check>() {
                @SuppressLint("ShowToast")
                @Override
                public void onResponse(@NonNull Call<Check> call, @NonNull Response<Check> response) {
                    looper.quitSafely();
                    Check result = response.body();
                    if (result == null) {
                        onFailure(call, new retrofit2.HttpException(response));
                        return;
                    }
                    // Status 1 ends the wait with a random avatar and nickname, as in postMatch
                    // but after 3 s; any other status repeats the request at once on a new thread.
                    if (result.getStatus() == 1) {
                        String[] urls = getResources().getStringArray(R.array.rand_head);
                        String[] names = getResources().getStringArray(R.array.rand_name);
                        Random rand = new Random();
                        int randNumber = rand.nextInt(45);
                        String urlStr = urls[randNumber];
                        String name = names[randNumber];
                        Glide.with(PipeiMain.this).load(urlStr).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(headImage);
                        statusText.setText("匹配成功，即将入场...");
                        new Handler().postDelayed(() -> {
                            Intent intent = new Intent();
                            intent.setClass(PipeiMain.this, IjkPlayerActivity2.class);
                            intent.putExtra("filmid", filmId);
                            intent.putExtra("image", imageUrl);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            intent.putExtra("roomid", roomId);
                            intent.putExtra("nickname", name);
                            startActivity(intent);
                            finish();
                        }, 3000);
                    } else {
                        waitForMatch();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Check> call, @NonNull Throwable t) {
                    looper.quitSafely();
                    MobclickAgent.reportError(PipeiMain.this, t);
                    Toast.makeText(PipeiMain.this, "服务器请求异常，稍后再试", Toast.LENGTH_LONG).show();
                }
            });
            Looper.loop();
        }).start();
    }

    /**
     * Sent on every pause; the reply and any failure are ignored except for ending the worker's
     * loop.
     */
    public void cancelMatch() {
        new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            DeletePipei_Interface deletePipei_interface = retrofit.create(DeletePipei_Interface.class);
            Call<Check> call = deletePipei_interface.getCall(roomId);
            call.enqueue(new Callback<Check>() {
                @SuppressLint("ShowToast")
                @Override
                public void onResponse(@NonNull Call<Check> call, @NonNull Response<Check> response) {
                    looper.quitSafely();
                }

                @Override
                public void onFailure(@NonNull Call<Check> call, @NonNull Throwable t) {
                    looper.quitSafely();
                }
            });
            Looper.loop();
        }).start();
    }

    /**
     * The handler binds to the looper of the thread that creates the activity, the main thread, so
     * the timer thread only posts messages and all handling runs there.
     */
    private Handler handler = new Handler(message -> {
        // A null timer means the polling has stopped: a tick queued before then is dropped.
        if (message.what == 1 && timer != null) {
            // With one tick every 2 s, five polls that still show a head image (ticks at 0, 2, 4,
            // 6 and 8 s) switch to waitForMatch at the 10 s tick, or at the first tick after the
            // fifth slow reply.
            if (retryCount >= 5) {
                timer.cancel();
                timer = null;
                waitForMatch();
            } else {
                checkRoomStatus();
            }
        }
        // Returning false lets the handler's own handleMessage run as well, and that does nothing
        // here.
        return false;
    });

    private void startPolling() {
        retryCount = 0;
        timer = new Timer();
        // The first tick fires at once (delay 0), then one every 2000 ms; the timer thread only
        // sends message 1 and leaves the network calls and field reads to the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 0, 2000);
    }
}
