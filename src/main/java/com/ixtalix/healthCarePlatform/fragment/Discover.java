/*
 * Builds the discover screen: a banner of recommended news fetched through DiscoverService, a row
 * of tiles that each open another activity, and a title bar whose right button opens the message
 * list or login. The layout is inflated once and cached in mView. onCreateView runs initView,
 * onCreateTitleBar and initEvents, in that order, only on the first call, and onDestroyView
 * detaches the cached view from its old parent. A placeholder banner image stays until the news
 * request succeeds with items. Then setBannerImage adds one page per item and records its title
 * and detail address in list for position-based clicks. Each onResume refreshes the unread-message
 * badge on the title bar.
 */
package com.ixtalix.healthCarePlatform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.activity.discover.GuideHospitalList;
import com.ixtalix.healthCarePlatform.activity.discover.Knowledge;
import com.ixtalix.healthCarePlatform.activity.discover.NewsList;
import com.ixtalix.healthCarePlatform.activity.discover.NoticeHospitalList;
import com.ixtalix.healthCarePlatform.activity.health.MedicalAppointmentIndex;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.activity.personal.Message;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.BaseFragment;
import com.ixtalix.healthCarePlatform.commontools.ImageManager;
import com.ixtalix.healthCarePlatform.commontools.ui.BadgeView;
import com.ixtalix.healthCarePlatform.commontools.ui.BannerLayout;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.DiscoverService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.ixtalix.healthCarePlatform.sqlite.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现模块
 *
 * @ClassName: Discover
 * @PackageName: com.ixtalix.healthCarePlatform.fragment
 */
