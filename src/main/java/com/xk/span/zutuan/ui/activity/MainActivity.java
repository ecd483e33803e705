/*
 * At launch, wires the four tabs and posts the device description to the config service. When the
 * answer arrives, it stores the config for GetPidData and shows the home page. The category and
 * user tabs work at once. The home and search tabs wait until the config has arrived, because they
 * need it. Network callbacks reach the views only through runOnUiThread.
 */
package com.xk.span.zutuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.ui.fragment.InnerFragment;
import com.xk.span.zutuan.ui.fragment.UpdateFragment;
import com.xk.span.zutuan.ui.fragment.UserFragment;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.OkhttpCallBack;
import com.xk.span.zutuan.utils.ParamsUtil.AddDevice;
import com.xk.span.zutuan.utils.http.OkhttpUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The launcher: loads the app's config, keeps it for GetPidData and shows the home page, with
 * tabs to the category list, search and the user page.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until the config answer has been parsed, and set only on the UI thread.
     */
    public Pid.PidData pidData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_main);
        findViewById(R.id.tab_home).setOnClickListener(this);
        findViewById(R.id.tab_inner).setOnClickListener(this);
        findViewById(R.id.tab_search).setOnClickListener(this);
        findViewById(R.id.tab_user).setOnClickListener(this);
        loadConfig();
    }

    private void loadConfig() {
        // The request body is a protobuf PidParams message carrying the device description from
        // AddDevice.
        byte[] bytes = Pid.PidParams.newBuilder().setD(new AddDevice().AddDevice(this)).build().toByteArray();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", "https://app.shop.example/api/pid");
        params.put("etag", "1");
        OkhttpUtils.OkhttpUtils(bytes, params, new OkhttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Any status other than 200 goes through onFailure, so the user sees the same
                // network toast as for a failed call.
                if (response.code() != 200) {
                    onFailure(call, new IOException("config answered " + response.code()));
                    return;
                }
                final Pid.PidData data = Pid.PidData.parseFrom(response.body().bytes());
                // Saved before the UI update, so any GetPidData built from here on sees the new
                // config.
                GetPidData.save(MainActivity.this, data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pidData = data;
                        show(UpdateFragment.newInstance(data));
                    }
                });
            }
        });
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        // Category and user tabs are checked before the null test, so they open even before the
        // config has loaded.
        if (v.getId() == R.id.tab_inner) {
            show(InnerFragment.newInstance(0, 1));
        } else if (v.getId() == R.id.tab_user) {
            show(new UserFragment());
        } else if (pidData == null) {
            Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.tab_home) {
            show(UpdateFragment.newInstance(pidData));
        } else if (v.getId() == R.id.tab_search) {
            // Search needs the config, which travels to SearchActivity as the "pidData" extra.
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("pidData", pidData);
            startActivity(intent);
        }
    }
}
