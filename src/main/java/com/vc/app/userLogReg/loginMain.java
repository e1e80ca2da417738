/*
 * Logs a user in or registers a new one with the typed phone number and password. It then stores
 * the user in the LoginInfo preferences and restarts at the home screen. Both buttons go through
 * submit, which changes only the endpoint, the hint text and the message code it posts. The reply
 * goes into the user field, and handler then chooses between success and a toast. A network
 * failure shows a retry-or-exit dialog.
 */
package com.vc.app.userLogReg;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vc.app.MainActivity;
import com.vc.app.R;
import com.vc.app.getNetUtil.User;
import com.vc.app.getNetUtil.UserLogin_Interface;
import com.vc.app.getNetUtil.UserReg_Interface;
import com.zyao89.view.zloading.Z_TYPE;
import com.zyao89.view.zloading.ZLoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class loginMain extends AppCompatActivity {
    /* 登录与注册 */
    private ZLoadingDialog loadingDialog;
    private EditText phoneInput, pwdInput;
    /**
     * Written by the reply callback just before the message is sent, and read only by handler.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);
        PushAgent.getInstance(this).onAppStart();
        phoneInput = findViewById(R.id.phone_input);
        pwdInput = findViewById(R.id.pwd_input);
        setupToolbar();
        findViewById(R.id.login_btn).setOnClickListener(v -> submit(false));
        findViewById(R.id.reg_btn).setOnClickListener(v -> submit(true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("登录注册");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录注册");
        MobclickAgent.onPause(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.loginbar);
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

    // 登录（register 为 false）或注册
    public void submit(boolean register) {
        // Read on the main thread before the worker starts, so the request uses the text as it was
        // when the button was pressed.
        String phone = phoneInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        new Thread(() -> {
            Looper.prepare();
            loadingDialog = new ZLoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)
                    .setLoadingColor(Color.parseColor("#3e52b0"))
                    .setHintText(register ? "注册中..." : "登录中...")
                    .setHintTextSize(16.0F)
                    .setHintTextColor(Color.GRAY)
                    .show();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // Both endpoints take the same phone and password arguments; only the interface
            // differs.
            Call<User> call = register
                    ? retrofit.create(UserReg_Interface.class).getCall(phone, pwd)
                    : retrofit.create(UserLogin_Interface.class).getCall(phone, pwd);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                    user = response.body();
                    Message msg = handler.obtainMessage();
                    // 2 marks a registration reply and 1 a login reply. The code only changes
                    // which toast appears on failure.
                    msg.what = register ? 2 : 1;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                    loadingDialog.dismiss();
                    MobclickAgent.reportError(loginMain.this, t);
                    AlertDialog.Builder builder = new AlertDialog.Builder(loginMain.this);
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
                        // Retry resends in the same mode, and submit rereads the inputs when it
                        // runs again.
                        submit(register);
                    });
                    builder.show();
                }
            });
            Looper.loop();
        }).start();
    }

    // 1 登录结果，2 注册结果
    private Handler handler = new Handler(msg -> {
        loadingDialog.dismiss();
        // Status 1 is success in both modes. A null body falls through to the toast.
        if (user != null && user.getStatus() == 1) {
            SharedPreferences.Editor editor = getSharedPreferences("LoginInfo", MODE_PRIVATE).edit();
            editor.putString("UserId", user.getUserid());
            editor.putString("UserName", user.getUsername());
            editor.putString("UserImg", user.getUserimg());
            // The balance is stored as a string, which roomMain parses back with Integer.parseInt.
            editor.putString("CNum", String.valueOf(user.getCnum()));
            editor.apply();
            Intent intent = new Intent(loginMain.this, MainActivity.class);
            // Clearing the task removes this screen and whatever opened it, so Back from the home
            // screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // Every failed registration shows the already-registered text and every failed login
            // the wrong-credentials text, whatever the server's reason.
            Toast.makeText(loginMain.this, msg.what == 2 ? "该手机号已注册" : "手机号或密码错误", Toast.LENGTH_SHORT).show();
        }
        return false;
    });
}
