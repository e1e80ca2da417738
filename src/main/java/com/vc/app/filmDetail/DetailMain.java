/*
 * Shows one film's detail page from the extras of the launching intent: poster, title, genre tags,
 * description and a row of trailer thumbnails. The content and play button stay hidden until the
 * shared transition driven by TransitionHelper ends, then fade and reveal in. The play button
 * forwards the film data to roomMain, and each thumbnail opens DatuMain. The share menu opens a
 * share panel. A successful share by a logged-in user, at most once per calendar day, calls a
 * server on a background thread, and on status 1 a main-thread handler adds 20 to the locally
 * stored "CNum" balance and records the day.
 */
package com.vc.app.filmDetail;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.vc.app.R;
import com.vc.app.getNetUtil.Check;
import com.vc.app.getNetUtil.CheckCnum_Interface;
import com.vc.app.roomChoose.roomMain;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Retrofit;

public class DetailMain extends AppCompatActivity implements
        View.OnClickListener {

    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private TagFlowLayout tagLayout;
    String tagline;
    LinearLayout trailerContainer;
    private String[] filmTypes;
    private String[] trailerUrls;
    String filmTitle;
    String posterUrl;
    String filmId;
    String pageUrl;
    String description;

    /**
     * Created during activity construction on the main thread, so it is bound to the main looper
     * and its callback runs on the UI thread even when grantShareReward posts from its worker
     * thread.
     */
    private Handler shareRewardHandler =new Handler((message) -> {
        if(message.what==1){
            // The balance is stored as a string, so it is parsed, raised by 20 and stored back:
            // "35" becomes "55". A missing value counts as "0", giving "20".
            String cnum=String.valueOf(Integer.parseInt(getSharedPreferences("LoginInfo",MODE_PRIVATE).getString("CNum","0"))+20);
            SharedPreferences.Editor loginState=getSharedPreferences("LoginInfo", MODE_PRIVATE).edit();
            loginState.putString("CNum",cnum);
            loginState.apply();
            Intent intent = new Intent();
            // Broadcasts the new balance so other screens listening for "action.updatecnum" can
            // refresh without rereading preferences.
            intent.setAction("action.updatecnum");
            intent.putExtra("cnum",cnum);
            sendBroadcast(intent);
            // Stores today's date in the same yyyy-MM-dd form that onResult compares against,
            // which blocks a second reward on the same day.
            String shareTime=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            SharedPreferences.Editor shareTimeEdit=getSharedPreferences("LastShareTime",MODE_PRIVATE).edit();
            shareTimeEdit.putString("ShareTime",shareTime);
            shareTimeEdit.apply();
            Toast.makeText(DetailMain.this,"分享成功，获得20C币奖励！",Toast.LENGTH_SHORT).show();
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.film_detail);
        PushAgent.getInstance(this).onAppStart();
        collapsingToolbar=findViewById(R.id.collapsing_toolbar);
        toolbar=findViewById(R.id.toolbar);
        collapsingToolbar.setContentScrimColor(Color.parseColor("#282828"));
        ImageView bigPoster  =  findViewById(R.id.movie_poster);
        FloatingActionButton fab  = findViewById(R.id.play_btn);
        tagLayout =  findViewById(R.id.search_page_flowlayout);
        TextView movieDescription  =  findViewById(R.id.movie_description);
        trailerContainer  =  findViewById(R.id.trailers);
        // get the sent property-data
        Intent intent=getIntent();
        filmId=intent.getStringExtra("id");
        posterUrl=intent.getStringExtra("image");
        filmTitle=intent.getStringExtra("title");
        tagline=intent.getStringExtra("oneword");
        description=intent.getStringExtra("desr");
        pageUrl=intent.getStringExtra("url");
        Bundle typeBundle=intent.getExtras();
        // Both the genre array "type" and the trailer array "deim" come from the same extras;
        // either stays null if the intent has no extras.
        if (typeBundle != null) {
            filmTypes=typeBundle.getStringArray("type");
        }
        Bundle trailerBundle=intent.getExtras();
        if (trailerBundle != null) {
            trailerUrls=trailerBundle.getStringArray("deim");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // hide the scrolling container
        final NestedScrollView scrolling_container = findViewById(R.id.scrolling_container);
        // INVISIBLE rather than GONE keeps the container laid out, so its width and height are
        // known when the reveal is built after the transition.
        scrolling_container.setVisibility(View.INVISIBLE);
        // The play button starts at zero scale and is grown back to full size in onEnd.
        fab.setScaleX(0);
        fab.setScaleY(0);
        // load the poster
        Glide.with(this)
                .load(posterUrl)
                .into(bigPoster);
        // setup a listener that happens after the transition has Animdone
        TransitionHelper.getInstance().setAnimatorCallbacks(new AnimatorCallbacks() {
            @Override
            public void onStart(Animator animator) {

            }

            @Override
            public void onEnd(Animator animator) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                fab.animate()
                        .setDuration(300)
                        .scaleX(1)
                        .scaleY(1);

                // Built only after the transition ends, when the container has been measured; the
                // width and height passed in are read at that moment.
                Animator animator2 = CircularRevealHelper.createCircularReveal(
                        scrolling_container,
                        0,
                        0,
                        (scrolling_container.getWidth()) / 2,
                        (scrolling_container.getHeight())
                );
                animator2.setDuration(300);
                animator2.setInterpolator(new AccelerateDecelerateInterpolator());
                animator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                    }
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The container is made visible only as the reveal starts, so it never
                        // appears fully before the animation.
                        scrolling_container.setVisibility(View.VISIBLE);
                        super.onAnimationStart(animation);
                    }
                });
                animator2.start();
            }

            @Override
            public void onCancel(Animator animator) {

            }
        });
        // setup the transition listener for the main poster
        TransitionHelper.getInstance().onActivityCreated(DetailMain.this,
                getIntent());
        setupToolbar();
        setupTags();
        // setup movie
        movieDescription.setText(description);
        addTrailerThumbs();
        // Forwards id, image, title, url and the trailer array to roomMain, then slides the new
        // screen in from the right.
        fab.setOnClickListener((view -> {
            Intent intent1 = new Intent();
            intent1.setClass(DetailMain.this, roomMain.class);
            intent1.putExtra("id", filmId);
            intent1.putExtra("image", posterUrl);
            intent1.putExtra("title", filmTitle);
            intent1.putExtra("url", pageUrl);
            Bundle bundle1 = new Bundle();
            bundle1.putStringArray("deim", trailerUrls);
            intent1.putExtras(bundle1);
            startActivity(intent1);
            DetailMain.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }));
    }


    @Override
    protected void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("影片详情");
        MobclickAgent.onResume(this);
    }



    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("影片详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Frees the share SDK's resources held for this activity.
        UMShareAPI.get(this).release();
    }



    @Override
    // allow the menu to have functionality
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish the activity if the back button is selected
                TransitionHelper.getInstance().exitActivity(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * setup for the collapsing toolbar
     */
    private void setupToolbar() {
        collapsingToolbar.setTitle(filmTitle);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedToolbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.CollapsedToolbar);
        collapsingToolbar.setTitleEnabled(true);
        if (toolbar != null) {
            // The toolbar becomes the support action bar here, which is what onEnd later shows.
            setSupportActionBar(toolbar);
            toolbar.setOnMenuItemClickListener(menuClickListener);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                // Shows the up arrow, whose clicks arrive in onOptionsItemSelected as
                // android.R.id.home.
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu){
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    private   Toolbar.OnMenuItemClickListener menuClickListener=new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share:


                    // From Android 6.0 the permissions are requested at runtime under code 123,
                    // matched in onRequestPermissionsResult. The request does not block, so the
                    // share panel below opens at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] mPermissionList = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_LOGS,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.SET_DEBUG_APP,
                                Manifest.permission.SYSTEM_ALERT_WINDOW,
                                Manifest.permission.GET_ACCOUNTS,
                                Manifest.permission.WRITE_APN_SETTINGS};
                        ActivityCompat.requestPermissions(DetailMain.this, mPermissionList,123);
                    }
                        // The first trailer URL becomes the thumbnail. The shared page receives
                        // the poster URL and tagline as query parameters, each escaped with
                        // Uri.encode.
                        UMImage image = new UMImage(DetailMain.this, trailerUrls[0]);
                        UMWeb web = new UMWeb("http://www.share-host.example/vc/sharepage/index.html?filmBg="+Uri.encode(posterUrl)+"&filmDesc="+ Uri.encode(tagline));
                        web.setTitle(filmTitle);
                        web.setThumb(image);  //缩略图
                        web.setDescription(tagline);
                        // Offers Sina Weibo, QQ and WeChat; the outcome is reported to
                        // shareCallback.
                        new ShareAction(DetailMain.this).withMedia(web)
                                .setDisplayList(SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN)
                                .setCallback(shareCallback).open();
                    break;
                default:
                    break;
            }
            // Every item, share or not, is reported as handled.
            return true;
        }
    };

    private UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Rewards only logged-in users; a stored UserId of "0" or none means no login.
            if(!getSharedPreferences("LoginInfo",MODE_PRIVATE).getString("UserId","0").equals("0")){
                String newDate=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                // The fallback date is used when no share has been recorded, so the first share in
                // a new install differs from today and earns the reward.
                String oldDate=getSharedPreferences("LastShareTime",MODE_PRIVATE).getString("ShareTime","2018-02-01");
                // A plain string comparison of yyyy-MM-dd dates: a stored date equal to today
                // means the daily reward was already given.
                if(oldDate.equals(newDate)){
                    Toast.makeText(DetailMain.this,"每日只能获取一次分享奖励哦",Toast.LENGTH_LONG).show();
                }else{
                    grantShareReward();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(DetailMain.this,"分享失败，客官稍后再试"+throwable.getMessage(),Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(DetailMain.this,"您取消了分享",Toast.LENGTH_LONG).show();

        }
    };

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final
    int[] grantResults) {
        // Shows the settings hint for code 123 whatever the grant results are.
        if (requestCode == 123) {
            Toast.makeText(DetailMain.this,"如果你拒绝了权限申请，请在设置应用管理中开启",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * setup the top layout
     */
    private void setupTags() {
        final LayoutInflater mInflater = LayoutInflater.from(this);
        // Wraps filmTypes so the flow layout makes one tag per genre string.
        tagLayout.setAdapter(new TagAdapter<String>(filmTypes) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Inflated with attachToRoot false because the TagFlowLayout adds the returned
                // view itself.
                TextView tv = (TextView) mInflater.inflate(R.layout.tag_text,
                        tagLayout, false);
                tv.setText(s);
                return tv;
            }
        });
    }

    /**
     * add all the thumbnails
     */
    private void addTrailerThumbs() {
        final LayoutInflater inflater = getLayoutInflater();
        // Adds one inflated thumbnail per trailer URL, in array order, each loaded asynchronously
        // by Glide.
        for (String t: trailerUrls) {
            final View thumbContainer = inflater.inflate(R.layout.video_thumb,
                    trailerContainer, false);
            ImageView thumb = thumbContainer.findViewById(R.id.video_thumb);
            thumb.requestLayout();
            thumb.setOnClickListener(this);
            Glide.with(this)
                    .load(t)
                    .into(thumb);
            trailerContainer.addView(thumbContainer);
            // This listener replaces the one set above, so a tap opens DatuMain with that
            // trailer's URL under "deimsin".
            thumb.setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.setClass(DetailMain.this, DatuMain.class);
                intent.putExtra("deimsin",t);
                startActivity(intent);
            });
        }
    }

    @Override
    // reverse the transition when the back key is pressed
    public void onBackPressed() {
        // The superclass is not called; TransitionHelper plays the reverse transition and closes
        // the activity.
        TransitionHelper.getInstance().exitActivity(this);
    }

    @Override
    // do for trailers
    public void onClick(View v) {
    }

    public void grantShareReward(){
        // Runs the reward request on a new thread with its own Looper. Looper.loop() keeps the
        // thread alive until one of the callbacks calls quitSafely, after which the thread ends.
        Thread cnumThread = new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            Retrofit cnum= new Retrofit.Builder()
                    .baseUrl("http://203.0.113.1/")
                    .addConverterFactory((retrofit2.converter.gson.GsonConverterFactory.create()))
                    .build();
            CheckCnum_Interface checkCnum=cnum.create(CheckCnum_Interface.class);
            // Sends the stored UserId and the reward amount "20"; a missing UserId is sent as "0".
            final retrofit2.Call<Check> call=checkCnum.getCall(getSharedPreferences("LoginInfo",MODE_PRIVATE).getString("UserId","0"),"20");
            call.enqueue(new retrofit2.Callback<Check>() {
                @Override
                @SuppressLint("ShowToast")
                public void onResponse(retrofit2.Call<Check> call, retrofit2.Response<Check> response) {
                    looper.quitSafely();
                    Check returnData=response.body();
                    // An empty body is routed into onFailure as an HttpException, so it gets the
                    // same error report and toast as a network failure.
                    if (returnData == null) {
                        onFailure(call, new retrofit2.HttpException(response));
                        return;
                    }
                    // Status 1 means the server granted the reward; the local balance is updated
                    // only then, through the main-thread handler.
                    if(returnData.getStatus()==1){
                        Message shareMessage=shareRewardHandler.obtainMessage();
                        shareMessage.what=1;
                        shareRewardHandler.sendMessage(shareMessage);
                    }else{
                        Toast.makeText(DetailMain.this,"分享奖励获取失败，客官歇会再来",Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(retrofit2.Call<Check> call, Throwable UmengError) {
                    looper.quitSafely();
                    // The failure is reported to the analytics service before the user sees the
                    // toast.
                    MobclickAgent.reportError(DetailMain.this,UmengError);
                    Toast.makeText(DetailMain.this,"服务器请求异常，稍后再试",Toast.LENGTH_LONG).show();
                }
            });
            Looper.loop();
        });
        cnumThread.start();
    }
}
