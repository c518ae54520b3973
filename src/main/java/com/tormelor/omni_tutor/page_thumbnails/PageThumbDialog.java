/*
 * Shows a borderless, cancelable dialog that hosts a note's page thumbnail grid and passes the
 * grid's events on to an outside listener. The grid view is built only when the dialog is shown,
 * and a progress dialog covers the load until the grid reports that its data is ready. Back key
 * releases are handed to the grid first. Export requests with no checked pages get a warning and
 * are not forwarded. The action listener must be set before the grid raises events, and
 * doActionAfterDeletePage relies on the grid created in onShow.
 */
package com.tormelor.omni_tutor.page_thumbnails;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.dialog.UtilDialog;
import com.tormelor.omnilecturewidget.util.Lib;

import java.util.ArrayList;

import tormelor.android.omninoteengine.db.Note;

public class PageThumbDialog extends Dialog {
	private PageThumbMainView pageThumbMainView;
	private OnThumbDialogActionListener onThumbDialogActionListener;
	private ProgressDialog loadingDialog;
	
	public PageThumbDialog(final Context context, final Note currentNote) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        
        final FrameLayout dialogFrame = new FrameLayout(context);
        // The frame width comes from Lib.intRatio applied to 773, and the height follows the
        // grid's content.
        final FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 773), ViewGroup.LayoutParams.WRAP_CONTENT); 
        dialogFrame.setLayoutParams(dialogParams);
       
       	setContentView(dialogFrame, dialogParams);
       	// Only the key-up of Back reaches the grid, and its return value decides whether the event
       	// is consumed; when it returns false, the Dialog's default Back handling runs and can
       	// cancel the dialog.
       	this.setOnKeyListener(new Dialog.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
								return pageThumbMainView.doBackPressAction();
							else
								return false;
						}
       	});
       	
       	setOnShowListener(new OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// The indicator is shown before the grid is constructed, so it is already
						// on screen while the grid initializes its data.
						loadingDialog = new ProgressDialog(context);
						loadingDialog.setCancelable(true);
						loadingDialog.setMessage(context.getString(R.string.str_thumbnail_loading));
						loadingDialog.show();
						
						pageThumbMainView = new PageThumbMainView(context, currentNote);
						pageThumbMainView.setOnThumbGridActionListener(new PageThumbMainView.OnThumbGridActionListener() {
							@Override
							public void onItemSelected(int newPageIndex) {
								onThumbDialogActionListener.onItemSelected(newPageIndex);
							}
							
							@Override
							public void onFinishedInitData() {
								loadingDialog.dismiss();
							}
							
							@Override
							public void onNeedUpdateCurrentPage(int newPageIdx) {
								onThumbDialogActionListener.onNeedUpdateCurrentPage(newPageIdx);
							}
							
							@Override
							public void onNeedToDeletePage(int pageIndex) {
								onThumbDialogActionListener.onNeedToDeletePage(pageIndex);
							}
							
							@Override
							public void onExportClicked(ArrayList<Integer> checkedItemPosAry) {
								// An empty selection is not forwarded; a one-button warning asks
								// the user to pick pages, and its click handler is empty.
								if(checkedItemPosAry.size() > 0)
									onThumbDialogActionListener.onNeedExport(checkedItemPosAry);
								else {
									UtilDialog.oneBtnDialog(context, context.getString(R.string.str_warning), context.getString(R.string.str_select_page_to_export), 
											new OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int which) {
												}
									});
								}
							}
						});
						
						dialogFrame.addView(pageThumbMainView);
					}
       	});
	}
	
	/**
	 * Delegates to the grid after a page deletion, so the dialog must have been shown at least
	 * once before this is called.
	 */
	public void doActionAfterDeletePage() {
		pageThumbMainView.doActionAfterDeletePage();
	}
	
	public void setOnThumbDialogActionListener(OnThumbDialogActionListener onThumbDialogActionListener) {
		this.onThumbDialogActionListener = onThumbDialogActionListener;
	}
	
	/**
	 * Implemented by the dialog's owner; it receives item selection, current-page updates, delete
	 * requests and non-empty export position lists.
	 */
	public interface OnThumbDialogActionListener {
		public void onItemSelected(int pageIndex);
		public void onNeedUpdateCurrentPage(int newPageIdx);
		public void onNeedToDeletePage(int pageIndex);
		public void onNeedExport(ArrayList<Integer> checkedItemPosAry);
	}
}
