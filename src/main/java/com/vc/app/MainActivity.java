/*
 * Home screen showing a film card carousel over a blurred poster, plus a navigation drawer with
 * the account header, C-coin balance, daily bonus, check-in and an app update check. Network calls
 * run on short-lived worker threads that each prepare their own Looper, enqueue a Retrofit call
 * and loop until a callback quits. Results go to the main-thread handler as numbered messages: 1
 * fills the pager, 2 credits a check-in, 3 credits the daily login bonus. Login data and the last
 * login and check-in dates live in the LoginInfo, LastLoginTime and LastCheckTime preferences.
 */
package com.vc.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadFailedListener;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vc.app.aboutUs.aboutMain;
import com.vc.app.getNetUtil.Check;
import com.vc.app.getNetUtil.CheckCnum_Interface;
import com.vc.app.getNetUtil.Film;
import com.vc.app.getNetUtil.GetToday_Interface;
import com.vc.app.getNetUtil.update;
import com.vc.app.myTicket.TicketMain;
import com.vc.app.randXiu.xiuMain;
import com.vc.app.userLogReg.loginMain;
import com.vc.app.zhuanTi.zhuanTiMain;
import com.zyao89.view.zloading.Z_TYPE;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * userId "0" marks a logged-out user; today is only set by checkDailyLogin, which runs for
     * logged-in users; cNum keeps the balance as a decimal string that is parsed and reformatted
     * on every credit.
     */
    private String userId,today,lastCheckDate,cNum;
    private TextView titleText,onewordText,nicknameText,levelText,cnumText;
    private ViewPager viewPager;
    private ImageView posterImage,avatarImage;
    private Button checkInButton;
    /**
     * Image, title and oneword arrays are all read with the same page index, both when the pager
     * is first filled and on every page change.
     */
    private Film film;
    /**
     * The handler is built as the activity is constructed, so it is bound to the main thread's
     * looper, and worker-thread callbacks touch views only through the messages it handles.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1) {
                // Message 1 blurs the first poster with radius 12 as the background and adds one
                // pager item per image in the loaded film.
                Glide.with(MainActivity.this)
                        .load(film.getImage()[0])
                        .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(12)))
                        .into(posterImage);
                titleText.setText(film.getTitle()[0]);
                onewordText.setText(film.getOneword()[0]);
                for(int i=0;i<film.getImage().length;i++){
                    pagerAdapter.addItem(new BannerItem(film.getImage()[i]));
                }
                // The listener is built from the same pager and adapter, then used as the page
                // transformer with enlarged mode switched on after the first page is selected.
                CardPageListener cardPageListener = new CardPageListener(viewPager,pagerAdapter);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setPageTransformer(false, cardPageListener);
                // Keeps up to three pages on each side of the current one alive, so nearby cards
                // are not rebuilt while swiping.
                viewPager.setOffscreenPageLimit(3);
                viewPager.setCurrentItem(0);
                cardPageListener.setEnlarged(true);
                // The loading dialog stays up for another 2000 ms after the pager has been filled.
                new Handler().postDelayed(() -> loadingDialog.dismiss(), 2000);
            }else if(msg.what==2){
                loadingDialog.dismiss();
                cNum=String.valueOf(Integer.parseInt(cNum)+10);
                cnumText.setText(cNum);
                Toast.makeText(MainActivity.this,"恭喜，签到获得10C币",Toast.LENGTH_SHORT).show();
                checkInButton.setText("已签到");
                SharedPreferences.Editor editor = getSharedPreferences("LoginInfo",MODE_PRIVATE).edit();
                editor.putString("CNum",cNum);
                editor.apply();
                SharedPreferences.Editor editor2 = getSharedPreferences("LastCheckTime",MODE_PRIVATE).edit();
                editor2.putString("CheckTime",today);
                editor2.apply();
                lastCheckDate=today;
            }else if(msg.what==3){
                loadingDialog.dismiss();
                cNum=String.valueOf(Integer.parseInt(cNum)+5);
                cnumText.setText(cNum);
                Toast.makeText(MainActivity.this,"当日首次登录送你5C币",Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = getSharedPreferences("LoginInfo",MODE_PRIVATE).edit();
                editor.putString("CNum",cNum);
                editor.apply();
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });
    /**
     * Assigned in the film callback before message 1 is sent, so the handler always finds it set.
     */
    private CardPagerAdapter pagerAdapter;
    /**
     * Replaced by qiandao with a fresh instance, and callbacks dismiss whichever instance is
     * current at that moment.
     */
    private com.zyao89.view.zloading.ZLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PushAgent.getInstance(this).onAppStart();
        // Not cancelable, so the carousel placeholder stays covered until message 1 dismisses it
        // or the load fails.
        loadingDialog = new com.zyao89.view.zloading.ZLoadingDialog(MainActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)
                .setLoadingColor(Color.parseColor("#3e52b0"))
                .setHintText("影院排片中...")
                .setHintTextSize(16.0F)
                .setHintTextColor(Color.GRAY)
                .show();
        viewPager=findViewById(R.id.viewPager);
        posterImage=findViewById(R.id.imageView1);
        titleText=findViewById(R.id.textView1);
        onewordText=findViewById(R.id.textView2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("VC影院");
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout=findViewById(R.id.drawerLayout);
        // syncState before adding it as a drawer listener makes the toolbar icon match the
        // drawer's current state from the start.
        ActionBarDrawerToggle toggle=new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.film_titl,R.string.film_type);
        toggle.syncState();
        drawerLayout.addDrawerListener(toggle);
        NavigationView navigationView=findViewById(R.id.navigationView);
        // The drawer header holds the account widgets updated by login, logout, bonus and the
        // broadcast receiver.
        View navigationHeaderView=navigationView.getHeaderView(0);
        avatarImage=navigationHeaderView.findViewById(R.id.imageView3);
        nicknameText=navigationHeaderView.findViewById(R.id.textView3);
        levelText=navigationHeaderView.findViewById(R.id.textView4);
        cnumText=navigationHeaderView.findViewById(R.id.textView5);
        checkInButton=navigationHeaderView.findViewById(R.id.button);
        navigationView.setNavigationItemSelectedListener(this);
        //赋值初始化
        loadFilms();
        initLoginState();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //ViewPager从一页滑动到另一页时调用该方法
            @Override
            public void onPageSelected(int position) {
                //设置当前页面的背景
                Glide.with(MainActivity.this)
                        .load(film.getImage()[position])
                        .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(12)))
                        .into(posterImage);
                //设置标题
                titleText.setText(film.getTitle()[position]);
                // Each page change reloads the blurred background and both texts for that position
                // from the film arrays.
                onewordText.setText(film.getOneword()[position]);
            }

            //当前页面在滑动的时候会调用该方法，在滑动被停止之前，该方法回一直被调用
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //设置背景，从当前页面开始到下一个页面停止，这里从1到0，也就是教透明度的渐变
                titleText.setAlpha(1-positionOffset);
                // Fades the texts and background as a swipe progresses: at offset 0.25 the alpha
                // is 0.75, and it approaches 0 as the next page arrives.
                onewordText.setAlpha(1-positionOffset);
                posterImage.setAlpha(1-positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Tapping the avatar opens login only while logged out; when logged in, the tap does
        // nothing.
        avatarImage.setOnClickListener(v -> {
            if(userId.equals("0")) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, loginMain.class);
                startActivity(intent);
            }
        });
                    // Registered here and unregistered in onDestroy, so the receiver updates the
                    // balance only while this activity exists.
                    IntentFilter cnumFilter = new IntentFilter();
                    cnumFilter.addAction("action.updatecnum");
                    registerReceiver(cnumReceiver, cnumFilter);
        // The version request's JSON response is passed to onRequestVersionSuccess, and the
        // dialogs and notification set below are attached before excuteMission starts the check.
        DownloadBuilder versionBuilder=AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl("http://203.0.113.10/vc/phpcode/getVersion.php")
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(String result) {
                        // Compares against 1.1: a server version of 1.2 gives UIData built from
                        // the first entries, while 1.1 or lower returns null. The JSON is parsed
                        // twice on this path.
                        return Float.parseFloat("1.1")<parseVersion(result).getVersion()[0]?toUiData(parseVersion(result)):null;
                    }
                    @Override
                    public void onRequestVersionFailure(String message) {
                        // A failed version request only shows a toast; startup continues normally.
                        Toast.makeText(MainActivity.this,"检查更新请求失败",Toast.LENGTH_SHORT).show();
                    }
                });
        versionBuilder.setNotificationBuilder(createNotification());
        versionBuilder.setCustomVersionDialogListener(createVersionDialog());
        versionBuilder.setCustomDownloadingDialogListener(createDownloadingDialog());
        versionBuilder.setCustomDownloadFailedListener(createFailedDialog());
        versionBuilder.excuteMission(this);
    }
    /**
     * Listens for the "action.updatecnum" broadcast and shows its "cnum" extra as the balance; the
     * value is kept in cNum but not written to preferences here.
     */
    private BroadcastReceiver cnumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored before the string comparison.
            if (action == null)
                return;
            if (action.equals("action.updatecnum")) {
                cNum=intent.getStringExtra("cnum");
                cnumText.setText(cNum);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one passed to onPageEnd in onPause, so
        // analytics pairs the two calls.
        MobclickAgent.onPageStart("首页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       // Writing today as the last login date is what stops checkDailyLogin from requesting the
       // 5-coin bonus again on a later launch the same day.
       saveLoginDate(today);
        unregisterReceiver(cnumReceiver);
    }

    /**
     * Chooses the drawer header from LoginInfo. Logged-out users get the launcher icon and no
     * level, balance or check-in button. Logged-in users get a stored avatar, name and balance,
     * with defaults when missing. checkDailyLogin must come before initCheckInState because it
     * sets today.
     */
    private void initLoginState(){
        SharedPreferences pref = getSharedPreferences("LoginInfo",MODE_PRIVATE);
        userId=pref.getString("UserId","0");
        if(userId.equals("0")) {
            Glide.with(MainActivity.this)
                    .load(R.mipmap.ic_launcher)
                    .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation()))
                    .into(avatarImage);
            levelText.setVisibility(View.GONE);
            cnumText.setVisibility(View.GONE);
            checkInButton.setVisibility(View.GONE);
        }else {
            String userImg = pref.getString("UserImg", "http://203.0.113.10/uploadpic/nophoto.jpg");
            String userName = pref.getString("UserName", "喂C");
            // A missing balance defaults to "0", so later credits parse and add to zero.
            cNum = pref.getString("CNum", "0");
            Glide.with(MainActivity.this)
                    .load(userImg)
                    .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation()))
                    .into(avatarImage);
            nicknameText.setText(userName);
            cnumText.setText(cNum);
            checkDailyLogin();
            initCheckInState();
        }
    }
    private void checkDailyLogin(){
        // Dates are formatted as yyyy-MM-dd strings in the default locale and compared as text.
        // Any stored value other than today's string triggers the 5-coin request with message type
        // 3.
        String lastLoginTime = getSharedPreferences("LastLoginTime",MODE_PRIVATE).getString("LoginTime","2018-02-01");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        today=simpleDateFormat.format(new Date());
        if(!lastLoginTime.equals(today)){
            requestCnum("5",3);
        }
    }
    private void saveLoginDate(String loginDate){
        // Stored under its own preferences file, so logout clearing LoginInfo leaves it intact.
        SharedPreferences.Editor editor = getSharedPreferences("LastLoginTime",MODE_PRIVATE).edit();
        editor.putString("LoginTime",loginDate);
        editor.apply();
    }
    private void initCheckInState(){
         // The button label changes only when the stored check-in date equals today; otherwise it
         // keeps its layout text.
         lastCheckDate = getSharedPreferences("LastCheckTime",MODE_PRIVATE).getString("CheckTime","2018-02-01");
        if(lastCheckDate.equals(today)){
            checkInButton.setText("已签到");
        }
    }
    /**
     * Check-in action. A repeat on the same day shows a toast. Otherwise a new non-cancelable
     * loading dialog is shown and 10 coins are requested, with message 2 on success.
     */
    public void qiandao(View v){
        if(lastCheckDate.equals(today)){
            Toast.makeText(MainActivity.this,"今天已经签到过了哦",Toast.LENGTH_SHORT).show();
        }else{
            loadingDialog = new com.zyao89.view.zloading.ZLoadingDialog(MainActivity.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)
                    .setLoadingColor(Color.parseColor("#3e52b0"))
                    .setHintText("签到中...")
                    .setHintTextSize(16.0F)
                    .setHintTextColor(Color.GRAY)
                    .show();
            requestCnum("10",2);
        }
    }
    /**
     * Fetches the day's films. The worker thread prepares a Looper, enqueues the call and blocks
     * in Looper.loop; each callback first calls quitSafely so loop returns and the thread can end.
     */
    public void loadFilms() {
        new Thread(() -> {
            Looper.prepare();
            Looper looper=Looper.myLooper();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
            GetToday_Interface service = retrofit.create(GetToday_Interface.class);
            Call<Film> call=service.getCall();
            call.enqueue(new Callback<Film>() {
                @Override
                public void onResponse(@NonNull Call<Film> call, @NonNull Response<Film> response) {
                    looper.quitSafely();
                    film=response.body();
                    // A null body, as on a non-2xx response, is routed into onFailure wrapped in
                    // an HttpException, so both cases share one error path.
                    if(film==null){
                        onFailure(call,new retrofit2.HttpException(response));
                        return;
                    }
                    Message msg= handler.obtainMessage();
                    msg.what=1;
                    // The adapter is created before the message is sent, because the message 1
                    // branch adds items to it.
                    pagerAdapter=new CardPagerAdapter(MainActivity.this,viewPager,film);
                    handler.sendMessage(msg);
                }
                @Override
                public void onFailure(@NonNull Call<Film> call, @NonNull Throwable t) {
                    // On failure the loading dialog is dismissed, the error is reported, and a
                    // non-cancelable dialog offers exit or retry. Retry calls loadFilms again,
                    // which starts a new thread and Looper.
                    looper.quitSafely();
                    loadingDialog.dismiss();
                    MobclickAgent.reportError(MainActivity.this,t);
                    AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("服务器请求异常");
                    builder.setMessage("请检查您的网络，确保网络正常后，再试一次，或退出重启");
                    builder.setNegativeButton("退出重启",(dialog, which) -> {
                        dialog.dismiss();
                        MainActivity.this.finish();
                        // Exit finishes this activity and then ends the whole process.
                        System.exit(0);
                    });
                    builder.setPositiveButton("再试一次",(dialog, which) -> {
                        dialog.dismiss();
                        loadFilms();
                    });
                    builder.show();
                }
            });
            // Blocks until one of the callbacks above calls quitSafely.
            Looper.loop();
        }).start();
    }
    /**
     * Sends userId with cType, the amount requested, to the server. Status 1 posts msgType to the
     * handler, chosen by the caller (2 for check-in, 3 for the login bonus). Any other status
     * dismisses the dialog and shows a failure toast.
     */
    public void requestCnum(String cType,int msgType){
        new Thread(() -> {
            Looper.prepare();
            Looper looper=Looper.myLooper();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
            CheckCnum_Interface service = retrofit.create(CheckCnum_Interface.class);
            // userId is read when the thread runs; both callers only reach here after
            // initLoginState has set it.
            Call<Check> call=service.getCall(userId,cType);
            call.enqueue(new Callback<Check>() {
                @SuppressLint("ShowToast")
                @Override
                public void onResponse(@NonNull Call<Check> call, @NonNull Response<Check> response) {
                    looper.quitSafely();
                    Check check=response.body();
                    if(check==null){
                        onFailure(call,new retrofit2.HttpException(response));
                        return;
                    }
                    if(check.getStatus()==1){
                        Message msg= handler.obtainMessage();
                        msg.what=msgType;
                        handler.sendMessage(msg);
                    }else{
                        loadingDialog.dismiss();
                        // Duration 1 is the value of Toast.LENGTH_LONG.
                        Toast.makeText(MainActivity.this,"签到失败，客官歇会再来",1).show();
                    }
                }
                @Override
                public void onFailure(@NonNull Call<Check> call, @NonNull Throwable t) {
                    looper.quitSafely();
                    loadingDialog.dismiss();
                    MobclickAgent.reportError(MainActivity.this,t);
                    Toast.makeText(MainActivity.this,"服务器请求异常，稍后再试",1).show();
                }
            });
            Looper.loop();
        }).start();
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Tickets (item1) and logout (item5) send logged-out users to login instead; items 2 to 4
        // always open their screens.
        switch (item.getItemId()){
            case R.id.item1:
                if(userId.equals("0")){
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, loginMain.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this,TicketMain.class);
                    startActivity(intent);
                }
                break;
            case R.id.item2:
                Intent intent2 = new Intent();
                intent2.setClass(MainActivity.this,zhuanTiMain.class);
                startActivity(intent2);
                break;
            case R.id.item3:
                Intent intent3 = new Intent();
                intent3.setClass(MainActivity.this,xiuMain.class);
                startActivity(intent3);
                break;
            case R.id.item4:
                Intent intent4 = new Intent();
                intent4.setClass(MainActivity.this,aboutMain.class);
                startActivity(intent4);
                break;
            case R.id.item5:
                if(userId.equals("0")){
                    Intent intent6 = new Intent();
                    intent6.setClass(MainActivity.this,loginMain.class);
                    startActivity(intent6);
                }else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("注销提醒");
                    builder.setMessage("注销账号后，将不再享有观影资格，确定要退出此账号么？");
                    builder.setNegativeButton("取消",(dialog, which) -> dialog.dismiss());
                    // Logout clears every LoginInfo entry, resets the header to the logged-out
                    // look and sets userId to "0", so later avatar and menu taps go to login. The
                    // LastLoginTime and LastCheckTime dates are kept.
                    builder.setPositiveButton("确定",(dialog, which) -> {
                        dialog.dismiss();
                        SharedPreferences.Editor editor = getSharedPreferences("LoginInfo",MODE_PRIVATE).edit();
                        editor.clear();
                        editor.apply();
                        Glide.with(MainActivity.this)
                                .load(R.mipmap.ic_launcher)
                                .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation()))
                                .into(avatarImage);
                        nicknameText.setText("客官还未登录哦");
                        levelText.setVisibility(View.GONE);
                        cnumText.setVisibility(View.GONE);
                        checkInButton.setVisibility(View.GONE);
                        userId="0";
                    });
                    builder.show();
                }
                break;

        }
        // Returning false leaves the tapped item unhighlighted in the drawer.
        return false;
    }
    //版本更新方法
    public static update parseVersion(String json) {
        // Gson maps the version JSON onto update, whose fields are read as arrays, with index 0
        // used.
        return new Gson().fromJson(json, update.class);
    }
    //自定义下载失败界面
    private CustomDownloadFailedListener createFailedDialog() {
        // Download failures show a plain layout dialog with no data bound from versionBundle.
        return (context, versionBundle) -> new LayoutDialog(context, R.style.BaseDialog, R.layout.custom_download_failed_dialog) ;
    }
    //自定义下载中的界面
    private CustomDownloadingDialogListener createDownloadingDialog() {
        // The downloading dialog is created once, and updateUI refreshes it as progress arrives.
        return new CustomDownloadingDialogListener() {
            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                // The progress and versionBundle arguments are not used when the dialog is first
                // built.
                LayoutDialog baseDialog = new LayoutDialog(context, R.style.BaseDialog, R.layout.custom_download_layout );
                return baseDialog;
            }
            @Override
            public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                // Looks up the progress views on each update; progress is the library's integer,
                // used both for the bar and the formatted text.
                TextView tv_progress = dialog.findViewById(R.id.tv_progress);
                ProgressBar pb=dialog.findViewById(R.id.pb);
                pb.setProgress(progress);
                tv_progress.setText(getString(R.string.versionchecklib_progress,progress));
            }
        };
    }
    //自定义版本更新提示界面
    private CustomVersionDialogListener createVersionDialog() {
        // Shows the update content in the custom two-button layout, and a tap outside closes the
        // dialog.
        return (context, versionBundle) -> {
            LayoutDialog baseDialog = new LayoutDialog(context, R.style.BaseDialog, R.layout.custom_dialog_two_layout );
            TextView textView = baseDialog.findViewById(R.id.tv_msg);
            textView.setText(versionBundle.getContent());
            baseDialog.setCanceledOnTouchOutside(true);
            return baseDialog;
        };
    }
    //创建通知栏样式
    private NotificationBuilder createNotification(){
        // Builds the download notification with a ringtone, the launcher icon and fixed ticker,
        // title and text.
        NotificationBuilder builder=NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.ic_launcher)
                .setTicker("custom_ticker")
                .setContentTitle("custom title")
                .setContentText(getString(R.string.custom_content_text));
        return builder;
    }
    /**
     * Copies only the first title, download URL and content entry from the parsed version data
     * into the dialog data.
     */
    private UIData toUiData(update versionInfo){
        UIData uiData=UIData.create();
        uiData.setTitle(versionInfo.getTitle()[0]);
        uiData.setDownloadUrl(versionInfo.getDownurl()[0]);
        uiData.setContent(versionInfo.getContent()[0]);
        return uiData;
    }
}
