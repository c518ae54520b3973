/*
 * Shows a cancelable settings list whose five labels reflect state at the moment the dialog is
 * built. Rows 0–2 read the static connection flags of three pen controllers, row 3 reads the
 * TOUCH_HELPER flag in the HOME_SETTING preferences, and row 4 is fixed. Tapping a pen row passes
 * the opposite of that pen's current connection flag to the registered
 * OnSettingItemSelectedListener. Row 3 flips the stored touch-helper flag, row 4 reports the
 * tutor-settings choice, and any tap then dismisses the dialog. Labels are not refreshed while the
 * dialog is open, so a new dialog is needed to see changed state.
 */
package com.tormelor.omni_tutor.settingview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelor.omni_tutor.R;

import tormelor.android.omniutilengine.hw_pen.EquilPenCtrl;
import tormelor.android.omniutilengine.hw_pen.NeoLabPenCtrl;
import tormelor.android.omniutilengine.hw_pen.PenGenPenCtrl;

public class SettingDialog extends Dialog {
    
    /**
     * Snapshot of the stored flag taken in the constructor; the row-3 tap writes its negation, so
     * each tap toggles relative to the value seen when the dialog was built.
     */
    private boolean isTouchHelperOn = true;
    /**
     * Row order must stay in step with the position checks in the click handler: 0 Equil, 1
     * NeoLab, 2 PenGen, 3 touch helper, 4 tutor settings.
     */
    private String[] settingItemsAry = new String[5];
    
    public SettingDialog(final Context context) {
        
        super(context, android.R.style.Theme_Dialog);
        
        // Each label offers the action opposite to the current state, e.g. a connected Equil pen
        // shows the disconnect text.
        if (!EquilPenCtrl.isEquilConnected) {
            settingItemsAry[0] = context.getString(R.string.str_connect_equil_pen_txt);
        } else {
            settingItemsAry[0] = context.getString(R.string.str_disconnect_equil_pen_txt);
        }
        
        if (!NeoLabPenCtrl.isConnected) {
            settingItemsAry[1] = context.getString(R.string.str_connect_neolab_pen_txt);
        } else {
            settingItemsAry[1] = context.getString(R.string.str_disconnect_neolab_pen_txt);
        }
        
        if (!PenGenPenCtrl.isConnected) {
            settingItemsAry[2] = context.getString(R.string.str_connect_pengen_pen_txt);
        } else {
            settingItemsAry[2] = context.getString(R.string.str_disconnect_pengen_pen_txt);
        }
        
        SharedPreferences settingPref = context.getSharedPreferences("HOME_SETTING", Context.MODE_PRIVATE);
        
        // A missing key reads as true, so when nothing has been stored yet the dialog shows the
        // "turn off" label.
        isTouchHelperOn = settingPref.getBoolean("TOUCH_HELPER", true);
        
        if (isTouchHelperOn) {
            settingItemsAry[3] = context.getString(R.string.str_touch_helper_off);
        } else {
            settingItemsAry[3] = context.getString(R.string.str_touch_helper_on);
        }
        
        settingItemsAry[4] = context.getString(R.string.str_omnitutor_settings_text);
        
        ListView settingItemListView = new ListView(context);
        settingItemListView.setPadding(20, 0, 20, 0);
        
        FrameLayout.LayoutParams settingItemListViewLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        settingItemListViewLP.setMargins(0, 0, 0, 0);
        
        // A cache colour hint of 0 (transparent) keeps the list from drawing an opaque colour
        // behind its rows while scrolling.
        settingItemListView.setCacheColorHint(0);
        settingItemListView.setLayoutParams(settingItemListViewLP);
        
        this.setCancelable(true);
        
        String titleStr = context.getString(R.string.str_settings_title);
        SpannableString titleSpanStr = new SpannableString(titleStr);
        // Both spans cover the whole title: 1.3 times the normal text size, in italics.
        titleSpanStr.setSpan(new RelativeSizeSpan(1.3f), 0, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpanStr.setSpan(new StyleSpan(Typeface.ITALIC), 0, titleStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        setTitle(titleSpanStr);
        
        addContentView(settingItemListView, settingItemListViewLP);
        
        settingItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // Positions map one-to-one to settingItemsAry indexes; the listener is called
                // without a null check, so it must be set before rows 0, 1, 2 or 4 can be tapped.
                if (position == 0) {
                    
                    // Passing the negated flag means true asks for a connection and false for a
                    // disconnection.
                    onSettingItemSelectedListener.onEquilPenConnect(!EquilPenCtrl.isEquilConnected);
                    
                } else if (position == 1) {
                    
                    onSettingItemSelectedListener.onNeolabPenConnect(!NeoLabPenCtrl.isConnected);
                    
                } else if (position == 2) {
                    
                    onSettingItemSelectedListener.onPenGenPenConnect(!PenGenPenCtrl.isConnected);
                    
                } else if (position == 3) {
                    
                    SharedPreferences settingPref = context.getSharedPreferences("HOME_SETTING", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = settingPref.edit();
                    prefEditor.putBoolean("TOUCH_HELPER", !isTouchHelperOn);
                    // commit writes synchronously, so the new value is stored before the dialog
                    // closes; the listener is not told of this change.
                    prefEditor.commit();
                    
                } else if (position == 4) {
                    
                    onSettingItemSelectedListener.onTutorSettingSelected();
                    
                }
                
                // Every row closes the dialog after its action.
                dismiss();
                
            }
            
        });
        
        ArrayAdapter<String> settingListAdapter = new ArrayAdapter<String>(context,
                R.layout.default_list_item, settingItemsAry);
        settingListAdapter.notifyDataSetChanged();
        
        settingItemListView.setAdapter(settingListAdapter);
        
    }
    
    /**
     * Must be called before the dialog is shown; the click handler relies on it.
     */
    public void setOnSettingItemSelectedListener(OnSettingItemSelectedListener onSettingItemSelectedListener) {
        this.onSettingItemSelectedListener = onSettingItemSelectedListener;
    }
    
    private OnSettingItemSelectedListener onSettingItemSelectedListener;
    
    public interface OnSettingItemSelectedListener {
        
        public void onEquilPenConnect(boolean isConnect);
        
        public void onNeolabPenConnect(boolean isConnect);
        
        public void onPenGenPenConnect(boolean isConnect);
        
        public void onTutorSettingSelected();
    }
    
}
