/*
 * Shows two TackFragment tabs, type 0 for rb_cur and type 1 for rb_his, in the id_content
 * container, switched by the radio group. Each fragment is created on the first visit to its tab.
 * After that it is only hidden or shown, so each tab keeps its own list. References to the created
 * fragments are saved into the state bundle under fixed keys and read back in onCreate, which
 * keeps the fields pointing at the fragments the fragment manager restores. The back button
 * finishes the activity, and the socket listener callbacks are left empty.
 */
package com.xs.jyxt;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import xs.json.JSONObject;
import com.xs.jyxt.interfaces.SocketEventListener;

public class MyTackActivity extends FragmentActivity implements View.OnClickListener, SocketEventListener {

    RadioGroup tabGroup;
    /**
     * Fragment for the rb_cur tab. It stays null until the tab is first shown or a saved one is
     * restored, and hideAllFragments and onSaveInstanceState skip it while it is null.
     */
    TackFragment currentFragment;
    TackFragment historyFragment;
    ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tack);
        // After a restart the fragment manager brings the tabs' fragments back by itself, so the
        // fields take them instead of switchTab adding new ones.
        if (savedInstanceState != null) {
            currentFragment = (TackFragment) getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
            historyFragment = (TackFragment) getSupportFragmentManager().getFragment(savedInstanceState, "historyFragment");
        }
        initViews();
        setListeners();
        // When the checked id changes, the listener installed by setListeners runs switchTab, so
        // setListeners has to run first for the first tab to appear.
        tabGroup.check(R.id.rb_cur);
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rq_btn);
        backButton = (ImageButton) findViewById(R.id.back_menu1);
    }

    private void setListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchTab(checkedId);
            }
        });
        backButton.setOnClickListener(this);
    }

    /**
     * Builds one transaction that hides every existing tab fragment and then adds or shows only
     * the chosen one. An id other than the two tabs leaves every fragment hidden and none shown.
     */
    private void switchTab(int checkedId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (checkedId) {
            case R.id.rb_cur:
                if (currentFragment == null) {
                    currentFragment = TackFragment.newInstance(0);
                    // The fragment is added once and is later only shown or hidden, never
                    // replaced, so the list it has already loaded stays in place.
                    transaction.add(R.id.id_content, currentFragment);
                } else {
                    transaction.show(currentFragment);
                }
                break;
            case R.id.rb_his:
                if (historyFragment == null) {
                    historyFragment = TackFragment.newInstance(1);
                    transaction.add(R.id.id_content, historyFragment);
                } else {
                    transaction.show(historyFragment);
                }
                break;
        }
        // commit only schedules the transaction, and the fragment manager applies it later on the
        // main thread.
        transaction.commit();
    }

    /**
     * Null fields are skipped because a tab that was never opened has no fragment to hide.
     */
    private void hideAllFragments(
            FragmentTransaction transaction) {
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (historyFragment != null) {
            transaction.hide(historyFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFragment != null) {
            getSupportFragmentManager().putFragment(outState, "currentFragment", currentFragment);
        }
        if (historyFragment != null) {
            getSupportFragmentManager().putFragment(outState, "historyFragment", historyFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * None of the socket callbacks do anything in this activity.
     */
    @Override
    public void onOpen() {

    }

    @Override
    public void onClose(int code, String reason) {

    }

    @Override
    public void onRawTextMessage(byte[] payload) {

    }

    @Override
    public void onBinaryMessage(byte[] payload) {

    }

    @Override
    public void onTextMessage(JSONObject json) {

    }

    /**
     * Only the back button is handled, and it closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_menu1:
                finish();
                break;
            default:
                break;
        }
    }

}