public class Discover extends BaseFragment {
    private View mView;
    private LinearLayout mLlTerm;
    private LinearLayout mLlTarget;
    private LinearLayout mLlDisease;
    private LinearLayout mLlGuide;
    private LinearLayout mLlNotice;
    private LinearLayout mLlExaminationPackage;
    private LinearLayout mLlNews;
    private LinearLayout mTab;
    private ImageView mIvAnswer;
    private BannerLayout mBanner;
    private DiscoverService service;
    private Map<String, String> bannerMap;
    private TopBar mBar;
    //热门资讯
    List<Map<String, String>> list = new ArrayList<>();
    /**
     * Created on the first setBadge call and reused on every later resume, so this fragment
     * attaches one badge to the title bar's right text view.
     */
    private BadgeView mBadge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three setup calls must run in this order because initEvents uses the banner, dot
        // container and service that initView creates.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_third, null);
            initView();
            onCreateTitleBar();
            initEvents();
        }

        return mView;
    }

    @Override
    protected void initView() {
        mBanner = (BannerLayout) mView.findViewById(R.id.banner);
        mTab = (LinearLayout) mView.findViewById(R.id.tap);
        // Links the dot container to the banner; initEvents later adds one unselected dot to it.
        mBanner.setDotsLayout(mTab);

        mLlExaminationPackage = (LinearLayout) mView.findViewById(R.id.ll_plan);
        mLlNews = (LinearLayout) mView.findViewById(R.id.ll_news);
        mLlNotice = (LinearLayout) mView.findViewById(R.id.ll_notice);
        mLlGuide = (LinearLayout) mView.findViewById(R.id.ll_guide);
        mLlDisease = (LinearLayout) mView.findViewById(R.id.ll_disease);
        mLlTarget = (LinearLayout) mView.findViewById(R.id.ll_target);
        mLlTerm = (LinearLayout) mView.findViewById(R.id.ll_term);

        // service is created here so that initEvents can issue the news request through it.
        service = new DiscoverService();
        bannerMap = new HashMap<String, String>();
    }

    @Override
    protected void onCreateTitleBar() {
        mBar = (TopBar) mView.findViewById(R.id.titlebar);
        mBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
                // A null Consts.userId sends the user to login instead of the message list.
                if (Consts.userId == null) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), Message.class);
                    startActivity(intent);
                }
            }

            @Override
            public void leftButtonOnClick() {
            }
        });
    }

    /**
     * Appends one banner page for a news item and records its title and detail address in list, so
     * list index i matches the i-th page added after the placeholder was removed. Example: two
     * items with ids a and b give list entries 0 and 1 and banner positions 0 and 1.
     */
    private void setBannerImage(String newsId, String imagePath) {
        // The detail address is a fixed address with newsId appended. It is final so the click
        // listener below can capture it.
        final String url_detail = "http://app.example//healthy/news/html_getNewsContentByIdHtml.action?newsId=" + newsId;
        Map<String, String> map = new HashMap<>();
        map.put("url", url_detail);
        map.put("title", "热门资讯");
        list.add(map);
        ImageView image = new ImageView(App.getContext());
        image.setClickable(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The default banner drawable is set before ImageManager.load is called on the same view
        // with imagePath.
        image.setImageDrawable(getResources().getDrawable(R.drawable.banner_img));
        // Each image opens the web view for its own address directly, with the same title string
        // that list records.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActWebview.class);
                intent.putExtra("title", "热门资讯");
                intent.putExtra("url", url_detail);
                startActivity(intent);
            }

        });
        ImageManager.load(imagePath, image);
        mBanner.addView(image);

        // The banner-level listener is replaced on every call, so the one set last handles clicks.
        // It looks up the title and address in list by position.
        mBanner.setOnItemClickListener(new BannerLayout.OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // Positions without a list entry are ignored. With an empty list, list.size() - 1
                // is -1, so a click on the placeholder at position 0 returns here.
                if (position > list.size() - 1) {
                    return;
                }
                Map<String, String> map = list.get(position);
                Intent intent = new Intent(getActivity(), ActWebview.class);
                intent.putExtra("title", map.get("title"));
                intent.putExtra("url", map.get("url"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initEvents() {

        // This placeholder image stays in the banner until the news request returns at least one
        // item. It also stays on an empty result, an error, or an answer after the fragment left.
        ImageView image = new ImageView(App.getContext());
        image.setClickable(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageDrawable(getResources().getDrawable(R.drawable.banner_img));

        mBanner.addView(image);
        // The response is cast to a list of maps, and each map is read by its newsId and path
        // keys.
        service.getCommendNews(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                List<Map<String, String>> bannerList = (List<Map<String, String>>) result;
                // removeAllViews drops the placeholder, then the items are added in response order
                // so their positions line up with the entries setBannerImage appends to list.
                if (bannerList.size() > 0 && getActivity() != null) {
                    mBanner.removeAllViews();
                    for (int i = 0; i < bannerList.size(); i++) {
                        Map<String, String> map = bannerList.get(i);
                        String newsId = map.get("newsId");
                        String imagePath = map.get("path");
                        setBannerImage(newsId, imagePath);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });

        // One unselected dot is added to the dot container whatever number of banner pages the
        // response produces.
        ImageView tip = new ImageView(getActivity());
        tip.setMinimumWidth(15);
        tip.setImageResource(R.drawable.dot_unselected);
        mTab.addView(tip);

        mLlNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsList.class);
                startActivity(intent);
            }
        });

        mLlExaminationPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login opens only when Consts.userId is null and UserService.replace() returns
                // false; otherwise the appointment index opens.
                if (Consts.userId == null && !UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MedicalAppointmentIndex.class);
                    startActivity(intent);
                }
            }
        });

        mLlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NoticeHospitalList.class);
                startActivity(intent);
            }
        });

        mLlGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GuideHospitalList.class);
                startActivity(intent);
            }
        });

        mLlDisease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                knowledgeClick(1, "疾病库");
            }
        });

        mLlTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                knowledgeClick(2, "指标库");
            }
        });

        mLlTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                knowledgeClick(3, "术语库");
            }
        });

    }

    /**
     * 设置徽标
     */
    private void setBadge() {
        // Queries the local message store on each resume and shows or hides the red-dot badge to
        // match its isHasNews answer.
        MessageHelper helper = new MessageHelper(getActivity());
        if (mBadge == null) {
            mBadge = new BadgeView(getActivity(), mBar.getRightTextView());
        }
        mBadge.setBadgePosition(2);
        mBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_dot));
        // 设置Badge内容到边界的距离，
        mBadge.setBadgeMargin(0, 0);
        if (helper.isHasNews()) {
            mBadge.show();
        } else {
            if (mBadge != null) {
                mBadge.hide();
            }
        }
    }

    /**
     * type is passed as a string, so 2 becomes "2", together with the display name. The three
     * knowledge tiles use types 1, 2 and 3.
     */
    private void knowledgeClick(int type, String name) {
        Intent intent = new Intent(getActivity(), Knowledge.class);
        intent.putExtra("type", String.valueOf(type));
        intent.putExtra("name", name);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView returns the same cached mView each time, so it is removed from its previous
        // parent here to let it be attached again on the next onCreateView.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so mBar is already set when setBadge builds the badge
        // on it.
        setBadge();
    }
}
