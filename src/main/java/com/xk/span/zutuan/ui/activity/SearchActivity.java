/*
 * Search entry screen: it shows saved search history and a set of hot keywords as tag rows, and
 * starts SearchResultActivity with a typed or tapped keyword. initView wires the views, loads
 * history through SharedPreferencesUtil and reads hot keys from the Pid.PidData passed in the
 * intent. searchShow binds a list to a tag row, and searchListener makes that row's tags launch a
 * search. The search buttons, the Enter key and tag taps all share one history update: skip
 * duplicates, drop index 7 when eight entries are held, save, then redraw the history row before
 * starting the result screen.
 */
package com.xk.span.zutuan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.ProtocolStringList;
import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.utils.SharedPreferencesUtil;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    protected ImageView mImageLeftBack;
    protected TextView mTextSearch;
    protected TextView mTextTb;
    protected ImageView mImageSearchBtn;
    protected TagFlowLayout mFlowlayout;
    protected EditText mEditSearch;
    protected AutoLinearLayout mLayoutGuess;
    protected ImageView mImageDelect;
    protected AutoLinearLayout mLinearActionbarCenter;
    protected TextView mSearchRecord;
    protected TagFlowLayout mFlowSearch;
    protected LinearLayout mClearSearch;
    protected AutoLinearLayout mRecord;
    /**
     * Created in initView under the name "searchRecord"; it loads, saves and clears the stored
     * history that searchHistory mirrors.
     */
    public SharedPreferencesUtil searchRecord;

    public Pid.PidData pidData;
    /**
     * Hot keywords taken from pidData and shown in mFlowlayout; tapping one searches for it.
     */
    public ProtocolStringList mHotKeys;
    /**
     * History shown in mFlowSearch. initView replaces this empty list with the one read from
     * searchRecord; searches then change it in place and the clear button empties it.
     */
    ArrayList<String> searchHistory = new ArrayList<>();

    /**
     * Empty and without a super call, so the framework saves no view or fragment state here; a
     * recreated screen rebuilds everything in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("tag_e","onRestoreInstanceState");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_search);
        // initView needs the layout set first, and the keyboard request below needs mEditSearch,
        // which initView looks up.
        initView();
        showSoftInputFromWindow(SearchActivity.this, mEditSearch);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_leftBack) {
            finish();
        } else if (v.getId() == R.id.text_search) {

            // "app" travels as the "tag" extra; SearchResultActivity loads its app-results
            // fragment for any tag other than "api".
            searchGoods("app");
        } else if (v.getId() == R.id.text_Tb) {

            // "api" makes SearchResultActivity open on SearchTbFragment with the second tab
            // highlighted.
            searchGoods("api");

        } else if (v.getId() == R.id.image_delect) {
            mEditSearch.setText("");
        } else if (v.getId() == R.id.clearSearch) {
            // Cleared in place rather than replaced, because the tag listener bound in initView
            // holds this same list object.
            searchHistory.clear();
            searchRecord.clearList(this);
            searchShow(mFlowSearch, searchHistory);
            // Hiding both views matches the empty-history state that initView sets up.
            mRecord.setVisibility(View.GONE);
            mClearSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Searches for the field's text and passes tag on to the result screen; the Enter handler in
     * initView repeats these steps but sends no tag.
     */
    public void searchGoods(String tag) {

        // An empty field, or one of spaces only, only shows a toast.
        if (mEditSearch.getText().toString().trim().equals("")) {
            Toast.makeText(SearchActivity.this, "请输入商品名称", Toast.LENGTH_SHORT).show();
        } else {
            // The header and clear button are shown before saving, so they appear on the first
            // search after the history was empty.
            mRecord.setVisibility(View.VISIBLE);
            mClearSearch.setVisibility(View.VISIBLE);
            // The duplicate check and the save use the untrimmed text, while the intent carries
            // the trimmed text: " shoes " is stored with its spaces but searched as "shoes".
            if (!searchHistory.contains(mEditSearch.getText().toString())) {
                // With eight entries, index 7 is removed first. For example, entries 0..7 become
                // 0..6, and those seven go to saveArrayList together with the new text.
                if (searchHistory.size() == 8) {
                    searchHistory.remove(7);
                }
                searchRecord.saveArrayList(this, searchHistory, mEditSearch.getText().toString());
                // Rebuilding the adapter is what makes the history row show the changed list.
                searchShow(mFlowSearch, searchHistory);
            }
            Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
            intent.putExtra("key", mEditSearch.getText().toString().trim());
            intent.putExtra("tag", tag);
            // The cursor moves to the end and focus is dropped, so the field is ready for editing
            // when the user comes back.
            mEditSearch.setSelection(mEditSearch.length());
            startActivity(intent);
            mEditSearch.clearFocus();
        }
    }

    /**
     * Makes the field focusable in touch mode and focused, then sets the window's soft input mode
     * to always visible, so the keyboard shows when the window gets focus.
     */
    public void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Sets a new adapter on flow that inflates item_guess_flow as one TextView per string; calling
     * it again after the list changes is how a row is redrawn.
     */
    private void searchShow(TagFlowLayout flow, final List<String> list) {

        flow.setAdapter(new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_guess_flow, flow, false);
                tv.setText(s);
                return tv;
            }
        });
    }

    /**
     * Makes each tag in flow put its text in the field and open the result screen. list must be
     * the same object the row's adapter was built from, so that positions match.
     */
    private void searchListener(TagFlowLayout flow, final List<String> list) {

        flow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                mEditSearch.setText(list.get(position));
                mEditSearch.setSelection(list.get(position).length());

                mRecord.setVisibility(View.VISIBLE);
                mClearSearch.setVisibility(View.VISIBLE);

                // A history tag's text is already in searchHistory, so in practice only hot-key
                // taps add entries.
                if (!searchHistory.contains(mEditSearch.getText().toString())) {

                    if (searchHistory.size() == 8) {
                        searchHistory.remove(7);
                    }
                    searchRecord.saveArrayList(SearchActivity.this, searchHistory, list.get(position));
                    searchShow(mFlowSearch, searchHistory);
                }

                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                // No "tag" extra is sent here, so the result screen falls back to app results.
                intent.putExtra("key", list.get(position));
                startActivity(intent);
                mEditSearch.clearFocus();
                return false;
            }
        });
    }

    private void initView() {
        mImageLeftBack = (ImageView) findViewById(R.id.image_leftBack);
        mImageLeftBack.setOnClickListener(this);
        mTextSearch = (TextView) findViewById(R.id.text_search);
        mTextSearch.setOnClickListener(this);
        mTextTb = (TextView) findViewById(R.id.text_Tb);
        mTextTb.setOnClickListener(this);
        mImageSearchBtn = (ImageView) findViewById(R.id.image_search_btn);
        mFlowlayout = (TagFlowLayout) findViewById(R.id.flowlayout);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mEditSearch.setOnClickListener(this);
        mLayoutGuess = (AutoLinearLayout) findViewById(R.id.layout_guess);
        mLinearActionbarCenter = (AutoLinearLayout) findViewById(R.id.linear_actionbar_center);
        mImageDelect = (ImageView) findViewById(R.id.image_delect);
        mImageDelect.setOnClickListener(this);
        mSearchRecord = (TextView) findViewById(R.id.searchRecord);
        mFlowSearch = (TagFlowLayout) findViewById(R.id.flow_search);
        mClearSearch = (LinearLayout) findViewById(R.id.clearSearch);
        mClearSearch.setOnClickListener(this);
        mRecord = (AutoLinearLayout) findViewById(R.id.record);

        // searchHistory is reassigned from storage here; this must happen before the history row
        // and its listener are bound to it.
        searchRecord = new SharedPreferencesUtil(this, "searchRecord");
        searchHistory = searchRecord.getSearchArrayList(this);

        if (searchHistory.size() > 0) {
            mRecord.setVisibility(View.VISIBLE);
            mClearSearch.setVisibility(View.VISIBLE);
        } else {
            mRecord.setVisibility(View.GONE);
            mClearSearch.setVisibility(View.GONE);
        }
        searchShow(mFlowSearch, searchHistory);
        searchListener(mFlowSearch, searchHistory);

        // The starting intent must carry a Pid.PidData under "pidData", since getHotKeyList is
        // called on it directly.
        pidData = (Pid.PidData) getIntent().getSerializableExtra("pidData");

        mHotKeys = pidData.getHotKeyList();
        searchShow(mFlowlayout, mHotKeys);
        searchListener(mFlowlayout, mHotKeys);

        //监听回车键
        mEditSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press starts one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mEditSearch.getText().toString().trim().equals("")) {
                        Toast.makeText(SearchActivity.this, "请输入商品名称", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!searchHistory.contains(mEditSearch.getText().toString())) {
                            if (searchHistory.size() == 8) {
                                searchHistory.remove(7);
                            }
                            searchRecord.saveArrayList(SearchActivity.this, searchHistory, mEditSearch.getText().toString());
                            searchShow(mFlowSearch, searchHistory);
                        }

                        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                        // No "tag" extra is sent here either, so results open on the app fragment.
                        intent.putExtra("key", mEditSearch.getText().toString().trim());
                        mEditSearch.setSelection(mEditSearch.length());

                        startActivity(intent);
                        mEditSearch.clearFocus();
                    }
                }
                // Returning false leaves the key event to the field's default handling.
                return false;
            }
        });

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear-text icon shows whenever the field holds any character, spaces
                // included.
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


}
