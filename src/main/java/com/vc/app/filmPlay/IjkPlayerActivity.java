/*
 * Plays a film given by intent extras (id, title, url, image) in an IjkPlayerView and links its
 * danmaku to a chat room keyed by the film id. Typed text is shown locally and sent to the room,
 * and incoming text messages become danmaku. A worker thread fetches related films through
 * Retrofit and posts what=1 to messageHandler, which inflates clickable cards into moreContainer.
 * A Timer started in onStart or onResume posts what=2 every ten seconds to add a random
 * "name:text" danmaku. onPause stops the timer and pauses the player, and onDestroy drops the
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
import io.rong.imlib.model.ChatRoomInfo;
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

/**
 * 播放页
 *
 */
public class IjkPlayerActivity extends AppCompatActivity {

    private IjkPlayerView playerView;
    private EditText danmakuInput;
    private LinearLayout moreContainer;
    /**
     * Non-null only between onStart and onPause. onPause cancels and clears it, so the next onStart
     * or onResume builds a fresh timer.
     */
    private Timer timer = null;
    /**
     * Set from the Retrofit response body and read later by messageHandler and the card click
     * listeners. The card loop takes its length from getId(), so every other array must be at
     * least that long.
     */
    private Film film;
    /**
     * Used both as the film id for the related-films request and as the chat room id for join,
     * send, room info and quit.
     */
    private String movieId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_player);
        PushAgent.getInstance(this).onAppStart();


        Intent remoteIntent = getIntent();
        movieId = remoteIntent.getStringExtra("id");

        playerView = findViewById(R.id.player_view);
        // The input and send button are looked up inside playerView because they belong to the
        // player's own layout.
        danmakuInput = playerView.findViewById(R.id.et_danmaku_content);
        ImageView sendDanmaku = playerView.findViewById(R.id.iv_do_send);
        moreContainer = findViewById(R.id.ll_more);

        Glide.with(this).load(remoteIntent.getStringExtra("image")).into(playerView.mPlayerThumb);
        // The raw comments resource is the starting danmaku source; chat-room and timer danmaku
        // are added on top of it later.
        playerView.init()
                .setTitle(remoteIntent.getStringExtra("title"))
                .setVideoPath(remoteIntent.getStringExtra("url"))
                .setMediaQuality(2)
                .enableDanmaku()
                .setDanmakuSource(getResources().openRawResource(R.raw.comments))
                .start();

        //加入聊天室
        joinChatRoom();
        //加载更多影片
        loadFilm(remoteIntent.getStringExtra("id"));

        // The text is shown locally before the empty check, so an empty string still reaches
        // sendDanmaku. Only non-empty text goes to the room.
        sendDanmaku.setOnClickListener(v -> {
            playerView.recoverFromEditVideo();
            String danmu = danmakuInput.getText().toString();
            playerView.sendDanmaku(danmu, false);
            TextMessage messageContent = TextMessage.obtain(danmu);
            if (!danmu.equals("")) {
                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, movieId, messageContent, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {
                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        // The input is cleared on both success and error, but not when the text
                        // was empty and nothing was sent.
                        danmakuInput.setText("");
                        Toast.makeText(IjkPlayerActivity.this, "成功发送一条弹幕，棒棒哒！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                        danmakuInput.setText("");
                        Toast.makeText(IjkPlayerActivity.this, "错误码：" + errorCode + " 错误描述：" + message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        //设置消息接收的监听
        RongIMClient.setOnReceiveMessageListener((message, i) -> {
            // Only TextMessage content becomes danmaku; any other message type is ignored. This
            // listener is static and global, which is why onDestroy clears it.
            MessageContent content = message.getContent();
            if (content instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) content;
                playerView.recoverFromEditVideo();
                playerView.sendDanmaku(textMessage.getContent(), false);
            }
            return false;
        });
    }

    @Override
    protected void onStart() {
        // The timer is created before onResume runs; onResume then finds it non-null and skips
        // creating a second one.
        startRefreshTimer();
        super.onStart();
    }

    /**
     * 加入聊天室
     */
    private void joinChatRoom() {
        // On success, fetches room info to show a member count. On failure, shows a dialog whose
        // retry button calls this method again, so retries go on until a join succeeds or the user
        // cancels.
        RongIMClient.getInstance().joinChatRoom(movieId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(IjkPlayerActivity.this, "加入聊天室成功！", Toast.LENGTH_LONG).show();
                RongIMClient.getInstance().getChatRoomInfo(movieId, 0, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        showOnlineCount((ChatRoomInfo) o);
                    }

                    /**
                     * 显示聊天室在线人数
                     *
                     * @param chatRoomInfo 聊天室
                     */
                    public void showOnlineCount(ChatRoomInfo chatRoomInfo) {
                        TextView onlineNum = findViewById(R.id.onlinenum);
                        Random random = new Random();
                        int memberCount = chatRoomInfo.getTotalMemberCount();
                        // nextInt(50) yields 0..49, so the shown figure is the real total plus 50
                        // to 99; for example, 3 members and a draw of 10 show 63.
                        int num = random.nextInt(50) + memberCount + 50;
                        onlineNum.setText("当前在线人数：" + num);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        TextView onlineNum = findViewById(R.id.onlinenum);
                        Random random = new Random();
                        // Without room info the figure is a plain random value from 50 to 99.
                        int num = random.nextInt(50) + 50;
                        onlineNum.setText("当前在线人数：" + num);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Skips the dialog once the activity is finishing, because there is no longer a
                // live window to show it in.
                if (isFinishing()) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(IjkPlayerActivity.this);
                // A non-cancelable dialog makes the user pick either cancel or retry.
                builder.setCancelable(false);
                builder.setTitle("错误码：" + errorCode);
                builder.setMessage("很抱歉，可能由于网络问题，导致您加入聊天室失败，进而无法发送弹幕消息，是否重新再试下");
                //取消
                builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                //重试
                builder.setPositiveButton("重试", (dialog, which) -> {
                    dialog.dismiss();
                    //重试加入
                    joinChatRoom();
                });
                builder.show();
            }
        });
    }

    /**
     * 加载更多影片
     *
     * @param id 影片ID
     */
    public void loadFilm(String id) {

        // The worker thread prepares its own Looper and stays in Looper.loop() until a callback
        // calls quitSafely. Both callbacks quit it; a path that skipped this would leave the
        // thread running.
        new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            GetMore_Interface moreInterface = retrofit.create(GetMore_Interface.class);
            Call<Film> call = moreInterface.getCall(id);
            call.enqueue(new Callback<Film>() {
                @SuppressLint("ShowToast")
                @Override
                public void onResponse(@NonNull Call<Film> call, @NonNull Response<Film> response) {
                    looper.quitSafely();
                    // A null body, such as on an error status, is sent to onFailure wrapped in an
                    // HttpException, so every failure gets the same error report and toast.
                    film = response.body();
                    if (film == null) {
                        onFailure(call, new retrofit2.HttpException(response));
                        return;
                    }

                    // what=1 tells messageHandler to build the related-film cards from the film
                    // that was just stored.
                    Message message = messageHandler.obtainMessage();
                    message.what = 1;

                    messageHandler.sendMessage(message);
                }


                @Override
                public void onFailure(@NonNull Call<Film> call, @NonNull Throwable t) {
                    looper.quitSafely();
                    MobclickAgent.reportError(IjkPlayerActivity.this, t);
                    Toast.makeText(IjkPlayerActivity.this, "服务器请求异常，稍后再试", Toast.LENGTH_LONG).show();
                }

            });
            Looper.loop();
        }).start();
    }

    /**
     * The handler is created during field initialisation on the activity's thread, so
     * handleMessage runs there and can touch views. Returning false lets Handler's own
     * handleMessage run afterwards.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (message.what == 1) {
                //动态加载更多影片控件
                LayoutInflater layoutInflater = getLayoutInflater();
                for (int i = 0; i < IjkPlayerActivity.this.film.getId().length; i++) {
                    // attachToRoot is false so the card gets moreContainer's layout params;
                    // addView below attaches it.
                    View movie = layoutInflater.inflate(R.layout.item_moive, moreContainer, false);
                    RatioImageView ratioImageView = movie.findViewById(R.id.movie_album);
                    ratioImageView.setContentDescription(String.valueOf(i));//封面下标作为描述存储
                    Glide.with(IjkPlayerActivity.this).load(IjkPlayerActivity.this.film.getImage()[i]).into(ratioImageView);

                    TextView boxText = movie.findViewById(R.id.author_tag);
                    boxText.setText(IjkPlayerActivity.this.film.getOneword()[i]);

                    TextView textView = movie.findViewById(R.id.movie_desc);
                    textView.setText(IjkPlayerActivity.this.film.getTitle()[i]);

                    //添加到布局中
                    moreContainer.addView(movie);

                    ratioImageView.setOnClickListener(view -> {
                        // Reads back the index stored as the content description; for example, "3"
                        // becomes 3 and selects the fourth entry of every film array.
                        int position = Integer.parseInt(view.getContentDescription() + "");

                        //剧集详情页
                        Intent intent = new Intent(IjkPlayerActivity.this, DetailMain.class);
                        // Each extra comes from the same position across the film's parallel
                        // arrays; type and deim are per-film string arrays, so they go into a
                        // Bundle.
                        intent.putExtra("id", IjkPlayerActivity.this.film.getId()[position]);
                        intent.putExtra("image", IjkPlayerActivity.this.film.getImage()[position]);
                        intent.putExtra("title", IjkPlayerActivity.this.film.getTitle()[position]);
                        intent.putExtra("desr", IjkPlayerActivity.this.film.getDesr()[position]);
                        intent.putExtra("url", IjkPlayerActivity.this.film.getUrl()[position]);
                        //存储数组
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("type", IjkPlayerActivity.this.film.getType()[position]);
                        bundle.putStringArray("deim", IjkPlayerActivity.this.film.getDeim()[position]);
                        intent.putExtras(bundle);

                        // The tapped cover view and the movie_poster id are passed to
                        // TransitionHelper for the detail-page launch.
                        TransitionHelper.getInstance().startActivity(IjkPlayerActivity.this, intent, view, R.id.movie_poster);
                    });//添加点击事件
                }
            } else if (message.what == 2) {
                String[] rands = getResources().getStringArray(R.array.rand_name);
                String[] texts = getResources().getStringArray(R.array.rand_text);
                Random random = new Random();
                // These bounds are fixed counts, not the arrays' lengths, so rand_name needs at
                // least 44 entries and rand_text at least 37; nextInt(44) returns 0..43.
                int nameCount = 44;
                int textCount = 37;
                String name = rands[random.nextInt(nameCount)];
                String text = texts[random.nextInt(textCount)];

                playerView.recoverFromEditVideo();
                // The timer danmaku appears as "name:text".
                playerView.addDanmaku(name + ":" + text, false);
            }
            return false;
        }
    });

    /**
     * 设置弹幕计时
     */
    private void startRefreshTimer() {
        // TimerTask runs on the Timer's own background thread, so it posts a message instead of
        // touching the player. With delay 0 and period 10000 ms, the first danmaku comes at once
        // and then one every ten seconds.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message message = messageHandler.obtainMessage();
                message.what = 2;

                messageHandler.sendMessage(message);
            }
        }, 0, 10000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.onResume();
        // Restarts the timer only after onPause has cleared it; after onStart the timer already
        // exists.
        if (timer == null) {
            startRefreshTimer();
        }
        //友盟自动统计使用时长
        MobclickAgent.onPageStart("普通厅");
        // Paired with MobclickAgent.onPause in onPause so usage time is measured per visible
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.onPause();
        //取消任务
        if (null != timer) {
            // cancel stops future runs, but what=2 messages already posted stay in the handler
            // queue and can still be delivered.
            timer.cancel();
            timer = null;
        }
        //友盟自动统计使用时长
        MobclickAgent.onPageEnd("普通厅");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.onDestroy();
        // Cleared before leaving the room so that later messages no longer reach this destroyed
        // player. Both quit callbacks ignore the result.
        RongIMClient.setOnReceiveMessageListener(null);
        //退出聊天室
        RongIMClient.getInstance().quitChatRoom(movieId, new RongIMClient.OperationCallback() {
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
        // Android calls this only for configuration changes the activity handles itself instead of
        // being recreated; the change is forwarded so the player can adapt.
        playerView.configurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A volume key the player handles is consumed; any other key falls through to default
        // handling.
        return playerView.handleVolumeKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is left to the activity only when onBackPressed() returns false.
        if (!playerView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
