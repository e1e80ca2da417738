/*
 * Shows the logged-in user's tickets as a growing list of coupon rows. loadTickets runs each
 * request on a new thread that has its own Looper, shows a loading dialog, and posts a
 * GetTicket_Interface call with the saved user id and pageOffset. A reply that has images goes to
 * messageHandler on the main thread, which appends one row per ticket. An empty reply shows a tip
 * or a toast, and a failure shows a retry-or-exit dialog. Every path ends by dismissing the dialog
 * and quitting that thread's Looper.
 */
package com.vc.app.myTicket;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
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
import com.vc.app.getNetUtil.GetTicket_Interface;
import com.vc.app.getNetUtil.ticket;
import com.zyao89.view.zloading.Z_TYPE;
import com.zyao89.view.zloading.ZLoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TicketMain extends AppCompatActivity {
    private LinearLayout ticketLayout;
    private ScrollView scrollView;
    private ticket ticketInfo;
    private ZLoadingDialog loadingDialog;
    /**
     * Offset of the first ticket to request, sent as beginNum. It starts at 0 and grows by 5 each
     * time a touch is released at the bottom of the list.
     */
    private int pageOffset=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_layout);
        //统计
        PushAgent.getInstance(this).onAppStart();
        //实例化
        ticketLayout=findViewById(R.id.ticket_lay);
        scrollView=findViewById(R.id.sv_ticket);
        //设置toolbar
        setupToolbar();

        loadTickets();
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    //当滚动到底部 加载更多
                    case MotionEvent.ACTION_UP:
                        // Checks whether the content bottom is in view. For example, a child 2000
                        // px tall with scrollY 1200 and a viewport 800 px high gives 2000 <= 2000,
                        // so the next page loads. Scrolling back up makes the check false again.
                        if (scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
                            pageOffset = pageOffset + 5;
                            loadTickets();
                        }
                        break;
                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls and
                // flings as usual.
                return false;
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics page timing
        // brackets the time the screen is visible.
        MobclickAgent.onPageStart("我的小票");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的小票");
        MobclickAgent.onPause(this);
    }

    // 设置toolbar
    private void setupToolbar() {
        // Installs the ticketbar toolbar as the action bar and shows its up arrow, which
        // onOptionsItemSelected turns into finish().
        Toolbar toolbar = findViewById(R.id.ticketbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // 配置返回图标
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow only finishes this activity and does not navigate to a
            // declared parent.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //获取小票信息
    public void loadTickets() {
        // Each call starts a new thread and gives it a Looper, so the dialog and the callbacks
        // below have a message loop. Looper.loop() at the end blocks until one of the quitSafely
        // calls ends it, which lets the thread exit.
        new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            // The dialog is created on this worker thread and is dismissed on every terminal path:
            // the empty reply, onFailure and the handler's render step.
            loadingDialog=new ZLoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)
                    .setLoadingColor(Color.parseColor("#3e52b0"))//颜色
                    .setHintText("小票获取中...")
                    .setHintTextSize(16.0F)
                    .setHintTextColor(Color.GRAY)
                    .show();
            //请求
             SharedPreferences loginInfo =getSharedPreferences("LoginInfo", MODE_PRIVATE);
             // Falls back to "0" when no UserId has been saved, and that value is still sent to
             // the server.
             String id =loginInfo.getString("UserId","0");
            // The endpoint annotation holds an absolute URL, which Retrofit uses in place of this
            // base URL. A new Retrofit instance is built on every load.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            GetTicket_Interface request = retrofit.create(GetTicket_Interface.class);
            // Reads pageOffset when the call is built, so the offset that the scroll listener just
            // raised is the one requested.
            Call<ticket> call = request.getCall(id,pageOffset);
            call.enqueue(new Callback<ticket>() {
                @SuppressLint("ShowToast")
                @Override
                public void onResponse(Call<ticket> call, Response<ticket> response) {
                    ticketInfo=response.body();
                    // A missing body, for example after an HTTP error status, is sent to onFailure
                    // wrapped in an HttpException, so the user sees the same retry dialog.
                    if (ticketInfo==null){
                        onFailure(call,new retrofit2.HttpException(response));
                        return;
                    }
                    // A non-null image array means there are tickets to show. Rendering is passed
                    // to messageHandler, and msg.obj carries this thread's Looper so the handler
                    // can stop the thread when it has finished.
                    if (ticketInfo.getImage()!=null){
                        Message msg=messageHandler.obtainMessage();
                        msg.what=1;
                        msg.obj=looper;
                        messageHandler.sendMessage(msg);
                    }
                    else {
                        loadingDialog.dismiss();
                        looper.quitSafely();
                        // No images at offset 0 means the user has no tickets, so the empty tip is
                        // shown. At a later offset it means the list has ended, so a toast is
                        // shown instead.
                        if(pageOffset==0) {
                            TextView ticketTip = findViewById(R.id.ticketTip);
                            ticketTip.setVisibility(View.VISIBLE);
                        }
                        else {
                            Toast.makeText(TicketMain.this, "客官，就这么多啦", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                @Override
                public void onFailure(Call<ticket> call, Throwable t) {
                    // Dismisses the dialog and quits the Looper first, so the worker thread ends
                    // before the dialog offers a choice.
                    loadingDialog.dismiss();
                    looper.quitSafely();
                    MobclickAgent.reportError(TicketMain.this,t);
                    AlertDialog.Builder dialog=new AlertDialog.Builder(TicketMain.this);
                    dialog.setCancelable(false);
                    dialog.setTitle("服务器请求异常");
                    dialog.setMessage("请检查您的网络，确保网络正常后，再试一次，或退出重启");
                    dialog.setNegativeButton("退出重启", (d,which) -> {
                        d.dismiss();
                        TicketMain.this.finish();
                        // Finishes the activity and then ends the whole process.
                        System.exit(0);
                    });
                    dialog.setPositiveButton("再试一次",(d,which) -> {
                        d.dismiss();
                        // Retries on a new thread with the unchanged pageOffset, so the same page
                        // is requested again.
                        TicketMain.this.loadTickets();
                    });
                    dialog.show();
                }
            });
            Looper.loop();
        }).start();
    }
    @SuppressLint("SetTextI18n")
    private Handler messageHandler=new Handler((msg) -> {
        if(msg.what==1){
            LinearLayout layout = findViewById(R.id.ticket_lay);
            layout.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater =getLayoutInflater();
            View view;
            CouponImageView couponImageView;
            TextView itemText;
            // Walks the image array and uses the same index in title and price, so both must be at
            // least as long as image.
            for (int i=0;i<ticketInfo.getImage().length;i++) {
                // Inflates without attaching and then appends with addView, so each page's rows
                // follow the rows already shown and earlier pages remain.
                view =layoutInflater.inflate(R.layout.item_ticket,ticketLayout,false);
                couponImageView = view.findViewById(R.id.couponView);
                Glide.with(this)
                        .load(ticketInfo.getImage()[i])
                        .into(couponImageView);

                itemText = view.findViewById(R.id.film_tit);
                itemText.setText(ticketInfo.getTitle()[i]);
                // Maps the price string to a hall label: "5" gives the first label, "10" the
                // second and "15" the third. Any other price, such as "8", leaves the layout's
                // default text.
                switch (ticketInfo.getPrice()[i]){
                    case "5":
                        ((TextView)view.findViewById(R.id.type_tit)).setText("普通厅");
                        break;
                    case "10":
                        ((TextView)view.findViewById(R.id.type_tit)).setText("情侣厅");
                        break;
                    case "15":
                        ((TextView)view.findViewById(R.id.type_tit)).setText("VIP厅");
                        break;
                    default:
                        break;
                }
                itemText = view.findViewById(R.id.price_tit);
                itemText.setText("售价："+ticketInfo.getPrice()[i]);
                ticketLayout.addView(view);
            }
            // Quits the worker Looper passed in msg.obj, which returns that thread from
            // Looper.loop() so it can finish.
            loadingDialog.dismiss();
            ((Looper) msg.obj).quitSafely();
        }
        // Returning false lets the Handler's own handleMessage run as well, and for a plain
        // Handler that method does nothing.
        return false;
    });

}
