/*
 * GridView subclass built from a Context only, adding no behaviour of its own.
 */
package com.tormelor.omnilecturewidget.boardview;

import android.content.Context;
import android.widget.GridView;

public class BoardGridViewBase extends GridView {

	public BoardGridViewBase(Context context) {
		super(context);
	}

}
