/*
 * Search results screen: it shows the keyword in an edit field and swaps one of two results
 * fragments into search_content for it. The first fragment depends on the "key" and "tag" extras
 * from SearchActivity: "api" picks SearchTbFragment, and anything else, including a missing tag,
 * picks SearchAppFragment. After that, the two tab texts and the Enter key rerun the search with
 * the field's current text through fragment(). Each search colors the active tab white and the
 * other grey, then hides the keyboard through softInputFromWindow.
 */
package com.xk.span.zutuan.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.ui.fragment.SearchAppFragment;
import com.xk.span.zutuan.ui.fragment.SearchTbFragment;
import com.zhy.autolayout.AutoLinearLayout;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
    protected ImageView mImageLeftBack;
    protected TextView mTextSearch;
    protected TextView mTextTb;
    /**
     * Read from the intent in initView. key only seeds the field; later searches use whatever the
     * field holds.
     */
    public String key;
    public String tag;
    protected FrameLayout mSearchContent;
    private Handler mHandler = new Handler();
    private boolean isDefault = true;
    protected EditText mEditSearch;
    protected AutoLinearLayout mLinearActionbarCenter;
    protected ImageView mImageDelect;


    /**
     * Empty and without a super call, so no view or fragment state is saved; on recreation
     * initView reloads the first fragment from the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_search_result);
        initView();
    }


    /**
     * Moves the cursor to the end of the field and hides the keyboard for the field's window; the
     * Enter key and both tab texts call it after swapping the fragment.
     */
    public void softInputFromWindow()
    {
        mEditSearch.setSelection(mEditSearch.getText().length());

        InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
    }

    /**
     * Replaces whatever fragment is in search_content with the given one. Because no back-stack
     * entry is added, Back leaves the screen instead of stepping through earlier results.
     */
    private void fragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.search_content, fragment);
        transaction.commit();
    }

    private void initView() {
        mImageLeftBack = (ImageView) findViewById(R.id.image_leftBack);
        mImageLeftBack.setOnClickListener(this);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mImageDelect = (ImageView) findViewById(R.id.image_delect);
        mImageDelect.setOnClickListener(this);
        mLinearActionbarCenter = (AutoLinearLayout) findViewById(R.id.linear_actionbar_center);
        mLinearActionbarCenter.setOnClickListener(this);
        mTextSearch = (TextView) findViewById(R.id.text_search);
        mTextSearch.setOnClickListener(this);
        mTextTb = (TextView) findViewById(R.id.text_Tb);
        mTextTb.setOnClickListener(this);
        mSearchContent = (FrameLayout) findViewById(R.id.search_content);

        key = getIntent().getStringExtra("key");
        tag = getIntent().getStringExtra("tag");

        mEditSearch.setText(key);

        // isEmpty also covers a null tag, which is what tag taps and the Enter key on the search
        // screen produce. Only the "api" branch recolors the tabs here.
        if (!TextUtils.isEmpty(tag) && tag.equals("api")) {
            fragment(SearchTbFragment.newInstance(key));
            mTextTb.setTextColor(Color.parseColor("#ffffff"));
            mTextSearch.setTextColor(Color.parseColor("#C6C6C6"));
        } else {
            fragment(SearchAppFragment.newInstance(key));
        }

        //监听回车键
        mEditSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is acted on, so one Enter press replaces the fragment once.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mEditSearch.getText().toString().equals("")) {
                        Toast.makeText(SearchResultActivity.this, "请输入商品名称", Toast.LENGTH_SHORT).show();
                    } else {

                        // Enter always loads the app results and highlights the app tab.
                        mTextSearch.setTextColor(Color.parseColor("#ffffff"));
                        mTextTb.setTextColor(Color.parseColor("#C6C6C6"));
                        fragment(SearchAppFragment.newInstance(mEditSearch.getText().toString()));
                        softInputFromWindow();
                    }
                }
                return false;
            }
        });

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEditSearch.getText().toString().equals("")) {
                    mImageDelect.setVisibility(View.GONE);
                } else {
                    mImageDelect.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_leftBack) {
            finish();
        } else if (v.getId() == R.id.linear_actionbar_center) {
            // clicks on the action bar center are ignored
        } else if (v.getId() == R.id.text_search) {
            // The tabs are recolored before the empty check, so tapping with an empty field moves
            // the highlight but keeps the current results.
            mTextSearch.setTextColor(Color.parseColor("#ffffff"));
            mTextTb.setTextColor(Color.parseColor("#C6C6C6"));
            if (mEditSearch.getText().toString().equals("")) {
                Toast.makeText(SearchResultActivity.this, "请输入商品名称", Toast.LENGTH_SHORT).show();
            } else {
                fragment(SearchAppFragment.newInstance(mEditSearch.getText().toString()));
                softInputFromWindow();
            }

        } else if (v.getId() == R.id.text_Tb) {
            // The same order applies here: the highlight moves first, then an empty field only
            // shows the toast.
            mTextTb.setTextColor(Color.parseColor("#ffffff"));
            mTextSearch.setTextColor(Color.parseColor("#C6C6C6"));
            if (mEditSearch.getText().toString().equals("")) {
                Toast.makeText(SearchResultActivity.this, "请输入商品名称", Toast.LENGTH_SHORT).show();
            } else {
                fragment(SearchTbFragment.newInstance(mEditSearch.getText().toString()));
                softInputFromWindow();
            }

        } else if (v.getId() == R.id.image_delect) {
            // Clearing the text fires the watcher above, which hides this icon.
            mEditSearch.setText("");
        }
    }
}
