/*
 * Builds a settings menu screen entirely in code: a full-width button sits above a list with one
 * row per entry of titleString. onCreate makes a TitleText view for each title and hands these
 * ready-made views to CustomAdapter. Row clicks are routed by position to other activities. The
 * first row forwards the nickname stored in the application object to PrivacyView under the extra
 * "ID".
 */
package net.velrirel.withomni.MainListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.util.ArrayList;

import net.velrirel.withomni.omningutil.Lib;

public class MainListView extends Activity {
	private Context context;
	/**
	 * Row order matters. The click switch and TitleText's check against 4 both depend on these
	 * indices, so position 0 opens the profile screen and position 4 is the row that also shows
	 * the version.
	 */
	private String[] titleString = {"개인정보","로그인 설정","패스워드 변경","환경 설정","프로그램 정보"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		
		Button btn = new Button(context);
		btn.setText("여기는 BACK 버튼 자리입니다.");
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Lib.intRatio(context, false, 100));
		btn.setLayoutParams(btnParams);
		
		// Passed to every TitleText, but only the row whose index is 4 displays it.
		String str_Ver = "V.1.0.1";
		
		ArrayList<TitleText> targetView =new ArrayList<TitleText>();
		
		// The loop index is also the row position, which TitleText compares against 4 and the
		// click handler switches on; reordering or adding titles means updating both.
		for (int i = 0; i < titleString.length; i++) {
			targetView.add(new TitleText(context,titleString[i],i,str_Ver));
		}
		
		ListView mainListView = new ListView(context);
		mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		FrameLayout.LayoutParams mainListViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		
		mainListView.setLayoutParams(mainListViewParams);
		
		// The adapter receives views that are already built, so the list shows these exact
		// instances rather than inflating rows.
		CustomAdapter adapter = new CustomAdapter(targetView);
		
		mainListView.setAdapter(adapter);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				
				// Positions match titleString indices, so each case opens the screen for the title
				// at that index.
				switch (position) {
				case 0:
					// The cast only succeeds if the application object is a GlobalVelrirel;
					// PrivacyView reads the nickname put here as the identifier of the record it
					// fetches.
					GlobalVelrirel appState = (GlobalVelrirel) getApplicationContext();
					Intent privacyIntent = new Intent( MainListView.this.context, PrivacyView.class);
					privacyIntent.putExtra("ID", appState.m_szNickName);
					MainListView.this.startActivity(privacyIntent);
					break;
				case 1:
					Intent loginIntent = new Intent( MainListView.this.context, LoginSettingView.class);
					MainListView.this.startActivity(loginIntent);
					
					
					break;
				case 2:
					Intent pwIntent = new Intent( MainListView.this.context, PwChengeView.class);
					MainListView.this.startActivity(pwIntent);
					break;
				case 3:
					Intent settingIntent = new Intent( MainListView.this.context, SettingView.class);
					MainListView.this.startActivity(settingIntent);
					break;
				// The program info row has no target activity, so clicking it does nothing.
				case 4:
					break;

				default:
					break;
				}
			}
			
		});
		
		root.addView(btn);
		root.addView(mainListView);
		setContentView(root);
	}
	
	/**
	 * Vertical row view. For most counts it holds one title with equal top and bottom margins; for
	 * count 4 the title has only a top margin and is followed by smaller version text, so the two
	 * lines read as one block.
	 */
	public class TitleText extends LinearLayout {

		public TitleText(Context context,String title, int count, String ver_Str) {
			super(context);
			
			setOrientation(LinearLayout.VERTICAL);
			
			// The last item (program info) also shows the version number
			if (count != 4) {
			TextView textView = new TextView(context);
			textView.setText(title);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 30));
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(Lib.intRatio(context, true, 30), Lib.intRatio(context, false, 20), 0, Lib.intRatio(context, false, 20));
			textView.setLayoutParams(textViewParams);
			
			addView(textView);
			} else {
				TextView textView_Ver = new TextView(context);
				textView_Ver.setText(title);
				textView_Ver.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 30));
				LinearLayout.LayoutParams textView_VerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textView_VerParams.setMargins(Lib.intRatio(context, true, 30), Lib.intRatio(context, false, 20), 0,0);
				textView_Ver.setLayoutParams(textView_VerParams);
				
				addView(textView_Ver);
				
				
				TextView textView_VerNum = new TextView(context);
				textView_VerNum.setText(ver_Str);
				textView_VerNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 22));
				LinearLayout.LayoutParams textView_VerNumParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textView_VerNumParams.setMargins(Lib.intRatio(context, true, 30),0,0,0);
				textView_VerNum.setLayoutParams(textView_VerNumParams);
				
				addView(textView_VerNum);
				
				
			}
			
			
		}
	}
	
	/**
	 * Serves a fixed list of prebuilt rows. getItemId is the position, and getView returns the
	 * stored view for that position while ignoring convertView, so each row keeps the same view
	 * object across redraws.
	 */
	public class CustomAdapter extends BaseAdapter {

		private ArrayList<TitleText> targetList = null;
		
		public CustomAdapter(ArrayList<TitleText> list) {
			this.targetList = list;
		}
		
		@Override
		public int getCount() {
			return targetList.size();
		}

		@Override
		public Object getItem(int position) {
			return targetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return targetList.get(position);
		}
		
	}
}
