/*
 * Plays one film passed in through Intent extras with bullet comments, links those comments to a
 * chat room, and lists more films below the player. onCreate reads the filmid, roomid and nickname
 * extras, starts the player, joins the room and calls loadFilms, whose background thread hands the
 * fetched Film to the main-thread handler as message 1. Each comment the user sends goes both to
 * the local player and to the room, and text messages from the room are shown as comments too.
 * Unless nickname is "vc", a Timer posts message 2 every 20 seconds so the handler shows a random
 * canned comment. The lifecycle methods start and cancel that timer, and onDestroy unhooks the
 * receive listener and leaves the room.
 */
package com.vc.app.filmPlay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IjkPlayerActivity2 extends AppCompatActivity {
    private IjkPlayerView playerView;
    private EditText danmakuInput;  //弹幕输入框
    private LinearLayout moreLayout;

    /**
     * Chat room id from the roomid extra; joining, sending and quitting all use it.
     */
    private String roomId;
    private String filmId;
    /**
     * Prefixed to each timed comment; the value "vc" turns the timed comments off in onStart,
     * onResume and onPause.
     */
    private String nickname;
    /**
     * Null whenever no timer is running; onStart, or onResume after a pause, creates it and onPause
     * cancels it and sets it back to null.
     */
    private Timer timer = null;
    /**
     * Set by the load callback before message 1 is sent; the handler and each poster click read
     * its parallel arrays by the same index.
     */
    private Film film;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_player);

        PushAgent.getInstance(this).onAppStart();//友盟推送

        //获取传入的影片信息
        Intent filmIntent = getIntent();
        filmId = filmIntent.getStringExtra("filmid");
        roomId = filmIntent.getStringExtra("roomid");
        nickname = filmIntent.getStringExtra("nickname");

        //初始化播放器
        playerView = findViewById(R.id.player_view);
        danmakuInput = playerView.findViewById(R.id.et_danmaku_content);
        ImageView sendDanmaku = playerView.findViewById(R.id.iv_do_send);
        moreLayout = findViewById(R.id.ll_more);

        // The cover from the image extra is shown in the player's thumbnail view until playback
        // shows video.
        Glide.with(IjkPlayerActivity2.this).
                  load(filmIntent.getStringExtra("image")).
                  into(playerView.mPlayerThumb);
        //设置标题和播放链接
        playerView.init().
                               setTitle(filmIntent.getStringExtra("title")).
                               setVideoPath(filmIntent.getStringExtra("url")).
                               setMediaQuality(2).
                               enableDanmaku().
                               start();

        //加入聊天室
        joinChatRoom();

        //模拟在线观影人数
        int onlinenum = 2;
        // The count is the fixed value 2 set just above, not fetched from anywhere.
        TextView onlineNum = findViewById(R.id.onlinenum);
        onlineNum.setText("当前在线人数：" + onlinenum);

        //加载更多影片
        loadFilms();

        //发送弹幕
        sendDanmaku.setOnClickListener(view -> {
            playerView.recoverFromEditVideo();
            playerView.sendDanmaku(danmakuInput.getText().toString(), false);
            // The same input text is wrapped as a chat-room text message, so other viewers in
            // roomId get it through their own receive listener.
            TextMessage message = TextMessage.obtain(danmakuInput.getText().toString());

            RongIMClient.getInstance().
                    sendMessage(Conversation.ConversationType.CHATROOM,
                              roomId,
                              message,
                              null ,
                              null,
                              new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(io.rong.imlib.model.Message message) {
                }

                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {
                    // Clearing the input only in the callbacks keeps the text visible until the
                    // send has finished.
                    danmakuInput.setText("");
                    Toast.makeText(IjkPlayerActivity2.this, "成功发送一条弹幕，棒棒哒！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                    danmakuInput.setText("");
                    Toast.makeText(IjkPlayerActivity2.this, "错误码：" + errorCode + " 错误描述：" + message, Toast.LENGTH_LONG).show();
                }
            });
        });

        //接受聊天室消息
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            MessageContent messageContent = message.getContent();

            // Only TextMessage content becomes a comment; any other content type is ignored.
            if (messageContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) messageContent;
                playerView.recoverFromEditVideo();
                playerView.sendDanmaku(textMessage.getContent(), false);
            }
            return false;
        });
    }

    @Override
    protected void onStart() {
        // onStart runs before onResume, so on first launch this creates the timer and the null
        // check in onResume then skips a second one.
        if (!nickname.equals("vc"))
            startTimer();
        super.onStart();
    }

    //进入聊天室(官方回调形式)
    private void joinChatRoom() {
        RongIMClient.getInstance().joinChatRoom(roomId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText( IjkPlayerActivity2.this,"加入聊天室成功！",Toast.LENGTH_LONG ).show();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Once the activity is finishing, no dialog is shown, because its window is going
                // away.
                if (isFinishing()) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(IjkPlayerActivity2.this);
                builder.setCancelable(false);// 用户按手机的"返回"键不能返回该对话框
                builder.setTitle( "错误码：" + errorCode);
                builder.setMessage("很抱歉，可能由于网络问题，" +
                          "导致您加入聊天室失败，进而无法发送弹幕消息，" +
                          "是否重新再试下");
                builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                builder.setPositiveButton("重试", (dialog, which) -> {
                    dialog.dismiss();
                    // Retrying calls joinChatRoom again, so each failure can bring up a new dialog
                    // until a join succeeds or the user cancels.
                    joinChatRoom();
                });
                builder.show();
            }
        });
    }

    //加载更多影片
    public void loadFilms() {
        // The thread prepares its own Looper and blocks in Looper.loop until one of the callbacks
        // calls quitSafely, so each call to loadFilms ends its thread after one response or
        // failure.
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
                public void onResponse(@NonNull Call<Film> call, @NonNull Response<Film> response) {
                    looper.quitSafely();
                    film = response.body();
                    // A response without a body, for example an HTTP error, goes through onFailure
                    // so it gets the same error report and toast.
                    if (film == null) {
                        onFailure(call, new retrofit2.HttpException(response));
                        return;
                    }
                    // The views are built on the main thread by handler, not here; message 1 tells
                    // it that film is ready.
                    Message message = handler.obtainMessage();//获取message
                    message.what = 1;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(@NonNull Call<Film> call, @NonNull Throwable t) {
                    looper.quitSafely();
                    // The failure is sent to the analytics agent before the user sees the toast.
                    MobclickAgent.reportError(IjkPlayerActivity2.this, t);
                    Toast.makeText(IjkPlayerActivity2.this, "服务器请求异常，稍后再试", Toast.LENGTH_LONG).show();
                }
            });
            Looper.loop();
        });
        thread.start();
    }

    //定时任务随机发送弹幕
    private void startTimer() {
        timer = new Timer();
        // Delay 0 and period 20000 ms show the first comment at once and then one every 20
        // seconds. TimerTask runs on the timer's own thread, so it only posts message 2 and the
        // handler touches the views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = 2;
                handler.sendMessage(message);
            }
        }, 0,20000);
    }

    //动态加载更多电影
    private Handler handler = new Handler(new Handler.Callback() {
        // Built as a field on the main thread, so handler uses that thread's Looper and both
        // messages are handled where views may be changed.
        @Override
        public boolean handleMessage(Message msg) {

            //加载更多影片
            if (msg.what == 1) {
                LayoutInflater inflater = getLayoutInflater();
                // The loop count comes from the id array; the image, oneword and title arrays must
                // be at least as long.
                for (int i = 0; i < film.getId().length; i++) {
                    View movie = inflater.inflate(R.layout.item_moive, moreLayout, false);

                    //加载影片封面图片
                    RatioImageView movieAlbum = movie.findViewById(R.id.movie_album);
                    // The content description stores the item's index as text, so one shared click
                    // lambda can tell which film was tapped.
                    movieAlbum.setContentDescription(String.valueOf(i));
                    Glide.with(IjkPlayerActivity2.this).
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
                        // The index is read back from the tapped view; for the third poster the
                        // text "2" gives counter 2, and every extra below comes from index 2.
                        int counter = Integer.parseInt(String.valueOf(v.getContentDescription()));

                        Intent intent = new Intent(IjkPlayerActivity2.this, DetailMain.class);
                        intent.putExtra("id", film.getId()[counter]);
                        intent.putExtra("image", film.getImage()[counter]);
                        intent.putExtra("title", film.getTitle()[counter]);
                        intent.putExtra("desr", film.getDesr()[counter]);
                        intent.putExtra("url", film.getUrl()[counter]);

                        Bundle typebundle = new Bundle();
                        typebundle.putStringArray("type", film.getType()[counter]);

                        Bundle deimBundle = new Bundle();
                        deimBundle.putStringArray("deim", film.getDeim()[counter]);

                        // putExtras merges bundles, so both the "type" and "deim" arrays end up in
                        // the same intent.
                        intent.putExtras(typebundle);
                        intent.putExtras(deimBundle);
                        TransitionHelper.getInstance().startActivity(IjkPlayerActivity2.this, intent, v, R.id.movie_poster);
                    });
                }
            }
            
            //发送弹幕
            if (msg.what == 2) {
                Random ra = new Random();
                // nextInt(31) returns 0 to 30, so the rand_mes array must hold at least 31 strings
                // or the lookup below throws.
                int randomInt = ra.nextInt(31);//随机生成0到30之间的下标
                String[] all = getResources().getStringArray(R.array.rand_mes);//取出数组中的内容
                String danmaku = all[randomInt];//随机获取一条弹幕内容

                playerView.recoverFromEditVideo();
                // The comment is shown as "nickname:text", using the nickname extra.
                playerView.sendDanmaku(nickname + ":"+ danmaku, true);
            }
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        playerView.onResume();
        // After a pause, onPause has set timer to null, so a resume without a new onStart still
        // restarts the comments.
        if (!nickname.equals("vc") && timer == null)
            startTimer();

        MobclickAgent.onPageStart("情侣厅");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.onPause();

        // Setting timer to null lets the next onStart or onResume build a fresh Timer.
        if (!nickname.equals("vc") && timer != null) {
            // Cancel stops future runs; a message 2 already queued may still show one more
            // comment.
            timer.cancel();
            timer = null;
        }

        MobclickAgent.onPageEnd("情侣厅");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.onDestroy();
        // The listener is set through a static method, so it is cleared before leaving the room to
        // stop it from reaching this destroyed activity's player.
        RongIMClient.setOnReceiveMessageListener(null);
        RongIMClient.getInstance().quitChatRoom(roomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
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
        // The player handles Back first, and only when it returns false does the activity itself
        // close.
        if (!playerView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
