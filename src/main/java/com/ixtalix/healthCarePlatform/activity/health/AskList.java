/*
 * Runs the consultation list screen. A two-button switch picks between the in-progress and
 * finished lists. Each pick builds a fresh DealingAsk fragment, puts the list type and the
 * from-begin flag in its arguments, and swaps it into the content frame. The flag is read from the
 * launching intent once, before the first list is shown, so every later fragment gets the same
 * value. The title bar's right button is passed on to whichever fragment was created last.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.os.Bundle;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.ui.TwiceChoiceItem;
import com.ixtalix.healthCarePlatform.fragment.DealingAsk;
import com.ixtalix.healthCarePlatform.service.OnFragmentCallBack;

/**
 * 我的咨询：进行中（type 1）与已结束（type 2）两个列表
 */
public class AskList extends BaseActivity implements OnFragmentCallBack {
    public static final int TYPE_DEALING = 1;
    public static final int TYPE_FINISHED = 2;
    /**
     * 新建咨询后由 ConsultChooseDoctorList 以此标志打开，列表每次回到前台都刷新
     */
    public static final int FLAG_FROM_BEGIN = 8;

    /**
     * Set once in initView from the intent flags and copied into each new fragment's arguments as
     * "isFromBegin".
     */
    private boolean isFromBegin;
    /**
     * Always the most recently created fragment, which the right title button calls into; onCreate
     * shows a list before any click can arrive, so it is set by then.
     */
    private DealingAsk mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_list);
        // Must run before showList so that isFromBegin is already set when the first fragment's
        // arguments are built.
        initView();
        onCreateTitleBar();
        initEvents();
        showList(TYPE_DEALING);
    }

    @Override
    protected void initView() {
        // Bit test on the intent flags: with FLAG_FROM_BEGIN = 8, flags of 8 or 12 give true and 4
        // gives false.
        isFromBegin = (getIntent().getFlags() & FLAG_FROM_BEGIN) != 0;
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
                mFragment.openBegainAsk();
            }

            @Override
            public void leftButtonOnClick() {
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        TwiceChoiceItem choice = (TwiceChoiceItem) findViewById(R.id.twice_choice);
        choice.setButtonClickListener(new TwiceChoiceItem.OnItemButtonClickListener() {
            @Override
            public void leftButtonClick() {
                showList(TYPE_DEALING);
            }

            @Override
            public void rightButtonClick() {
                showList(TYPE_FINISHED);
            }
        });
    }

    private void showList(int type) {
        // Each call makes a new fragment instead of reusing the old one, so switching tabs reloads
        // that list from scratch.
        mFragment = new DealingAsk();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("isFromBegin", isFromBegin);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, mFragment).commit();
    }
}
