/*
 * Shows a heart rate passed in through the launching Intent, picks an image and advice text by
 * comparing it with 60 and 100 beats, and on save stores it as a measurement record and opens
 * BodyQuality2. onCreate inflates the layout, and initView then finds the views, creates the
 * database helper and reads the extras before filling the page. initEvents wires the re-measure
 * and save buttons, and the save handler reads the heartHate and typeEquipment fields that
 * initView set.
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

public class BodyResultHeartRate extends BaseActivity {
	private Button btnRemeasure, btnSavemeasure;
	private TextView tvHeartHate,tvTips;
	private ImageView ivResult;
	
	/**
	 * heartHate defaults to 0 when the extra is missing, which lands in the slow-rate band.
	 */
	private int heartHate = 0,typeEquipment=0;
	private BodyMeasureHelper bmHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_body_hearthate_result);

		initView();
		onCreateTitleBar();
		initEvents();
	
		// The base class's onCreate is called last, after all views and listeners are set up.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		btnRemeasure = (Button) findViewById(R.id.btn_remeasure);
		btnSavemeasure = (Button) findViewById(R.id.btn_savemeasure);

		tvHeartHate = (TextView) findViewById(R.id.tv_heart_hate);
		ivResult = (ImageView) findViewById(R.id.iv_result);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		
		bmHelper=new BodyMeasureHelper(getApplicationContext());
		heartHate=getIntent().getIntExtra("heartHate", 0);
		typeEquipment=getIntent().getIntExtra("typeEquipment", 0);
		initPage(heartHate);
	}
	
	/**
	 * The bands are: above 100 is high, 61 to 100 is normal, and 60 or below is low. For example,
	 * 100 counts as normal and 60 counts as low. The last test is always true by the time it is
	 * reached.
	 */
	public void initPage(int heartHate){
		tvHeartHate.setText(new Integer(heartHate).toString());
		if(heartHate>100){
			ivResult.setImageDrawable(getResources().getDrawable(R.drawable.img_heartrate_higher));
			tvTips.setText("				成年人当心律超过每分钟100次时称为窦性心动过速，但年龄越小，心率越快，儿童超过100也可能为正常心率。\n"
					+"				建议您要养成一个好的生活习惯，少抽烟、少喝酒！");
		}else if(heartHate>60&&heartHate<=100){
			ivResult.setImageDrawable(getResources().getDrawable(R.drawable.img_heartrate_normal));
			tvTips.setText("				心率正常。");
		}else if(heartHate<=60){
			ivResult.setImageDrawable(getResources().getDrawable(R.drawable.img_heartrate_lower));
			tvTips.setText("				病理性窦性心率过慢的表现为有不适症状的心跳慢,病因多为病态窦房结综合征、急性心肌梗死、甲状腺机能低下、颅内压增高或使用了有减慢心率作用的药物。\n"
					+"				若您非长期体育锻炼的人、运动员或重体力劳动者，请及时到医院查检！");
		}
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setTitle("测量结果");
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
				finish();
			}
		});
		btnSavemeasure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MBody body=new MBody();
				body.date=DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
				// Heart rate has only one value, so value1 is left unset on this record.
				body.value=new Double(heartHate);
				body.userid=Consts.userId;
				body.typeEquipment=typeEquipment;
				// typeMeasure 3 is heart rate; the blood pressure screen stores 1.
				body.typeMeasure=3;
				// Each tap on save inserts a separate row, then opens BodyQuality2 on top of this
				// screen.
				bmHelper.insert(body);
				Intent intent=new Intent(BodyResultHeartRate.this,BodyQuality2.class);
				startActivity(intent);
			}
		});
	}
}
