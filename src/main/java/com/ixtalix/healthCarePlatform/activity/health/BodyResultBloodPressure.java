/*
 * Shows a blood pressure reading passed in through the launching Intent, picks a result image and
 * advice text from its systolic and diastolic values, and on save writes the reading to the local
 * measurement store before opening BodyQuality2. onCreate inflates the layout first, then initView
 * reads the extras and fills the page, onCreateTitleBar wires the back button and initEvents wires
 * the two buttons. The values read in initView stay in fields, so the save handler stores exactly
 * what the page showed.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.model.MBody;
import com.ixtalix.healthCarePlatform.sqlite.BodyMeasureHelper;

public class BodyResultBloodPressure extends BaseActivity {
	private Button btnRemeasure, btnSavemeasure;
	private TextView tvSystolic, tvDiastolic, tvBloodTips;
	private ImageView ivBloodResult;

	/**
	 * Each value defaults to 0 when its extra is missing; a 0/0 reading falls through to the
	 * lowest band in initPage.
	 */
	private int systolic = 0, diastolic = 0,typeEquipment=0;
	private BodyMeasureHelper bmHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_body_blood_result);
		initView();
		onCreateTitleBar();
		initEvents();
		// The base class's onCreate runs only after the layout, views and listeners are already in
		// place.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		btnRemeasure = (Button) findViewById(R.id.btn_remeasure);
		btnSavemeasure = (Button) findViewById(R.id.btn_savemeasure);

		tvSystolic = (TextView) findViewById(R.id.tv_systolic);
		tvDiastolic = (TextView) findViewById(R.id.tv_diastolic);
		ivBloodResult = (ImageView) findViewById(R.id.iv_blood_result);
		tvBloodTips = (TextView) findViewById(R.id.tv_blood_tips);

		systolic = getIntent().getIntExtra("systolic", 0);
		diastolic = getIntent().getIntExtra("diastolic", 0);

		// Must come after the view lookups above, because initPage writes straight into those
		// views.
		initPage(systolic, diastolic);

		bmHelper = new BodyMeasureHelper(getApplicationContext());
		typeEquipment=getIntent().getIntExtra("typeEquipment", 0);
	}

	/**
	 * Bands are tested from highest to lowest, and each test ORs the two values, so whichever
	 * value is worse decides the band. For example, 130/105 fails the first test, since 130 < 180
	 * and 105 < 110, but matches the second, since 105 is in [100, 110), even though 130 alone
	 * would fall in the 120–139 band.
	 */
	public void initPage(int systolic, int diastolic) {
		tvSystolic.setText(new Integer(systolic).toString());
		tvDiastolic.setText(new Integer(diastolic).toString());

		// The top two bands show the same advice text and differ only in the image.
		if (systolic >= 180 || diastolic >= 110) {
			ivBloodResult
					.setImageDrawable(getResources().getDrawable(R.drawable.img_blood_gdgxy));
			tvBloodTips
					.setText("				低盐饮食，低脂肪饮食。禁烟，酒，避免情绪激动。在医生指导下选择服用降压药。并每天定时监测血压情况。\n				整体趋势偏高，注意控制饮食！");
		} else if ((systolic >= 160 && systolic < 180)
				|| (diastolic >= 100 && diastolic < 110)) {
			ivBloodResult.setImageDrawable(getResources().getDrawable(
					R.drawable.img_blood_zdgxy));
			tvBloodTips
					.setText("				低盐饮食，低脂肪饮食。禁烟，酒，避免情绪激动。在医生指导下选择服用降压药。并每天定时监测血压情况。\n				整体趋势偏高，注意控制饮食！");
		} else if ((systolic >= 140 && systolic < 160)
				|| (diastolic >= 90 && diastolic < 100)) {
			ivBloodResult.setImageDrawable(getResources().getDrawable(
					R.drawable.img_blood_qdgxy));
			tvBloodTips
					.setText("				如果没有什么不适症状，可以不用药物，注意改善生活习惯即可。饮食清淡少盐，避免辛辣刺激性的食物，多吃新鲜的蔬菜水果，避免情绪激动，戒烟酒，适当锻炼，多休息。每天定时监测血压，注意观察血压的变化，随时就诊。\n				整体趋势偏高，注意控制饮食！");
		} else if ((systolic >= 120 && systolic < 140)
				|| (diastolic >= 80 && diastolic < 90)) {
			ivBloodResult.setImageDrawable(getResources().getDrawable(
					R.drawable.img_blood_normal));
			tvBloodTips
					.setText("				保持有规律的体力活动，改变久座不动的生活方式；注意低盐低脂清淡饮食,合理的作息时间；保持良好的情绪，减少烦恼心绪，乐观。\n				注意清淡饮食，加强体育锻炼。");
		} else if ((systolic >= 90 && systolic < 120)
				|| (diastolic >= 60 && diastolic < 80)) {
			ivBloodResult.setImageDrawable(getResources().getDrawable(
					R.drawable.img_blood_perfect));
			tvBloodTips
					.setText("				目前您的血压处于非常理想的状态，继续保持健康的生活习惯。\n				血压控制良好，继续保持！");
		} else if (systolic < 90 || diastolic < 60) {
			ivBloodResult.setImageDrawable(getResources().getDrawable(
					R.drawable.img_blood_lower));
			tvBloodTips
					.setText("				适当增加食盐用量，同时多饮水，较多的水分进入血液后可增加血容量，从而可提高血压。增加营养，吃些有利于调节血压的滋补品，如人参、黄芪、生脉饮等。适当喝些低度酒也可提高血压。加强体育锻炼，提高机体调节功能。\n				注意增加营养，加强体育锻炼。");
		}
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setTitle("测量结果");
		// The right button is given an empty handler, and the left button simply closes the
		// screen.
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		btnRemeasure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Re-measuring just closes this screen without saving anything.
				finish();
			}
		});
		btnSavemeasure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MBody body = new MBody();
				// The stored time is when save was tapped, not when the reading was taken.
				body.date = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
				body.value = new Double(systolic);
				body.value1 = new Double(diastolic);
				body.userid = Consts.userId;
				body.typeEquipment=typeEquipment;
				// typeMeasure 1 is blood pressure; the heart rate screen stores 3.
				body.typeMeasure=1;
				// Every tap inserts a new row, and this activity is not finished, so it stays
				// under BodyQuality2 in the back stack.
				bmHelper.insert(body);
				Intent intent = new Intent(BodyResultBloodPressure.this,
						BodyQuality2.class);
				startActivity(intent);
			}
		});
	}
}
