/*
 * Shows a titled dialog whose scrollable body is a vertical stack of labelled rows, each holding
 * either read-only text or a single-line editable field. addLineView appends a row to main and
 * records its title in lineViewTitleAry at the same index, and the title lookups rely on that
 * parallel order to find the row and read its EditText.
 */
package net.velrirel.withomni.omningwidget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Lib;

public class InfoDialog extends CustomDialogBase {
	private Context context;
	private LinearLayout main;
	/**
	 * Titles in the order rows were added, so index i names child i of main; a repeated title
	 * always resolves to its first row.
	 */
	private ArrayList<String> lineViewTitleAry = new ArrayList<String>();

	/**
	 * 建構子.
	 * 
	 * @param context
	 *           Context
	 * @param titleStr
	 *           標題
	 */
	public InfoDialog(Context context, String titleStr) {
		super(context, titleStr);
		this.context = context;

		// 捲軸元件
		ScrollView scrollView = new ScrollView(context);
		// The scroll area has a fixed height, so rows that do not fit scroll inside it.
		FrameLayout.LayoutParams scrollViewLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 600), Lib.intRatio(context, false, 300));
		scrollViewLP.leftMargin = Lib.intRatio(context, true, 60);
		scrollViewLP.topMargin = Lib.intRatio(context, false, 90);

		// 主要內容元件
		main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setVerticalScrollBarEnabled(true);
		// WRAP_CONTENT height lets main grow with each added row, which the ScrollView needs in
		// order to scroll.
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 600), FrameLayout.LayoutParams.WRAP_CONTENT);// len,hei
		mainParams.setMargins(0, 0, 0, 0);
		main.setLayoutParams(mainParams);
		scrollView.addView(main);
		addContentView(scrollView, scrollViewLP);
	}

	/**
	 * 加入行物件元件
	 * 
	 * @param title
	 *           標題
	 * @param str
	 *           文字內容
	 * @param isEditText
	 *           是否為可編輯元件
	 */
	public void addLineView(String title, String str, boolean isEditText) {
		LineView lineView = new LineView(context, title, str, isEditText);
		main.addView(lineView);
		lineViewTitleAry.add(title);
	}

	/**
	 * 取得EditText元件
	 * 
	 * @param title
	 *           標題
	 * @return 可編輯物件元件
	 */
	public EditText getEditTextByTitle(String title) {
		// The title must belong to a row added with isEditText true: an unknown title gives
		// position -1, and a read-only row has no EditText.
		int position = lineViewTitleAry.indexOf(title);
		return ((LineView) main.getChildAt(position)).getEditText();
	}

	/**
	 * 取得EditText中的字串
	 * 
	 * @param title
	 *           標題
	 * @return 選取的文字
	 */
	public String getEditTextStringByTitle(String title) {
		// Same lookup and preconditions as getEditTextByTitle, returning the field's current text.
		int position = lineViewTitleAry.indexOf(title);
		return ((LineView) main.getChildAt(position)).getEditText().getText().toString();
	}

	private class LineView extends LinearLayout {
		private EditText editText;
		private TextView textView;

		/**
		 * The 120-wide title label plus the 453-wide content fit in the 600-wide row, and the 15
		 * top margin spaces rows apart.
		 */
		public LineView(Context context, String title, String str, boolean isEditText) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 600), LinearLayout.LayoutParams.WRAP_CONTENT);// len,hei
			linearLayoutParams.setMargins(0, Lib.intRatio(context, false, 15), 0, 0);
			this.setLayoutParams(linearLayoutParams);

			TextView titleText = new TextView(context);
			titleText.setText(title);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 20));
			LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 120), Lib.intRatio(context, false, 40));// len,hei
			titleText.setLayoutParams(titleTextParams);
			this.addView(titleText);

			// 行內容
			if (isEditText) {
				editText = new EditText(context);
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 20));
				LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 453), Lib.intRatio(context, false, 40));// len,hei
				editText.setText(str);
				editText.setLayoutParams(editTextParams);
				editText.setBackgroundResource(R.drawable.info_edit_input);
				editText.setPadding(5, 5, 5, 5);
				editText.setSingleLine();
				editText.setGravity(Gravity.CENTER_VERTICAL);
				this.addView(editText);
			} else {
				textView = new TextView(context);
				textView.setText(str);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 20));
				LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 453), LinearLayout.LayoutParams.WRAP_CONTENT);// len,hei

				textView.setLayoutParams(editTextParams);
				this.addView(textView);
			}
		}

		/**
		 * 取得EditText
		 * 
		 * @return 元件物件
		 */
		public EditText getEditText() {
			return editText;
		}
	}
}
