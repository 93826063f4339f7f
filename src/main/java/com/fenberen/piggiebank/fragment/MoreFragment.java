/*
 * Builds the "more" tab: a header image sized to the screen width, two news slots, an
 * unread-message badge, and rows that open web pages, notifications or login. initData creates the
 * two-slot view arrays that initUIComponents then fills, so it must run first. onStart shows the
 * stored badge count. The notification row hides the badge and opens NotificationActivity or,
 * without a login, LoginActivity.
 */
package com.fenberen.piggiebank.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.NotificationObj;
import com.valranor.android.core.objects.PBUpdateObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.LoginActivity;
import com.fenberen.piggiebank.activity.NotificationActivity;
import com.fenberen.piggiebank.activity.base.NMFragment;
import com.fenberen.piggiebank.activity.base.WebViewActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;
import com.fenberen.piggiebank.utils.shortcut.BadgeCount;

import java.util.ArrayList;

/**
 * 更多的fragment
 */

public class MoreFragment extends NMFragment {

    private ImageView ivHead;
    private TextView[] tvTitles;
    private TextView[] tvContents;
    private TextView[] tvDates;
    private ImageView[] ivPics;
    private View[] vNews;
    private TextView tvUnreadNum;//未读消息数的text

    // 所有的消息,统一保存在这里
    private ArrayList<NotificationObj> notificationList;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Each array has two slots, one per news entry in the layout; indexes 0 and 1 map to the
        // views whose ids end in 1 and 2.
        tvTitles = new TextView[2];
        tvContents = new TextView[2];
        tvDates = new TextView[2];
        ivPics = new ImageView[2];
        vNews = new View[2];
    }

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    @Override
    protected void initUIComponents(View rootView, Bundle savedInstanceState) {
        ivHead = rootView.findViewById(R.id.iv_head);

        // 修改头图的长宽比例
        LinearLayout.LayoutParams paramsHead = (LinearLayout.LayoutParams) ivHead.getLayoutParams();
        // The height is the screen width divided by this ratio, truncated to int; a screen 1080
        // pixels wide gives 1080 / 2.678... = 403.2, so 403 pixels.
        double scaleHead = 2.6785714285714284;
        double widthScreen = AppUtils.getWindowSize(getActivity()).x;
        paramsHead.height = (int) (widthScreen/scaleHead);
        ivHead.setLayoutParams(paramsHead);

        tvTitles[0] = rootView.findViewById(R.id.tv_title1);
        tvTitles[1] = rootView.findViewById(R.id.tv_title2);
        tvContents[0] = rootView.findViewById(R.id.tv_content1);
        tvContents[1] = rootView.findViewById(R.id.tv_content2);
        tvDates[0] = rootView.findViewById(R.id.tv_date1);
        tvDates[1] = rootView.findViewById(R.id.tv_date2);
        ivPics[0] = rootView.findViewById(R.id.iv_pic1);
        ivPics[1] = rootView.findViewById(R.id.iv_pic2);
        vNews[0] = rootView.findViewById(R.id.layout_news1);
        vNews[1] = rootView.findViewById(R.id.layout_news2);
        tvUnreadNum = rootView.findViewById(R.id.tv_unread_num);

        // Each info row opens WebViewActivity on a URL constant from WSManager, which
        // createUrlBundle puts into a bundle that goTo receives along with an empty string.
        rootView.findViewById(R.id.tv_about_us).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.goTo(getActivity(), WebViewActivity.createUrlBundle(WSManager.PB_ABOUT_US), "");
            }
        });
        rootView.findViewById(R.id.tv_security).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.goTo(getActivity(), WebViewActivity.createUrlBundle(WSManager.PB_CORPORATE_GOVERNANCE), "");
            }
        });
        rootView.findViewById(R.id.tv_contact).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.goTo(getActivity(), WebViewActivity.createUrlBundle(WSManager.PB_CONTACT_US), "");
            }
        });
        rootView.findViewById(R.id.tv_notification).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For a logged-in user the badge is hidden at once, and the host activity starts
                // NotificationActivity with request code 17, so the result goes to that activity's
                // onActivityResult and not to this fragment's. Otherwise LoginActivity opens with
                // "from" set to "discover".
                if (SPManager.getInstance().hasLogin()) {
                    tvUnreadNum.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(), NotificationActivity.class);
                    getActivity().startActivityForResult(intent, 17);
                }else {
                    Intent i =new Intent(getActivity(),LoginActivity.class);
                    i.putExtra("from","discover");
                    startActivity(i);
                }


            }
        });
        rootView.findViewById(R.id.tv_faq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.goTo(getActivity(), WebViewActivity.createUrlBundle(WSManager.PB_FAQ), "");
            }
        });
    }

    @Override
    protected void setListeners(View rootView) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            // Reads the stored count each time the fragment starts; a positive count is shown as
            // text, while zero or less leaves the badge's visibility unchanged.
            int count = BadgeCount.getCount(getContext());
            if (count > 0) {
                tvUnreadNum.setVisibility(View.VISIBLE);
                tvUnreadNum.setText(String.valueOf(count));
            }
        }
    }

    private void getNotification() {
        // Fetched without a loading indicator; only a "0000" reply replaces notificationList, so a
        // failed or null reply keeps the earlier list.
        WSClient.instance(getActivity(),false,false).run(WSManager.getPGUpdate(new WSManager.Callback<PBUpdateObj>(){
            @Override
            public void doInMainThread(PBUpdateObj obj) {
                super.doInMainThread(obj);
                if (obj != null) {
                    if ("0000".equals(obj.status_code)) {
                        notificationList = obj.data;
                    }
                }
            }
        }));
    }

}
